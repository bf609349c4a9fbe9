package com.mimedex.lefan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.mimedex.lefan.util.LogUtil;

public class WebActivity extends Activity {

    private final static String TAG = WebActivity.class.getSimpleName();

    private WebView webView;

    private ProgressBar progressBar;

    private ImageView refreshButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        this.progressBar = (ProgressBar)findViewById(R.id.loading_indicator);
        this.refreshButton = (ImageView)findViewById(R.id.btn_refresh);
        this.webView = (WebView)findViewById(R.id.webview);
        TextView titleView = (TextView)findViewById(android.R.id.title);
        titleView.setText(getIntent().getStringExtra("title"));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            // 0: load inside the WebView, 1: hand over to another app, 2: ignore
            private int classifyUrl(String url) {
                if (url.endsWith(".apk") || url.startsWith("market://")) {
                    return 1;
                }
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return 0;
                }
                return 2;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                switch (classifyUrl(url)) {
                    case 0:
                        LogUtil.debug(TAG, "Load in : " + url);
                        view.loadUrl(url);
                        break;
                    case 1:
                        LogUtil.debug(TAG, "Load out : " + url);
                        // startActivity throws if no installed app handles the intent; the error
                        // is only logged and the current page stays as it is.
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            LogUtil.error(TAG, "Load Url Error : ", e);
                        }
                        break;
                    default:
                        LogUtil.debug(TAG, "Ignore : " + url);
                        break;
                }
                // Returning true in every case tells the WebView not to load the URL itself; case
                // 0 loads it explicitly with loadUrl instead.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                refreshButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This undoes what onPageStarted did, so the two callbacks must stay paired; a
                // reload from onRefreshClick goes through the same pair.
                refreshButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    public void onCloseClick(View view) {
        finish();
    }

    /**
     * Back steps through pages opened inside this view and closes the screen only when there is no
     * earlier page.
     */
    public void onBackClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    public void onRefreshClick(View view) {
        webView.reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume and onPause bracket the visible period for the statistics SDK, so
        // each call needs its partner.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        StatService.onPause(this);
        super.onPause();
    }
}
