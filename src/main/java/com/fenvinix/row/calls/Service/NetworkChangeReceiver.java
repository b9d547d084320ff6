package com.fenvinix.row.calls.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.home.Home;

/**
 * Connectivity changes: the SIP service settings depend on the network sent with the service
 * code, so a change has them asked for again.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ChangeServiceCode(context);
    }

    /**
     * "Wi_Fi" for Wi-Fi, "3G" for any other network, as Home.getInternetType sends it. With no
     * network the type last sent is kept.
     */
    public static String getInternetNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return HDSupport.networkConnection;
        }
        return activeNetwork.getType() == ConnectivityManager.TYPE_WIFI ? "Wi_Fi" : "3G";
    }

    /**
     * Sets the new-launch flag, which is cleared once the settings are applied. From Home, the
     * service code is asked for at once with the current network; otherwise Home's next onStart
     * asks for it.
     */
    public void ChangeServiceCode(Context context) {
        new CustomPreferences(context).setNewLaunch(true);
        if (context instanceof Home) {
            ((Home) context).requestServiceCode();
        }
    }
}
