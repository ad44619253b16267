/*
 * Stand-in for the maker's REST server (the "/v1/..." API that the clients in
 * com.zalladex.grammarlib.net talk to), which can't be had. A small in-memory HTTP server on the
 * JDK's com.sun.net.httpserver, bound to localhost: accounts, parent invites and links, synced
 * data, game leaderboards, test answer aggregates and bug reports.
 * Every licence request (product activation, key renewal, purchase storage) is refused with an
 * ErrorResponse; it never issues a licence.
 * Start: StubServer.start(0) (free port; getBaseUrl() gives the address to put into the app's
 * preference "server_base_url"), or java ... com.zalladex.grammarlib.stubserver.StubServer [port].
 */
package com.zalladex.grammarlib.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    // error codes of net.msg.AbstractResponse
    static final int ERR_CODE_KEY_NOT_FOUND = 3;
    static final int ERR_HASH_NOT_FOUND_OR_EXPIRED = 6;
    static final int ERR_AUTH_INVALID = 7;
    static final int ERR_DUPLICATE_KEY = 8;
    static final int ERR_CLIENT_TIME_NOT_SYNCHRONISED_WITH_SERVER = 10;
    static final int ERR_CLIENT_MISSING_HEADER = 11;
    static final int ERR_PURCHASE_NOT_STORED = 101;

    static final long MAX_CLOCK_SKEW_SEC = 15 * 60;

    private final HttpServer server;

    private final Map<String, String> secretKeys = new HashMap<>();          // userGuid -> secretKey
    private final Map<String, String> invites = new HashMap<>();             // invite code -> parent name
    private final Map<String, String[]> links = new LinkedHashMap<>();       // parentChildId -> {childGuid, parentName}
    private final Map<String, JsonObject> childData = new HashMap<>();       // childGuid + "/" + dataHash -> AppData
    private final Map<String, Set<String>> linkData = new HashMap<>();       // parentChildId -> data hashes
    private final Map<String, List<JsonObject>> leaderboards = new HashMap<>(); // appId/gameId -> entries
    private final Map<String, Map<Integer, int[]>> answers = new LinkedHashMap<>(); // appId/lng/code -> qId -> {answers, errors}
    private final List<String> bugReports = new ArrayList<>();

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    /** Starts the server on the port (0 = a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server running at " + s.getBaseUrl());
    }

    public String getBaseUrl() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** What a parent's app would do: issue an invite code for the child to enter. */
    public synchronized void addInvite(String code, String parentName) {
        invites.put(code, parentName);
    }

    public synchronized List<String> getBugReports() {
        return new ArrayList<>(bugReports);
    }

    /** The data items (AppData.data) the child has handed to this parent link. */
    public synchronized List<String> getParentData(String parentChildId) {
        List<String> result = new ArrayList<>();
        String[] link = links.get(parentChildId);
        if (link == null || !linkData.containsKey(parentChildId)) return result;
        for (String hash : linkData.get(parentChildId)) {
            result.add(childData.get(link[0] + "/" + hash).get("data").getAsString());
        }
        return result;
    }

    // ------------------------------------------------------------------------------------------

    private static class Reply {
        final int code;
        final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private static Reply ok(String body) {
        return new Reply(200, body);
    }

    private static Reply error(int httpCode, int errorCode, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errorCode", errorCode);
        o.addProperty("errorMessage", message);
        return new Reply(httpCode, o.toString());
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestHeaders().getFirst("Authorization"), body);
        } catch (RuntimeException e) {
            reply = error(400, 0, "Bad request: " + e);
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", reply.body.startsWith("{") || reply.body.startsWith("[")
                ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        ex.sendResponseHeaders(reply.code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized Reply route(String method, String path, String auth, String body) {
        Matcher m;
        if (method.equals("POST") && path.equals("/v1/utils/reportBug")) {
            bugReports.add(body);
            return ok("OK");
        }
        if (method.equals("POST") && path.equals("/v1/account/user")) {
            return createUser();
        }
        if (method.equals("POST") && (path.equals("/v1/product/activate") || path.equals("/v1/product/info"))) {
            return error(404, ERR_CODE_KEY_NOT_FOUND, "Key not found");
        }
        if (method.equals("POST") && path.equals("/v1/purchase")) {
            return error(403, ERR_PURCHASE_NOT_STORED, "Purchase not stored");
        }
        if (method.equals("GET") && (m = match("/v1/game/leaderboard/(\\d+)/(\\d+)", path)) != null) {
            return ok(toArray(board(m.group(1) + "/" + m.group(2))).toString());
        }
        if (method.equals("POST") && (m = match("/v1/game/leaderboard/(\\d+)", path)) != null) {
            return postResult(m.group(1), JsonParser.parseString(body).getAsJsonObject());
        }
        if (method.equals("POST") && path.equals("/v1/tests/resultAggr")) {
            return postAnswers(JsonParser.parseString(body).getAsJsonArray());
        }
        if (method.equals("GET") && (m = match("/v1/tests/resultAggr/errFirst/(\\d+)/([^/]*)", path)) != null) {
            return errFirst(m.group(1) + "/" + m.group(2) + "/");
        }
        if (path.startsWith("/v1/app/")) {
            Object user = authenticate(auth);
            if (user instanceof Reply) return (Reply) user;
            String guid = (String) user;
            if (method.equals("POST") && path.equals("/v1/app/invite/accept")) {
                return inviteAccept(guid, JsonParser.parseString(body).getAsJsonObject());
            }
            if (method.equals("DELETE") && (m = match("/v1/app/parentChildRef/([^/]+)", path)) != null) {
                String[] link = links.get(m.group(1));
                if (link == null || !link[0].equals(guid)) return error(404, 0, "Not found");
                links.remove(m.group(1));
                linkData.remove(m.group(1));
                return ok("OK");
            }
            if (method.equals("GET") && path.equals("/v1/app/childInfo")) {
                JsonArray parents = new JsonArray();
                for (Map.Entry<String, String[]> e : links.entrySet()) {
                    if (e.getValue()[0].equals(guid)) {
                        JsonObject p = new JsonObject();
                        p.addProperty("parentChildId", e.getKey());
                        parents.add(p);
                    }
                }
                JsonObject info = new JsonObject();
                info.add("connectedParents", parents);
                return ok(info.toString());
            }
            if (method.equals("POST") && path.equals("/v1/app/data")) {
                for (JsonElement e : JsonParser.parseString(body).getAsJsonArray()) {
                    JsonObject d = e.getAsJsonObject();
                    childData.put(guid + "/" + d.get("dataHash").getAsString(), d);
                }
                return ok("OK");
            }
            if (method.equals("POST") && path.equals("/v1/app/data/sync")) {
                JsonObject req = JsonParser.parseString(body).getAsJsonObject();
                String id = req.get("parentChildId").getAsString();
                String[] link = links.get(id);
                if (link == null || !link[0].equals(guid)) return error(404, 0, "Not found");
                Set<String> hashes = linkData.computeIfAbsent(id, k -> new LinkedHashSet<>());
                for (JsonElement h : req.getAsJsonArray("dataHashes")) {
                    if (childData.containsKey(guid + "/" + h.getAsString())) hashes.add(h.getAsString());
                }
                return ok("OK");
            }
        }
        return error(404, 0, "Unknown resource " + method + " " + path);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private Reply createUser() {
        String guid = UUID.randomUUID().toString();
        String secretKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        secretKeys.put(guid, secretKey);
        return ok(secretKey + "xDc:" + guid);
    }

    /** Token "userGuid:epochSeconds:Base64(SHA-256(userGuid + epochSeconds + secretKey))"; returns the guid or an error Reply. */
    private Object authenticate(String auth) {
        if (auth == null || auth.isEmpty()) return error(400, ERR_CLIENT_MISSING_HEADER, "Missing Authorization");
        String[] parts = auth.split(":", 3);
        if (parts.length != 3 || !secretKeys.containsKey(parts[0])) return error(401, ERR_AUTH_INVALID, "Unknown user");
        long tstmp;
        try {
            tstmp = Long.parseLong(parts[1]);
        } catch (NumberFormatException e) {
            return error(401, ERR_AUTH_INVALID, "Bad token");
        }
        if (Math.abs(System.currentTimeMillis() / 1000L - tstmp) > MAX_CLOCK_SKEW_SEC) {
            return error(401, ERR_CLIENT_TIME_NOT_SYNCHRONISED_WITH_SERVER, "Client time differs");
        }
        if (!sha256Base64(parts[0] + parts[1] + secretKeys.get(parts[0])).equals(parts[2])) {
            return error(401, ERR_AUTH_INVALID, "Bad token");
        }
        return parts[0];
    }

    private static String sha256Base64(String s) {
        try {
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Reply inviteAccept(String guid, JsonObject req) {
        String code = req.get("inviteHash").getAsString();
        String parentName = invites.get(code);
        if (parentName == null) return error(404, ERR_HASH_NOT_FOUND_OR_EXPIRED, "Invite code not found or expired");
        for (String[] link : links.values()) {
            if (link[0].equals(guid) && link[1].equals(parentName)) return error(409, ERR_DUPLICATE_KEY, "Already connected");
        }
        invites.remove(code);
        String id = UUID.randomUUID().toString();
        links.put(id, new String[]{guid, parentName});
        return ok(parentName + "::" + id);
    }

    private List<JsonObject> board(String key) {
        return leaderboards.computeIfAbsent(key, k -> new ArrayList<>());
    }

    private Reply postResult(String appId, JsonObject req) {
        JsonObject entry = new JsonObject();
        entry.addProperty("nickname", req.has("nickname") ? req.get("nickname").getAsString() : "");
        entry.addProperty("level", req.get("level").getAsInt());
        entry.addProperty("timeMS", req.get("totalTime").getAsLong());
        entry.addProperty("points", req.get("totalPoints").getAsInt());
        List<JsonObject> list = board(appId + "/" + req.get("gameId").getAsInt());
        // best first: more points, then less time; an equal result ranks after the earlier one
        int place = 0;
        while (place < list.size() && !better(entry, list.get(place))) place++;
        list.add(place, entry);
        return ok(String.valueOf(place + 1));
    }

    private static boolean better(JsonObject a, JsonObject b) {
        int pa = a.get("points").getAsInt(), pb = b.get("points").getAsInt();
        if (pa != pb) return pa > pb;
        return a.get("timeMS").getAsLong() < b.get("timeMS").getAsLong();
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) a.add(o);
        return a;
    }

    private Reply postAnswers(JsonArray items) {
        for (JsonElement e : items) {
            JsonObject a = e.getAsJsonObject();
            String key = a.get("appId").getAsInt() + "/" + a.get("appLng").getAsString() + "/" + a.get("questionSetCode").getAsString();
            int[] stat = answers.computeIfAbsent(key, k -> new HashMap<>()).computeIfAbsent(a.get("questionId").getAsInt(), k -> new int[2]);
            stat[0]++;
            if (!a.get("isCorrect").getAsBoolean()) stat[1]++;
        }
        return ok("OK");
    }

    /** Per question set of the app and language: ids of the questions answered wrong, highest error rate first. */
    private Reply errFirst(String prefix) {
        JsonArray result = new JsonArray();
        for (Map.Entry<String, Map<Integer, int[]>> set : answers.entrySet()) {
            if (!set.getKey().startsWith(prefix)) continue;
            List<Map.Entry<Integer, int[]>> missed = new ArrayList<>();
            for (Map.Entry<Integer, int[]> q : set.getValue().entrySet()) {
                if (q.getValue()[1] > 0) missed.add(q);
            }
            missed.sort((a, b) -> {
                int c = Double.compare((double) b.getValue()[1] / b.getValue()[0], (double) a.getValue()[1] / a.getValue()[0]);
                if (c == 0) c = Integer.compare(b.getValue()[1], a.getValue()[1]);
                return c != 0 ? c : Integer.compare(a.getKey(), b.getKey());
            });
            JsonArray ids = new JsonArray();
            for (Map.Entry<Integer, int[]> q : missed) ids.add(q.getKey());
            JsonObject info = new JsonObject();
            info.addProperty("code", set.getKey().substring(prefix.length()));
            info.add("qIds", ids);
            result.add(info);
        }
        return ok(result.toString());
    }
}
