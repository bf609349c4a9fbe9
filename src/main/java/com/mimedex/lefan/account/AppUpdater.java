/*
 * Checks a server-reported version against the installed version code and, when the server's is
 * higher, offers an update dialog. Accepting it registers a completion receiver and then enqueues
 * the package download with DownloadManager. The manager and download id are kept in fields for
 * that receiver to read. On a successful download, the installer is opened only if the archive has
 * this app's package name and the same signatures as the installed app. The static helpers read
 * installed package info through the application instance, so they do not depend on the
 * constructor's context.
 */
package com.mimedex.lefan.account;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.mimedex.lefan.LefanApplication;
import com.mimedex.lefan.datastore.VersionApi;
import com.mimedex.lefan.util.ToastUtils;

import java.io.File;
import java.util.Arrays;

public class AppUpdater {
    private static final String TAG = AppUpdater.class.getSimpleName();

    private Context context;
    /**
     * When false, the up-to-date and error outcomes stay silent, and only an available update is
     * shown as a dialog.
     */
    private boolean showMessage;

    /**
     * Set when the user accepts the update; the receiver reuses it to query the finished
     * download's status.
     */
    private DownloadManager downloadManager;
    /**
     * Holds only the most recently enqueued id; completion broadcasts for any other id are ignored
     * by the receiver.
     */
    private long downloadId;

    /**
     * Returns the installed versionName, or an empty string if the package info lookup fails.
     */
    public static String getVersionName() {
        String version = "";
        PackageManager packageManager = LefanApplication.instance.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(LefanApplication.instance.getPackageName(), 0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns the installed versionCode, or -1 if lookup fails; with -1, any server code of 0 or
     * more counts as newer in checkForUpdate.
     */
    public static int getVersionCode() {
        int versionCode = -1;
        PackageManager packageManager = LefanApplication.instance.getPackageManager();
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(LefanApplication.instance.getPackageName(), 0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public AppUpdater(Context ctx, boolean showMessage) {
        context = ctx;
        this.showMessage = showMessage;
    }

    public void checkForUpdate() {
        VersionApi.getLatestVersion(new VersionApi.VersionCheckCallback() {
            @Override
            public void onVersion(final String versionName, int versionCode, String description, final String url) {
                // Only a strictly greater code opens the dialog; a server code of 12 against an
                // installed 12 falls to the up-to-date branch.
                if (versionCode > getVersionCode()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("发现新版本: " + versionName);
                    builder.setMessage(description);
                    builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    // A null or empty url cannot be enqueued, so the failure toast
                                    // is shown and nothing is registered.
                                    if (url != null && !url.isEmpty()) {
                                        ToastUtils.show(context, "开始下载最新版本", Toast.LENGTH_LONG);
                                        // start app Update
                                        registerDownloadReceiver();

                                        // The receiver is registered before enqueue so that a fast
                                        // completion broadcast is not missed; both fields written
                                        // here are read later by that receiver.
                                        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                                        downloadId = downloadManager.enqueue(request);
                                    } else {
                                        ToastUtils.show(context, "下载最新版本失败，请稍后再试", Toast.LENGTH_LONG);
                                    }
                                }
                            });
                    builder.setNegativeButton("稍后再说",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    // The dialog uses the constructor's context, so that context must be able to
                    // show dialogs.
                    builder.create().show();
                } else {
                    if (showMessage) {
                        ToastUtils.show(context, "当前已是最新版本");
                    }
                }

            }

            @Override
            public void onError(String message) {
                // The failure message from VersionApi reaches the user only when showMessage is
                // set.
                if(showMessage) {
                    ToastUtils.show(context, message);
                }
            }
        });
    }

    /**
     * Registers on the constructor's context and matches broadcasts against whatever downloadId
     * holds when the broadcast arrives.
     */
    public void registerDownloadReceiver() {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    // Only the download started here is handled, once; its receiver goes with it.
                    if (downId != downloadId) {
                        return;
                    }
                    // Unregisters through the outer context because the receiver was registered
                    // there, not on the context passed to onReceive.
                    AppUpdater.this.context.unregisterReceiver(this);
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor c = downloadManager.query(query);
                    // An empty cursor, such as for a download already removed, leaves the install
                    // step out.
                    if (c.moveToFirst()) {
                        int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                            String apkPath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                            // A missing local file name or a failed signature check ends here; the
                            // cursor is closed first because this return skips the close below.
                            if (apkPath == null || !isSignedAsThisApp(apkPath)) {
                                c.close();
                                ToastUtils.show(context, "下载最新版本失败，请稍后再试", Toast.LENGTH_LONG);
                                return;
                            }
                            // Run the new version of app
                            Intent installIntent = new Intent(Intent.ACTION_VIEW);
                            // The downloaded file is handed to the system installer by file Uri
                            // with the Android package MIME type.
                            installIntent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
                            context.startActivity(installIntent);
                        }
                    }
                    c.close();
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Rejects archives that cannot be parsed, carry no signatures, or name another package. It
     * then compares signature arrays with Arrays.equals, which needs equal length and equal
     * elements in the same order.
     */
    private static boolean isSignedAsThisApp(String apkPath) {
        PackageManager packageManager = LefanApplication.instance.getPackageManager();
        String packageName = LefanApplication.instance.getPackageName();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !packageName.equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            return Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
