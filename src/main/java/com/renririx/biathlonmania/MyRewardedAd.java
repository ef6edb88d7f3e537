/*
 * Keeps a queue of preloaded rewarded video ads for one ad unit and refills it as ads are used.
 * The constructor starts count loads, and each load gets its own callback that adds the ad to the
 * queue on success or starts a replacement load on failure. show takes the oldest ad, plays it
 * with this object as the show callback, and at once starts loading its successor, so the pool
 * returns to its starting count once the loads succeed. When the user earns the reward, the token
 * last passed to setToken is sent on through EndVideoTask.
 */
package com.renririx.biathlonmania;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.renririx.biathlonmania.activities.GameActivity;

import java.util.LinkedList;

class MyRewardedAd extends RewardedAdCallback {

    /**
     * Ties one load request to the RewardedAd it loads, because onRewardedAdLoaded receives no ad
     * reference.
     */
    private class MyRewardedAdLoadCallback extends RewardedAdLoadCallback {
        final RewardedAd ad;

        public MyRewardedAdLoadCallback(RewardedAd ad) {
            this.ad = ad;
        }

        @Override
        public void onRewardedAdFailedToLoad(LoadAdError e) {
            Log.e("ADMOB", "Rewarded ad failed to load with exit code "+e.getMessage());
            Log.d("ADMOB", "Trying to load another ad instead of the failed one");
            // The failed ad is dropped and a new one is requested, so each slot the constructor
            // started keeps trying to fill.
            createAd();
        }

        @Override
        public void onRewardedAdLoaded() {
            ads.addLast(ad);
            Log.d("ADMOB", "Rewarded ad loaded successfully, there are "+ads.size()+" pre-loaded ads");
        }
    }

    /**
     * Loaded ads waiting to be shown, oldest first; only successful loads add to it and only show
     * removes from it.
     */
    private final LinkedList<RewardedAd> ads;
    String adUnitId;

    GameActivity activity;
    String token;

    public MyRewardedAd(GameActivity activity, VideoAds videoAds, String adUnitId) {
        this(activity, videoAds, adUnitId, 1);
    }

    private void createAd() {
        RewardedAd ad = new RewardedAd(activity, adUnitId);
        ad.loadAd(new AdRequest.Builder().build(), new MyRewardedAdLoadCallback(ad));
    }

    @Override
    public void onRewardedAdClosed() {
        Log.d("ADMOB", "onRewardedAdClosed");
    }

    @Override
    public void onRewardedAdFailedToShow(AdError e) {
        Log.d("ADMOB", "onRewardedAdFailedToShow "+e.getMessage());
    }

    @Override
    public void onRewardedAdOpened() {
        Log.d("ADMOB", "onRewardedAdOpened");
    }

    @Override
    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
        Log.d("ADMOB", "onUserEarnedReward");
        EndVideoTask endVideoTask = new EndVideoTask(activity, token);
        endVideoTask.execute();
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void show() {
        // removeFirst throws NoSuchElementException when no ad has finished loading, so at least
        // one load must have succeeded before show is called.
        RewardedAd ad = ads.removeFirst();
        ad.show(activity, this);
        Log.d("ADMOB", "Playing rewarded ad, there are "+ads.size()+" pre-loaded ads");
        createAd();
    }

    public MyRewardedAd(GameActivity activity, VideoAds videoAds, String adUnitId, int count) {
        this.ads = new LinkedList<>();
        this.activity = activity;
        this.adUnitId = adUnitId;
        for(int i = 0; i < count; i++) {
            createAd();
        }
    }
}
