/*
 * Switches on analytics, messaging, ad-network consent, ad SDK start-up, attribution and Google
 * Sign-In through one shared instance, but only after the user has consented. init may be called
 * repeatedly: it returns early when already done or when consent is missing. It sets initialized
 * only after every step has run, so a later call after consent is recorded runs the whole setup.
 * Until then getFirebaseAnalytics and getGoogleClient return null.
 */
package com.renririx.biathlonmania;

import android.util.Log;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.Scope;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.renririx.biathlonmania.activities.MyActivity;
import com.renririx.biathlonmania.notifications.MyFirebaseMessagingService;
import com.unity3d.ads.metadata.MetaData;

public class Services {

    /**
     * Created eagerly when the class loads, and getInstance just returns it.
     */
    static Services instance = new Services();
    private FirebaseAnalytics firebaseAnalytics = null;
    private GoogleSignInClient googleClient  = null;
    private boolean initialized = false;

    public static Services getInstance() {
        return instance;
    }

    private void setupGoogleSignIn(MyActivity activity) {
        Log.d("OAUTHID", "YOUR_OAUTH_CLIENT_ID.apps.googleusercontent.com");
        // Requests the profile scope, the email and an ID token for the web client id read from
        // resources.
        GoogleSignInOptions googleOptions = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestScopes(new Scope(Scopes.PROFILE))
                .requestEmail()
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .build();
        googleClient = GoogleSignIn.getClient(activity, googleOptions);
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public GoogleSignInClient getGoogleClient() {
        return googleClient;
    }

    public void init(MyActivity activity) {
        if (initialized) {
            Log.d("SERVICES", "Services have been initialized already");
            return;
        }
        boolean haveConsent = UserConsent.haveConsent();
        Log.d("CONSENT", "User consent: "+haveConsent);
        // Without consent nothing is set up and initialized stays false, so the next call checks
        // again.
        if (!haveConsent) {
            return;
        }
        Log.d("SERVICES", "Enabling collection of Facebook SDK data");
        AppEventsLogger.activateApp(activity.getApplication());
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        Log.d("SERVICES", "Facebook initialized: "+FacebookSdk.isInitialized());
        // Firebase initialization
        Log.d("SERVICES", "Enabling collection of Firebase Analytics");
        firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        firebaseAnalytics.setAnalyticsCollectionEnabled(true);
        Log.d("SERVICES", "Setting up Firebase Cloud Messaging");
        MyFirebaseMessagingService.init(activity); // turn on FCM
        Log.d("SERVICES", "Giving UnityAds consent");
        // UnityAds, IronSource and AppLovin each receive a positive consent flag, since this point
        // is only reached once consent is recorded.
        MetaData gdprMetaData = new MetaData(activity);
        gdprMetaData.set("gdpr.consent", true);
        gdprMetaData.commit();
        Log.d("SERVICES", "Giving IronSource consent");
        IronSource.setConsent(true);
        Log.d("SERVICES", "Giving AppLovin consent");
        AppLovinPrivacySettings.setHasUserConsent(true, activity);
        Log.d("SERVICES", "Initializing AdMob");
        // AdMob start-up completes asynchronously. The listener only logs its status, and init
        // does not wait for it.
        MobileAds.initialize(activity, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("ADMOB", "Admob initialized with status: "+initializationStatus.toString());
            }
        });

        Log.d("SERVICES", "Initializing AppsFlyer");
        // The campaign handler is attached before AppsFlyer's init is called, ready for any
        // campaign id it reports. That id is kept in BiathlonApplication.campaign.
        AppsFlyer.getInstance().onReceiveCampaignId = new CampaignHandler() {
            @Override
            public void handle(String campaign) {
                Log.d("SERVICES", "Received campaign id: "+campaign);
                BiathlonApplication.campaign = campaign;
            }
        };
        AppsFlyer.getInstance().init(activity); // turn on AppsFlyer

        Log.d("SERVICES", "Setting up Google Sign In");
        setupGoogleSignIn(activity);
        // Set last, so an exception thrown by any earlier step leaves the flag false.
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
