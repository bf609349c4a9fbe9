package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;


import com.mimedex.lefan.fragment.UserCenterFragment;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

/**
 * The user centre (the 我的 tab) and the profile screen its top row opens.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    private ShopServer server;
    /**
     * Null until a test opens the user centre. openProfile creates it on demand, and later
     * assertions read the same instance.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void userCentreShowsAccountAndItsTabs() {
        AppHost.signIn("lefan_demo", "demo1234");
        main = AppHost.userCentre();
        AppHost.await("the balance", () -> AppHost.texts(main).contains("63830 积分"));
        assertTrue(AppHost.texts(main).contains("lefan_demo"));
        assertTrue(AppHost.texts(main).contains("兑换 22000"));

        ViewPager pager = main.findViewById(R.id.user_viewpager_content);
        AppHost.await("the favourites", () -> ((GridView) main.findViewById(R.id.my_favorite_grid)).getCount() == 3);
        assertEquals(0, pager.getCurrentItem());

        main.findViewById(R.id.user_viewpager_nav_button_order).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The count is one more than the two orders, so the list holds an extra row besides them.
        AppHost.await("the orders", () -> ((ListView) main.findViewById(R.id.my_order_list)).getCount() == 1 + 2);

        main.findViewById(R.id.user_viewpager_nav_button_bounty).performClick();
        assertEquals(2, pager.getCurrentItem());
        AppHost.await("the bounty orders", () -> AppHost.texts(main.findViewById(R.id.my_bounty_list)).contains("注册「理财通」账号"));

        pager.setCurrentItem(0);
        // The condition is always true. The call only gives the page-change callbacks a chance to
        // run before the radio button is checked.
        AppHost.await("idle", () -> true);
        // Paging by swipe, not by the nav button, must still check the matching button.
        assertTrue(((RadioButton) main.findViewById(R.id.user_viewpager_nav_button_favorite)).isChecked());
    }

    @Test
    public void rebuiltUserCentreShowsItsPagesAgain() {
        AppHost.signIn("lefan_demo", "demo1234");
        main = AppHost.userCentre();
        AppHost.await("the favourites", () -> ((GridView) main.findViewById(R.id.my_favorite_grid)).getCount() == 3);
        FragmentManager fragments = main.getSupportFragmentManager();
        Fragment centre = AppHost.tab(main, UserCenterFragment.class);

        // Detaching and reattaching rebuilds the fragment's views. The pager is looked up again
        // afterwards, because the old reference belongs to the discarded view tree.
        fragments.beginTransaction().detach(centre).commit();
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(centre).commit();
        fragments.executePendingTransactions();
        ViewPager pager = main.findViewById(R.id.user_viewpager_content);
        // The pages fill in asynchronously, so the grid may not exist yet when the first check
        // runs.
        AppHost.await("the favourites in the new pager", () -> pager.findViewById(R.id.my_favorite_grid) != null
                && ((GridView) pager.findViewById(R.id.my_favorite_grid)).getCount() == 3);
    }

    @Test
    public void profileRowNeedsSignIn() {
        main = AppHost.userCentre();
        assertTrue(AppHost.texts(main).contains("未登录"));
        // Signed out, the balance reads 0 rather than being hidden.
        assertTrue(AppHost.texts(main).contains("0 积分"));
        AppHost.profileRow(main).performClick();
        assertEquals(UserSigninActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileChangesName() {
        AppHost.signIn("lefan_demo", "demo1234");
        UserProfileActivity profile = openProfile();
        assertEquals("demo@lefan.example", AppHost.text(profile, R.id.email));
        assertEquals("13800138000", AppHost.text(profile, R.id.mobile));

        AlertDialog dialog = edit(profile, R.id.username);
        assertEquals("lefan_demo", input(dialog).getText().toString());
        input(dialog).setText("lefan_fan");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await("the new name", () -> "lefan_fan".equals(AppHost.text(profile, R.id.username)));
        assertEquals("修改用户名成功", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.texts(main).contains("lefan_fan"));

        // A null dialog means the tap opened nothing. For an activated email, the only reaction is
        // the toast.
        assertNull(edit(profile, R.id.email));
        assertEquals("邮箱已激活，无法修改", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileBindsEmail() {
        AppHost.signIn("xiaomei", "meimei88");
        UserProfileActivity profile = openProfile();

        AlertDialog dialog = edit(profile, R.id.email);
        assertEquals("xiaomei@lefan.example", input(dialog).getText().toString());
        input(dialog).setText("mei@lefan.example");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await("the new email", () -> "mei@lefan.example".equals(AppHost.text(profile, R.id.email)));
        // Email success is reported in a dialog title, unlike the username, which uses a toast.
        assertEquals("修改邮箱成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void profileRefusesTakenNamesAndBadEmails() {
        AppHost.signIn("xiaomei", "meimei88");
        UserProfileActivity profile = openProfile();

        // A taken name, a taken email and a malformed email are each refused. The last two asserts
        // show that none of them changed the stored profile.
        submit(edit(profile, R.id.username), "lefan_demo");
        AppHost.await("the taken name", () -> "用户名已被使用".equals(ShadowToast.getTextOfLatestToast()));
        submit(edit(profile, R.id.email), "demo@lefan.example");
        AppHost.await("the taken email", () -> "该邮箱已被其他账号绑定".equals(ShadowToast.getTextOfLatestToast()));
        submit(edit(profile, R.id.email), "mei-at-home");
        AppHost.await("the bad email", () -> "邮箱格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("xiaomei", AppHost.text(profile, R.id.username));
        assertEquals("xiaomei@lefan.example", AppHost.text(profile, R.id.email));
    }

    @Test
    public void profileUploadsAvatarFromGallery() throws Exception {
        AppHost.signIn("lefan_demo", "demo1234");
        UserProfileActivity profile = openProfile();
        AppHost.clickButton(profile, "更换头像");
        // Item 1 is the gallery choice, as the GET_CONTENT check below confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(photo, crop.intent.getData());
        // Robolectric launches no crop activity. The picture must be written to the requested
        // output before the result is delivered, or the upload finds no file.
        writeSquarePicture(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);
        AppHost.await("the upload", () -> "上传头像成功".equals(ShadowToast.getTextOfLatestToast()));

        // A width of 240 proves the written file is what gets shown. The user centre's avatar must
        // update as well.
        AppHost.await("the uploaded avatar", () -> shows240PixelPicture(profile.findViewById(R.id.avatar)));
        AppHost.await("the user centre's avatar", () -> shows240PixelPicture(main.findViewById(R.id.avatar)));
    }

    private static boolean shows240PixelPicture(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 240;
    }

    /** What the crop activity does: a 240-pixel square JPEG written to the requested file. */
    private static void writeSquarePicture(Uri output) throws Exception {
        // 240 must match the width checked in shows240PixelPicture.
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // getPath is used as a file path, so the output extra is expected to be a file: URI.
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private UserProfileActivity openProfile() {
        if (main == null) {
            main = AppHost.userCentre();
        }
        return AppHost.openProfile(main);
    }

    /** Taps the 修改 button in the row of the given field and returns the dialog it opens. */
    private static AlertDialog edit(UserProfileActivity profile, int field) {
        // The previous latest dialog is kept so an unchanged instance can be told apart from a
        // newly opened one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The 修改 button sits in the same parent row as the field's view.
        ViewGroup row = (ViewGroup) profile.findViewById(field).getParent();
        AppHost.clickButton(row, "修改");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == before ? null : dialog;
    }

    private static void submit(AlertDialog dialog, String value) {
        input(dialog).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static EditText input(AlertDialog dialog) {
        return dialog.findViewById(R.id.input);
    }
}
