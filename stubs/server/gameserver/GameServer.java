// Stand-in for the Biathlon Mania game server at www.biathlonmania.com, for the tests and the start command; the real game server is not rebuilt. It answers from what it holds (stubs/server/players.json) and what it is sent, never a canned answer.
package gameserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GameServer {

    /** A player as the server holds it; the tests read (and may set) these fields. */
    public static final class Player {
        public long userId;
        public String email, password, name, lang, fbName, fbToken, lastCampaign, lastOffer;
        public int level, audio, videosLeft, gems, videoRewards, noVideoRequests;
        public Set<String> pushTokens = ConcurrentHashMap.newKeySet();
    }

    private static final String DATA = "stubs/server/players.json", KEYSTORE = "stubs/server/server.p12";
    private static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
    private static final long RESET_INTERVAL_MS = 30 * 60 * 1000L;
    private static final Set<String> SESSION_CALLS = Set.of("POST /api/mobile/logout", "POST /api/mobile/changeLanguage",
            "POST /api/mobile/toggleSound", "GET /api/video", "POST /api/mobile/startVideo", "POST /api/mobile/endVideo",
            "POST /api/mobile/noVideo", "POST /api/mobile/buyPremium", "GET /api/mobile/premium",
            "POST /api/mobile/registerPush", "POST /api/mobile/unregisterPush");
    private static final Map<String, Integer> SKU_TO_PACK = Map.of("pack01", 1, "pack2", 2, "pack3", 3, "pack4", 4);

    private static HttpsServer server;
    private static final List<Player> players = new ArrayList<>();
    private static final List<JsonObject> packs = new ArrayList<>();
    private static final Map<String, Player> sessions = new HashMap<>();        // sessionToken -> player
    private static final Map<String, Set<Long>> devices = new HashMap<>();      // deviceId -> userIds logged in
    private static final Map<String, Long> resets = new HashMap<>();           // e-mail -> time of last reset
    private static final Map<Long, Set<String>> videoTokens = new HashMap<>();  // userId -> unused video tokens
    private static final Set<String> orders = new HashSet<>();                  // orderIds already credited

    private GameServer() {
    }

    public static synchronized void start() {
        if (server != null) return;
        try {
            if (players.isEmpty()) loadData();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(KEYSTORE))) {
                ks.load(in, KEYSTORE_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "game-server");
                t.setDaemon(true);
                return t;
            }));
            server.createContext("/", GameServer::handle);
            // The server's dispatcher thread inherits the daemon flag of the thread that starts it.
            Thread starter = new Thread(server::start, "game-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            GameServer.server = server;
        } catch (Exception e) {
            players.clear();
            packs.clear();
            throw new IllegalStateException("game server stand-in could not start on 127.0.0.1:443 (run from the project root; port free?)", e);
        }
    }

    /** Takes the server off the network (its data stays) until start() is called again. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private static void loadData() throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get(DATA))).getAsJsonObject();
        for (JsonElement p : data.getAsJsonArray("players")) players.add(new Gson().fromJson(p, Player.class));
        for (JsonElement p : data.getAsJsonArray("packs")) packs.add(p.getAsJsonObject());
    }

    /** The live player with this e-mail, or null. */
    public static synchronized Player player(String email) {
        for (Player p : players) if (p.email.equals(email)) return p;
        return null;
    }

    /** Number of live sessions of this player. */
    public static synchronized int sessionCount(long userId) {
        int n = 0;
        for (Player p : sessions.values()) if (p.userId == userId) n++;
        return n;
    }

    private static void handle(HttpExchange ex) {
        try {
            JsonObject answer;
            try {
                answer = answer(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), params(ex));
            } catch (RuntimeException e) {
                answer = error(400); // body not a JSON object
            }
            byte[] body = (answer == null ? error(404) : answer).toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception ignored) {
            // the client went away; nothing to answer
        } finally {
            ex.close();
        }
    }

    private static Map<String, String> params(HttpExchange ex) throws Exception {
        Map<String, String> params = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (!body.isBlank()) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        }
        return params;
    }

    private static synchronized JsonObject answer(String call, Map<String, String> in) {
        switch (call) {
            case "POST /api/mobile/login": {
                Player p = player(in.get("email"));
                return p != null && p.password.equals(in.get("password")) ? login(p, in) : error(1);
            }
            case "POST /api/mobile/fbLogin":
                for (Player p : players) if (p.fbToken != null && p.fbToken.equals(in.get("accessToken"))) return login(p, in);
                return error(1);
            case "POST /api/mobile/loginIfExist": {
                Set<Long> known = devices.getOrDefault(String.valueOf(in.get("deviceId")), Set.of());
                for (Player p : players) if (String.valueOf(p.userId).equals(in.get("userId")) && known.contains(p.userId)) return login(p, null);
                return error(1);
            }
            case "POST /api/mobile/resetPassword": {
                Player p = player(in.get("email"));
                if (p == null) return error(1);
                Long last = resets.get(p.email);
                long now = System.currentTimeMillis();
                if (last != null && now - last < RESET_INTERVAL_MS) return error(2);
                resets.put(p.email, now);
                return error(0);
            }
            default:
                break;
        }
        Player p = sessions.get(String.valueOf(in.get("sessionToken")));
        if (p == null) return SESSION_CALLS.contains(call) ? error(3) : null;
        JsonObject out = error(0);
        switch (call) {
            case "POST /api/mobile/logout":
                sessions.remove(in.get("sessionToken"));
                return out;
            case "POST /api/mobile/changeLanguage":
                if (in.get("lang") == null) return error(1);
                p.lang = in.get("lang");
                return out;
            case "POST /api/mobile/toggleSound":
                p.audio = p.audio == 1 ? 0 : 1;
                out.addProperty("url", "https://www.biathlonmania.com/#/");
                return out;
            case "GET /api/video":
                return error(p.videosLeft > 0 ? 0 : 1);
            case "POST /api/mobile/startVideo": {
                if (p.videosLeft <= 0) return error(1);
                p.videosLeft--;
                String token = UUID.randomUUID().toString();
                videoTokens.computeIfAbsent(p.userId, k -> new HashSet<>()).add(token);
                out.addProperty("token", token);
                return out;
            }
            case "POST /api/mobile/endVideo":
                if (!videoTokens.getOrDefault(p.userId, new HashSet<>()).remove(in.get("videoToken"))) return error(1);
                p.videoRewards++;
                return out;
            case "POST /api/mobile/noVideo":
                p.noVideoRequests++;
                return out;
            case "POST /api/mobile/buyPremium": {
                Integer packId = SKU_TO_PACK.get(String.valueOf(in.get("sku")));
                String orderId = in.get("orderId");
                if (packId == null || orderId == null || orderId.isEmpty() || orders.contains(orderId)
                        || !String.valueOf(p.userId).equals(in.get("payload"))) {
                    return error(1);
                }
                for (JsonObject pack : packs) {
                    if (pack.get("packId").getAsInt() == packId) {
                        p.gems += pack.get("gems").getAsInt();
                        p.lastOffer = in.get("offer");
                        orders.add(orderId);
                        return out;
                    }
                }
                return error(1);
            }
            case "GET /api/mobile/premium":
                for (int i = 0; i < packs.size(); i++) out.add("item" + (i + 1), packs.get(i).deepCopy());
                return out;
            case "POST /api/mobile/registerPush":
            case "POST /api/mobile/unregisterPush":
                if (in.get("pushToken") == null) return error(1);
                if (call.endsWith("/registerPush")) p.pushTokens.add(in.get("pushToken"));
                else p.pushTokens.remove(in.get("pushToken"));
                return out;
            default:
                return null;
        }
    }

    private static JsonObject login(Player p, Map<String, String> in) {
        if (in != null) {
            devices.computeIfAbsent(String.valueOf(in.get("deviceId")), k -> new HashSet<>()).add(p.userId);
            if (in.get("campaign") != null) p.lastCampaign = in.get("campaign");
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, p);
        JsonObject out = error(0);
        out.addProperty("userId", p.userId);
        out.addProperty("name", p.name);
        out.addProperty("level", p.level);
        out.addProperty("email", p.email);
        out.addProperty("fbName", p.fbName == null ? "-" : p.fbName);
        out.addProperty("lang", p.lang);
        out.addProperty("audio", p.audio);
        out.addProperty("sessionToken", token);
        return out;
    }

    private static JsonObject error(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return o;
    }
}
