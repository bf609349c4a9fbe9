/*
 * Downloads the user's invite QR code image in the background and caches it as a JPEG in the app's
 * external cache directory. It then shows the image and enables the save and share buttons. The
 * request URL asks a QR image service to encode the referral link with a logo. Saving to the album
 * and sharing both read the same cached file by name, so they depend on the download having
 * written it; the code enables their buttons only after a successful download.
 */
package com.mimedex.lefan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class TaskFriendQRCodeActivity extends Activity {

    private final static String TAG = TaskFriendQRCodeActivity.class.getSimpleName();


    private ImageView qrcodeView;
    /**
     * Full request URL for the QR image, passed to the AsyncTask as its single parameter.
     */
    private String qrcodeUrl;
    private Button saveAlbumButton;
    private Button shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_friend_qrcode);

        qrcodeView = (ImageView) findViewById(R.id.qrcode);
        saveAlbumButton = (Button) findViewById(R.id.btn_save_album);
        shareButton = (Button) findViewById(R.id.btn_share);

        qrcodeUrl = "http://qr.liantu.com/api.php?w=400&m=10&el=h&logo=http://app-host.example/statics/image/lefan_app_logo.jpg&text=http://app-host.example/app?r="
                + UserManager.getInstance().getCurrentUser().getId();
        loadQrCode();
    }

    private void loadQrCode() {
        new AsyncTask<String, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(String... params) {
                return downloadQrCode(params);
            }

            @Override
            protected void onPostExecute(Boolean saved) {
                onDownloaded(saved);
            }

            protected Boolean downloadQrCode(String... params) {
                // Stays false unless every step finishes. Any exception leaves it false, including
                // the one thrown when decodeStream returns null and compress is then called on it.
                boolean saved = false;
                try {
                    // The same file name is used by onDownloaded, onSaveToAlbumClick and
                    // onShareClick, so all of them build the same path.
                    File file = new File(getExternalCacheDir(), "Lefan-QRCode.jpg");
                    file.createNewFile();
                    // Try-with-resources closes both streams even when decoding or compressing
                    // throws.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        URL url = new URL(params[0]);
                        URLConnection conn = url.openConnection();

                        try (InputStream input = conn.getInputStream()) {
                            Bitmap bitmap = BitmapFactory.decodeStream(input);
                            // Re-encodes the downloaded image as JPEG at quality 100, the highest
                            // setting, whatever format the service returned.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }
                    }
                    LogUtil.debug(TAG, "Saving QRCode Image : " + file.getAbsolutePath());
                    saved = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return saved;
            }

            protected void onDownloaded(Boolean result) {
                super.onPostExecute(result);
                // On failure the image view stays empty and the buttons are not enabled.
                if (!result) {
                    return;
                }
                // The image is loaded from the cached file rather than from the decoded bitmap,
                // which exists only inside the background download.
                qrcodeView.setImageURI(Uri.fromFile(new File(getExternalCacheDir(), "Lefan-QRCode.jpg")));
                saveAlbumButton.setEnabled(true);
                shareButton.setEnabled(true);
            }

        }.execute(new String[]{qrcodeUrl});
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBackClick(View view) {
        finish();
    }

    public void onSaveToAlbumClick(View view) {
        File file = new File(getExternalCacheDir(), "Lefan-QRCode.jpg");
        try {
            // insertImage copies the cached file into the system gallery; if the file is missing
            // it throws FileNotFoundException, which is handled by the second toast.
            MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), "Lefan-QRCode.jpg", "Lefan-QRCode.jpg");
            ToastUtils.show(this, "");
        } catch (FileNotFoundException e) {
            ToastUtils.show(this, "");
        }
    }

    public void onShareClick(View view) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getExternalCacheDir(), "Lefan-QRCode.jpg")));
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "发现了一个购物省钱的应用，折后再返利，返的还挺多，相当划算，快扫描下载超乐返购物省点钱吧：");
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser lets the user pick the target app and is titled with this screen's title.
        startActivity(Intent.createChooser(shareIntent, getTitle()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
}
