/*
 * Asks the server in the background whether the user may watch a rewarded video, then picks the
 * next step on the UI thread. A progress indicator is shown before the request and hidden first
 * thing when any result arrives. An ok response starts GetVideoTokenTask with the shared ad, a
 * non-ok one starts NoVideoTask, and a null response shows the no-internet dialog.
 */
package com.renririx.biathlonmania;

import android.os.AsyncTask;

import com.renririx.biathlonmania.activities.GameActivity;
import com.renririx.biathlonmania.server.Response;
import com.renririx.biathlonmania.server.Server;

class PlayRewardedVideoTask extends AsyncTask<Void, Void, Response> {

    GameActivity activity;

    MyRewardedAd rewardedAd;
    String url;

    public PlayRewardedVideoTask(GameActivity activity, MyRewardedAd rewardedAd, String url) {
        this.url = url;
        this.activity = activity;
        this.rewardedAd = rewardedAd;
    }

    @Override
    protected Response doInBackground(Void... voids) {
        return Server.getIfCanPlayVideo(url);
    }

    @Override
    protected void onPostExecute(Response response) {
        activity.hideProgress();
        if (response != null) {
            if (response.isOk()) {
                GetVideoTokenTask getVideoTokenTask = new GetVideoTokenTask(activity, rewardedAd);
                getVideoTokenTask.execute();
            } else {
                NoVideoTask task = new NoVideoTask(activity);
                task.execute();
            }
        } else {
            activity.showMyDialog(R.string.no_internet);
        }
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress();
    }

}
