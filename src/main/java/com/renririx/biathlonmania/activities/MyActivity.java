/*
 * Base activity that gives its subclasses shared background music, app locale, progress and
 * message dialogs, and lifecycle flags. One static MediaPlayer serves every instance, so music
 * started in one screen keeps playing after navigation. A static skip flag, set by
 * skipNextMusicPause or onBackPressed, makes the next pauseMusic do nothing, and resumeMusic
 * clears it. onCreate creates the notification channel, installs an immersive-mode listener,
 * applies the app locale, resumes IronSource, resets game state and initialises services. onResume
 * marks the activity as resumed and applies the keyboard layout workaround once.
 */
package com.renririx.biathlonmania.activities;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.ironsource.mediationsdk.IronSource;
import com.renririx.biathlonmania.Languages;
import com.renririx.biathlonmania.R;
import com.renririx.biathlonmania.Services;
import com.renririx.biathlonmania.notifications.MyFirebaseMessagingService;
import com.renririx.biathlonmania.server.Server;
import com.renririx.biathlonmania.tools.AndroidBug5497Workaround;
import com.renririx.biathlonmania.tools.MyDialog;

import java.util.Locale;

public class MyActivity extends AppCompatActivity {

    // This variable is to track if user interacted with application.
    private boolean mUserWasInteracting = false;
    /**
     * Set true in onResume and false in onPause, so isActivityResumed reports whether this
     * instance is in the foreground.
     */
    private boolean mIsResumed = false;

    /**
     * Only stored and read back through its setter and getter; nothing in this class acts on it.
     */
    private boolean mAllowAdditionalSettings = false;
    /**
     * Makes AndroidBug5497Workaround.assistActivity run only on the first onResume of this
     * instance, not on every resume.
     */
    private boolean mIsAndroidBug5497WorkaroundInitialized = false;

    /**
     * Static, so a skip requested in one activity suppresses the next pauseMusic call in whichever
     * instance makes it; only resumeMusic clears it.
     */
    private static boolean sSkipMusicPause = false;
    private ProgressDialog progress;

    /**
     * Static, so one player outlives single activities; at most one track plays because playMusic
     * releases any previous player first.
     */
    private static MediaPlayer sPlayer = null;
    private Locale mCurrentLocale;

    /**
     * Returns null so a caller can clear its reference in the same assignment, as stopMusic does;
     * exceptions from stop or release are swallowed.
     */
    protected static MediaPlayer releasePlayer(MediaPlayer player) {
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception ignored) {}
        }
        return null;
    }

    public static void stopMusic() {
        sPlayer = releasePlayer(sPlayer);
    }

    public boolean isAdditionalSettingsAllowed() {
        return mAllowAdditionalSettings;
    }

    /**
     * Only tasks in RUNNING state are cancelled; a task still PENDING is left alone.
     */
    protected void cancelTask(AsyncTask task) {
        if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    protected Locale getCurrentLocale() {
        return mCurrentLocale;
    }

    protected boolean isActivityResumed() {
        return mIsResumed;
    }

    /**
     * The skip flag is not cleared here, so while it is set every pause is skipped until
     * resumeMusic runs.
     */
    protected void pauseMusic() {
        if (sPlayer != null && !sSkipMusicPause) {
            try {
                sPlayer.pause();
            } catch (Exception ignored) {}
        }
    }

    protected void resumeMusic() {
        if (sPlayer != null) {
            try {
                sPlayer.start();
            } catch (Exception ignored) {}
        }

        sSkipMusicPause = false;
    }

    /**
     * Writes the locale into the application's Resources configuration and the JVM default, so
     * later string lookups and formatting follow Languages.getAppLocale(); the locale is also
     * cached for getCurrentLocale.
     */
    protected void applyAppLocale() {
        Context context = getApplicationContext();
        Resources resources = context.getResources();
        DisplayMetrics displaymetrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        Locale locale = Languages.getAppLocale();
        configuration.locale = locale;
        mCurrentLocale = locale;
        resources.updateConfiguration(configuration, displaymetrics);
        Locale.setDefault(mCurrentLocale);
    }

    /**
     * dismiss keeps the dialog object, so a later showProgress calls show() on it again instead of
     * building a new one.
     */
    public void hideProgress() {
        if(progress != null) {
            progress.dismiss();
        }
    }

    protected void skipNextMusicPause() {
        sSkipMusicPause = true;
    }

    /**
     * The current track is released before the finishing check, so calling this on a finishing
     * activity stops music and starts nothing.
     */
    protected void playMusic(int resourceId) {
        if (sPlayer != null) {
            stopMusic();
        }

        if (isFinishing()) {
            return;
        }

        sPlayer = MediaPlayer.create(this, resourceId);

        // MediaPlayer.create returns null when the resource cannot be prepared, so playback is
        // only started on success.
        if (sPlayer != null)
        {
            sPlayer.setLooping(true);
            sPlayer.start();
        }
    }

    protected boolean wasUserInteracting() {
        return mUserWasInteracting;
    }

    @Override
    public void onBackPressed() {
        // Keeps music playing across the return to the previous activity.
        skipNextMusicPause();
        super.onBackPressed();
    }

    public void onCloseClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel to show notifications.
            String channelId  = getString(R.string.default_notification_channel_id);
            String channelName = getString(R.string.notifications);
            NotificationChannel notificationChannel = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }

        MyFirebaseMessagingService.checkNotification(getIntent());

        final View decorView = getWindow().getDecorView();
        // Whenever the fullscreen flag clears, meaning the system bars have come back, the
        // navigation bar is hidden again with sticky immersive flags.
        decorView.setOnSystemUiVisibilityChangeListener (new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // Immersive mode
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        });

        // Applied here, before subclasses call setContentView after super.onCreate, so their
        // layouts inflate in the app language.
        applyAppLocale();
        // call the onResume for the IronSource provider
        IronSource.onResume(this);
        Server.resetGameState(this);
        Services.getInstance().init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;
        // Sets only HIDE_NAVIGATION; because the fullscreen flag is then clear, the listener from
        // onCreate adds the full immersive set on the next visibility change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        if(!mIsAndroidBug5497WorkaroundInitialized) {
            AndroidBug5497Workaround.assistActivity(this);
            mIsAndroidBug5497WorkaroundInitialized = true;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        mUserWasInteracting = true;
    }

    /**
     * Relaunches with the same intent, including any flags a caller added to it, then finishes
     * this instance so the new one rebuilds its views.
     */
    public void restartActivity() {
        Intent currentIntent = getIntent();
        startActivity(currentIntent);
        finish();
    }

    public void setAllowAdditionalSettings(boolean allow) {
        mAllowAdditionalSettings = allow;
    }

    public void showMyDialog(int msgId) {
        showMyDialog(getString(msgId));
    }

    /**
     * The first call creates an indeterminate, non-cancelable dialog and swaps in the custom
     * layout after ProgressDialog.show has created it.
     */
    public void showProgress() {
        if(progress == null) {
            progress = ProgressDialog.show(this, null,
                null, true, false);

            progress.setContentView(R.layout.dialog_progress);

        } else {
            progress.show();
        }
    }

    public void startActivity(Class<? extends Activity> cls, Bundle bundle) {
        Intent activityIntent = new Intent(this, cls);
        // A null bundle starts the activity with no extras.
        if(bundle != null)
        {
            activityIntent.putExtras(bundle);
        }
        startActivity(activityIntent);
    }

    public void startActivity(Class<? extends Activity> cls) {
        startActivity(cls, null);
    }

    public void startActivityForResult(Class<? extends Activity> cls, int requestCode) {
        Intent activityIntent = new Intent(this, cls);
        startActivityForResult(activityIntent, requestCode);
    }

    /**
     * Results from this overload come back with request code 0.
     */
    public void startActivityForResult(Class<? extends Activity> cls) {
        startActivityForResult(cls, 0);
    }

    public void showMyDialog(String msg) {
        MyDialog dialog = new MyDialog(this, msg);
        dialog.show();
    }
}
