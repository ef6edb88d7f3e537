/*
 * Rules checked without any screen: how logins fill the stored slots, how the server's language
 * codes map to app locales and back, and how dates are read from and written to the /Date(ms)/
 * JSON form.
 */
package com.renririx.biathlonmania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Configuration;

import com.google.gson.JsonPrimitive;
import com.renririx.biathlonmania.server.LoginResponse;
import com.renririx.biathlonmania.tools.GsonHelper;

import org.junit.Test;

import java.util.Date;
import java.util.Locale;

public class RulesTest extends AppTestCase {

    /**
     * Builds a login that carries only a user id, which is all the slot rules look at.
     */
    private static LoginResponse user(long userId) {
        LoginResponse login = new LoginResponse();
        login.userId = userId;
        return login;
    }

    @Test
    public void storedLoginTakesItsSlot() {
        // The same user keeps its slot and a new user takes the next one. Once slot 2 is in use, a
        // further user replaces it: 7 goes to slot 1, then 7 stays in 1, 8 goes to 2, 8 stays in
        // 2, and 9 goes to 2, while slot 1 keeps 7.
        assertEquals(1, Settings.storeLoginSetActive(context(), user(7)));
        assertEquals(1, Settings.storeLoginSetActive(context(), user(7)));
        assertEquals(2, Settings.storeLoginSetActive(context(), user(8)));
        assertEquals(2, Settings.storeLoginSetActive(context(), user(8)));
        assertEquals(2, Settings.storeLoginSetActive(context(), user(9)));
        assertEquals(7, Settings.getLogin(context(), 1).userId);
        assertEquals(9, Settings.getActiveLogin(context()).userId);

        // Slot 1 is cleared with null. User 9 keeps slot 2, and the next new user, 10, fills the
        // freed slot 1.
        Settings.storeLogin(context(), null, 1);
        assertEquals(2, Settings.storeLoginSetActive(context(), user(9)));
        assertEquals(1, Settings.storeLoginSetActive(context(), user(10)));
    }

    @Test
    public void languagesMapLocalesAndServerLanguages() {
        // With no current login, the app locale is the device default and the selection index is
        // 0.
        assertEquals(Locale.getDefault(), Languages.getAppLocale());
        assertEquals(0, Languages.getCurrentSelection());

        // Server codes map to app locales: "no" becomes nb, "es" becomes es_AR, and an unknown
        // code falls back to en with selection 0.
        BiathlonApplication.currentLogin = user(1);
        BiathlonApplication.currentLogin.lang = "no";
        assertEquals(new Locale("nb"), Languages.getAppLocale());
        assertEquals(Languages.LANGUAGES.indexOf("nb"), Languages.getCurrentSelection());
        BiathlonApplication.currentLogin.lang = "es";
        assertEquals(new Locale("es", "AR"), Languages.getAppLocale());
        BiathlonApplication.currentLogin.lang = "xx";
        assertEquals(new Locale("en"), Languages.getAppLocale());
        assertEquals(0, Languages.getCurrentSelection());

        // The reverse direction reads the configuration locale. Regional variants reduce to the
        // language, nb is sent as "no", and an unsupported language is sent as "en".
        Configuration configuration = context().getResources().getConfiguration();
        configuration.locale = new Locale("es", "CL");
        assertEquals("es", Languages.getDefaultLanguageForServer(context()));
        configuration.locale = new Locale("pt", "BR");
        assertEquals("pt", Languages.getDefaultLanguageForServer(context()));
        configuration.locale = new Locale("nb", "NO");
        assertEquals("no", Languages.getDefaultLanguageForServer(context()));
        configuration.locale = new Locale("ja", "JP");
        assertEquals("en", Languages.getDefaultLanguageForServer(context()));
    }

    @Test
    public void dotNetDatesAreReadAndWritten() {
        GsonHelper.DotNetDateDeserializer reader = new GsonHelper.DotNetDateDeserializer();
        // The timezone suffix is optional. Text that does not match the form gives null instead of
        // throwing.
        assertEquals(new Date(1700000000000L), reader.deserialize(new JsonPrimitive("/Date(1700000000000+0000)/"), Date.class, null));
        assertEquals(new Date(1700000000000L), reader.deserialize(new JsonPrimitive("/Date(1700000000000)/"), Date.class, null));
        assertNull(reader.deserialize(new JsonPrimitive("yesterday"), Date.class, null));

        Date date = new Date(1234567L);
        // A round trip through the shared Gson instance writes the milliseconds inside /Date()/
        // and reads back an equal date.
        String json = GsonHelper.getGsonInstance().toJson(date);
        assertEquals("\"/Date(1234567)/\"", json);
        assertEquals(date, GsonHelper.getGsonInstance().fromJson(json, Date.class));
    }
}
