/*
 * Tells the server on a background thread that no video was watched, showing the activity's
 * progress indicator meanwhile. Back on the UI thread it shows a no-internet dialog for a null
 * reply and loads the video reward page for an ok reply.
 */
package com.renririx.biathlonmania;

import android.os.AsyncTask;
import android.util.Log;

import com.renririx.biathlonmania.activities.GameActivity;
import com.renririx.biathlonmania.server.Response;
import com.renririx.biathlonmania.server.Server;

class NoVideoTask extends AsyncTask<String, Void, Response> {

    GameActivity activity;

    public NoVideoTask(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Response doInBackground(String... tokens) {
        return Server.sendNoVideoRequest();
    }

    @Override
    protected void onPostExecute(Response response) {
        activity.hideProgress();
        if (response == null) {
            activity.showMyDialog(R.string.no_internet);
        } else if (response.isOk()) {
            Log.d("ADMOB", "no video request is true");
            activity.getWeb().loadUrl(BL.VIDEO_REWARD_URL);
        }
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress();
    }

}
