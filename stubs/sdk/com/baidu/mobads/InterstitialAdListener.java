// Stand-in for the Baidu ads SDK interstitial listener (not served by any registry).
package com.baidu.mobads;

public interface InterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick(InterstitialAd interstitialAd);

    void onAdDismissed();

    void onAdFailed(String message);
}
