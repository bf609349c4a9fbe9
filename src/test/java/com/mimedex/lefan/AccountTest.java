package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mimedex.lefan.account.UserManager;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * Sign-up, sign-in with a password, QQ and Weibo, the forgotten password and sign-out, entered as
 * a user does: the user centre's profile row opens the sign-in screen while signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * JUnit makes a new instance for each test, so main starts null and openSignIn builds one main
     * screen per test.
     */
    private ShopServer server;
    private ActivityController<MainActivity> mainController;
    private MainActivity main;

    @Before
    public void setUp() {
        // Each test gets reset app statics and its own stub server, which tearDown stops.
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signUpFromUserCentre() {
        UserSigninActivity signin = openSignIn();
        AppHost.clickButton(signin, "注册");
        UserSignupActivity signup = AppHost.follow(signin, UserSignupActivity.class);

        AppHost.clickButton(signup, "《使用条款和隐私政策》");
        WebActivity agreement = AppHost.follow(signup, WebActivity.class);
        assertEquals("使用条款和隐私政策", ((TextView) agreement.findViewById(android.R.id.title)).getText().toString());
        assertEquals("http://www.app-site.example/statics/html/agreement.html", agreement.getIntent().getStringExtra("url"));

        type(signup, R.id.username, "newbie");
        type(signup, R.id.password, "pass1234");
        type(signup, R.id.repassword, "pass1234");
        ((CheckBox) signup.findViewById(R.id.agree)).setChecked(true);
        AppHost.clickButton(signup, "注册");
        AppHost.await("the sign-up", signup::isFinishing);
        // A successful sign-up finishes the sign-in screen beneath it as well.
        assertTrue(signin.isFinishing());

        // Pausing and resuming stands in for coming back from the finished screens; the user
        // centre shows the new name after it.
        mainController.pause().resume();
        assertTrue(AppHost.texts(main).contains("newbie"));
        UserProfileActivity profile = AppHost.openProfile(main);
        AppHost.await("the new account's profile", () -> "newbie".equals(AppHost.text(profile, R.id.username)));
    }

    @Test
    public void signUpChecksAgreementFieldsAndTakenNames() {
        // Built on its own, without the main screen, because only the form's checks are tested.
        UserSignupActivity signup = Robolectric.buildActivity(UserSignupActivity.class).setup().get();
        AppHost.clickButton(signup, "注册");
        // With the agreement unticked, no field is checked: only the toast appears and username
        // has no error.
        assertEquals("请仔细阅读《使用条款和隐私政策》", ShadowToast.getTextOfLatestToast());
        assertNull(error(signup, R.id.username));

        ((CheckBox) signup.findViewById(R.id.agree)).setChecked(true);
        AppHost.clickButton(signup, "注册");
        assertEquals("请输入用户名或邮箱", error(signup, R.id.username));
        type(signup, R.id.username, "lefan_demo");
        AppHost.clickButton(signup, "注册");
        assertEquals("请输入密码", error(signup, R.id.password));
        type(signup, R.id.password, "pass1234");
        AppHost.clickButton(signup, "注册");
        // Each click reports just the first problem, in order: username, password, repeat, then
        // whether the two match.
        assertEquals("请下次输入密码", error(signup, R.id.repassword));
        type(signup, R.id.repassword, "pass12345");
        AppHost.clickButton(signup, "注册");
        assertEquals("两次输入的密码不一致", error(signup, R.id.repassword));

        type(signup, R.id.repassword, "pass1234");
        AppHost.clickButton(signup, "注册");
        // lefan_demo already exists on the stub server; the refusal comes over HTTP, so it is
        // awaited.
        AppHost.await("the refusal", () -> "用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signup.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void signInWithPasswordThenSignOut() {
        UserSigninActivity signin = openSignIn();
        type(signin, R.id.username, "lefan_demo");
        type(signin, R.id.password, "demo1234");
        AppHost.clickButton(signin, "登录");
        AppHost.await("the sign-in", signin::isFinishing);

        mainController.pause().resume();
        // The balance arrives over HTTP after resume, so it is awaited, while the name is already
        // shown.
        AppHost.await("the balance", () -> AppHost.texts(main).contains("63830 积分"));
        assertTrue(AppHost.texts(main).contains("lefan_demo"));

        UserProfileActivity profile = AppHost.openProfile(main);
        AppHost.clickButton(profile, "退出登录");
        assertTrue(profile.isFinishing());
        assertTrue(AppHost.texts(main).contains("未登录"));
        assertTrue(AppHost.texts(main).contains("0 积分"));
        // While signed out again, the profile row must once more open the sign-in screen.
        openSignIn();
    }

    @Test
    public void signInNeedsBothFieldsAndTheRightPassword() {
        UserSigninActivity signin = Robolectric.buildActivity(UserSigninActivity.class).setup().get();
        AppHost.clickButton(signin, "登录");
        assertEquals("请输入用户名或邮箱", error(signin, R.id.username));

        type(signin, R.id.username, "lefan_demo");
        // A password of only spaces counts as empty.
        type(signin, R.id.password, "   ");
        AppHost.clickButton(signin, "登录");
        assertEquals("请输入密码", error(signin, R.id.password));

        type(signin, R.id.password, "demo12345");
        AppHost.clickButton(signin, "登录");
        AppHost.await("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(signin.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void forgottenPasswordMailsOnlyKnownAddresses() {
        UserSigninActivity signin = openSignIn();
        askForPassword(signin, "demo@lefan.example");
        AppHost.await("the mail notice", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "查收邮件".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("找回密码的邮件已经发送到您的邮箱中，请查收邮件并重置您的密码!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        askForPassword(signin, "nobody@lefan.example");
        AppHost.await("the refusal", () -> "该邮箱没有绑定账号".equals(ShadowToast.getTextOfLatestToast()));

        // A blank address shows no toast and no mail notice, so the latest dialog is still the
        // request dialog itself.
        int toasts = ShadowToast.shownToastCount();
        AlertDialog blank = askForPassword(signin, " ");
        // A condition that always holds makes await idle the main looper exactly once.
        AppHost.await("idle", () -> true);
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(blank, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void qqSignIn() {
        UserSigninActivity signin = openSignIn();
        AppHost.clickButton(signin, "QQ登录");
        AppHost.await("the QQ sign-in", signin::isFinishing);

        mainController.pause().resume();
        // QQ names are QQ用户 with four hex digits; Weibo names below use four decimal digits.
        assertTrue(AppHost.texts(main).stream().anyMatch(t -> t.matches("QQ用户[0-9A-F]{4}")));
    }

    @Test
    public void weiboSignIn() {
        UserSigninActivity signin = openSignIn();
        AppHost.clickButton(signin, "微博登录");
        AppHost.await("the Weibo sign-in", signin::isFinishing);

        mainController.pause().resume();
        assertTrue(AppHost.texts(main).stream().anyMatch(t -> t.matches("微博用户\\d{4}")));
    }

    private AlertDialog askForPassword(UserSigninActivity signin, String email) {
        AppHost.clickButton(signin, "忘记密码");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("找回密码", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.input)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    private UserSigninActivity openSignIn() {
        if (main == null) {
            mainController = Robolectric.buildActivity(MainActivity.class).setup();
            main = mainController.get();
        }
        AppHost.showUserCentre(main);
        AppHost.profileRow(main).performClick();
        // follow fails here if the row opened the profile, so this works only while signed out.
        return AppHost.follow(main, UserSigninActivity.class);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        // Null when the field has no error, so a field that was never checked can be told apart.
        return error == null ? null : error.toString();
    }
}
