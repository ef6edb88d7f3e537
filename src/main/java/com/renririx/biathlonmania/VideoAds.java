/*
 * Holds a fixed set of ad objects and picks one for each play request by the first letter of the
 * request URL's "place" query parameter. The constructor fills five rewarded slots, indexed 0 to 4
 * for letters A to E, and one interstitial under the default variant key. playInterstitial looks
 * the letter up in the map and shows that ad. playRewarded turns the letter into a list index and
 * hands the chosen ad and the URL to a PlayRewardedVideoTask.
 */
package com.renririx.biathlonmania;

import android.net.Uri;
import android.util.Log;

import com.renririx.biathlonmania.activities.GameActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VideoAds {
    GameActivity activity;

    /**
     * The insertion order in the constructor defines the index that playRewarded computes from the
     * place letter.
     */
    public final ArrayList<MyRewardedAd> rewardedAds = new ArrayList<>();
    public final Map<String, MyInterstitialAd> interstitialAds = new HashMap<>();

    public final String defaultAdVariant = "A";


    public VideoAds(GameActivity activity) {
        this.activity = activity;

        rewardedAds.clear();
        interstitialAds.clear();

        addRewardedAd("YOUR_REWARDED_AD_UNIT_ID_A");  // A
        addRewardedAd("YOUR_REWARDED_AD_UNIT_ID_B");  // B
        addRewardedAd("YOUR_REWARDED_AD_UNIT_ID_C");  // C
        addRewardedAd("YOUR_REWARDED_AD_UNIT_ID_D");  // D
        addRewardedAd("YOUR_REWARDED_AD_UNIT_ID_E");  // E
        addInterstitialAd(defaultAdVariant, "YOUR_INTERSTITIAL_AD_UNIT_ID_A");
    }


    void addRewardedAd(String id) {
        final MyRewardedAd myAd = new MyRewardedAd(activity, this, id, 1);
        rewardedAds.add(myAd);
    }

    void addInterstitialAd(String variant, String id) {
        final MyInterstitialAd myAd = new MyInterstitialAd(activity, id, 1);
        interstitialAds.put(variant, myAd);
    }


    public void playInterstitial(String url) {
        Uri uri = Uri.parse(url);

        final String place = uri.getQueryParameter("place");

        String adVariant = defaultAdVariant;

        if (place != null && place.length() > 0) {
            // Only the first character is used, so place=Abc selects variant A; any other letter
            // finds no entry and is only logged.
            adVariant = "" + place.charAt(0);
        }

        if (interstitialAds.containsKey(adVariant)) {
            interstitialAds.get(adVariant).show();
        } else {
            Log.e("ADMOB", "No interstitial ad found for variant " + adVariant);
        }
    }


    public void playRewarded(String url) {
        Uri uri = Uri.parse(url);

        final String place = uri.getQueryParameter("place");

        int adNumber;
        if (place != null && place.length() > 0) {
            // The letter's offset from 'A' is the index, so place=C gives 2; anything outside A to
            // E, lowercase included, is reset to index 0 below.
            adNumber = place.charAt(0) - 'A';
        } else {
            adNumber = 0;
        }

        if (adNumber > 4 || adNumber < 0) {
            adNumber = 0;
        }

        final MyRewardedAd ad = rewardedAds.get(adNumber);

        if (ad != null) {
            new PlayRewardedVideoTask(activity, ad, url).execute();
        } else {
            Log.e("ADMOB", "No rewarded ad found at index " + adNumber);
        }
    }


}
