/*
 * Keeps a queue of preloaded interstitial ads for one ad unit, so one can be shown without
 * waiting. The constructor starts count loads, one by default. Each load gets its own listener,
 * which appends the ad to the queue when it loads and starts a replacement load when it fails.
 * show() takes the oldest loaded ad and starts a new load right away, which keeps loaded plus
 * in-flight ads at count.
 */
package com.renririx.biathlonmania;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import java.util.LinkedList;

class MyInterstitialAd extends AdListener {

    private class MyInterstitialAdListener extends AdListener {

        /**
         * The listener holds its own ad so that onAdLoaded queues that exact instance.
         */
        InterstitialAd ad;

        public MyInterstitialAdListener(InterstitialAd ad) {
            this.ad = ad;
        }

        @Override
        public void onAdFailedToLoad(LoadAdError e) {
            Log.e("ADMOB", "Interstitial ad failed to load with exit code "+e.getMessage());
            Log.d("ADMOB", "Trying to load another ad instead of the failed one");
            // Each failure immediately starts a fresh load, with no delay or retry limit.
            createAd();
        }

        @Override
        public void onAdLoaded() {
            ads.addLast(ad);
            Log.d("ADMOB", "Interstitial ad loaded successfully, there are "+ads.size()+" pre-loaded ads");
        }
    }

    private final LinkedList<InterstitialAd> ads = new LinkedList<>();
    String adUnitId;

    private Context context;

    public MyInterstitialAd(Context context, String adUnitId) {
        this(context, adUnitId, 1);
    }

    private void createAd() {
        InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(adUnitId);
        ad.setAdListener(new MyInterstitialAdListener(ad));
        AdRequest request = new AdRequest.Builder().build();
        ad.loadAd(request);
    }

    public void show() {
        // With no loaded ad the call only logs and returns. Nothing new is loaded here, because
        // pending loads replace themselves.
        if (ads.size() == 0) {
            Log.e("ADMOB", "Trying to play interstitial ad, but there are no loaded ads");
            return;
        }
        InterstitialAd ad = ads.removeFirst();
        ad.show();
        Log.d("ADMOB", "Playing interstitial ad, there are "+ads.size()+" pre-loaded ads");
        createAd();
    }

    public MyInterstitialAd(Context context, String adUnitId, int count) {
        // Both fields must be set before the loop, because createAd reads them.
        this.adUnitId = adUnitId;
        this.context = context;
        for(int i = 0; i < count; i++) {
            createAd();
        }
    }
}
