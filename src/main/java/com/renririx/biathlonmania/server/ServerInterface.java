/*
 * Sends HTTPS GET and POST requests and returns the response body as a string, or null when
 * anything fails. get encodes Params into a query string, and post writes them as a JSON object
 * body. Both set the same timeouts, the same JSON Accept header and the same host-name check, then
 * pass the connection to readResponse, which connects, logs the status and reads the body.
 * parseResponse turns such a string into a Response subclass using the shared Gson from
 * GsonHelper.
 */
package com.renririx.biathlonmania.server;

import com.google.gson.Gson;
import com.renririx.biathlonmania.BL;
import com.renririx.biathlonmania.tools.GsonHelper;
import com.renririx.biathlonmania.tools.Helper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerInterface {

    /**
     * Connect timeout in milliseconds: 120 * 1000 = 120000, two minutes, used by both get and
     * post.
     */
    private static final int CONNECTION_TIMEOUT = 120 * 1000;

    /**
     * Read timeout in milliseconds, 60000 or one minute, bounding each wait for response data.
     */
    private static final int READ_TIMEOUT = 60 * 1000;

    /**
     * Any parse exception is printed and becomes null, so callers must check the result before
     * using it, for example before calling isOk.
     */
    protected static <T extends Response> T parseResponse(String response, Class<T> type) {
        try {
            Gson json = GsonHelper.getGsonInstance();
            return json.fromJson(response, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String get(String url, Params inputParam) {
        Helper.logMessage("GET: " + url);

        try {
            HttpsURLConnection conn = (HttpsURLConnection) new URL(url + "?" + (inputParam != null ? inputParam.toQueryString() : "")).openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);

            conn.setDoOutput(true);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Connection", "keep-alive");
            // Accepts the server only when its name equals BL.HOSTNAME, ignoring case, and the
            // platform's default verifier also accepts the session.
            conn.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return hostname.equalsIgnoreCase(BL.HOSTNAME)
                            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });

            return readResponse(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String post(String url, Params inputParam) {

        Helper.logMessage("POST: " + url);

        try {
            HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json"); 
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("Connection", "keep-alive");
            conn.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return hostname.equalsIgnoreCase(BL.HOSTNAME)
                            && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            });

            // The JSON body must be fully written and the stream closed before readResponse asks
            // for the status. inputParam must not be null: a null is caught as an exception and
            // the method returns null.
            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(inputParam.toJsonBody());
            writer.flush();
            writer.close();
            os.close();

            return readResponse(conn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the body only for status 200; an exception while connecting or reading gives null.
     * Lines are appended without separators, so newlines in the body are dropped.
     */
    private static String readResponse(HttpURLConnection conn) {
        String responseString = null;
        try {
            conn.connect();
            Helper.logMessage("status code: " + conn.getResponseCode());
            Helper.logMessage("message: " + conn.getResponseMessage());

            InputStream in = conn.getInputStream();
            StringBuilder response = new StringBuilder();

            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));

            String line;
            while ((line = br.readLine()) != null) response.append(line);
            Helper.logMessage("response: " + response.toString());

            // A body that arrives with another success status such as 201 is logged but not
            // returned.
            if (conn.getResponseCode() == 200) {
                responseString = response.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return responseString;
    }

    /**
     * Ordered key/value pairs, all stored as strings; the same list feeds both the query string
     * and the JSON body.
     */
    public static class Params {
        private final ArrayList<SimpleEntry> params = new ArrayList<SimpleEntry>();

        public Params() {
        }

        String toJsonBody() throws JSONException {
            JSONObject json = new JSONObject();
            for (SimpleEntry param : params) {
                // Every value becomes a JSON string, so add("n", 5) yields {"n":"5"}. A repeated
                // key keeps only its last value here, while toQueryString sends each pair.
                json.put(param.getKey().toString(), param.getValue().toString());
            }
            String s = json.toString();
            Helper.logMessage("json: " + s);
            return s;
        }

        public Params add(String key, String value) {
            params.add(new SimpleEntry(key, value));
            return this;
        }

        String toQueryString() throws UnsupportedEncodingException {
            StringBuilder result = new StringBuilder();
            for (SimpleEntry param : params) {
                // The separator goes only between pairs, so an empty Params yields an empty
                // string.
                if (result.length() > 0) result.append("&");
                result.append(URLEncoder.encode(param.getKey().toString(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(param.getValue().toString(), "UTF-8"));
            }
            String s = result.toString();
            Helper.logMessage("query: " + s);
            return s;
        }

        /**
         * Returns the internal list itself, so changes made through it alter what later requests
         * send.
         */
        public ArrayList<SimpleEntry> getParams() {
            return params;
        }

        public Params add(String key, long value) {
            // Stored as decimal text, for example 42 becomes "42".
            params.add(new SimpleEntry(key, value + ""));
            return this;
        }

        public Params(Map<String, String> map) {
            this();
            // A null map leaves the params empty; pairs are added in the map's own iteration
            // order.
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    params.add(new SimpleEntry(entry.getKey(), entry.getValue()));
                }
            }
        }
    }
}
