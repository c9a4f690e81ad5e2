// Stand-in for the app's own back end (service.example, api.example, backend.example, ... and tokenview.com), which
// can't be had here: a plain HTTPS server on 127.0.0.1:443 that the tests and the start run in their own JVM. The
// hosts file and trust store that point the app at it are settings (see pom.xml); the app's URLs stay as they are.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Backend {

    /** One call as the routes see it: the path after its first segment, the query, and the body's fields. */
    public static final class Call {
        public final String method, host, path;
        public final Map<String, String> query = new HashMap<>();
        public final JSONObject body;

        Call(String method, String host, String path, String rawQuery, String rawBody) {
            this.method = method;
            this.host = host;
            this.path = path;
            // A '+' in a query is a space, as a server reads it: the app encodes the stored phone ("+86-...").
            parseForm(rawQuery, query);
            JSONObject b;
            try {
                b = rawBody.trim().startsWith("{") ? JSON.parseObject(rawBody) : null;
            } catch (RuntimeException e) {
                b = null;
            }
            if (b == null) {
                Map<String, String> form = new HashMap<>();
                parseForm(rawBody, form);
                b = new JSONObject(new HashMap<>(form));
            }
            body = b;
        }

        /** A field from the query, else from the body. */
        public String param(String name) {
            String v = query.get(name);
            return v != null ? v : body.getString(name);
        }
    }

    interface Route {
        Object answer(Call call) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new LinkedHashMap<>();
    private static HttpsServer server;
    static JSONObject data;

    // State, per phone where it belongs to a user.
    static final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Per phone: coin -> amount, the coin in lower case as the app reads the balance map ("btc", "usdt2", "usdt"...). */
    static final Map<String, Map<String, BigDecimal>> balances = new ConcurrentHashMap<>();
    static final List<JSONObject> orders = new ArrayList<>();
    /** The PIN token (MD5 hex of the 6-digit PIN, as the app sends it) per phone. */
    static final Map<String, String> pinTokens = new ConcurrentHashMap<>();
    /** Each phone's real-name audit status ("0" none, "1" under review, "2" passed, "3" failed); none is "0". */
    static final Map<String, String> identity = new ConcurrentHashMap<>();
    /** Ads the back office published beside those of the reference data. */
    static final List<JSONObject> publishedAds = new ArrayList<>();
    /** The phones whose device passed an SMS check on a money call; device/isfirsttime is false for them. */
    static final java.util.Set<String> knownDevices = ConcurrentHashMap.newKeySet();

    static {
        ROUTES.put("frontend/mainpage/ads", Backend::ads);
        ROUTES.put("frontend/getAreacode", call -> ok(data.getJSONArray("areaCodes")));
        AccountRoutes.register(ROUTES);
        WalletRoutes.register(ROUTES);
        OtcRoutes.register(ROUTES);
        LoanRoutes.register(ROUTES);
        CardRoutes.register(ROUTES);
        PayRoutes.register(ROUTES);
        MineRoutes.register(ROUTES);
    }

    private Backend() {
    }

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")), StandardCharsets.UTF_8));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("target/backend/server.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.createContext("/", Backend::handle);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Forgets every user's state; the reference data stays. */
    public static synchronized void reset() {
        smsCodes.clear();
        balances.clear();
        synchronized (orders) {
            orders.clear();
        }
        pinTokens.clear();
        identity.clear();
        knownDevices.clear();
        publishedAds.clear();
        AccountRoutes.reset();
        WalletRoutes.reset();
        OtcRoutes.reset();
        LoanRoutes.reset();
        CardRoutes.reset();
        PayRoutes.reset();
        MineRoutes.reset();
    }

    /** What the user set up at sign-up: the security PIN the money calls are confirmed with. */
    public static void setPin(String phone, String pin) {
        setPinToken(phone, com.app.mixpay.utils.Md5Util.md5Hex(pin));
    }

    /** The PIN a user set, as its token (the MD5 hex the app keeps and sends). */
    public static void setPinToken(String phone, String token) {
        pinTokens.put(phone, token);
    }

    /** Whether a call's token is the PIN token the phone set. */
    static boolean pinOk(String phone, String token) {
        String pin = pinTokens.get(phone);
        return pin != null && pin.equalsIgnoreCase(token);
    }

    /**
     * The SMS check of a money call: a code, when needed or sent, must be the phone's last one; it serves once and
     * makes the device known.
     */
    static boolean codeOk(String phone, String captcha, boolean needed) {
        if (captcha == null || captcha.isEmpty()) {
            return !needed;
        }
        if (!smsCodes.remove(phone, captcha)) {
            return false;
        }
        knownDevices.add(phone);
        return true;
    }

    /** What the back office would do: set the result of a user's real-name check. */
    public static void setIdentity(String phone, String status) {
        identity.put(phone, status);
    }

    public static String identity(String phone) {
        return identity.getOrDefault(phone, "0");
    }

    /** What the back office would do: credit a user's coin balance (the coin in any case). */
    public static void setBalance(String phone, String coin, String amount) {
        balances.computeIfAbsent(phone, p -> new ConcurrentHashMap<>()).put(coin.toLowerCase(Locale.ROOT), new BigDecimal(amount));
    }

    public static BigDecimal balance(String phone, String coin) {
        return balances.getOrDefault(phone, new HashMap<>()).getOrDefault(coin.toLowerCase(Locale.ROOT), BigDecimal.ZERO);
    }

    /** What an earlier session left: the phone's device passed an SMS check once. */
    public static void setKnownDevice(String phone) {
        knownDevices.add(phone);
    }

    public static boolean knownDevice(String phone) {
        return knownDevices.contains(phone);
    }

    /** The last SMS code sent to a phone, or null. */
    public static String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The orders of one kind ("otc", "loan", ...) that a phone placed, oldest first. */
    public static List<JSONObject> orders(String phone, String kind) {
        List<JSONObject> found = new ArrayList<>();
        synchronized (orders) {
            for (JSONObject o : orders) {
                if (phone.equals(o.getString("phone")) && kind.equals(o.getString("kind"))) {
                    found.add(o);
                }
            }
        }
        return found;
    }

    private static void handle(HttpExchange ex) throws IOException {
        byte[] out;
        int status = 200;
        String type = "application/json;charset=utf-8";
        try {
            String rawBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String full = ex.getRequestURI().getRawPath();
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            if (full.matches("(?i).*\\.(png|jpe?g|gif)$")) {
                out = png(full);
                type = "image/png";
            } else {
                // The first path segment differs between callers of one service (/mixapp/, /app/, /appads/, ...); a
                // double slash after it is not merged away, as servers that do not merge slashes answer 404.
                String rest = full.replaceFirst("^/[^/]*/", "");
                Call call = new Call(ex.getRequestMethod(), host, rest, ex.getRequestURI().getRawQuery(), rawBody);
                Route route = find(rest);
                Object answer = route == null ? null : route.answer(call);
                if (answer == null) {
                    status = 404;
                    answer = fail("no such call: " + rest);
                }
                out = JSON.toJSONString(answer).getBytes(StandardCharsets.UTF_8);
            }
            System.out.println("backend: " + ex.getRequestMethod() + " " + host + full + " -> " + status);
        } catch (Exception e) {
            status = 500;
            out = JSON.toJSONString(fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
            e.printStackTrace();
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The route whose name is the longest prefix of the path (path parameters follow the name). */
    private static Route find(String path) {
        String best = null;
        for (String name : ROUTES.keySet()) {
            if ((path.equals(name) || path.startsWith(name + "/") || path.startsWith(name + "?"))
                    && (best == null || name.length() > best.length())) {
                best = name;
            }
        }
        return best == null ? null : ROUTES.get(best);
    }

    static JSONObject ok(Object payload) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("code", 0);
        o.put("status", 1);
        o.put("msg", "success");
        o.put("msgCn", "成功");
        o.put("data", payload);
        return o;
    }

    static JSONObject fail(String msg) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("code", 1);
        o.put("status", 0);
        o.put("msg", msg);
        o.put("msgCn", msg);
        return o;
    }

    /** An answer whose code 1 means done, as most screens read it; any other code carries a refusal in msg/msgCn. */
    static JSONObject answer(int code, String msg, String msgCn, Object data) {
        JSONObject o = new JSONObject(new LinkedHashMap<>());
        o.put("code", code);
        o.put("status", code == 1 ? 1 : 0);
        o.put("msg", msg);
        o.put("msgCn", msgCn);
        o.put("data", data);
        return o;
    }

    /** A refusal in the shape of answer: code 0. */
    static JSONObject refuse(String msg, String msgCn) {
        return answer(0, msg, msgCn, null);
    }

    /** Ads for the caller's area code, image URLs pointing back at this server. */
    private static Object ads(Call call) {
        JSONArray list = new JSONArray();
        List<Object> all = new ArrayList<>(data.getJSONArray("ads"));
        all.addAll(publishedAds);
        for (Object o : all) {
            JSONObject ad = (JSONObject) o;
            if (ad.getString("areacode").equals(call.param("areacode"))) {
                list.add(ad);
            }
        }
        return ok(list);
    }

    /** A small solid picture whose colour follows its path, so that two images tell apart. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 32; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }
}
