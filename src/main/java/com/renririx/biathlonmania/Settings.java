/*
 * Static accessors over the default SharedPreferences for the login slots, the device id, and the
 * music and notification flags. Logins are stored as Gson JSON under "login" plus a slot number,
 * and activeLoginId names the slot in use, with 0 meaning logged out. Every write commits
 * synchronously and then tells BackupManager the data changed. The device id is derived once and
 * cached, so later calls return the stored value.
 */
package com.renririx.biathlonmania;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;

import com.google.gson.Gson;
import com.renririx.biathlonmania.server.LoginResponse;
import com.renririx.biathlonmania.tools.Helper;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class Settings  {

    private static final boolean MUSIC_ENABLED_BY_DEFAULT = true;
    private static final boolean NOTIFICATIONS_ENABLED_BY_DEFAULT = true;
    /**
     * Slot number stored when nobody is logged in; getActiveLogin treats it, and any other id not
     * above zero, as no login.
     */
    private static final int NO_ACTIVE_LOGIN = 0;

    public static LoginResponse getActiveLogin(Context context) {
        int id = getActiveLoginId(context);
        if ( id > 0) {
            return Settings.getLogin(context, id);
        }
        return null;
    }

    public static int getActiveLoginId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getInt("activeLoginId", NO_ACTIVE_LOGIN);
    }

    /**
     * Returns the cached id if there is one; otherwise derives a UUID from ANDROID_ID, or a random
     * one when that is missing, empty or the excluded value below, and stores it so the id stays
     * the same on later calls unless preferences are cleared.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String rootId = prefs.getString("deviceId", null);
        if (Helper.nullOrEmpty(rootId)) {
            rootId = Secure.getString(context.getContentResolver(),
                    Secure.ANDROID_ID);
            Helper.logMessage("android_id: " + rootId);
            // This fixed android_id value is treated as missing, so a random UUID is used instead
            if ("9774d56d682e549c".equals(rootId)) {
                rootId = null;
            }
            UUID deviceUuid = getUUID(rootId);
            rootId = deviceUuid.toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("deviceId", rootId);
            savePreferences(context, editor);
        }
        return rootId;
    }

    public static LoginResponse getLogin(Context context, int id) {
        SharedPreferences prefs = getPreferences(context);
        // A missing key yields an empty string, which Gson parses to null, so callers get null for
        // an unused slot.
        String login = prefs.getString("login"+id, "");
        return new Gson().fromJson(login, LoginResponse.class);
    }

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A non-empty id gives a name-based UUID from its UTF-8 bytes, so the same id always maps to
     * the same UUID; otherwise a random UUID is returned. The checked encoding exception is
     * rethrown unchecked.
     */
    private static UUID getUUID(String deviceId) {
        try {
            UUID uuid;
            if (!Helper.nullOrEmpty(deviceId)) {
                uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
            } else {
                uuid = UUID.randomUUID();
            }
            return uuid;
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean hasStoredLogin(Context context) {
        // Only slots 1 and 2 are checked, the two slots storeLoginSetActive can write.
        return getLogin(context, 1) != null || getLogin(context, 2) != null;
    }

    public static boolean hasUserEnabledNotifications(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getBoolean("notificationsEnabled", NOTIFICATIONS_ENABLED_BY_DEFAULT);
    }

    public static boolean isMusicEnabled(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getBoolean("musicEnabled", MUSIC_ENABLED_BY_DEFAULT);
    }

    public static boolean isNotificationsRegistered(Context context) {
        SharedPreferences prefs = getPreferences(context);
        return prefs.getBoolean("notificationsRegistered", false);
    }

    /**
     * Clears only the active slot and keeps the stored logins, so hasStoredLogin stays true after
     * logout.
     */
    public static void logout(Context context) {
        Settings.storeActiveLoginId(context, NO_ACTIVE_LOGIN);
    }

    private static void savePreferences(Context context, SharedPreferences.Editor editor) {
        // commit writes synchronously before dataChanged asks the backup service to schedule a
        // backup, so the new values are already on disk when it runs.
        editor.commit();
        BackupManager backupManager = new BackupManager(context);
        backupManager.dataChanged();
    }

    public static void storeActiveLoginId(Context context, int id) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("activeLoginId", id);
        savePreferences(context, editor);
    }

    public static void storeLogin(Context context, LoginResponse response, int id) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("login"+id, new Gson().toJson(response));
        savePreferences(context, editor);
    }

    /**
     * Picks a slot for this user, saves the login there and marks that slot active. Slot 1 is used
     * if it holds the same userId, or if it is empty and slot 2 does not hold this user; in every
     * other case slot 2 is used. Example: slot 1 holds user 7, slot 2 holds user 9, and a login
     * for user 5 gives id 2, which replaces user 9.
     */
    public static int storeLoginSetActive(Context context, LoginResponse loginResponse) {
        int id = 1; // first we check the first login
        LoginResponse response1 = getLogin(context, 1);
        LoginResponse response2 = getLogin(context, 2);
        if (response1 == null || response1.userId != loginResponse.userId) {
            if ((response2 != null && response2.userId == loginResponse.userId) || response1 != null) {
                id = 2; // fallback on second login if it is found or occupied if not the same
            }
        }
        storeLogin(context, loginResponse, id);
        storeActiveLoginId(context, id);
        return id;
    }

    public static void storeMusicEnabled(Context context, boolean enabled) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("musicEnabled", enabled);
        savePreferences(context, editor);
    }

    public static void storeNotificationsRegistered(Context context, boolean registered) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notificationsRegistered", registered);
        savePreferences(context, editor);
    }

    public static void storeUserEnabledNotifications(Context context, boolean hasEnabled) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("notificationsEnabled", hasEnabled);
        savePreferences(context, editor);
    }
}
