// Stand-in for the shop's HTTP API server, which can't be had here: the JSON shapes it answers with (field names = the app's datastore model classes) and the seed/account records behind them.
package shopstub;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Wire classes carry exactly the fields of com.mimedex.lefan.datastore.model.* (Gson maps them by
 * name). Fields marked {@link Hidden} come from seed.json but are never sent to the app.
 */
final class Model {
    private Model() {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface Hidden {
    }

    // ---- wire shapes -------------------------------------------------------------------------

    static class User {
        Long id;
        String name;

        User(Long id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    static class UserProfile {
        Long id;
        String name, email, mobile, qq, alipay, btcAddress;
        Long point, pointTotal;
        boolean enable, activated;
    }

    static class UserDutyInfo {
        Long userId;
        Integer dutyDays;
        Long dutyLatestDate;
    }

    static class LefanCategory {
        Long id;
        String title;
    }

    static class LefanItem {
        Long id;
        String iid, mall, title, picUrl, url, urlAndroid;
        BigDecimal price, promotionPrice, realCommission;
        Integer volume;
        Long startTime, endTime;
        @Hidden Long cid;
    }

    static class LefanMerchant {
        Long id;
        String merchantName, introduction, bannerImage, merchantUrl;
        BigDecimal suMinSplitRate, suMaxSplitRate;
        String commonRebateRate;
        Long endDate;
        @Hidden List<LefanMerchantProduct> products = new ArrayList<>();
    }

    static class LefanMerchantProduct {
        String productName, productImage, productUrl;
        BigDecimal productPrice, productPriPrice;
        Integer buyRebateRate;
    }

    static class AppAd {
        String title, imgUrl, action;
    }

    static class Mall {
        Long id;
        String name, url, img;
        @Hidden Long cid;
    }

    /** A rebate ("lefan") order: what api.user.order.submit records. */
    static class Order {
        Long id;
        String orderId;
        Long createDate;
        String shopTitle, itemTitle;
        Integer itemNum;
        BigDecimal amount;
        boolean deal;
    }

    static class TaobaoOrder {
        Long id;
        String orderId;
        Long createDate;
        String shopTitle, itemTitle;
        Integer itemNum;
        BigDecimal realPayFee;
        boolean deal;
    }

    static class PaipaiOrder {
        Long id, dealId, orderTime;
        BigDecimal discount, careAmount, commission, realCost;
        Integer bargainState;
        Long chargeTime;
        Integer commNum;
        String commId, commName;
        Long shopId;
        String shopName;
        boolean deal;
        Long dealPoint, dealTime;
    }

    static class MallOrder {
        Long id;
        String orderId;
        Long orderTime;
        String mallName;
        BigDecimal sumPrice;
        String status;
        boolean deal;
        Long dealPoint;
    }

    static class BountyOrder {
        Long id;
        String offerName;
        Long point, importTime;
    }

    static class HelpQA {
        Long id;
        String askContent;
        Long askTime;
        String answerContent;
        Long answerTime;
    }

    /** type: REG AML PFL SIN REC BUY LFN FBY BNT TSK ACT WDR (PointRecordAdapter's labels). */
    static class PointRecord {
        Long id;
        String type;
        Long point;
        String memo;
        Long createTm;
    }

    /** type: QQB PHF JFB BTC; status: APP PAS NOP CAN DEA ABT SUC (WithdrawRecordAdapter). */
    static class WithdrawRecord {
        Long id;
        String type;
        Long amount;
        String status, memo;
        Long applyTm;
    }

    // ---- seed and server-side records ----------------------------------------------------------

    static class Seed {
        Rules rules;
        Version version;
        List<LefanCategory> categories = new ArrayList<>();
        List<LefanItem> items = new ArrayList<>();
        List<LefanMerchant> merchants = new ArrayList<>();
        List<AppAd> banners = new ArrayList<>();
        AppAd popad;
        List<Mall> malls = new ArrayList<>();
        List<WeiboUser> weiboUsers = new ArrayList<>();
        List<ShopOrder> shopOrders = new ArrayList<>();
        List<Account> users = new ArrayList<>();
    }

    static class Rules {
        long dutyPoint;
        int btcRatio;
        /** Points per unit of QQB / PHF / JFB; BTC costs amount(1e-8 BTC) * btcRatio / 100. */
        Map<String, Long> withdrawPointsPerUnit;
        Map<String, Long> withdrawMinimum;
        List<Long> phoneCreditOptions;
    }

    static class Version {
        String versionName;
        int versionCode;
        String description;
        /** Path on this server; answered as an absolute URL. */
        String url;
    }

    /** An account on the Weibo stand-in (users/show.json). */
    static class WeiboUser {
        String uid, screen_name, avatar_hd;
        /** Fixed token of a seeded account; null for accounts learnt from the device. */
        String accessToken;
        /** Tokens users/show.json has accepted for this uid. */
        transient java.util.Set<String> tokens = new java.util.HashSet<>();
    }

    /** The shop-side order feed: what the shop knows about an order number a user may submit. */
    static class ShopOrder {
        String orderId, shopTitle, itemTitle;
        Integer itemNum;
        BigDecimal amount;
        /** Rebate points the order pays once submitted. */
        long point;
    }

    static class Account {
        Long id;
        String name;
        /** Plain password, only in seed.json; replaced by passwordDigest on load. */
        String password;
        /** md5hex(plain password); sign-in sends md5hex(passwordDigest + timestamp). */
        String passwordDigest;
        String email, mobile, qq, alipay, btcAddress;
        boolean enable = true, activated;
        String snsType, snsId, snsAvatar;
        int dutyDays;
        Long dutyLatestDate;
        // Newest first.
        List<PointRecord> pointRecords = new ArrayList<>();
        List<WithdrawRecord> withdrawRecords = new ArrayList<>();
        List<Order> lefanOrders = new ArrayList<>();
        List<TaobaoOrder> taobaoOrders = new ArrayList<>();
        List<PaipaiOrder> paipaiOrders = new ArrayList<>();
        List<MallOrder> mallOrders = new ArrayList<>();
        List<BountyOrder> bountyOrders = new ArrayList<>();
        List<HelpQA> questions = new ArrayList<>();
        /** Favourite item ids, newest first. */
        List<Long> favorites = new ArrayList<>();
        transient List<String> visits = new ArrayList<>();
        transient byte[] avatar;
    }
}
