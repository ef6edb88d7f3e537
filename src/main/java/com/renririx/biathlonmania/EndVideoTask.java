/*
 * Reports the end of a rewarded video to the server in doInBackground, keeping the activity's
 * progress indicator up until the reply arrives.
 */
package com.renririx.biathlonmania;

import android.os.AsyncTask;
import android.util.Log;

import com.renririx.biathlonmania.activities.GameActivity;
import com.renririx.biathlonmania.server.Response;
import com.renririx.biathlonmania.server.Server;

class EndVideoTask extends AsyncTask<Void, Void, Response> {

    GameActivity activity;
    String token;

    public EndVideoTask(GameActivity activity, String token) {
        this.activity = activity;
        this.token = token;
    }

    @Override
    protected Response doInBackground(Void... voids) {
        return Server.sendEndVideoRequest(token);
    }

    @Override
    protected void onPostExecute(Response response) {
        activity.hideProgress();
        // A null reply is taken as no connection, and a reply with a nonzero error code only hides
        // the progress indicator.
        if (response == null) {
            activity.showMyDialog(R.string.no_internet);
        } else if (response.isOk()) {
            Log.d("ADMOB", "end video request is true");
            activity.getWeb().loadUrl(BL.VIDEO_REWARD_URL);
        }
    }

    @Override
    protected void onPreExecute() {
        activity.showProgress();
    }

}
