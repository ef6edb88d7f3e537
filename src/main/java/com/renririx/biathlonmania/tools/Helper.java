/*
 * Small shared helpers for null-or-empty checks, logging under one tag, short toasts and opening a
 * URL in another app.
 */
package com.renririx.biathlonmania.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.renririx.biathlonmania.BL;

public class Helper {

    private static final String TAG = "BIATHLON";

    public static boolean nullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static void logMessage(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void debugToast(Context context, String message) {
        // Shows only when BL.SERVER is "beta", so this toast appears with the beta host alone.
        if (BL.SERVER.equals("beta")) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public static void toast(Context context, int messageId) {
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    public static void browseURL(Context context, String url) {
        // startActivity throws ActivityNotFoundException when no installed app can view the URL.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
