/*
 * Holds app-wide constants. Every page and endpoint URL is built by concatenation from PROTOCOL
 * and HOSTNAME, so changing SERVER moves all of them to another host and also decides whether
 * Helper.debugToast shows anything.
 */
package com.renririx.biathlonmania;

public class BL {
    public static final String PROTOCOL = "https://";
    public static final String SERVER = "www";
    public static final String HOSTNAME = SERVER + ".biathlonmania.com";

    public static final String BASE_URL = PROTOCOL + HOSTNAME;

    public static final String GAME_URL = BASE_URL + "/?app=android";
    public static final String HOME_PAGE_URL = BASE_URL + "/";
    /**
     * Same page as HOME_PAGE_URL but with an empty fragment route, so the two strings differ when
     * compared.
     */
    public static final String HOME_PAGE2_URL = BASE_URL + "/#/";
    public static final String THANK_YOU_URL = BASE_URL + "/#/premium/thankYou/";
    public static final String VIDEO_REWARD_URL = BASE_URL + "/#/video/reward/";
    public static final String LOGOUT_URL = BASE_URL + "/logout";
    public static final String LICENSE_URL = BASE_URL + "/license";
    public static final String PRIVACY_URL = BASE_URL + "/privacy";

    public static final String[] ALL_SKUS = {"pack01", "pack2", "pack3", "pack4"};
}
