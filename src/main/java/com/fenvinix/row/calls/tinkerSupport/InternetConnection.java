/*
 * Asks the connectivity service whether a default network is up and connected, so callers can skip
 * a request without one.
 */
package com.fenvinix.row.calls.tinkerSupport;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network before a request is made.
 */
public class InternetConnection {

    private final Context context;

    public InternetConnection(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        // No default network gives null; a network still connecting isn't connected, so both count
        // as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
