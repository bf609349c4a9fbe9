package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.mimedex.lefan.account.UserManager;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * Native graphics mode gives bitmaps real pixels, which the QR decoding below needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TaskTest {

    private ShopServer server;

    @Before
    public void setUp() {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void inviteLinkIsSharedByCopyWeixinAndWeibo() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = AppHost.taskTab();

        AppHost.clickText(main, "邀请好友 · 好友赚积分，你也有奖励");
        Activity friend = AppHost.follow(main, TaskFriendActivity.class);
        // lefan_demo's invite link ends in r=10001, while xiaomei's ends in r=10002.
        assertEquals("http://app-host.example/app?r=10001",
                ((TextView) friend.findViewById(R.id.friend_link)).getText().toString());

        AppHost.clickText(friend, "分享邀请链接");
        // The controller is kept, not only the activity, so the Weibo result can be delivered to
        // it through newIntent.
        ActivityController<? extends Activity> linkScreen =
                AppHost.followController(friend, TaskFriendLinkActivity.class);
        Activity link = linkScreen.get();
        String content = ((TextView) link.findViewById(R.id.share_content)).getText().toString();
        assertTrue(content, content.startsWith("发现了一个购物省钱的应用")
                && content.endsWith("http://app-host.example/app?r=10001"));

        AppHost.clickText(link, "复制");
        ClipboardManager clipboard = (ClipboardManager) link.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(content, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        AppHost.clickText(link, "分享到微信朋友圈");
        AppHost.clickText(link, "分享给微信好友");
        List<String> scenes = new ArrayList<String>();
        // The text after " to scene " is the WeChat scene, 1 for the timeline and 0 for a friend,
        // in click order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
            scenes.add(item.msg.replaceAll(".* to scene ", ""));
        }
        assertEquals(List.of("1", "0"), scenes);

        int toasts = ShadowToast.shownToastCount();
        AppHost.clickText(link, "分享到新浪微博");
        // The Weibo share answers by reopening the link screen. Feeding that intent back must show
        // exactly one toast.
        Intent weiboResult = shadowOf(link).getNextStartedActivity();
        assertEquals(TaskFriendLinkActivity.class.getName(), weiboResult.getComponent().getClassName());
        linkScreen.newIntent(weiboResult);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void inviteQrCodeIsShownSavedAndShared() throws Exception {
        Activity friend = demoInviteScreen();

        AppHost.clickText(friend, "分享邀请二维码");
        Activity qr = AppHost.follow(friend, TaskFriendQRCodeActivity.class);
        ImageView image = (ImageView) qr.findViewById(R.id.qrcode);
        AppHost.await("the QR code", () -> image.getDrawable() != null);
        // The drawn code must decode to the same link that the text view shows.
        assertEquals("http://app-host.example/app?r=10001", decodeQr(((BitmapDrawable) image.getDrawable()).getBitmap()));

        AppHost.clickText(qr, "保存到相册");
        ShadowContentResolver resolver = shadowOf(qr.getContentResolver());
        // Saving must insert exactly one image, named Lefan-QRCode.jpg, through the content
        // resolver.
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals("Lefan-QRCode.jpg", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.DISPLAY_NAME));

        AppHost.clickText(qr, "分享");
        Intent chooser = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing wraps an image/jpeg ACTION_SEND in a chooser. The streamed file is decoded again
        // to prove it holds the same code.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/jpeg", share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("http://app-host.example/app?r=10001",
                decodeQr(BitmapFactory.decodeFile(stream.getPath())));
    }

    @Test
    public void undecodableQrCodeLeavesSaveAndShareOff() throws Exception {
        Activity friend = demoInviteScreen();
        // The image host answers with text instead of a picture.
        HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] text = "no image".getBytes();
        images.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, text.length);
            exchange.getResponseBody().write(text);
            exchange.close();
        });
        images.start();
        // The server's port becomes http.proxyPort, so proxied HTTP requests reach it and get text
        // back instead of an image.
        System.setProperty("http.proxyPort", String.valueOf(images.getAddress().getPort()));

        AppHost.clickText(friend, "分享邀请二维码");
        Activity qr = AppHost.follow(friend, TaskFriendQRCodeActivity.class);
        // This waits until the AsyncTask pool has nothing running or queued. The looper is then
        // idled so the posted result runs before the buttons are checked.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppHost.await("the download", () -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        images.stop(0);
        // An image that cannot be decoded must leave both save and share disabled.
        assertFalse(qr.findViewById(R.id.btn_save_album).isEnabled());
        assertFalse(qr.findViewById(R.id.btn_share).isEnabled());
    }

    @Test
    public void inviteLinkFollowsTheSignedInUser() {
        AppHost.signIn("lefan_demo", "demo1234");
        // After switching accounts, the link must follow xiaomei and keep nothing from lefan_demo.
        UserManager.getInstance().logout();
        AppHost.signIn("xiaomei", "meimei88");
        MainActivity main = AppHost.taskTab();

        AppHost.clickText(main, "邀请好友 · 好友赚积分，你也有奖励");
        Activity friend = AppHost.follow(main, TaskFriendActivity.class);
        assertEquals("http://app-host.example/app?r=10002",
                ((TextView) friend.findViewById(R.id.friend_link)).getText().toString());
        AppHost.clickText(friend, "分享邀请链接");
        String content = ((TextView) AppHost.follow(friend, TaskFriendLinkActivity.class)
                .findViewById(R.id.share_content)).getText().toString();
        assertTrue(content, content.endsWith("?r=10002"));
    }

    @Test
    public void taskListItemsOpenTheirOfferWalls() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = AppHost.taskTab();
        ListView tasks = (ListView) main.findViewById(R.id.bounty_task_list);
        assertEquals(List.of("应用试玩", "下载并试玩应用，轻松赚积分"), AppHost.texts(tasks.getChildAt(0)));

        // The first three rows must show Uwbk, Onbrwi and DMOfferWall in that order, each logging
        // under its own tag and starting no activity.
        for (int position = 0; position < 3; position++) {
            tap(tasks, position);
        }
        assertEquals(List.of("Uwbk", "Onbrwi", "DMOfferWall"), wallsShown());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void signedOutTaskTapsOpenSignIn() {
        MainActivity main = AppHost.taskTab();

        // When signed out, both a task tap and the invite item open UserSigninActivity, and no
        // wall is shown.
        tap((ListView) main.findViewById(R.id.bounty_task_list), 0);
        assertEquals(UserSigninActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(wallsShown().isEmpty());

        AppHost.clickText(main, "邀请好友 · 好友赚积分，你也有奖励");
        assertEquals(UserSigninActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static void tap(ListView list, int position) {
        // getChildAt covers only the rows on screen, so the position must be a visible row. Idling
        // lets the click's effects land before the caller checks them.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> wallsShown() {
        // Collects, in log order, the tags of the logs carrying exactly this message.
        List<String> walls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.equals("offer wall not available in this build")) {
                walls.add(item.tag);
            }
        }
        return walls;
    }

    /** lefan_demo's invite screen, opened from the task tab. */
    private static Activity demoInviteScreen() {
        AppHost.signIn("lefan_demo", "demo1234");
        MainActivity main = AppHost.taskTab();
        AppHost.clickText(main, "邀请好友 · 好友赚积分，你也有奖励");
        return AppHost.follow(main, TaskFriendActivity.class);
    }

    private static String decodeQr(Bitmap bitmap) throws Exception {
        // The pixels are read row by row with a stride equal to the width, the ARGB layout that
        // RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }
}
