/*
 * Keeps process-wide state: the Application instance, stored in onCreate, and the current login
 * and campaign, which Server reads when it builds requests.
 */
package com.renririx.biathlonmania;

import android.app.Application;
import android.content.Context;

import com.renririx.biathlonmania.server.LoginResponse;

public class BiathlonApplication extends Application {

    private static BiathlonApplication instance;

    public static LoginResponse currentLogin;
    public static String campaign;

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
