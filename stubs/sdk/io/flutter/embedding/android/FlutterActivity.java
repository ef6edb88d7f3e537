// Stand-in for the Flutter engine's host FlutterActivity (the Flutter engine is not rebuilt here).
package io.flutter.embedding.android;

public class FlutterActivity extends android.app.Activity {
}
