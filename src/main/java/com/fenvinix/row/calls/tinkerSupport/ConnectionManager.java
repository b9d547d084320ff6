package com.fenvinix.row.calls.tinkerSupport;

import android.content.Context;
import android.os.StrictMode;

/**
 * Readies the calling thread for a network request: the callers make blocking requests from the
 * thread they run on, which StrictMode would otherwise refuse on the main thread.
 */
public class ConnectionManager {

    private final Context context;

    public ConnectionManager(Context context) {
        this.context = context;
    }

    public void ConnectionManagerMethod() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }
}
