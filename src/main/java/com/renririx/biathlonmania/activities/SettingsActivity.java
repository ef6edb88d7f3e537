/*
 * Settings screen showing the player ID, toggles for sound, music and notifications, and a
 * language spinner. It needs a logged-in user and finishes at once when there is no current login.
 * Sound and language changes go to the server in AsyncTasks, and the cached login and its stored
 * copy change only after a successful response. Music and notification choices are stored locally
 * right away. Exits use distinct result codes (1001 logout, 1003 additional settings, 1004 close),
 * and a language change restarts the screen with FLAG_ACTIVITY_FORWARD_RESULT so a later result
 * still reaches the original caller.
 */
package com.renririx.biathlonmania.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renririx.biathlonmania.BL;
import com.renririx.biathlonmania.BiathlonApplication;
import com.renririx.biathlonmania.Languages;
import com.renririx.biathlonmania.R;
import com.renririx.biathlonmania.Settings;
import com.renririx.biathlonmania.notifications.MyFirebaseMessagingService;
import com.renririx.biathlonmania.server.LoginResponse;
import com.renririx.biathlonmania.server.Response;
import com.renririx.biathlonmania.server.Server;
import com.renririx.biathlonmania.server.WebResponse;
import com.renririx.biathlonmania.tools.Helper;

public class SettingsActivity extends MyActivity {

    private ToggleButton mSoundToggle;
    private ToggleButton mMusicToggle;
    private ToggleButton mNotificationToggle;
    private Spinner mLanguageSpinner;

    public void onAccountsClick(View view) {
        // The server logout runs in the background; local logout and finishing follow in
        // onPostExecute whatever the server answered.
        new LogoutTask().execute();
    }

    public void onAdditionalSettingsClick(View view) {
        // Each exit path sets its own result code, so the launching activity can tell this one
        // (1003) from logout (1001) and close (1004).
        setResult(1003);
        finish();
    }

    public void onConditionsClick(View view) {
        Helper.browseURL(this, BL.LICENSE_URL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        final View decorView = getWindow().getDecorView();
        // Replaces the listener set in the base onCreate with one doing the same immersive
        // re-hide, since only one listener can be registered.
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

        mSoundToggle = findViewById(R.id.sound_toggle);
        mMusicToggle = findViewById(R.id.music_toggle);
        mNotificationToggle = findViewById(R.id.notification_toggle);
        mLanguageSpinner = findViewById(R.id.language_spinner);
        LoginResponse login = BiathlonApplication.currentLogin;

        // The screen depends on the cached login for the player ID and sound state, so it closes
        // without one.
        if(login == null) {
            finish();
            return;
        }

        TextView view = findViewById(R.id.playerIdTextView);
        String playerId = Long.toString(login.userId);
        view.setText(getString(R.string.settings_playerid) + " " + playerId);

        // audio is held as 0 or 1, where 1 means sound on.
        mSoundToggle.setChecked(login.audio == 1);
        // Attached after setChecked, so setting the initial state does not send a server request.
        mSoundToggle.setOnCheckedChangeListener(mSoundToggleListener);

        mMusicToggle.setChecked(Settings.isMusicEnabled(SettingsActivity.this));
        mMusicToggle.setOnCheckedChangeListener(mMusicToggleListener);

        mNotificationToggle.setChecked(Settings.hasUserEnabledNotifications(SettingsActivity.this));
        mNotificationToggle.setOnCheckedChangeListener(mNotificationToggleListener);

        mLanguageSpinner.setAdapter(new ArrayAdapter<String>(this,
            R.layout.spinner_item, R.id.text, Languages.LANGUAGES_STR));
        // Attached before setSelection; the resulting selection event is dropped by the
        // wasUserInteracting check because the user has not yet touched the screen.
        mLanguageSpinner.setOnItemSelectedListener(mLanguageSelectedListener);
        mLanguageSpinner.setSelection(Languages.getCurrentSelection());
    }

    public void onPrivacyClick(View view) {
        Helper.browseURL(this, BL.PRIVACY_URL);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void onXClicked(View view) {
        setResult(1004);
        finish();
    }

    private class ChangeLanguageTask extends AsyncTask<String, Void, Response> {
        private String mLanguage;

        @Override
        protected Response doInBackground(String... params) {
            // Kept so onPostExecute can write the chosen code into the login once the server
            // confirms it.
            mLanguage = params[0];
            return Server.changeLanguage(mLanguage);
        }

        protected void onPostExecute(Response response) {
            if(response != null && response.isOk()) {
                Helper.debugToast(SettingsActivity.this, "Language updated!");
                LoginResponse currentLogin = BiathlonApplication.currentLogin;

                if(currentLogin != null) {
                    currentLogin.lang = mLanguage;
                    Settings.storeLoginSetActive(getApplicationContext(), currentLogin);
                    // Added to this activity's intent before restartActivity reuses it, so the new
                    // instance's result is forwarded to the original caller rather than to this
                    // finishing one.
                    getIntent().addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    restartActivity();
                }

            } else {
                Helper.debugToast(SettingsActivity.this, "Failed to update language");
            }
        }
    }

    private class LogoutTask extends AsyncTask<Void, Void, Response> {
        @Override
        protected Response doInBackground(Void... params) {
            return Server.logout();
        }

        protected void onPostExecute(Response response) {
            if(response != null && response.isOk()) {
                Helper.debugToast(SettingsActivity.this, "Logout ok");
            } else {
                Helper.debugToast(SettingsActivity.this, "Logout fail");
            }

            // The local session is cleared even when the server logout failed.
            BiathlonApplication.currentLogin = null;
            Settings.logout(getApplicationContext());
            setResult(1001);
            finish();
        }
    }

    private class SetSoundEnabledTask
    extends AsyncTask<Boolean, Void, WebResponse> {
        @Override
        protected WebResponse doInBackground(Boolean ... params) {
            // The server call flips the current sound setting rather than sending the isChecked
            // argument.
            return Server.toggleSoundEnabled();
        }

        protected void onPostExecute(WebResponse response) {
            if(response != null && response.isOk()) {
                Helper.debugToast(SettingsActivity.this, "Sound updated!");
                LoginResponse currentLogin = BiathlonApplication.currentLogin;

                if(currentLogin != null) {
                    // Mirrors the server toggle, turning 0 into 1 and 1 into 0, and is stored so
                    // the next opening shows the new state.
                    currentLogin.audio = 1-currentLogin.audio;
                    Settings.storeLoginSetActive(getApplicationContext(), currentLogin);
                }

            } else {
                Helper.debugToast(SettingsActivity.this, "Failed to update sound");
            }
        }
    }

    private AdapterView.OnItemSelectedListener mLanguageSelectedListener =
    new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView,
        View view, int position, long id) {
            // Ignores selections made before any touch, such as the programmatic setSelection in
            // onCreate.
            if(wasUserInteracting()) {
                // The spinner position indexes LANGUAGES_FOR_SERVER, so that list must keep the
                // same order as LANGUAGES_STR shown in the spinner; for example, position 2 sends
                // the third server code.
                String selectedLang = Languages.LANGUAGES_FOR_SERVER.get(position);

                new ChangeLanguageTask().execute(selectedLang);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    private CompoundButton.OnCheckedChangeListener mSoundToggleListener =
    new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton switchButton, boolean isChecked) {
            // Each change sends one toggle request to the server.
            new SetSoundEnabledTask().execute(isChecked);
        }
    };

    private CompoundButton.OnCheckedChangeListener mMusicToggleListener =
    new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton switchButton, boolean isChecked) {
            // Stored first so the choice persists; turning music on restarts the game track in the
            // shared base-class player.
            Settings.storeMusicEnabled(SettingsActivity.this, isChecked);

            if(isChecked) {
                playMusic(R.raw.game);

            } else {
                stopMusic();
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mNotificationToggleListener =
    new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton switchButton, boolean isChecked) {
            // The preference is saved first, then messaging registration follows the new choice.
            Settings.storeUserEnabledNotifications(SettingsActivity.this, isChecked);

            if(isChecked) {
                MyFirebaseMessagingService.register(SettingsActivity.this);

            } else {
                MyFirebaseMessagingService.unregister(SettingsActivity.this);
            }
        }
    };
}
