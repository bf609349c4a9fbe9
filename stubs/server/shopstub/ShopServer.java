// Stand-in for the shop's HTTP API server, which can't be had here: answers the app's 36 API calls, the Weibo users/show.json call, the avatar/catalogue image hosts and the QR-code image service, from in-memory state seeded by /shopstub/seed.json.
package shopstub;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import shopstub.Model.Account;
import shopstub.Shop.ApiError;

/**
 * Usage: {@code ShopServer s = ShopServer.start(); ... s.stop();}. start() points the app at the
 * server through system properties: lefan.api.base, lefan.weibo.base and http.proxyHost/Port (so
 * HttpURLConnection image loads for any host reach it; those arrive with absolute URIs, routed by
 * path). All state lives in the instance.
 *
 * <p>API calls: POST (or GET) form parameters to /api/..., answer {"ok":true,"data":...} or
 * {"ok":false,"message":...} with HTTP 200 (404 for an unknown API name). Signed calls must carry
 * sign = md5hex(sorted "k=v&..." of all other parameters + token) for some live token; appId
 * counts as "" when absent (ApiClient signs a null device id as "appId=" but does not send it).
 * No timestamp window is enforced.
 */
public final class ShopServer {

    private final Shop shop;
    private final HttpServer http;
    private final ExecutorService executor;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Boolean> signed = new HashMap<>();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().setExclusionStrategies(new ExclusionStrategy() {
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Model.Hidden.class) != null;
        }

        public boolean shouldSkipClass(Class<?> c) {
            return false;
        }
    }).create();
    private final Map<String, String> previousProperties = new HashMap<>();
    /** Paths of the images seed.json refers to, served as generated PNGs. */
    private final Set<String> imagePaths;

    private interface Api {
        Object call(Call c);
    }

    /** One API call: its parameters, uploaded files and, for signed calls, the caller. */
    private static final class Call {
        final Map<String, String> params;
        final Map<String, byte[]> files;
        Account user;
        String token;

        Call(Map<String, String> params, Map<String, byte[]> files) {
            this.params = params;
            this.files = files;
        }

        String str(String name) {
            return params.get(name);
        }

        Long lng(String name) {
            String v = params.get(name);
            if (Shop.blank(v)) return null;
            try {
                return Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new ApiError("参数错误：" + name);
            }
        }

        int num(String name, int fallback) {
            Long v = lng(name);
            return v == null ? fallback : (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, v));
        }
    }

    public static ShopServer start() {
        try {
            return new ShopServer(Clock.systemDefaultZone());
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the shop stand-in", e);
        }
    }

    private ShopServer(Clock clock) throws IOException {
        shop = new Shop(clock);
        imagePaths = imagePathsOf(shop.seed);
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shop-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        String base = "http://127.0.0.1:" + port() + "/";
        setProperty("lefan.api.base", base);
        setProperty("lefan.weibo.base", base + "2/");
        setProperty("http.proxyHost", "127.0.0.1");
        setProperty("http.proxyPort", String.valueOf(port()));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Stops serving and puts back the system properties start() replaced. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        previousProperties.forEach((k, v) -> {
            if (v == null) System.clearProperty(k);
            else System.setProperty(k, v);
        });
    }

    private void setProperty(String key, String value) {
        previousProperties.put(key, System.getProperty(key));
        System.setProperty(key, value);
    }

    // ---- the API table -------------------------------------------------------------------------

    private void open(String name, Api api) {
        apis.put(name, api);
        signed.put(name, false);
    }

    private void user(String name, Api api) {
        apis.put(name, api);
        signed.put(name, true);
    }

    private void routes() {
        open("api.user.signup", c -> shop.signUp(c.str("username"), c.str("password")));
        open("api.user.signin", c -> shop.signIn(c.str("username"), c.str("password"), c.str("timestamp")));
        open("api.user.sns.signin", c -> shop.snsSignIn(c.str("snsType"), c.str("snsId"),
                c.str("snsAccessToken"), c.str("snsName"), c.str("snsAvatar")));
        open("api.user.password.find", c -> shop.findPassword(c.str("email")));
        user("api.user.signout", c -> shop.signOut(c.token));
        user("api.user.profile", c -> shop.profile(c.user));
        user("api.user.profile.update", c -> shop.updateProfile(c.user, c.str("username"), c.str("email")));
        user("api.user.avatar.upload", c -> shop.uploadAvatar(c.user, c.files.get("avatar")));
        user("api.user.point.total", c -> shop.pointTotal(c.user));
        user("api.user.point.record.query", c -> page(c, c.user.pointRecords));
        user("api.user.point.withdraw.query", c -> page(c, c.user.withdrawRecords));
        user("api.user.lefan.order.query", c -> page(c, c.user.lefanOrders));
        user("api.user.taobao.order.query", c -> page(c, c.user.taobaoOrders));
        user("api.user.paipai.order.query", c -> page(c, c.user.paipaiOrders));
        user("api.user.mall.order.query", c -> page(c, c.user.mallOrders));
        user("api.user.bounty.order.query", c -> page(c, c.user.bountyOrders));
        user("api.user.order.submit", c -> shop.submitOrder(c.user, c.str("orderId")));

        open("api.lefan.merchants", c -> shop.merchants(c.lng("u")));
        open("api.lefan.merchant.products", c -> shop.merchantProducts(c.lng("u"), c.lng("m")));
        open("api.lefan.categories", c -> shop.seed.categories);
        open("api.lefan.item.query", c -> page(c, shop.items(c.lng("cid"), c.str("sort"), c.str("sortDirect"))));
        user("api.lefan.item.goto", c -> shop.gotoItem(c.user, c.str("iid")));
        user("api.lefan.favorite.add", c -> shop.addFavorite(c.user, c.lng("itemId")));
        user("api.lefan.favorite.cancel", c -> shop.cancelFavorite(c.user, c.lng("itemId")));
        user("api.lefan.favorite.query", c -> page(c, shop.favoriteItems(c.user)));
        user("api.lefan.favorite.sync", c -> page(c, c.user.favorites));

        user("api.task.duty.sign", c -> shop.dutySign(c.user));
        user("api.task.duty.info", c -> shop.dutyInfo(c.user));
        user("api.point.withdraw", c -> shop.withdraw(c.user, c.str("type"), c.str("account"), c.lng("amount")));
        open("api.point.withdraw.btcratio", c -> shop.rules.btcRatio);

        open("api.banners", c -> shop.seed.banners);
        open("api.popad", c -> {
            if (shop.seed.popad == null) throw new ApiError("暂无广告");
            return shop.seed.popad;
        });
        open("api.mall.list", c -> shop.malls(c.lng("cid"), c.num("limit", 12)));
        user("api.help.user.qa.query", c -> page(c, c.user.questions));
        user("api.help.ask", c -> shop.ask(c.user, c.str("askContent")));
        open("api.android.version.check", c -> {
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("versionName", shop.seed.version.versionName);
            v.put("versionCode", shop.seed.version.versionCode);
            v.put("description", shop.seed.version.description);
            v.put("url", "http://127.0.0.1:" + port() + shop.seed.version.url);
            return v;
        });
    }

    /** {list, paging{page, totalPage}}; page from 1, limit 1..100, totalPage at least 1. */
    private static Map<String, Object> page(Call c, List<?> all) {
        int page = Math.max(1, c.num("page", 1));
        int limit = Math.min(100, Math.max(1, c.num("limit", 10)));
        int totalPage = Math.max(1, (all.size() + limit - 1) / limit);
        int from = (int) Math.min(all.size(), (long) (page - 1) * limit);
        Map<String, Object> paging = new LinkedHashMap<>();
        paging.put("page", page);
        paging.put("totalPage", totalPage);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("list", all.subList(from, Math.min(all.size(), from + limit)));
        data.put("paging", paging);
        return data;
    }

    /** The token whose sign matches, or an ApiError. */
    private String verify(Map<String, String> params) {
        String sign = params.get("sign");
        if (Shop.blank(sign)) throw new ApiError("未登录");
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        sorted.putIfAbsent("appId", "");
        StringBuilder base = new StringBuilder();
        sorted.forEach((k, v) -> base.append(base.length() == 0 ? "" : "&").append(k).append('=').append(v));
        for (String token : shop.tokens.keySet()) {
            if (Shop.md5(base + token).equals(sign)) return token;
        }
        throw new ApiError("签名错误，请重新登录");
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private static final Pattern AVATAR = Pattern.compile("/resource/avatar/(\\d+)/(\\d+)/(\\d+)x(\\d+)");
    private static final Pattern SIZED = Pattern.compile("(.*)_(\\d+)x(\\d+)\\.(?:jpg|png)");

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/api/")) {
                api(ex, path.substring(1).replace('/', '.'), query, body);
            } else if (path.equals("/2/users/show.json")) {
                weibo(ex, form(query));
            } else if (path.equals("/api.php")) {
                qr(ex, form(query));
            } else if (path.startsWith("/resource/avatar/")) {
                avatar(ex, path);
            } else if (path.equals(shop.seed.version.url)) {
                send(ex, 200, "application/vnd.android.package-archive", apk());
            } else {
                image(ex, path);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange ex, String name, String query, byte[] body) throws IOException {
        Api api = apis.get(name);
        if (api == null) {
            send(ex, 404, "application/json; charset=utf-8", json(answer(false, "未知接口：" + name, null)));
            return;
        }
        Map<String, String> params = form(query);
        Map<String, byte[]> files = new HashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(body, type, params, files);
        } else {
            params.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        Map<String, Object> answer;
        synchronized (shop) {
            try {
                Call call = new Call(params, files);
                if (signed.get(name)) {
                    call.token = verify(params);
                    call.user = shop.accounts.get(shop.tokens.get(call.token));
                    if (!call.user.enable) throw new ApiError("账号已被禁用");
                }
                answer = answer(true, null, api.call(call));
            } catch (ApiError e) {
                answer = answer(false, e.getMessage(), null);
            }
            send(ex, 200, "application/json; charset=utf-8", json(answer));
        }
    }

    private static Map<String, Object> answer(boolean ok, String message, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("ok", ok);
        if (message != null) m.put("message", message);
        if (data != null) m.put("data", data);
        return m;
    }

    private byte[] json(Object o) {
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    /** The Weibo stand-in (see Shop.weiboShow): screen name and HD avatar, or Weibo's error JSON. */
    private void weibo(HttpExchange ex, Map<String, String> q) throws IOException {
        // Only id, idstr, screen_name, name and avatar_hd are filled in here. Weibo's own
        // users/show.json returns a fuller user object, with fields such as description,
        // followers_count and profile_image_url, which this stub leaves out.
        Map<String, Object> m = new LinkedHashMap<>();
        int status = 200;
        synchronized (shop) {
            try {
                Model.WeiboUser w = shop.weiboShow(q.get("uid"), q.get("access_token"));
                m.put("id", Long.parseLong(w.uid));
                m.put("idstr", w.uid);
                m.put("screen_name", w.screen_name);
                m.put("name", w.screen_name);
                m.put("avatar_hd", w.avatar_hd);
            } catch (ApiError e) {
                boolean noUser = e.getMessage().startsWith("User");
                status = noUser ? 400 : 401;
                m.put("error", e.getMessage());
                m.put("error_code", noUser ? 20003 : 21332);
                m.put("request", "/2/users/show.json");
            }
        }
        send(ex, status, "application/json; charset=utf-8", json(m));
    }

    /** The QR image service: w (pixels), m (margin in modules), el (l/m/q/h), text. */
    private void qr(HttpExchange ex, Map<String, String> q) throws IOException {
        String text = q.get("text");
        if (Shop.blank(text)) {
            send(ex, 400, "text/plain; charset=utf-8", "text is required".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            int w = Math.min(1000, Math.max(50, intOr(q.get("w"), 300)));
            int margin = Math.min(20, Math.max(0, intOr(q.get("m"), 1)));
            String el = q.getOrDefault("el", "m").toUpperCase();
            if (!List.of("L", "M", "Q", "H").contains(el)) el = "M";
            send(ex, 200, "image/png", Png.qr(text, w, margin, el));
        } catch (com.google.zxing.WriterException e) {
            send(ex, 400, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** /resource/avatar/{id%1000}/{id}/{w}x{h}: the uploaded bytes as they came. */
    private void avatar(HttpExchange ex, String path) throws IOException {
        Matcher m = AVATAR.matcher(path);
        byte[] image = null;
        if (m.matches()) {
            long id = Long.parseLong(m.group(2));
            synchronized (shop) {
                Account a = shop.accounts.get(id);
                if (a != null && Long.parseLong(m.group(1)) == id % 1000) image = a.avatar;
            }
        }
        if (image == null) {
            send(ex, 404, "text/plain; charset=utf-8", "no avatar".getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 200, imageType(image), image);
        }
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
        if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
        if (b.length > 2 && b[0] == 'G' && b[1] == 'I') return "image/gif";
        return "application/octet-stream";
    }

    /**
     * Any image the seed or a Weibo account refers to (on whatever host), optionally with a
     * "_WxH.jpg" size suffix: a generated PNG.
     */
    private void image(HttpExchange ex, String path) throws IOException {
        int size = 200;
        Matcher m = SIZED.matcher(path);
        if (!knownImage(path) && m.matches()) {
            path = m.group(1);
            size = Math.min(600, Math.max(16, Integer.parseInt(m.group(2))));
        }
        if (knownImage(path)) {
            send(ex, 200, "image/png", Png.picture(path, size));
        } else {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private boolean knownImage(String path) {
        synchronized (shop) {
            return imagePaths.contains(path) || shop.seed.weiboUsers.stream()
                    .anyMatch(w -> URI.create(w.avatar_hd).getPath().equals(path));
        }
    }

    private static Set<String> imagePathsOf(Model.Seed s) {
        Set<String> urls = new HashSet<>();
        s.items.forEach(i -> urls.add(i.picUrl));
        s.merchants.forEach(mc -> {
            urls.add(mc.bannerImage);
            mc.products.forEach(p -> urls.add(p.productImage));
        });
        s.banners.forEach(b -> urls.add(b.imgUrl));
        if (s.popad != null) urls.add(s.popad.imgUrl);
        s.malls.forEach(ml -> urls.add(ml.img));
        urls.remove(null);
        Set<String> paths = new HashSet<>();
        urls.forEach(u -> paths.add(URI.create(u).getPath()));
        return paths;
    }

    /** The update download: a zip naming the version (not an installable package). */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("VERSION.txt"));
            zip.write((shop.seed.version.versionName + " (" + shop.seed.version.versionCode + ")\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    private static int intOr(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- request bodies ------------------------------------------------------------------------

    /** application/x-www-form-urlencoded (or a raw query string), UTF-8. */
    private static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** multipart/form-data: parts with a filename go to files, the others (UTF-8 text) to params. */
    private static void multipart(byte[] body, String contentType, Map<String, String> params, Map<String, byte[]> files) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!bm.find()) throw new ApiError("请求格式错误");
        byte[] delimiter = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break; // closing delimiter
            int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(data, delimiter, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next) break;
            String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(data, headersEnd + 4, next);
            Matcher name = Pattern.compile("(?i)content-disposition:[^\\r\\n]*[; ]name=\"([^\"]*)\"").matcher(headers);
            if (name.find()) {
                if (Pattern.compile("(?i)content-disposition:[^\\r\\n]*filename=").matcher(headers).find()) {
                    files.put(name.group(1), content);
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
