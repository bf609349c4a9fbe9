// Stand-in for the Miidi offer-wall SDK's get-points notifier (not served by any registry).
package net.miidiwall.SDK;

public interface IAdWallGetPointsNotifier {
    void onReceivePoints(String currency, Integer points);

    void onFailReceivePoints();
}
