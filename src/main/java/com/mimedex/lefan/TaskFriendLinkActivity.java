/*
 * Lets the user share an invite text that ends with their referral link. The text can be copied to
 * the clipboard or sent as plain text to WeChat (moments or chat) or Sina Weibo. Each share action
 * reads the editable field at the moment of sharing, so any edits the user made are what get sent.
 * Each SDK client is created on first use and then reused. Weibo results come back through
 * onNewIntent, which hands the intent to the Weibo API, and that API calls onResponse to show a
 * toast for the outcome.
 */
package com.mimedex.lefan;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.account.UserManager;
import com.mimedex.lefan.util.LogUtil;
import com.mimedex.lefan.util.ToastUtils;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class TaskFriendLinkActivity extends Activity implements IWeiboHandler.Response {
    private final static String TAG = TaskFriendLinkActivity.class.getSimpleName();

    /**
     * Holds the share text; it starts with the layout's preset text and has the referral link
     * appended in onCreate.
     */
    private EditText contentInput;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI wxApi;
    /**
     * Null until the first Weibo share; onNewIntent skips response handling while it is null.
     */
    private IWeiboShareAPI weiboApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_task_friend_link);
        contentInput = (EditText) findViewById(R.id.share_content);
        // The link is appended to whatever text the layout placed in the field, with the current
        // user's id as the r parameter.
        String content = contentInput.getText().toString() + "http://app-host.example/app?r="
                + UserManager.getInstance().getCurrentUser().getId();
        contentInput.setText(content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBackClick(View view) {
        this.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.debug(TAG, intent.toString());

        // A response intent can only be routed once the Weibo client exists, because
        // handleWeiboResponse is called on it.
        if (weiboApi != null) {
            weiboApi.handleWeiboResponse(intent, this);
        }
    }

    public void onShareCopyClick(View view) {
        ClipboardManager clipboard = (ClipboardManager)
                getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("share content", contentInput.getText().toString());
        clipboard.setPrimaryClip(clip);
        ToastUtils.show(this, "");
    }

    public void onShareWeixinPClick(View view) {
        // The timeline scene posts to moments; the H handler below uses the session scene to send
        // to a chat.
        shareToWeixin(SendMessageToWX.Req.WXSceneTimeline);
    }

    public void onShareWeixinHClick(View view) {
        shareToWeixin(SendMessageToWX.Req.WXSceneSession);
    }

    private void shareToWeixin(int scene) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, "", true);
            // 将该app注册到微信
            wxApi.registerApp("");
        }

        // 初始化一个WXTextObject对象
        WXTextObject textObject = new WXTextObject();
        textObject.text = contentInput.getText().toString();

        // 用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObject;
        // The same field text is used both as the text object and as the message description.
        message.description = contentInput.getText().toString();

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Tags the request with the current time in milliseconds as its transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        req.scene = scene;

        // 调用api接口发送数据到微信
        wxApi.sendReq(req);
    }

    public void onShareSinaWeiboClick(View view) {
        if (weiboApi == null) {
            weiboApi = WeiboShareSDK.createWeiboAPI(this, "");
            weiboApi.registerApp();
        }

        TextObject textObject = new TextObject();
        textObject.text = contentInput.getText().toString();

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        weiboMessage.textObject = textObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // As with WeChat, the current time in milliseconds tags the request.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        weiboApi.sendRequest(request);
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        // 0: ok, 1: cancelled, 2: failed
        switch (baseResponse.errCode) {
            case 0:
                ToastUtils.show(this, "");
                break;
            case 1:
                ToastUtils.show(this, "");
                break;
            // Failure gets a longer toast than success or cancellation; the switch has no default,
            // so any other code shows nothing.
            case 2:
                ToastUtils.show(this, "", Toast.LENGTH_LONG);
                break;
        }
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
