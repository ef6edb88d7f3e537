/*
 * Hosts the app's Flutter UI inside a standard Android activity.
 */
package studio.alsara.wintersportsmania

import io.flutter.embedding.android.FlutterActivity

/**
 * Adds nothing, so FlutterActivity handles engine setup and lifecycle.
 */
class MainActivity: FlutterActivity()
