/*
 * Client for the game's mobile API. Each call gathers its parameters into Params, sends them to
 * BASE_URL plus /api/mobile/ and an action name, and parses the reply into a Response subclass
 * through ServerInterface. Session calls authenticate with the sessionToken of
 * BiathlonApplication.currentLogin, so a login must be set first; resetGameState can load one from
 * Settings. Callers such as EndVideoTask and the push registration task run these calls in
 * doInBackground.
 */
package com.renririx.biathlonmania.server;

import android.content.Context;
import android.net.Uri;

import com.renririx.biathlonmania.BL;
import com.renririx.biathlonmania.BiathlonApplication;
import com.renririx.biathlonmania.Settings;
import com.renririx.biathlonmania.billing.Purchase;
import com.renririx.biathlonmania.billing.SkuDetails;
import com.renririx.biathlonmania.server.ServerInterface.Params;
import com.renririx.biathlonmania.tools.Helper;

public class Server {

    private static final String API_URL = BL.BASE_URL + "/api/mobile/";

    public static LoginResponse login(String deviceId, String email, String password) {
        Params params = new Params().add("deviceId", deviceId).add("email", email).add("password", password);
        return postLogin("login", params);
    }

    public static LoginResponse fbLogin(String deviceId, String accessToken) {
        Params params = new Params().add("deviceId", deviceId).add("accessToken", accessToken);
        return postLogin("fbLogin", params);
    }

    /**
     * Adds the campaign only when BiathlonApplication.campaign is non-empty; a null or empty one
     * sends no campaign parameter.
     */
    private static LoginResponse postLogin(String action, Params params) {
        if (!Helper.nullOrEmpty(BiathlonApplication.campaign)) {
            params.add("campaign", BiathlonApplication.campaign);
        }
        return post(action, params, LoginResponse.class);
    }

    public static LoginResponse loginIfExist(String deviceId, long userId) {
        return post("loginIfExist", new Params().add("deviceId", deviceId).add("userId", userId), LoginResponse.class);
    }

    public static Response resetPassword(String email) {
        return post("resetPassword", new Params().add("email", email), Response.class);
    }

    public static Response logout() {
        return post("logout", session(), Response.class);
    }

    public static Response changeLanguage(String lang) {
        return post("changeLanguage", session().add("lang", lang), Response.class);
    }

    public static WebResponse toggleSoundEnabled() {
        return post("toggleSound", session(), WebResponse.class);
    }

    /**
     * The query string of url is moved into the parameters and stripped from the address before a
     * GET. For a url ending in /check?a=1, the request goes to /check with sessionToken and a=1. A
     * name repeated in the query is sent once, with its first value.
     */
    public static Response getIfCanPlayVideo(String url) {
        Uri uri = Uri.parse(url);
        Params params = session();
        for (String name : uri.getQueryParameterNames()) {
            params.add(name, uri.getQueryParameter(name));
        }
        String response = ServerInterface.get(uri.buildUpon().clearQuery().build().toString(), params);
        return ServerInterface.parseResponse(response, Response.class);
    }

    public static VideoTokenResponse sendStartVideoRequest() {
        return post("startVideo", session(), VideoTokenResponse.class);
    }

    public static Response sendNoVideoRequest() {
        return post("noVideo", session(), Response.class);
    }

    public static Response sendEndVideoRequest(String videoToken) {
        return post("endVideo", session().add("videoToken", videoToken), Response.class);
    }

    /**
     * Authenticates with the given login rather than currentLogin; offer and url are sent only
     * when they are non-null.
     */
    public static Response buyPremium(LoginResponse login, SkuDetails skuDetails, Purchase purchase, String offer, String url) {
        Params params = session(login)
                .add("sku", skuDetails.getSku())
                .add("orderId", purchase.getOrderId())
                .add("purchaseToken", purchase.getToken())
                .add("payload", purchase.getDeveloperPayload());
        if (offer != null) {
            params.add("offer", offer);
        }
        if (url != null) {
            params.add("url", url);
        }
        return post("buyPremium", params, Response.class);
    }

    public static PremiumResponse loadPremium(LoginResponse login) {
        // Unlike the post calls, this is a GET to the premium endpoint.
        return ServerInterface.parseResponse(ServerInterface.get(API_URL + "premium", session(login)), PremiumResponse.class);
    }

    public static Response registerPush(String pushToken) {
        return post("registerPush", session().add("pushToken", pushToken), Response.class);
    }

    public static Response unregisterPush(String pushToken) {
        return post("unregisterPush", session().add("pushToken", pushToken), Response.class);
    }

    public static String getAvatarUrl(LoginResponse user) {
        // Builds the address locally without a request; userId 42 gives BASE_URL plus
        // /api/avatar/42.
        return BL.BASE_URL + "/api/avatar/" + user.userId;
    }

    public static void resetGameState(Context context) {
        // Only fills an empty slot, so a login already in memory is never replaced by the stored
        // one.
        if (BiathlonApplication.currentLogin == null) {
            BiathlonApplication.currentLogin = Settings.getActiveLogin(context);
        }
    }

    private static Params session() {
        return session(BiathlonApplication.currentLogin);
    }

    /**
     * Throws NullPointerException when login is null, so every session call needs a login.
     */
    private static Params session(LoginResponse login) {
        return new Params().add("sessionToken", login.sessionToken);
    }

    private static <T extends Response> T post(String action, Params params, Class<T> type) {
        return ServerInterface.parseResponse(ServerInterface.post(API_URL + action, params), type);
    }
}
