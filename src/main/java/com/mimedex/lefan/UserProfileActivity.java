/*
 * Lets the signed-in user view their profile, rename themselves, change an email that is not yet
 * activated, replace their avatar by camera or gallery plus cropping, and sign out. The fields are
 * filled from UserManager's cached profile at creation, and again whenever the manager reports a
 * loaded profile. The activity stays registered as an observer between onCreate and onDestroy. An
 * avatar change runs in order: a chooser dialog calls onClick, the camera or gallery returns to
 * onActivityResult, that starts a crop into a fixed cache file, and the crop result uploads that
 * file through UserManager. Name and email edits use modal input dialogs that send only non-blank
 * values that differ from the current ones.
 */
package com.mimedex.lefan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.datastore.UserApi;
import com.mimedex.lefan.datastore.model.User;
import com.mimedex.lefan.datastore.model.UserDutyInfo;
import com.mimedex.lefan.datastore.model.UserProfile;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.PhotoPicker;
import com.mimedex.lefan.util.StringUtil;
import com.mimedex.lefan.util.TimeUtil;
import com.mimedex.lefan.util.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class UserProfileActivity extends Activity implements DialogInterface.OnClickListener,
        UserManager.UserObserver {
    private static final String TAG = UserProfileActivity.class.getSimpleName();

    private ImageView avatarView;
    private TextView usernameView;
    private TextView emailView;
    private TextView mobileView;
    private TextView qqView;
    private TextView alipayView;
    private TextView btcView;
    /**
     * Where the camera is asked to write its photo. It is kept in a field because onActivityResult
     * crops the camera result from this URI, not from the returned intent.
     */
    private Uri captureUri;
    /**
     * Output file of the crop. It is set in startCrop and read in handleCropResult for the upload.
     */
    private Uri avatarUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.debug(TAG, "--> onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_profile);

        avatarView = (ImageView)findViewById(R.id.avatar);

        usernameView = (TextView) findViewById(R.id.username);
        emailView = (TextView) findViewById(R.id.email);
        mobileView = (TextView) findViewById(R.id.mobile);
        qqView = (TextView) findViewById(R.id.qq);
        alipayView = (TextView) findViewById(R.id.alipay);
        btcView = (TextView) findViewById(R.id.btc);

        // Later profile loads rebind the fields through onProfileLoaded. The registration is
        // removed again in onDestroy.
        UserManager.getInstance().addObserver(this);

        UserProfile profile = UserManager.getInstance().getProfile();
        // bindProfile ignores null, so with no cached profile the views keep their layout defaults
        // until onProfileLoaded runs.
        bindProfile(profile);
    }

    @Override
    protected void onDestroy() {
        UserManager.getInstance().removeObserver(this);

        super.onDestroy();
    }

    /**
     * Builds the avatar image URL from the user id, sharded by the id modulo 1000, with a square
     * size. For example, id 123456 at size 120 gives the path segments 456, 123456 and 120x120. A
     * null id yields an empty string. With useCache false, a current-time query parameter is
     * appended, so each call gives a distinct URL and an image cached under an earlier URL is not
     * reused.
     */
    private String buildAvatarUrl(Long userId, int avatarSize, boolean useCache) {
        String avatarUrl = "";

        if (userId == null) {
            return avatarUrl;
        }

        avatarUrl = String.format("http://img.photo-cdn.example/resource/avatar/%d/%d/%dx%d",
                userId % 1000,
                userId,
                avatarSize,
                avatarSize);
        if (!useCache) {
            avatarUrl += "?t=" + TimeUtil.currentTime();
        }

        return avatarUrl;
    }

    private void bindProfile(UserProfile profile) {
        if (profile != null) {
            // Loads the avatar with useCache false, so a newly uploaded avatar is fetched rather
            // than taken from a cache. The default avatar shows until the image arrives.
            Picasso.with(this)
                    .load(buildAvatarUrl(profile.getId(), 120, false))
                    .placeholder(R.drawable.img_avatar_default_blue)
                    .into(avatarView);

            usernameView.setText(profile.getName());
            emailView.setText(profile.getEmail());
            mobileView.setText(profile.getMobile());
            qqView.setText(profile.getQq());
            alipayView.setText(profile.getAlipay());
            btcView.setText(profile.getBtcAddress());
        }
    }

    public void onSignoutClick(View v) {
        // Tells the shared manager to log out, then closes this screen. This activity's own
        // onLogout does nothing.
        UserManager.getInstance().logout();

        finish();
    }

    public void onBackClick(View v) {
        finish();
    }

    public void onChangeAvatarClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("更换头像");
        // Item order matters: index 0 is the camera and any other index the gallery, as decided in
        // onClick. This activity receives the item clicks as their listener, and the cancel button
        // has no listener.
        builder.setItems(new String[]{"拍照", "从相册选择"}, this);
        builder.setNegativeButton("取消", null);

        builder.show();
    }

    public void onUsernameClick(View v) {
        LayoutInflater li = getLayoutInflater();
        View promptsView = li.inflate(R.layout.prompts_username, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.input);
        // The current name is captured when the dialog opens, and submit compares against this
        // captured value.
        final String oldName = UserManager.getInstance().getProfile().getName();
        userInput.setText(oldName);

        // Not cancelable, so the back key does not close it; only its two buttons do.
        alertDialogBuilder
                .setTitle("修改用户名")
                .setCancelable(false)
                .setPositiveButton("提交",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                final String newName = userInput.getText().toString();
                                // Blank input, or input whose trimmed form equals the old name,
                                // sends nothing. With old name "abc", the input " abc " trims to
                                // "abc" and is skipped.
                                if (StringUtil.isNotBlank(newName) && !newName.trim().equals(oldName)) {
                                    // Only the name is passed; the email argument is null. Both
                                    // success and the callback's error message are shown as a
                                    // toast.
                                    UserManager.getInstance().updateProfile(newName, null, new UserApi.UpdateProfileCallback() {
                                        @Override
                                        public void onComplete() {
                                            ToastUtils.show(UserProfileActivity.this, "修改用户名成功");
                                        }

                                        @Override
                                        public void onError(String error) {
                                            ToastUtils.show(UserProfileActivity.this, error);
                                        }
                                    });
                                }
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    public void onEmailClick(View v) {
        // An activated email is locked: a toast explains this and no dialog opens.
        if (UserManager.getInstance().getProfile().isActivated()) {
            ToastUtils.show(this, "邮箱已激活，无法修改");
            return;
        }

        LayoutInflater li = getLayoutInflater();
        View promptsView = li.inflate(R.layout.prompts_email, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = (EditText) promptsView.findViewById(R.id.input);
        final String oldEmail = UserManager.getInstance().getProfile().getEmail();
        userInput.setText(oldEmail);

        alertDialogBuilder
                .setTitle("修改邮箱")
                .setCancelable(false)
                .setPositiveButton("提交",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                final String newEmail = userInput.getText().toString();
                                // Same rule as the name dialog: blank input, or input whose
                                // trimmed form equals the old email, sends no request.
                                if (StringUtil.isNotBlank(newEmail) && !newEmail.trim().equals(oldEmail)) {
                                    // The name argument is null here. On success, a non-cancelable
                                    // dialog tells the user that an activation mail was sent.
                                    UserManager.getInstance().updateProfile(null, newEmail, new UserApi.UpdateProfileCallback() {
                                        @Override
                                        public void onComplete() {
                                            AlertDialog.Builder dialog = new AlertDialog.Builder(UserProfileActivity.this);

                                            dialog.setMessage("激活邮件已经发送到您的邮箱，请及时查收邮件并点击激活!");
                                            dialog.setTitle("修改邮箱成功")
                                                    .setCancelable(false)
                                                    .setNegativeButton("知道了", null);
                                            dialog.create().show();
                                        }

                                        @Override
                                        public void onError(String error) {
                                            ToastUtils.show(UserProfileActivity.this, error);
                                        }
                                    });
                                }
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * Handles the avatar chooser. Index 0 creates a capture file in the external cache dir and
     * opens the camera on it; any other index opens the gallery.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int index) {
        if (index == 0) {
            captureUri = Uri.fromFile(new File(getExternalCacheDir(), "capture.jpg"));
            PhotoPicker.openCamera(this, captureUri);
        } else {
            PhotoPicker.openGallery(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.debug(TAG, "--> onActivityResult: requestCode[" + requestCode
                + "], resultCode[" + resultCode + "]");

        // Only successful camera or gallery results start a crop. The camera photo is read from
        // captureUri and the gallery pick from the returned intent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PhotoPicker.REQUEST_CAMERA) {
                startCrop(captureUri);
            } else if (requestCode == PhotoPicker.REQUEST_GALLERY) {
                startCrop(data.getData());
            }
        }

        // Crop results are handled whatever their result code, so a cancelled or failed crop still
        // reaches handleCropResult and shows the failure toast.
        if (requestCode == PhotoPicker.REQUEST_CROP) {
            handleCropResult(resultCode, data);
        }
    }

    private void startCrop(Uri src) {
        LogUtil.debug(TAG, "--> beginCrop: source[" + src + "]");

        // The crop writes to the same cache file each time, replacing any earlier crop.
        avatarUri = Uri.fromFile(new File(getExternalCacheDir(), "avatar.jpg"));

        PhotoPicker.cropImage(this, src, avatarUri);
    }

    private void handleCropResult(int resultCode, Intent data) {
        LogUtil.debug(TAG, "--> handleCrop: avatarUri : " + avatarUri);

        // The upload starts only after a successful crop, and its outcome is shown as a toast.
        if (resultCode == Activity.RESULT_OK) {
            UserManager.getInstance().uploadAvatar(avatarUri, new UserApi.UploadAvatarCallback() {
                @Override
                public void onComplete() {
                    ToastUtils.show(UserProfileActivity.this, "上传头像成功");
                }

                @Override
                public void onError(String error) {
                    ToastUtils.show(UserProfileActivity.this, error);
                }
            });
        } else {
            ToastUtils.show(this, "截取头像失败");
        }
    }

    @Override
    public void onUserChanged(User user) {

    }

    @Override
    public void onError(String msg) {

    }

    @Override
    public void onProfileLoaded(UserProfile profile) {
        // Rebinds every field when the manager reports a newly loaded profile.
        bindProfile(profile);
    }

    @Override
    public void onBalanceChanged(Long pointBalance, Long withdrawTotal) {

    }

    @Override
    public void onAvatarUpdated() {
        // Reloads the avatar under a fresh URL after an upload, using the current user's id rather
        // than the profile's.
        Picasso.with(this)
                .load(buildAvatarUrl(UserManager.getInstance().getCurrentUser().getId(), 120, false))
                .into(avatarView);
    }

    @Override
    public void onDutyChanged(UserDutyInfo duty) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the visit to StatService and is paired with the call in onPause.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);

        super.onPause();
    }
}
