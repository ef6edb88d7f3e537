/*
 * Hosts the game's web view full screen and connects it to native features: music, billing, video
 * ads, analytics and logout. onCreate needs a current login, then loads the game page behind a
 * loading overlay; onLoadStopped hides the overlay and showBigProgress swaps the music track to
 * match. The Web callbacks route special URLs instead of showing them: shouldOverrideUrlLoading
 * handles logout, ads, analytics events and external links, and onPageFinished handles settings,
 * offer and mini-game pages. onActivityResult handles results from the settings screen and
 * forwards every result to BuyHelper.
 */
package com.renririx.biathlonmania.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.applovin.sdk.AppLovinSdk;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.renririx.biathlonmania.BL;
import com.renririx.biathlonmania.BiathlonApplication;
import com.renririx.biathlonmania.Languages;
import com.renririx.biathlonmania.R;
import com.renririx.biathlonmania.Services;
import com.renririx.biathlonmania.Settings;
import com.renririx.biathlonmania.VideoAds;
import com.renririx.biathlonmania.Web;
import com.renririx.biathlonmania.notifications.MyFirebaseMessagingService;
import com.renririx.biathlonmania.server.Response;
import com.renririx.biathlonmania.server.Server;
import com.renririx.biathlonmania.tools.BuyHelper;
import com.renririx.biathlonmania.tools.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameActivity extends MyActivity implements Web.WebInterface, BuyHelper.BuyInterface {

    /**
     * Window in milliseconds: a second back press within 2000 ms of the first calls exit().
     */
    private static final long DOUBLE_BACK_TIMEOUT_FOR_EXIT = 2000;
    private Web mWeb;
    private boolean mDoubleBackToExitPressedOnce = false;
    private View mProgress;
    private BuyHelper mBuyHelper;
    private LogoutTask mLogoutTask;
    /**
     * True while a page counted as a mini game is shown, so music stays paused there and onResume
     * does not restart it.
     */
    private boolean mIsInMiniGame = false;
    VideoAds videoAds;

    public static void start(Activity context) {
        Intent starter = new Intent(context, GameActivity.class);
        starter.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    /**
     * Back is handled on key release and consumed, so every back press goes through the custom
     * onBackPressed logic below.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = event.getKeyCode();
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    onBackPressed();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public Web getWeb() {
        return mWeb;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 is the settings screen opened by onSettingsClick; result 1003 enables
        // additional settings and opens the mobile settings web page.
        if (requestCode == 200 && resultCode == 1003) {
            setAllowAdditionalSettings(true);
            mWeb.loadUrl(BL.PROTOCOL + BL.SERVER + ".biathlonmania.com/#/settings/mobileSettings/");
        }
        if (requestCode == 200 && resultCode == 1004) {
            setAllowAdditionalSettings(false);
            mWeb.goBack();
        }

        // These result codes are checked for any request code; 1001 replaces this screen with the
        // accounts screen.
        if (resultCode == 1001) {
            finish();
            startActivity(AccountsActivity.class);
        } else if (resultCode == 1002) {
            loadPage(BL.THANK_YOU_URL);
        }

        // Every result is also forwarded, because BuyHelper may have started its own activity for
        // a purchase.
        if (mBuyHelper != null) {
            mBuyHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is resolved in this order: quit if the loading overlay is up, return to the second home
     * page from any page other than the two home pages and the mini-game page, otherwise the
     * double-press exit.
     */
    @Override
    public void onBackPressed() {
        if (mProgress != null && mProgress.getVisibility() == View.VISIBLE) {
            quitApp();
            return;
        }

        if (mWeb != null) {
            String url = mWeb.getCurrentUrl();
            if (url != null && !url.equals(BL.HOME_PAGE_URL)
                    && !url.equals(BL.HOME_PAGE2_URL) && !url.contains("liveNew/index_game")) {
                mWeb.loadUrl(BL.HOME_PAGE2_URL);
                return;
            }
        }

        if (mDoubleBackToExitPressedOnce) {
            exit();
            return;
        }

        // First press only arms the flag and shows a hint; the delayed runnable disarms it after
        // 2000 ms, so two presses 3 s apart both show the hint.
        mDoubleBackToExitPressedOnce = true;
        Toast.makeText(this, R.string.app_back_exit_info, Toast.LENGTH_SHORT).show();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDoubleBackToExitPressedOnce = false;
            }
        }, DOUBLE_BACK_TIMEOUT_FOR_EXIT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        AppLovinSdk.initializeSdk(getApplicationContext());

        final View decorView = getWindow().getDecorView();
        // Whenever the system bars reappear (fullscreen flag cleared), sticky immersive mode is
        // re-applied to hide navigation again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });

        // The game needs a logged-in user; without one the welcome screen is shown and setup stops
        // before any views or helpers are created.
        if (BiathlonApplication.currentLogin == null) {
            startActivity(WelcomeActivity.class);
            finish();
            return;
        }

        videoAds = new VideoAds(this);

        ViewGroup content = findViewById(R.id.main_content);
        mProgress = findViewById(R.id.progress);
        ProgressBar progressBar = findViewById(R.id.progressbar);
        progressBar.getIndeterminateDrawable().setColorFilter(0xffde1a1a, PorterDuff.Mode.MULTIPLY);

        if (Settings.hasUserEnabledNotifications(this) &&
                !Settings.isNotificationsRegistered(this)) {
            MyFirebaseMessagingService.register(this);
        }

        // BuyHelper and Web must exist and mProgress must be assigned before loadPage: loadPage
        // does nothing when mWeb is null, and showBigProgress dereferences mProgress.
        mBuyHelper = new BuyHelper(this, this);
        mWeb = new Web(this, this);
        content.addView(mWeb.getView(), 0);
        loadPage(BL.GAME_URL);
    }

    @Override
    protected void onDestroy() {
        stopMusic();

        if (mWeb != null) {
            mWeb.destroyView();
        }
        // Cancels any logout still running, since its onPostExecute would start an activity and
        // finish this one.
        cancelTask(mLogoutTask);
        if (mBuyHelper != null) {
            mBuyHelper.onDestroy();
            mBuyHelper = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLoadStopped(String url) {
        // Loads whose URL has preload_page=true leave the overlay up, so only the real page load
        // hides it and switches music to the game track.
        if (!url.contains("preload_page=true") && mProgress != null && mProgress.getVisibility() == View.VISIBLE) {
            showBigProgress(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Helper.debugToast(this, "onNewIntent");
        if (mWeb != null) {
            mWeb.onNewIntent(intent);
        }
    }

    /**
     * Matched URLs are used as commands: each branch runs native code and goBack removes the
     * command page from web history.
     */
    @Override
    public void onPageFinished(String url) {
        Log.d("TEST", "page finished: " + url);
        boolean isInRealtime = url.contains("liveNew/index");
        boolean shouldPause = isInRealtime && !mIsInMiniGame;
        // The web settings page is replaced by the native settings screen, which is only opened
        // while the activity is resumed.
        if (url.contains("/settings/settings/")) {
            if (isActivityResumed()) {
                onSettingsClick(null);
            }
            if (mWeb != null) {
                mWeb.goBack();
            }
        } else if (url.contains("/api/uiSwitch")) {
            mWeb.goBack();
        } else if (url.contains("/api/IndividualOffer/")) {
            Helper.debugToast(this, "Offer!");
            Log.d("PURCHASE", url);
            // For a URL ending in pack:pack1/offer:xmas/, group 1 is pack1 and group 2 is xmas;
            // pack1 then maps to the sku pack01.
            Pattern r = Pattern.compile(".*/api/IndividualOffer/pack:([^/]*)/offer:([^/]*).*");
            Matcher m = r.matcher(url);
            if (m.matches()) {
                Helper.debugToast(this, "Matched!");
                String pack = m.group(1);
                String specialOffer = m.group(2);
                purchaseOffer(pack, specialOffer, url);
            } else {
                // This fallback only matches when the URL ends right after the pack's trailing
                // slash, such as pack:pack3/, and buys without a special offer.
                r = Pattern.compile(".*/api/IndividualOffer/pack:([^/]*)/");
                m = r.matcher(url);
                if (m.matches()) {
                    purchaseOffer(m.group(1), null, url);
                }
            }
            if (mWeb != null) {
                mWeb.goBack();
            }
        } else if (shouldPause) {
            mIsInMiniGame = true;
            pauseMusic();
        }

        if (!(url.contains("liveNew/index_game") && url.contains("liveNew/index")
                && url.contains("task/flash") && url.contains("task/training")) && mIsInMiniGame) {
            mIsInMiniGame = false;
            resumeMusic();
        }

        // Live, flash and training pages pause music once on entry; the flag keeps repeated loads
        // from pausing again.
        if (url.contains("liveNew/index") || url.contains("task/flash") || url.contains("task/training")) {
            if (!mIsInMiniGame) {
                mIsInMiniGame = true;
                pauseMusic();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        IronSource.onPause(this);
        if (mWeb != null) {
            mWeb.onPause();
        }
        pauseMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        if (mWeb != null) {
            mWeb.onResume();
        }
        // If the app language changed while paused, the game is reloaded from its start URL in the
        // new locale.
        if (!getCurrentLocale().toString().equals(Languages.getAppLocale().toString())) {
            Helper.debugToast(this, "Changed locale, reloading page!");
            loadPage(BL.GAME_URL);
            applyAppLocale();
        }
        if (!mIsInMiniGame) {
            resumeMusic();
        }
    }

    public void onSettingsClick(View v) {
        startActivityForResult(SettingsActivity.class, 200);
    }

    @Override
    public void purchaseError(int errorResponse) {
        hideProgress();
        // Error codes 1005 and 1007 close the progress but show no dialog; any other code is shown
        // in the failure message.
        if (errorResponse != Math.abs(-1005)
                && errorResponse != Math.abs(-1007)) {
            showMyDialog(getString(R.string.premium_buy_failed) + " (" + errorResponse + ")");
        }
    }

    @Override
    public void purchaseInventoryLoaded() {
    }

    @Override
    public void purchaseSuccess() {
        hideProgress();
        loadPage(BL.THANK_YOU_URL);
    }

    /**
     * Returning true means the URL was handled here and is not loaded; false leaves it to the web
     * view.
     */
    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        Log.d("TEST", "override: " + url);
        if (url.startsWith(BL.LOGOUT_URL)) {
            Helper.debugToast(this, "Logout detected!");
            // The null check on mLogoutTask ensures that repeated logout URLs start at most one
            // server logout at a time.
            if (BiathlonApplication.currentLogin != null && mLogoutTask == null) {
                mLogoutTask = new LogoutTask();
                mLogoutTask.execute();
            }
            return true;
        }

        if (url.equals("powerplaystudio://biathlonmania")) {
            return true;
        }

        // Ad requests play the video natively, then goBack so the web view stays on the page that
        // asked for it.
        if (url.contains("/api/video")) {
            videoAds.playRewarded(url);
            mWeb.goBack();
            return true;
        }
        if (url.contains("/actionVideoAds/interstitialVideo")) {
            videoAds.playInterstitial(url);
            mWeb.goBack();
            return true;
        }
        if (url.contains("/api/uiSwitch")) {
            if (url.contains("true")) {
                Log.d("UISWITCH", "UI Switch: true");
            } else {
                Log.d("UISWITCH", "UI Switch: false");
            }
            return true;
        }
        // Pages on the game's own domain, except the license and privacy pages, load in the web
        // view; any other URL is opened externally by Helper.browseURL.
        if (url.contains("biathlonmania.com") && !url.startsWith(BL.LICENSE_URL) && !url.startsWith(BL.PRIVACY_URL)) {
            if (url.contains("appsFlyerEvent")) {
                Log.d("AF EVENTY", "Start: " + url);
                try {
                    Map<String, Object> eventValue = new HashMap<>();
                    String eventName = "unassigned_event";
                    // The part before the first "&" is skipped; for
                    // ...appsFlyerEvent?x&eventName=win&score=12 the event is named win with value
                    // score=12. With no "&" nothing is sent and false is returned.
                    String[] parts = url.split("&");
                    List<String[]> values = new ArrayList<>();
                    if (parts.length > 1) {
                        for (int i = 1; i < parts.length; i++) {
                            String[] subparts = parts[i].split("=");
                            if (subparts[0].equals("eventName")) {
                                eventName = subparts[1];
                                Log.d("AF EVENTY", "eventName " + eventName);
                            } else {
                                values.add(subparts);
                                Log.d("AF EVENTY", "eventValueName " + subparts[0] + " Value: " + subparts[1]);
                            }
                        }
                        for (String[] s : values) {
                            eventValue.put(s[0], s[1]);
                        }
                        Log.d("AF EVENTY", "Sending AF event");
                        AppsFlyerLib.getInstance().logEvent(this, eventName, eventValue);
                        Log.d("AF EVENTY", "Sending Firebase event");

                        // The same event name and values are sent to Firebase as string
                        // parameters.
                        FirebaseAnalytics firebaseAnalytics = Services.getInstance().getFirebaseAnalytics();
                        Bundle params = new Bundle();
                        for (Map.Entry<String, Object> p : eventValue.entrySet()) {
                            params.putString(p.getKey(), p.getValue().toString());
                        }
                        firebaseAnalytics.logEvent(eventName, params);
                        Log.d("AF EVENTY", "sent");
                        return true;
                    }
                } catch (Exception e) {
                    Log.d("AF EVENTY", "Nieco sa stalo");
                }
            }
            return false;
        }
        Helper.browseURL(this, url);
        return true;
    }

    /**
     * Reached on the second back press; on the mini-game page it returns to the second home page
     * instead of closing.
     */
    private void exit() {
        String url = null;
        if (mWeb != null) {
            url = mWeb.getCurrentUrl();
        }
        if (url == null) {
            quitApp();
        } else if (url.contains("liveNew/index_game")) {
            mWeb.loadUrl(BL.HOME_PAGE2_URL);
        } else {
            quitApp();
        }
    }

    private String getSkuFromPack(String pack) {
        if (pack.equals("pack1")) {
            return "pack01";
        }
        return pack;
    }

    private void loadPage(String url) {
        if (mWeb == null) {
            return;
        }
        showBigProgress(true);
        mWeb.loadUrl(url);
    }

    private void purchaseOffer(String pack, String specialOffer, String redirectUrl) {
        showProgress();
        String sku = getSkuFromPack(pack);
        String userId = "" + BiathlonApplication.currentLogin.userId;
        mBuyHelper.purchase(sku, userId, specialOffer, redirectUrl);
    }

    /**
     * Clearing the login means a later launch of this activity goes to the welcome screen instead.
     */
    private void quitApp() {
        BiathlonApplication.currentLogin = null;
        finish();
    }

    /**
     * Music is always stopped first, then restarted only if enabled: the loading track while the
     * overlay shows, the game track after.
     */
    private void showBigProgress(boolean show) {
        mProgress.setVisibility(show ? View.VISIBLE : View.GONE);

        stopMusic();
        if (Settings.isMusicEnabled(this)) {
            playMusic(show ? R.raw.loading : R.raw.game);
        }
    }

    /**
     * The server logout runs off the main thread; whatever its result, the local login is cleared
     * and the accounts screen is shown.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Response> {
        @Override
        protected Response doInBackground(Void... params) {
            return Server.logout();
        }

        @Override
        protected void onPostExecute(Response response) {
            // Cleared first so the logout guard in shouldOverrideUrlLoading allows a later logout.
            mLogoutTask = null;
            if (response == null || !response.isOk()) {
                Helper.debugToast(GameActivity.this, "Logout fail");
            } else {
                Helper.debugToast(GameActivity.this, "Logout ok");
            }

            BiathlonApplication.currentLogin = null;
            Settings.logout(GameActivity.this);

            startActivity(AccountsActivity.class);
            finish();
        }
    }
}
