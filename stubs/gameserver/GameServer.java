// Stand-in for the game's backend server: answers the SDK's API events, pages and uploads from memory.
package gameserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
    private static final Pattern FILENAME = Pattern.compile("\\bfilename=\"([^\"]*)\"");
    private static final List<String> TRACKING = Arrays.asList("tracking-install", "tracking-open", "tracking-role",
            "tracking-server", "online", "tracking-customer-event", "trade-tracking");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final JsonObject config;
    private final Map<String, List<Map<String, String>>> requests = new ConcurrentHashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> byEmail = new HashMap<>();
    private final Map<String, Account> byThird = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private int nextAccount = 10001;
    private int nextTrade = 1;

    private static class Account {
        String id, email, password, token;
    }

    private static class Order {
        String productId, accountId;
        boolean verified;
    }

    public GameServer(int port, String configPath) {
        try {
            byte[] json = Files.readAllBytes(Paths.get(configPath == null ? "stubs/gameserver/ipc.json" : configPath));
            config = JsonParser.parseString(new String(json, StandardCharsets.UTF_8)).getAsJsonObject();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.setExecutor(executor);
        server.createContext("/", this::handleApi);
        server.createContext("/page/", ex -> send(ex, 200, "text/html; charset=utf-8",
                "<html><body><h1>" + ex.getRequestURI().getPath().substring(6) + "</h1></body></html>"));
        server.createContext("/upload", this::handleUpload);
    }

    public GameServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public JsonObject config() {
        return config;
    }

    public List<Map<String, String>> requests(String event) {
        return new ArrayList<>(requests.getOrDefault(event, Collections.<Map<String, String>>emptyList()));
    }

    private void handleApi(HttpExchange ex) throws IOException {
        if (!"/".equals(ex.getRequestURI().getPath())) {
            send(ex, 404, "text/plain", "Not found");
            return;
        }
        JsonObject answer;
        try {
            String form = readAll(ex.getRequestBody()).split("&")[0];
            String field = URLDecoder.decode(form.substring(form.indexOf('=') + 1), "UTF-8");
            String json = new String(Base64.getMimeDecoder().decode(field), StandardCharsets.UTF_8);
            Map<String, String> raw = new TreeMap<>();
            Map<String, String> params = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                String value = e.getValue().isJsonNull() ? "" : e.getValue().getAsString();
                raw.put(e.getKey(), value);
                params.put(e.getKey(), decode(value));
            }
            String event = params.get("event");
            requests.computeIfAbsent(event, k -> new CopyOnWriteArrayList<>()).add(params);
            answer = sign(raw).equals(raw.get("signature")) ? handleEvent(event, params)
                    : answer(40001, "bad signature", null);
        } catch (RuntimeException e) {
            answer = answer(40000, "Bad request", null);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        send(ex, 200, "text/plain", Base64.getEncoder().encodeToString(bytes));
    }

    private synchronized JsonObject handleEvent(String event, Map<String, String> p) {
        JsonObject data = new JsonObject();
        Account a;
        switch (event == null ? "" : event) {
            case "ipc":
                if (!config.get("appId").getAsString().equals(p.get("appId"))) {
                    return answer(40014, "unknown app", null);
                }
                if (config.has("json")) {
                    data.add("json", expand(config.get("json")));
                }
                data.addProperty("upload_url", baseUrl() + "upload");
                data.add("net_analysis", expand(config.get("net_analysis")));
                return ok(data);
            case "guest":
                return ok(user(newAccount("", ""), 1));
            case "signup":
                return byEmail.containsKey(p.get("email")) ? answer(40002, "Email already registered", null)
                        : ok(user(newAccount(p.get("email"), p.get("password")), 1));
            case "signin":
                a = byEmail.get(p.get("email"));
                if (a == null || !Objects.equals(a.password, p.get("password"))) {
                    return answer(40003, "signin failed", JsonParser.parseString("[\"Wrong email or password\"]"));
                }
                return ok(user(a, 0));
            case "token":
            case "upgrade":
                a = accounts.get(p.get("accountId"));
                if (a == null || !a.token.equals(p.get("token"))) {
                    return answer(40004, "Token expired", null);
                }
                if ("upgrade".equals(event)) {
                    Account other = byEmail.get(p.get("email"));
                    if (other != null && other != a) {
                        return answer(40002, "Email already registered", null);
                    }
                    byEmail.remove(a.email);
                    a.email = p.get("email");
                    a.password = p.get("password");
                    byEmail.put(a.email, a);
                }
                return ok(user(a, 0));
            case "third":
                String accessToken = p.getOrDefault("thirdAccessToken", "");
                if (accessToken.isEmpty()) {
                    return answer(40005, "Invalid third token", null);
                }
                String thirdId = p.getOrDefault("thirdId", "");
                String key = p.get("thirdType") + ":" + (thirdId.isEmpty() ? accessToken : thirdId);
                a = byThird.get(key);
                if (a == null) {
                    byThird.put(key, newAccount("", ""));
                }
                return ok(user(byThird.get(key), a == null ? 1 : 0));
            case "password-reset-request":
                return byEmail.containsKey(p.get("email")) ? ok(data) : answer(40007, "Email not found", null);
            case "trade-id":
                Order order = new Order();
                order.productId = p.get("productId");
                order.accountId = p.get("accountId");
                String tradeId = "T" + nextTrade++;
                orders.put(tradeId, order);
                JsonObject renamed = config.getAsJsonObject("renamedProducts");
                data.addProperty("tradeId", tradeId);
                data.addProperty("productId", renamed != null && renamed.has(order.productId)
                        ? renamed.get(order.productId).getAsString() : order.productId);
                return ok(data);
            case "google-play-verify":
                order = orders.get(p.get("tradeId"));
                if (order == null || order.verified) {
                    return order == null ? answer(40010, "Unknown trade", null)
                            : answer(40006, "Already verified", null);
                }
                order.verified = true;
                return ok(data);
            case "tpp":
                JsonElement open = config.has("json") ? config.getAsJsonObject("json").get("isOpenTPayment") : null;
                if (open == null || !"1".equals(open.getAsString())) {
                    return answer(40012, "Third-party payment is closed", null);
                }
                data.addProperty("url", baseUrl() + "page/pay?product=" + p.get("productId"));
                return ok(data);
            case "vip-club":
                data.addProperty("url", baseUrl() + "page/vip");
                return ok(data);
            case "tracking-open-server":
                data.add("type", config.get("paymentType"));
                return ok(data);
            default:
                return TRACKING.contains(event) ? ok(data) : answer(40400, "Unknown event", null);
        }
    }

    private void handleUpload(HttpExchange ex) throws IOException {
        Matcher boundary = BOUNDARY.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
        String body = readAll(ex.getRequestBody());
        String type = "";
        String first = null;
        int count = 0;
        for (String part : boundary.find() ? body.split(Pattern.quote("--" + boundary.group(1))) : new String[0]) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            String content = part.substring(end + 4, Math.max(end + 4, part.length() - 2));
            Matcher file = FILENAME.matcher(headers);
            if (file.find()) {
                first = count++ == 0 ? utf8(file.group(1)) : first;
            } else if (headers.contains("name=\"type\"")) {
                type = utf8(content);
            }
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("event", "upload");
        params.put("type", type);
        params.put("files", String.valueOf(count));
        requests.computeIfAbsent("upload", k -> new CopyOnWriteArrayList<>()).add(params);
        JsonObject data = new JsonObject();
        data.addProperty("url", baseUrl() + "files/" + first);
        send(ex, 200, "application/json", (count == 0 ? answer(40015, "No file", null) : ok(data)).toString());
    }

    private Account newAccount(String email, String password) {
        Account a = new Account();
        a.id = String.valueOf(nextAccount++);
        a.email = email;
        a.password = password;
        a.token = UUID.randomUUID().toString().replace("-", "");
        accounts.put(a.id, a);
        if (!email.isEmpty()) {
            byEmail.put(email, a);
        }
        return a;
    }

    private static JsonObject user(Account a, int isRegister) {
        JsonObject data = new JsonObject();
        data.addProperty("accountId", a.id);
        data.addProperty("email", a.email);
        data.addProperty("token", a.token);
        data.addProperty("isRegister", isRegister);
        return data;
    }

    private static JsonObject ok(JsonElement data) {
        return answer(200, "ok", data);
    }

    private static JsonObject answer(int code, String message, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("resultCode", code);
        answer.addProperty("message", message);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    // Copies a config value with "{base}" in its strings replaced by baseUrl().
    private JsonElement expand(JsonElement e) {
        return e == null ? null : JsonParser.parseString(e.toString().replace("{base}", baseUrl()));
    }

    // FNV-1a 64 over "k=v&" for the sorted keys except "signature", as the native library computes it.
    private static String sign(Map<String, String> sorted) {
        long h = 0xcbf29ce484222325L;
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (!"signature".equals(e.getKey())) {
                for (byte b : (e.getKey() + "=" + e.getValue() + "&").getBytes(StandardCharsets.UTF_8)) {
                    h = (h ^ (b & 0xff)) * 0x100000001b3L;
                }
            }
        }
        return String.format("%016x", h);
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return value;
        }
    }

    private static String utf8(String latin1) {
        return new String(latin1.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    // Reads the whole body as ISO-8859-1 text, so that each char is one byte.
    private static String readAll(InputStream in) {
        Scanner scanner = new Scanner(in, "ISO-8859-1").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) {
        GameServer server = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? args[1] : null).start();
        System.out.println(server.baseUrl());
    }
}
