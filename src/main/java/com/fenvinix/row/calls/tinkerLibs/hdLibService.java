package com.fenvinix.row.calls.tinkerLibs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the SIP core alive: creates hdLibManager and its core when it starts and destroys them
 * when it stops.
 */
public class hdLibService extends Service {
    private static hdLibService instance;

    /** True once the service has created the manager and until it stops. */
    public static boolean isReady() {
        return instance != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        hdLibManager.createAndStart(this);
        instance = this;
    }

    @Override
    public void onDestroy() {
        instance = null;
        hdLibManager.destroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
