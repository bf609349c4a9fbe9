// Stand-in for the shop's HTTP API server, which can't be had here: its in-memory state (accounts, tokens, points, orders, favourites, catalogue) and the rules the API calls apply to it.
package shopstub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import shopstub.Model.*;

/**
 * Rules (kept plain on purpose):
 * <ul>
 * <li>Points: a user's balance is the sum of their point records; "pointTotal" in the profile is
 * the sum of the positive ones, "withdrawTotal" the points spent on exchanges. Points are earned by a
 * submitted order the shop knows (below) and by the daily duty sign (rules.dutyPoint, record type SIN, once per calendar day in the
 * clock's zone; the streak grows when yesterday was signed, else restarts at 1). Seeded users
 * bring their own history from seed.json.</li>
 * <li>Orders: a submitted order number becomes a rebate order of the user. When the shop-side
 * feed (seed "shopOrders") knows the number, it fills in shop, item, count and amount, the order
 * is dealt and its rebate points are credited (record LFN); otherwise it stays pending (deal=false)
 * with those empty/0 and credits nothing. A number already submitted by anyone is refused.</li>
 * <li>Exchanges cost QQB/PHF/JFB amount * rules.withdrawPointsPerUnit, BTC amount * btcRatio / 100
 * (amount in 1e-8 BTC, ratio in points per μBTC) - the same formulas as the app's screens - are
 * recorded as status APP and a negative WDR point record; the account is bound to the profile
 * (qq/mobile/alipay/btcAddress) when that is still empty.</li>
 * </ul>
 * Every method runs under the server's lock; failures throw {@link ApiError} with the message
 * the app shows.
 */
final class Shop {

    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        ApiError(String message) {
            super(message, null, false, false);
        }
    }

    static final long DAY = 86_400_000L;
    /** Seed fields holding a day offset from server start, converted to epoch millis on load. */
    private static final Set<String> TIME_KEYS = Set.of("startTime", "endTime", "endDate", "createDate",
            "orderTime", "chargeTime", "dealTime", "importTime", "askTime", "answerTime", "createTm",
            "applyTm", "dutyLatestDate");

    final Clock clock;
    final Seed seed;
    final Rules rules;
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    /** Live token -> account id. */
    final Map<String, Long> tokens = new HashMap<>();
    /** Password-reset mails "sent" by password.find (address -> account name). */
    final List<String[]> outbox = new ArrayList<>();
    private long nextId = 1;
    private long nextUserId;

    Shop(Clock clock) {
        this.clock = clock;
        this.seed = loadSeed(clock.millis());
        this.rules = seed.rules;
        for (Account a : seed.users) {
            a.passwordDigest = md5(a.password);
            a.password = null;
            a.pointRecords.sort(newestFirst(r -> r.createTm));
            a.withdrawRecords.sort(newestFirst(r -> r.applyTm));
            a.lefanOrders.sort(newestFirst(o -> o.createDate));
            a.taobaoOrders.sort(newestFirst(o -> o.createDate));
            a.paipaiOrders.sort(newestFirst(o -> o.orderTime));
            a.mallOrders.sort(newestFirst(o -> o.orderTime));
            a.bountyOrders.sort(newestFirst(o -> o.importTime));
            a.questions.sort(newestFirst(q -> q.askTime));
            a.pointRecords.forEach(r -> r.id = id());
            a.withdrawRecords.forEach(r -> r.id = id());
            a.lefanOrders.forEach(r -> r.id = id());
            a.taobaoOrders.forEach(r -> r.id = id());
            a.paipaiOrders.forEach(r -> r.id = id());
            a.mallOrders.forEach(r -> r.id = id());
            a.bountyOrders.forEach(r -> r.id = id());
            a.questions.forEach(r -> r.id = id());
            accounts.put(a.id, a);
        }
        seed.weiboUsers.forEach(w -> w.tokens.add(w.accessToken));
        nextUserId = accounts.keySet().stream().mapToLong(Long::longValue).max().orElse(10000) + 1;
    }

    private static Seed loadSeed(long now) {
        try (InputStream in = Shop.class.getResourceAsStream("/shopstub/seed.json")) {
            JsonElement tree = JsonParser.parseReader(new InputStreamReader(
                    Objects.requireNonNull(in, "/shopstub/seed.json not on the classpath"), StandardCharsets.UTF_8));
            datesFromOffsets(tree, now);
            return new Gson().fromJson(tree, Seed.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void datesFromOffsets(JsonElement e, long now) {
        if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(c -> datesFromOffsets(c, now));
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : o.keySet()) {
                JsonElement v = o.get(k);
                if (TIME_KEYS.contains(k) && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    o.add(k, new JsonPrimitive(now + Math.round(v.getAsDouble() * DAY)));
                } else {
                    datesFromOffsets(v, now);
                }
            }
        }
    }

    private static <T> Comparator<T> newestFirst(Function<T, Long> time) {
        return Comparator.comparing(time, Comparator.nullsLast(Comparator.reverseOrder()));
    }

    private long id() {
        return nextId++;
    }

    private long now() {
        return clock.millis();
    }

    private LocalDate day(long millis) {
        return LocalDate.ofInstant(Instant.ofEpochMilli(millis), clock.getZone());
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static ApiError fail(String message) {
        return new ApiError(message);
    }

    // ---- accounts ------------------------------------------------------------------------------

    private Account byName(String name) {
        return accounts.values().stream().filter(a -> a.name.equals(name)).findFirst().orElse(null);
    }

    private Account byEmail(String email) {
        return accounts.values().stream().filter(a -> a.email != null && a.email.equalsIgnoreCase(email))
                .findFirst().orElse(null);
    }

    private Map<String, Object> session(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.id);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user", new User(a.id, a.name));
        data.put("token", token);
        return data;
    }

    private Account newAccount(String name) {
        Account a = new Account();
        a.id = nextUserId++;
        a.name = name;
        accounts.put(a.id, a);
        return a;
    }

    /** The password arrives in plain text; the digest is what sign-in is checked against. */
    Object signUp(String username, String password) {
        if (blank(username)) throw fail("用户名不能为空");
        if (blank(password)) throw fail("密码不能为空");
        String name = username.trim();
        boolean isEmail = name.contains("@");
        if (byName(name) != null || (isEmail && byEmail(name) != null)) throw fail("用户名已被注册");
        Account a = newAccount(name);
        a.passwordDigest = md5(password);
        if (isEmail) a.email = name;
        return session(a);
    }

    /** password = md5hex(md5hex(plain) + timestamp), as UserApi.signIn sends it; name or email. */
    Object signIn(String username, String password, String timestamp) {
        if (blank(username) || blank(password)) throw fail("用户名和密码不能为空");
        String name = username.trim();
        Account a = byName(name);
        if (a == null && name.contains("@")) a = byEmail(name);
        if (a == null || a.passwordDigest == null || timestamp == null
                || !md5(a.passwordDigest + timestamp).equals(password)) {
            throw fail("用户名或密码错误");
        }
        if (!a.enable) throw fail("账号已被禁用");
        return session(a);
    }

    /**
     * The Weibo stand-in's users/show.json: seeded accounts answer only to their fixed token; any
     * other (numeric) uid is an account the device's Weibo SDK stand-in made, which issues a fresh
     * token per sign-in, so such tokens are learnt as they come. Errors carry Weibo's error names.
     */
    WeiboUser weiboShow(String uid, String token) {
        if (blank(uid) || !uid.matches("\\d{5,20}")) throw fail("User does not exists!");
        if (blank(token)) throw fail("invalid_access_token");
        WeiboUser w = seed.weiboUsers.stream().filter(x -> x.uid.equals(uid)).findFirst().orElse(null);
        if (w == null) {
            w = new WeiboUser();
            w.uid = uid;
            w.screen_name = "微博用户" + uid.substring(uid.length() - 4);
            w.avatar_hd = "http://img.weibo-avatars.example/" + uid + "/180.png";
            seed.weiboUsers.add(w);
        } else if (w.accessToken != null && !w.accessToken.equals(token)) {
            throw fail("invalid_access_token");
        }
        w.tokens.add(token);
        return w;
    }

    /** WB tokens must be ones the Weibo stand-in accepted for that uid; QQ ones are taken as given. */
    Object snsSignIn(String snsType, String snsId, String accessToken, String snsName, String snsAvatar) {
        if (blank(snsType) || blank(snsId)) throw fail("第三方登录信息不完整");
        if (snsType.equals("WB") && seed.weiboUsers.stream()
                .noneMatch(w -> w.uid.equals(snsId) && w.tokens.contains(accessToken))) {
            throw fail("微博授权无效");
        }
        Account a = accounts.values().stream()
                .filter(x -> snsType.equals(x.snsType) && snsId.equals(x.snsId)).findFirst().orElse(null);
        if (a == null) {
            String base = blank(snsName) ? snsType + "用户" : snsName.trim();
            String name = base;
            for (int n = 2; byName(name) != null; n++) name = base + "_" + n;
            a = newAccount(name);
            a.snsType = snsType;
            a.snsId = snsId;
        }
        a.snsAvatar = snsAvatar;
        if (!a.enable) throw fail("账号已被禁用");
        return session(a);
    }

    Object signOut(String token) {
        tokens.remove(token);
        return null;
    }

    Object findPassword(String email) {
        if (blank(email)) throw fail("邮箱不能为空");
        Account a = byEmail(email.trim());
        if (a == null) throw fail("该邮箱没有绑定账号");
        outbox.add(new String[]{a.email, a.name});
        return null;
    }

    long balance(Account a) {
        return a.pointRecords.stream().mapToLong(r -> r.point).sum();
    }

    UserProfile profile(Account a) {
        UserProfile p = new UserProfile();
        p.id = a.id;
        p.name = a.name;
        p.email = a.email;
        p.mobile = a.mobile;
        p.qq = a.qq;
        p.alipay = a.alipay;
        p.btcAddress = a.btcAddress;
        p.point = balance(a);
        p.pointTotal = a.pointRecords.stream().mapToLong(r -> Math.max(0, r.point)).sum();
        p.enable = a.enable;
        p.activated = a.activated;
        return p;
    }

    /** Blank fields are left unchanged, as the app leaves them out. */
    Object updateProfile(Account a, String username, String email) {
        if (!blank(username)) {
            Account other = byName(username.trim());
            if (other != null && other != a) throw fail("用户名已被使用");
        }
        if (!blank(email)) {
            String e = email.trim();
            if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("邮箱格式不正确");
            Account other = byEmail(e);
            if (other != null && other != a) throw fail("该邮箱已被其他账号绑定");
        }
        if (!blank(username)) a.name = username.trim();
        if (!blank(email) && !email.trim().equalsIgnoreCase(a.email)) {
            a.email = email.trim();
            a.activated = false;
        }
        return null;
    }

    Object uploadAvatar(Account a, byte[] image) {
        if (image == null || image.length == 0) throw fail("请选择头像图片");
        if (image.length > 2 * 1024 * 1024) throw fail("头像图片不能超过2M");
        a.avatar = image;
        return null;
    }

    Map<String, Object> pointTotal(Account a) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("pointTotal", balance(a));
        data.put("withdrawTotal", a.pointRecords.stream()
                .filter(r -> r.type.equals("WDR")).mapToLong(r -> -r.point).sum());
        return data;
    }

    private void credit(Account a, String type, long point, String memo) {
        PointRecord r = new PointRecord();
        r.id = id();
        r.type = type;
        r.point = point;
        r.memo = memo;
        r.createTm = now();
        a.pointRecords.add(0, r);
    }

    // ---- daily duty ----------------------------------------------------------------------------

    private int streak(Account a) {
        if (a.dutyLatestDate == null) return 0;
        LocalDate last = day(a.dutyLatestDate), today = day(now());
        return last.equals(today) || last.equals(today.minusDays(1)) ? a.dutyDays : 0;
    }

    Object dutySign(Account a) {
        LocalDate today = day(now());
        if (a.dutyLatestDate != null && day(a.dutyLatestDate).equals(today)) throw fail("今天已经签到过了");
        a.dutyDays = streak(a) + 1;
        a.dutyLatestDate = now();
        credit(a, "SIN", rules.dutyPoint, "每日签到，已连续签到" + a.dutyDays + "天");
        return null;
    }

    /** dutyLatestDate is 0 when never signed: the app formats it without a null check. */
    UserDutyInfo dutyInfo(Account a) {
        UserDutyInfo d = new UserDutyInfo();
        d.userId = a.id;
        d.dutyDays = streak(a);
        d.dutyLatestDate = a.dutyLatestDate == null ? 0L : a.dutyLatestDate;
        return d;
    }

    // ---- exchanges -----------------------------------------------------------------------------

    Object withdraw(Account a, String type, String account, Long amount) {
        if (blank(type) || !List.of("QQB", "PHF", "JFB", "BTC").contains(type)) throw fail("不支持的兑换类型");
        if (blank(account)) throw fail("兑换账号不能为空");
        if (amount == null || amount <= 0) throw fail("兑换数量不正确");
        long min = rules.withdrawMinimum.get(type);
        if (amount < min) throw fail("最少兑换" + min + unit(type));
        if (type.equals("PHF") && !rules.phoneCreditOptions.contains(amount)) throw fail("不支持该话费面额");
        long cost = type.equals("BTC") ? amount * rules.btcRatio / 100
                : amount * rules.withdrawPointsPerUnit.get(type);
        if (balance(a) < cost) throw fail("积分不足");
        String acct = account.trim();
        switch (type) {
            case "QQB": if (blank(a.qq)) a.qq = acct; break;
            case "PHF": if (blank(a.mobile)) a.mobile = acct; break;
            case "JFB": if (blank(a.alipay)) a.alipay = acct; break;
            default: if (blank(a.btcAddress)) a.btcAddress = acct;
        }
        WithdrawRecord w = new WithdrawRecord();
        w.id = id();
        w.type = type;
        w.amount = amount;
        w.status = "APP";
        w.memo = "兑换账号：" + acct;
        w.applyTm = now();
        a.withdrawRecords.add(0, w);
        credit(a, "WDR", -cost, "兑换" + (type.equals("BTC")
                ? new BigDecimal(amount).movePointLeft(8).stripTrailingZeros().toPlainString() : amount) + unit(type));
        return null;
    }

    private static String unit(String type) {
        switch (type) {
            case "QQB": return "Q币";
            case "PHF": return "元话费";
            case "JFB": return "集分宝";
            default: return "BTC";
        }
    }

    // ---- orders --------------------------------------------------------------------------------

    Object submitOrder(Account a, String orderId) {
        if (blank(orderId)) throw fail("订单号不能为空");
        String number = orderId.trim();
        if (accounts.values().stream().flatMap(x -> x.lefanOrders.stream()).anyMatch(o -> o.orderId.equals(number))) {
            throw fail("该订单号已经提交过了");
        }
        Order o = new Order();
        o.id = id();
        o.orderId = number;
        o.createDate = now();
        o.amount = BigDecimal.ZERO;
        o.itemNum = 0;
        o.shopTitle = "";
        o.itemTitle = "";
        seed.shopOrders.stream().filter(s -> s.orderId.equals(number)).findFirst().ifPresent(s -> {
            o.shopTitle = s.shopTitle;
            o.itemTitle = s.itemTitle;
            o.itemNum = s.itemNum;
            o.amount = s.amount;
            o.deal = true;
            credit(a, "LFN", s.point, "订单返利" + number);
        });
        a.lefanOrders.add(0, o);
        return null;
    }

    // ---- catalogue -----------------------------------------------------------------------------

    LefanItem item(Long id) {
        return seed.items.stream().filter(i -> i.id.equals(id)).findFirst().orElse(null);
    }

    private static <T extends Comparable<? super T>> Comparator<LefanItem> by(Function<LefanItem, T> key) {
        return Comparator.comparing(key, Comparator.nullsLast(Comparator.naturalOrder()));
    }

    /** The sort names the app sends (CategoryFragment, the New/Hot lists) plus price and endTime. */
    private static final Map<String, Comparator<LefanItem>> SORTS = Map.of(
            "addTime", by(i -> i.startTime),
            "volume", by(i -> i.volume),
            "promotionPrice", by(i -> i.promotionPrice),
            "price", by(i -> i.price),
            "commission", by(i -> i.realCommission),
            "endTime", by(i -> i.endTime));

    /** No sort = newest first; a sort without direction is ascending; ties keep id order. */
    List<LefanItem> items(Long cid, String sort, String sortDirect) {
        Comparator<LefanItem> byKey = SORTS.get(blank(sort) ? "addTime" : sort);
        if (byKey == null) throw fail("不支持的排序：" + sort);
        if (!blank(sortDirect) && !sortDirect.equalsIgnoreCase("asc") && !sortDirect.equalsIgnoreCase("desc")) {
            throw fail("不支持的排序方向：" + sortDirect);
        }
        boolean desc = blank(sort) || "desc".equalsIgnoreCase(sortDirect);
        return seed.items.stream()
                .filter(i -> cid == null || cid.equals(i.cid))
                .sorted((desc ? byKey.reversed() : byKey).thenComparing(i -> i.id))
                .collect(Collectors.toList());
    }

    Object gotoItem(Account a, String iid) {
        if (blank(iid) || seed.items.stream().noneMatch(i -> iid.equals(i.iid))) throw fail("商品不存在");
        a.visits.add(iid);
        return null;
    }

    Object addFavorite(Account a, Long itemId) {
        if (itemId == null || item(itemId) == null) throw fail("商品不存在");
        if (a.favorites.contains(itemId)) throw fail("已经收藏过该商品");
        a.favorites.add(0, itemId);
        return null;
    }

    Object cancelFavorite(Account a, Long itemId) {
        if (itemId == null || !a.favorites.remove(itemId)) throw fail("没有收藏该商品");
        return null;
    }

    List<LefanItem> favoriteItems(Account a) {
        return a.favorites.stream().map(this::item).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /** Merchants still running; with a user id the links carry it so the rebate is attributed. */
    List<LefanMerchant> merchants(Long userId) {
        return seed.merchants.stream().filter(m -> m.endDate == null || m.endDate > now()).map(m -> {
            LefanMerchant c = new LefanMerchant();
            c.id = m.id;
            c.merchantName = m.merchantName;
            c.introduction = m.introduction;
            c.bannerImage = m.bannerImage;
            c.merchantUrl = tagged(m.merchantUrl, userId);
            c.suMinSplitRate = m.suMinSplitRate;
            c.suMaxSplitRate = m.suMaxSplitRate;
            c.commonRebateRate = m.commonRebateRate;
            c.endDate = m.endDate;
            return c;
        }).collect(Collectors.toList());
    }

    List<LefanMerchantProduct> merchantProducts(Long userId, Long merchantId) {
        if (merchantId == null) throw fail("请指定商户");
        LefanMerchant m = seed.merchants.stream().filter(x -> x.id.equals(merchantId)).findFirst()
                .orElseThrow(() -> fail("商户不存在"));
        return m.products.stream().map(p -> {
            LefanMerchantProduct c = new LefanMerchantProduct();
            c.productName = p.productName;
            c.productImage = p.productImage;
            c.productUrl = tagged(p.productUrl, userId);
            c.productPrice = p.productPrice;
            c.productPriPrice = p.productPriPrice;
            c.buyRebateRate = p.buyRebateRate;
            return c;
        }).collect(Collectors.toList());
    }

    private static String tagged(String url, Long userId) {
        return userId == null || url == null ? url : url + (url.contains("?") ? "&" : "?") + "u=" + userId;
    }

    List<Mall> malls(Long cid, int limit) {
        return seed.malls.stream().filter(m -> cid == null || cid.equals(m.cid)).limit(Math.max(0, limit))
                .collect(Collectors.toList());
    }

    Object ask(Account a, String content) {
        if (blank(content)) throw fail("问题内容不能为空");
        HelpQA q = new HelpQA();
        q.id = id();
        q.askContent = content.trim();
        q.askTime = now();
        a.questions.add(0, q);
        return null;
    }
}
