/*
 * Signs the user in with either email and password or a Facebook account, then opens the game.
 * Both paths end in LoginTask, which sends the device id with the credentials or the Facebook
 * access token to the server. On success the response is stored as the active login and set as the
 * application-wide current login before GameActivity starts. Failures show a dialog chosen by
 * whether the server gave no answer or a rejection.
 */
package com.renririx.biathlonmania.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.renririx.biathlonmania.BiathlonApplication;
import com.renririx.biathlonmania.R;
import com.renririx.biathlonmania.Settings;
import com.renririx.biathlonmania.server.LoginResponse;
import com.renririx.biathlonmania.server.Server;
import com.renririx.biathlonmania.tools.Helper;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoginActivity extends MyActivity {

	private CallbackManager mCallbackManager;
	private EditText mLoginText;
	private EditText mPassText;
	private TextView mForgotPassText;
	private LoginTask mLoginTask;

	/**
	 * Facebook login results reach this callback only through the CallbackManager, which
	 * onActivityResult feeds.
	 */
	private FacebookCallback<LoginResult> mFbCallback = new FacebookCallback<LoginResult>() {
		@Override
		public void onCancel() {
		}

		@Override
		public void onError(FacebookException error) {
			showMyDialog(R.string.fb_no_connected);
		}

		@Override
		public void onSuccess(LoginResult loginResult) {
			final String accessToken = loginResult.getAccessToken().getToken();
			GraphRequest request = GraphRequest.newMeRequest(
					loginResult.getAccessToken(),
					new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
							// The email is only shown in a debug toast; the login itself sends
							// just the device id and access token.
							String email = object != null ? object.optString("email") : "";

							Helper.debugToast(LoginActivity.this, email);

							// This task is not kept in mLoginTask, so it is not cancelled in
							// onDestroy.
							new LoginTask(Settings.getDeviceId(LoginActivity.this), accessToken)
									.execute();
                        }
                    });
			Bundle parameters = new Bundle();
			parameters.putString("fields", "email");
			request.setParameters(parameters);
			request.executeAsync();
		}
	};


	/**
	 * Result 1000 tells the calling screen that login succeeded before this screen closes.
	 */
	private void showGame() {
		startActivity(GameActivity.class);
		setResult(1000);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Required for Facebook login: without it mFbCallback would never be called.
		mCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCloseClick(View v) {
		onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		final View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
					decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
									| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				}
			}
		});

		mCallbackManager = CallbackManager.Factory.create();
		mLoginText = findViewById(R.id.login_text);
		mPassText = findViewById(R.id.password_text);
		mForgotPassText = findViewById(R.id.forgot_pass_text);
		mForgotPassText.setText(Html.fromHtml("<u>" + getString(R.string.lost_pw) + "</u>"));
	}

	@Override
	protected void onDestroy() {
		cancelTask(mLoginTask);
		super.onDestroy();
	}

	public void onFbLoginClick(View v) {
		LoginManager manager = LoginManager.getInstance();
		ArrayList<String> fbPerms = new ArrayList<>();
		fbPerms.add("email");
		manager.registerCallback(mCallbackManager, mFbCallback);
		manager.logInWithReadPermissions(this, fbPerms);
	}

	public void onForgotPassClick(View v) {
		startActivity(ForgotPassActivity.class);
	}

	public void onLoginClick(View v) {
		// A login already running blocks new clicks; onPostExecute clears the field again.
		if (mLoginTask == null) {
			mLoginTask = new LoginTask(Settings.getDeviceId(this),
					mLoginText.getText().toString(), mPassText.getText().toString());
			mLoginTask.execute();
		}
	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void onResume() {
		super.onResume();
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}

	private class LoginTask extends AsyncTask<Void, Void, LoginResponse> {
		private String uuid;
		private String login;
		private String pass;
		private String accessToken;

		public LoginTask(String uuid, String login, String pass) {
			this.uuid = uuid;
			this.login = login;
			this.pass = pass;
		}

		public LoginTask(String uuid, String accessToken) {
			this.uuid = uuid;
			this.accessToken = accessToken;
		}

		/**
		 * A non-null access token selects Facebook login; otherwise the email and password
		 * constructor was used.
		 */
		@Override
		protected LoginResponse doInBackground(Void... params) {
			if (accessToken != null) {
				return Server.fbLogin(uuid, accessToken);
			}
			return Server.login(uuid, login, pass);
		}

		@Override
		protected void onPostExecute(LoginResponse response) {
			mLoginTask = null;
			hideProgress();
			// A null response is treated as no connection; a response that is not ok shows the
			// Facebook or password error, depending on how the login was made.
			if (response != null && response.isOk()) {
				Settings.storeLoginSetActive(getApplicationContext(), response);
				BiathlonApplication.currentLogin = response;
				showGame();
			} else if (response == null) {
				showMyDialog(R.string.no_internet);
			} else {
				if (accessToken != null) {
					showMyDialog(R.string.fb_no_connected);
				} else {
					showMyDialog(R.string.bad_login);
                }
			}
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}
	}
}
