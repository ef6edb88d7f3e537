/*
 * Sends a password reset request for the typed email and reports the outcome in a dialog.
 * onSendClick runs only one ForgotPassTask at a time. The task shows progress, calls
 * Server.resetPassword off the main thread, and on completion clears its field, hides progress and
 * picks the message to show.
 */
package com.renririx.biathlonmania.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renririx.biathlonmania.R;
import com.renririx.biathlonmania.server.Response;
import com.renririx.biathlonmania.server.Server;

public class ForgotPassActivity extends MyActivity {

    /**
     * Inserted into the error message shown when the server answers with error code 2.
     */
    private static final String RESET_TIMEOUT_MINUTES = "30";

    private EditText mEmailText;
    private ForgotPassTask mForgotPassTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_pass);

        final View decorView = getWindow().getDecorView();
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

        mEmailText = findViewById(R.id.email_text);
    }

    @Override
    protected void onDestroy() {
        cancelTask(mForgotPassTask);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void onSendClick(View view) {
        // Taps are ignored while a request is in flight; the email text is sent exactly as typed,
        // with no checks here.
        if (mForgotPassTask == null) {
            mForgotPassTask = new ForgotPassTask();
            mForgotPassTask.execute(mEmailText.getText().toString());
        }
    }

    private class ForgotPassTask extends AsyncTask<String, Void, Response> {

        @Override
        protected Response doInBackground(String... params) {
            return Server.resetPassword(params[0]);
        }

        @Override
        protected void onPostExecute(Response response) {
            // Clearing the field first lets the next tap send a new request.
            mForgotPassTask = null;
            hideProgress();

            // Null means no reply and shows the no-internet message, and error 2 shows the message
            // with the minute count. Any other failure shows the generic failure text, and an OK
            // response shows the success text.
            if (response == null || !response.isOk()) {
                if (response == null) {
                    showMyDialog(R.string.no_internet);
                } else if (response.error == 2) {
                    showMyDialog(getString(R.string.lost_pw_text4, RESET_TIMEOUT_MINUTES));
                } else {
                    showMyDialog(R.string.lost_pw_text3);
                }
            } else {
                showMyDialog(R.string.lost_pw_text2);
            }
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }
    }
}
