/*
 * Reports whether the device has a connected active network, by asking the ConnectivityManager
 * obtained from the Context given at construction.
 */
package valbera.earn_cash_paytm.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, and that counts as
        // not connected instead of throwing.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
