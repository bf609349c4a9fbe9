// Stand-in for the Baidu ads SDK interstitial ad (not served by any registry): nothing is
// fetched; loadAd "loads" an empty ad and reports onAdReady, showAd shows nothing and reports
// onAdPresent then onAdDismissed. Callbacks arrive later on the main looper, like the real SDK.
package com.baidu.mobads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Context context) {
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                if (listener != null) {
                    listener.onAdReady();
                }
            }
        });
    }

    public void showAd(Activity activity) {
        if (!ready) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdFailed("no ad loaded");
                    }
                }
            });
            return;
        }
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdPresent();
                    listener.onAdDismissed();
                }
            }
        });
    }
}
