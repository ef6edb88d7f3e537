/*
 * Fetches a token from the server on a background thread, then hands it to the rewarded ad and
 * shows the ad, with the activity's progress indicator covering the request. onPreExecute shows
 * progress, doInBackground calls the server, and onPostExecute runs on the UI thread, hides
 * progress and picks one of three outcomes.
 */
package com.renririx.biathlonmania;

import android.os.AsyncTask;
import android.util.Log;

import com.renririx.biathlonmania.activities.GameActivity;
import com.renririx.biathlonmania.server.Server;
import com.renririx.biathlonmania.server.VideoTokenResponse;

import java.util.Arrays;

class GetVideoTokenTask extends AsyncTask<Void, Void, VideoTokenResponse> {

    GameActivity activity;
    MyRewardedAd rewardedAd;

    public GetVideoTokenTask(GameActivity activity, MyRewardedAd rewardedAd) {
        this.activity = activity;
        this.rewardedAd = rewardedAd;
    }

    @Override
    protected VideoTokenResponse doInBackground(Void... voids) {
        return Server.sendStartVideoRequest();
    }

    @Override
    protected void onPostExecute(VideoTokenResponse videoToken) {
        activity.hideProgress();
        // A null response means no reply came back, so a no-internet dialog is shown. A non-ok
        // response, or an exception while showing the ad, instead loads the video reward page in
        // the activity's web view.
        if (videoToken == null) {
            activity.showMyDialog(R.string.no_internet);
        } else if (videoToken.isOk()) {
            String token = videoToken.getToken();
            rewardedAd.setToken(token);
            try {
                rewardedAd.show();
            } catch (Exception e) {
                activity.getWeb().loadUrl(BL.VIDEO_REWARD_URL);
                Log.d("ADMOB", "Exception when showing ad: "+e);
                if (e.getMessage() != null) {
                    Log.d("ADMOB", "Exception message: "+e.getMessage());
                }
                Log.d("ADMOB", Arrays.toString(e.getStackTrace()));
            }
        } else {
            activity.getWeb().loadUrl(BL.VIDEO_REWARD_URL);
        }
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress();
    }

}
