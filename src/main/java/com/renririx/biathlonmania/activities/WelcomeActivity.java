/*
 * Splash screen that decides where the app starts. Without user consent it hands over to the
 * consent screen. Otherwise it routes to the game, the account list or the login screen, either at
 * once or after a 1.5 second delay, and it finishes itself in every case.
 */
package com.renririx.biathlonmania.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.renririx.biathlonmania.BiathlonApplication;
import com.renririx.biathlonmania.R;
import com.renririx.biathlonmania.Settings;
import com.renririx.biathlonmania.UserConsent;

public class WelcomeActivity extends MyActivity {

    private static final long SPLASH_TIMEOUT = 1500;

    private final Handler mHandler = new Handler();

    /**
     * Prefers the login already held in memory, then a login stored on the device, and falls back
     * to the login screen.
     */
    private final Runnable mRouteRunnable = new Runnable() {
        @Override
        public void run() {
            if (BiathlonApplication.currentLogin != null) {
                startActivity(GameActivity.class);
            } else if (Settings.hasStoredLogin(WelcomeActivity.this)) {
                startActivity(AccountsActivity.class);
            } else {
                startActivity(LoginActivity.class);
            }
            finish();
        }
    };

    public static void start(Activity activity, boolean skipSplash) {
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.putExtra("skipSplash", skipSplash);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        if (!UserConsent.haveConsent()) {
            startActivity(ConsentActivity.class);
            finish();
            return;
        }

        if (getIntent().getBooleanExtra("skipSplash", false)) {
            mRouteRunnable.run();
            return;
        }

        // The no-argument Handler posts to this thread's looper. onDestroy removes the pending run
        // so that a closed splash does not open another screen.
        mHandler.postDelayed(mRouteRunnable, SPLASH_TIMEOUT);
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mRouteRunnable);
        super.onDestroy();
    }
}
