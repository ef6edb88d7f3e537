/*
 * Provides one shared Gson that writes and reads java.util.Date as strings of the form
 * /Date(millis)/. The serializer wraps the epoch milliseconds. The deserializer strips the wrapper
 * and parses the remaining number as a long.
 */
package com.renririx.biathlonmania.tools;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class GsonHelper {

    private static Gson gsonInstance;

    public static Gson getGsonInstance(){
        // Built on the first call and reused on every later call, so both Date adapters apply to
        // all parsing in the app.
        if (gsonInstance == null){
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Date.class, new DotNetDateDeserializer());
            gsonBuilder.registerTypeAdapter(Date.class, new DotNetDateSerializer());
            gsonInstance = gsonBuilder.create();
        }
        return gsonInstance;
    }

    public static class DotNetDateSerializer implements JsonSerializer<Date> {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            if (src == null) {
                return null;
            }

            // A date at epoch millisecond 1500000000000 is written as the string
            // /Date(1500000000000)/.
            String dotNetFormattedTime = "/Date(" + src.getTime() + ")/";
            return new JsonPrimitive(dotNetFormattedTime);
        }
    }

    /**
     * Parses MS JSON dates such as /Date(21231312+0000)/ or /Date(21231312)/.
     */
    public static class DotNetDateDeserializer implements JsonDeserializer<Date> {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            try {
                // For /Date(123+0000)/, the steps leave "123", which is parsed as 123 ms. Any
                // other offset such as +0100 survives stripping, so parseLong fails and null is
                // returned.
                String value = json.getAsString();
                if (value != null) {
                    value = value.replace("/Date(", "");
                }
                if (value != null) {
                    value = value.replace("+0000)/", "");
                }
                if (value != null) {
                    value = value.replace(")/", "");
                }
                long longVal = Long.parseLong(value);
                return new Date(longVal);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }


}
