// Stand-in for Google Sign-In's GoogleSignInClient (the real SDK is not served here).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Activity getActivity() {
        return activity;
    }

    public GoogleSignInOptions getOptions() {
        return options;
    }
}
