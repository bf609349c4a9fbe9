// Stand-in for the Miidi offer-wall SDK's spend-points notifier (not served by any registry).
package net.miidiwall.SDK;

public interface IAdWallSpendPointsNotifier {
    void onSpendPoints(String currency, Integer points);

    void onFailSpendPoints();
}
