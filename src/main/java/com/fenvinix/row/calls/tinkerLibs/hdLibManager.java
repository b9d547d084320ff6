package com.fenvinix.row.calls.tinkerLibs;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.mediastream.Log;

/**
 * The one owner of the SIP core. hdLibService creates it when it starts and destroys it when it
 * stops; in between every screen reaches the core through here.
 */
public class hdLibManager {
    private static hdLibManager instance;

    private final Context mServiceContext;
    private LinphoneCore mLc;

    private hdLibManager(Context serviceContext) {
        mServiceContext = serviceContext;
        mLc = LinphoneCoreFactory.instance().createLinphoneCore(null, serviceContext.getFilesDir() + "/.linphonerc", null, null, serviceContext);
    }

    static synchronized void createAndStart(Context serviceContext) {
        instance = new hdLibManager(serviceContext);
    }

    /** Ends the core's calls and drops the core and the manager. */
    static synchronized void destroy() {
        if (instance != null) {
            instance.mLc.destroy();
            instance.mLc = null;
            instance = null;
        }
    }

    /** The manager, or null while hdLibService isn't running. */
    public static synchronized hdLibManager getInstance() {
        return instance;
    }

    public static synchronized boolean isInstanciated() {
        return instance != null;
    }

    /** The core; the manager must exist. */
    public static synchronized LinphoneCore getLc() {
        return getInstance().mLc;
    }

    public static synchronized LinphoneCore getLcIfManagerNotDestroyedOrNull() {
        return instance == null ? null : instance.mLc;
    }

    Context getContext() {
        return mServiceContext;
    }

    /** The app's name and version, e.g. "Calls/1.0". */
    public String getUserAgent() {
        PackageManager pm = mServiceContext.getPackageManager();
        String name = mServiceContext.getApplicationInfo().loadLabel(pm).toString();
        try {
            String version = pm.getPackageInfo(mServiceContext.getPackageName(), 0).versionName;
            if (version != null) {
                return name + "/" + version;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e);
        }
        return name;
    }

    /**
     * Calls "sip:number@domain" on the domain of account 0, or the stored domain when there is no
     * account. An address that can't be formed (an empty number) is logged and nothing is called.
     */
    public void newOutgoingCall(String number, String displayName) {
        String domain = new CustomPreferences(mServiceContext).getDomain();
        LinphoneProxyConfig[] accounts = mLc.getProxyConfigList();
        try {
            if (accounts.length > 0) {
                domain = LinphoneCoreFactory.instance().createLinphoneAddress(accounts[0].getIdentity()).getDomain();
            }
            LinphoneAddress address = LinphoneCoreFactory.instance().createLinphoneAddress("sip:" + number + "@" + domain);
            address.setDisplayName(displayName);
            mLc.invite(address);
        } catch (LinphoneCoreException e) {
            Log.e(e, "Cannot call", number);
        }
    }
}
