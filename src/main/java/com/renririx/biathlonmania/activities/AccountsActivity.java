/*
 * Lists up to two saved accounts, held in slots 1 and 2 of Settings, and lets the user enter,
 * remove or add one. updateLayout shows each stored slot with its name, level, connection text and
 * avatar, and offers the add button while a slot is free. Once both slots are empty it sends the
 * user to the welcome screen. Entering an account runs CheckLoginTask against the server; on
 * success the login is stored as active and kept in BiathlonApplication.currentLogin, and the game
 * screen replaces this one. The optional "dialog" extra set by start chooses a message to show on
 * open.
 */
package com.renririx.biathlonmania.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renririx.biathlonmania.BiathlonApplication;
import com.renririx.biathlonmania.R;
import com.renririx.biathlonmania.Settings;
import com.renririx.biathlonmania.server.LoginResponse;
import com.renririx.biathlonmania.server.Server;
import com.renririx.biathlonmania.tools.Helper;
import com.renririx.biathlonmania.tools.MyDialog;

import java.util.Objects;

public class AccountsActivity extends MyActivity {

    private ImageView mAccount1Image;
    private ImageView mAccount2Image;
    private TextView mAccount1Title;
    private TextView mAccount1Level;
    private TextView mAccount1Connection;
    private TextView mAccount2Level;
    private TextView mAccount2Title;
    private TextView mAccount2Connection;
    /**
     * Non-null only while a check runs; it blocks a second check from starting and is cleared in
     * onPostExecute.
     */
    private CheckLoginTask mCheckLoginTask;

    public static final String DIALOG_NONE = "none";
    /**
     * Because this is null, it also matches an intent with no "dialog" extra, so such a start
     * shows the sign-out message. DIALOG_NONE matches neither branch in onCreate and shows
     * nothing.
     */
    public static final String DIALOG_LOGOUT = null;
    public static final String DIALOG_TIMEOUT = "timeout";

    /**
     * Reads the stored login for the slot and sends its user id to the server check; taps while a
     * check is still running are ignored.
     */
    private void checkLogin(int id) {
        LoginResponse user = Settings.getLogin(getApplicationContext(), id);

        if (mCheckLoginTask == null) {
            mCheckLoginTask = new CheckLoginTask(this, id);
            mCheckLoginTask.execute(user.userId);
        }
    }

    private String getConnectionStr(LoginResponse user) {
        String txt = getString(R.string.accnt_connect);
        txt += " ";

        if (Helper.nullOrEmpty(user.fbName) || user.fbName.equals("-")) {
            if (!Helper.nullOrEmpty(user.email)) {
                txt += "Web";
                txt += " – ";
                txt += user.email;
            }
        } else {
            txt += "FB";
            txt += " – ";
            txt += user.fbName;
        }

        return txt;
    }

    private void leaveAccount(int accountId) {
        // Storing null clears the slot; updateLayout then hides it and leaves this screen if no
        // slot is left.
        Settings.storeLogin(getApplicationContext(), null, accountId);
        updateLayout();
    }

    private void openAccount(int accountId, LoginResponse user) {
        // Stores the server's response in the slot, marks the slot active and sets the shared
        // current login before the game screen opens. Finishing removes this screen from the back
        // stack.
        Settings.storeLogin(getApplicationContext(), user, accountId);
        Settings.storeActiveLoginId(getApplicationContext(), accountId);
        BiathlonApplication.currentLogin = user;

        startActivity(GameActivity.class);
        finish();
    }


    private void showLeaveAccountDialog(int accountId) {
        final MyDialog dialog = new MyDialog(this, getString(R.string.disconnect_conf));
        dialog.setOkButton(R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                leaveAccount(accountId);
            }
        });
        dialog.setNoButton(R.string.no, null);
        dialog.show();
    }

    public static void start(Activity activity, String dialog) {
        final Intent intent = new Intent(activity, AccountsActivity.class);
        intent.putExtra("dialog", dialog);
        activity.startActivity(intent);
    }

    private void updateLayout() {
        final LoginResponse user1 = Settings.getLogin(getApplicationContext(), 1);
        final LoginResponse user2 = Settings.getLogin(getApplicationContext(), 2);

        findViewById(R.id.account1_layout).setVisibility(user1 == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.account2_layout).setVisibility(user2 == null ? View.GONE : View.VISIBLE);
        // The add button stays visible while at least one of the two slots is empty.
        findViewById(R.id.add_button).setVisibility((user1 == null || user2 == null) ? View.VISIBLE : View.GONE);

        if (user1 != null) {
            mAccount1Title.setText(user1.name);
            mAccount1Level.setText("" + user1.level);
            mAccount1Connection.setText(getConnectionStr(user1));
            Glide.with(AccountsActivity.this).load(Server.getAvatarUrl(user1)).into(mAccount1Image);
        }
        if (user2 != null) {
            mAccount2Title.setText(user2.name);
            mAccount2Level.setText("" + user2.level);
            mAccount2Connection.setText(getConnectionStr(user2));
            Glide.with(AccountsActivity.this).load(Server.getAvatarUrl(user2)).into(mAccount2Image);
        }

        // With no accounts left there is nothing to list, so this screen hands over to the welcome
        // screen and closes.
        if (user1 == null && user2 == null) {
            WelcomeActivity.start(this, true);
            finish();
        }
    }

    public void onAccount1Click(View view) {
        checkLogin(1);
    }

    public void onAccount1LeaveClick(View view) {
        showLeaveAccountDialog(1);
    }

    public void onAccount2Click(View view) {
        checkLogin(2);
    }

    public void onAccount2LeaveClick(View view) {
        showLeaveAccountDialog(2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 1000 from the started login screen closes this screen too; other
        // results leave it open.
        if (resultCode == 1000) {
            finish();
        }
    }

    public void onAddClick(View view) {
        startActivityForResult(LoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_accounts);

        final View decorView = getWindow().getDecorView();
        // Whenever the system bars come back, sticky immersive mode with hidden navigation is
        // applied again.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                    decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        });

        mAccount1Title = findViewById(R.id.account1_title);
        mAccount1Level = findViewById(R.id.account1_level);
        mAccount1Connection = findViewById(R.id.account1_connection);
        mAccount1Image = findViewById(R.id.account1_image);
        mAccount2Title = findViewById(R.id.account2_title);
        mAccount2Level = findViewById(R.id.account2_level);
        mAccount2Connection = findViewById(R.id.account2_connection);
        mAccount2Image = findViewById(R.id.account2_image);

        // The views must be looked up before updateLayout, which writes into them.
        updateLayout();

        Intent intent = getIntent();
        String type = intent.getStringExtra("dialog");

        if (Objects.equals(DIALOG_LOGOUT, type)) {
            showMyDialog(R.string.sign_out);
        } else
        if (DIALOG_TIMEOUT.equals(type)) {
            showMyDialog(R.string.no_internet);
        }
    }

    @Override
    protected void onDestroy() {
        // Hands the running check, which may be null, to cancelTask before teardown.
        cancelTask(mCheckLoginTask);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private class CheckLoginTask extends AsyncTask<Long, Void, LoginResponse> {
        private String deviceId;
        private int loginId;

        public CheckLoginTask(Context context, int loginId) {
            // The device id is read on the calling thread when the task is built, before any
            // background work starts.
            this.deviceId = Settings.getDeviceId(context);
            this.loginId = loginId;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected LoginResponse doInBackground(Long... params) {
            final long userId = params[0];
            return Server.loginIfExist(deviceId, userId);
        }

        @Override
        protected void onPostExecute(LoginResponse response) {
            mCheckLoginTask = null;
            hideProgress();

            // Null means the server gave no reply and shows the no-internet message; a reply that
            // is not OK shows the login failure message.
            if (response == null) {
                showMyDialog(R.string.no_internet);
            } else if (response.isOk()) {
                openAccount(loginId, response);
            } else {
                showMyDialog(R.string.enter_fail);
            }
        }
    }
}
