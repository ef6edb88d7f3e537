/*
 * Maps between app language codes, their display names and the codes the server uses. The three
 * lists are kept index-aligned, so one index picks the same language in each. The app locale and
 * the picker selection come from the logged-in user's server code, while the default server code
 * comes from the device locale.
 */
package com.renririx.biathlonmania;

import android.content.Context;

import com.renririx.biathlonmania.server.LoginResponse;
import com.renririx.biathlonmania.tools.Helper;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Languages {
    private static final String DEFAULT_LANGUAGE = "en";

    public static final List<String> LANGUAGES = Arrays.asList("bs", "cs", "da", "de", "et", "en", "es_AR", "es_CL", "es", "fr", "hr", "it", "lv", "lt", "hu", "mk", "nl", "nb", "pl", "pt", "pt_BR", "ro", "sk", "sl", "fi", "sv", "tr", "be", "bg", "ru", "sr", "uk", "ka", "zh");
    public static final List<String> LANGUAGES_STR = Arrays.asList("Bosanski", "Čeština", "Dansk", "Deutsch", "Eesti", "English", "Español, Argentina", "Español, Chile", "Español, España", "Français", "Hrvatski", "Italiano", "Latviešu", "Lietuvių", "Magyar", "M\u0430\u043a\u0435\u0434\u043e\u043d\u0441\u043a\u0438", "Nederlands", "Norsk", "Polski", "Português", "Português, Brasil", "Română", "Slovenčina", "Slovenščina", "Suomi", "Svenska", "Türkçe", "Беларуская", "Български", "Русский", "Српски", "Українська", "ქართული ენა", "中文");

    /**
     * Several entries repeat: three Spanish variants map to "es", two Portuguese ones to "pt", and
     * "nb" maps to "no". indexOf on this list returns the first match, so server "es" resolves
     * back to index 6, which is "es_AR".
     */
    public static final List<String> LANGUAGES_FOR_SERVER = Arrays.asList("bs", "cs", "da", "de", "et", "en", "es", "es", "es", "fr", "hr", "it", "lv", "lt", "hu", "mk", "nl", "no", "pl", "pt", "pt", "ro", "sk", "sl", "fi", "sv", "tr", "be", "bg", "ru", "sr", "uk", "ka", "zh");

    public static Locale getAppLocale() {
        LoginResponse currentLogin = BiathlonApplication.currentLogin;
        if (currentLogin == null) {
            return Locale.getDefault();
        }
        if (!Helper.nullOrEmpty(currentLogin.lang)) {
            int idx = LANGUAGES_FOR_SERVER.indexOf(currentLogin.lang);
            if (idx != -1) {
                // A code with an underscore becomes language plus country, so "pt_BR" gives
                // Locale("pt", "BR"), and a plain code gives a language-only Locale. With no login
                // the device default is used, and an empty or unknown server code falls back to
                // English.
                String[] tokens = LANGUAGES.get(idx).split("_");
                if (tokens.length == 1) {
                    return new Locale(tokens[0]);
                } else {
                    return new Locale(tokens[0], tokens[1]);
                }
            }
        }
        return new Locale("en");
    }

    /**
     * Returns the index shared by all three lists. It is 0, the first entry, when there is no
     * login or the server code is empty or not listed.
     */
    public static int getCurrentSelection() {
        LoginResponse currentLogin = BiathlonApplication.currentLogin;
        if (currentLogin == null) {
            return 0;
        }
        if (!Helper.nullOrEmpty(currentLogin.lang)) {
            int idx = LANGUAGES_FOR_SERVER.indexOf(currentLogin.lang);
            if (idx != -1) {
                return idx;
            }
        }
        return 0;
    }

    public static String getDefaultLanguageForServer(Context context) {
        Locale defaultLocale = context.getResources().getConfiguration().locale;
        String language = defaultLocale.getLanguage();
        String country = defaultLocale.getCountry();
        // Tries the full language_country pair first, so a device set to "es" and "AR" matches
        // "es_AR" at index 6 before plain "es". Either match returns the server code at that
        // index, and anything unmatched returns "en".
        int index = LANGUAGES.indexOf(language+"_"+country);
        if (index != -1) {
            return LANGUAGES_FOR_SERVER.get(index);
        }
        index = LANGUAGES.indexOf(language);
        if (index != -1) {
            return LANGUAGES_FOR_SERVER.get(index);
        }
        return DEFAULT_LANGUAGE;
    }
}
