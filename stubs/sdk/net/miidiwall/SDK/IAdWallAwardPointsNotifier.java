// Stand-in for the Miidi offer-wall SDK's award-points notifier (not served by any registry).
package net.miidiwall.SDK;

public interface IAdWallAwardPointsNotifier {
    void onAwardPoints(String currency, Integer points);

    void onFailAwardPoints();
}
