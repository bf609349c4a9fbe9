// Stand-in for the Miidi offer-wall SDK's show-wall notifier (not served by any registry).
package net.miidiwall.SDK;

public interface IAdWallShowAppsNotifier {
    void onShowApps();

    void onDismissApps();
}
