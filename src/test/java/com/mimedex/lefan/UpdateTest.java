package com.mimedex.lefan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import shopstub.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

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
    public void newVersionIsDownloadedAndAnUnsignedArchiveIsRefused() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The version check runs in the background, so the dialog is awaited; the helper also
        // checks that the title names version 2.0.0.
        AlertDialog dialog = awaitUpdateDialog();
        assertEquals("1. 新增比特币兑换\n2. 签到连续天数显示\n3. 修复已知问题",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        click(dialog, "立即更新");
        assertFalse(dialog.isShowing());
        assertEquals("开始下载最新版本", ShadowToast.getTextOfLatestToast());
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor queue = downloads.query(new DownloadManager.Query());
        assertEquals(1, queue.getCount());
        queue.moveToFirst();
        long id = queue.getLong(queue.getColumnIndex(DownloadManager.COLUMN_ID));
        assertEquals("http://127.0.0.1:" + server.port() + "/download/lefan-2.0.0.apk",
                queue.getString(queue.getColumnIndex(DownloadManager.COLUMN_URI)));

        // Only the status is faked. No file content is supplied, yet the completion broadcast must
        // end in the failure toast and start no activity.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the broadcast receiver on the main looper before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载最新版本失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void laterDismissesWithoutDownloading() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = awaitUpdateDialog();

        click(dialog, "稍后再说");
        assertFalse(dialog.isShowing());
        assertEquals(0, shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void noDialogWhenTheInstalledVersionIsCurrent() {
        Context app = RuntimeEnvironment.getApplication();
        // Raising the installed versionCode to 20 makes the stub's latest version count as
        // current.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 20;

        Robolectric.buildActivity(MainActivity.class).setup();
        // An absent dialog cannot be awaited. Wait for the log line that ends the check, or the
        // assertion could pass before the response arrives.
        AppHost.await("the version check", () -> ShadowLog.getLogsForTag("MY_VersionApi").stream()
                .anyMatch(log -> log.msg.startsWith("GetLatestVersion Success")));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    private static void click(AlertDialog dialog, String label) {
        // Only the positive and negative buttons are searched. A label on neither fails the test.
        for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            if (label.contentEquals(dialog.getButton(which).getText())) {
                dialog.getButton(which).performClick();
                // Lets handlers posted by the click run before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    private static AlertDialog awaitUpdateDialog() {
        AppHost.await("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("发现新版本: 2.0.0", shadowOf((AlertDialog) dialog).getTitle().toString());
        return (AlertDialog) dialog;
    }
}
