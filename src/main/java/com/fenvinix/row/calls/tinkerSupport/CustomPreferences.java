/*
 * Stores the app's settings and the signed-up user's details as strings and booleans in one
 * private preferences file, each under its own key. Every text getter goes through get and every
 * text setter through set, so they all share one default and one write path, while the boolean
 * pairs read and write their keys directly with a false default. Instances hold no state of their
 * own, so any number of them may be created and all see the same values.
 */
package com.fenvinix.row.calls.tinkerSupport;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings and the signed-up user's credentials, kept in one SharedPreferences file.
 * Text values that callers compare with equals default to "", the media encryption to null.
 */
public class CustomPreferences {

    /**
     * Renaming this file starts every user from defaults, because values stored under the old name
     * are no longer read.
     */
    private static final String PREFS_NAME = "app_preferences";

    private final SharedPreferences prefs;

    public CustomPreferences(Context context) {
        // Android keeps one preferences object per file name in a process, so a value set through
        // one instance is read back at once by any other.
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String get(String key) {
        // A missing key gives "", so callers such as LauncherActivity can test length() without a
        // null check.
        return prefs.getString(key, "");
    }

    private void set(String key, String value) {
        // apply updates memory at once and writes to disk in the background; a null value removes
        // the key, so the getter returns its default again.
        prefs.edit().putString(key, value).apply();
    }

    public String getUserName() { return get("userName"); }
    public void setUserName(String value) { set("userName", value); }

    public String getPassword() { return get("password"); }
    public void setPassword(String value) { set("password", value); }

    public String getAccessToken() { return get("accessToken"); }
    public void setAccessToken(String value) { set("accessToken", value); }

    public String getAccountNumber() { return get("accountNumber"); }
    public void setAccountNumber(String value) { set("accountNumber", value); }

    public String getAuthKey() { return get("authKey"); }
    public void setAuthKey(String value) { set("authKey", value); }

    /**
     * Held as digits only, e.g. "44"; LauncherActivity parses it with Integer.parseInt whenever it
     * is not empty.
     */
    public String getCountryCode() { return get("countryCode"); }
    public void setCountryCode(String value) { set("countryCode", value); }

    public String getAPIDomain() { return get("apiDomain"); }
    public void setAPIDomain(String value) { set("apiDomain", value); }

    public String getAPIStage() { return get("apiStage"); }
    public void setAPIStage(String value) { set("apiStage", value); }

    public String getDomainurl() { return get("domainUrl"); }
    public void setDomainurl(String value) { set("domainUrl", value); }

    public String getBalanceLink() { return get("balanceLink"); }
    public void setBalanceLink(String value) { set("balanceLink", value); }

    public String getBalance() { return get("balance"); }
    public void setBalance(String value) { set("balance", value); }

    public String getEncryptionHeader() { return get("encryptionHeader"); }
    public void setEncryptionHeader(String value) { set("encryptionHeader", value); }

    public String getMobileVerifyType() { return get("mobileVerifyType"); }
    public void setMobileVerifyType(String value) { set("mobileVerifyType", value); }

    public String getCalledNumber() { return get("calledNumber"); }
    public void setCalledNumber(String value) { set("calledNumber", value); }

    public String getDomain() { return get("domain"); }
    public void setDomain(String value) { set("domain", value); }

    public String getProxy() { return get("proxy"); }
    public void setProxy(String value) { set("proxy", value); }

    public String getTransport() { return get("transport"); }
    public void setTransport(String value) { set("transport", value); }

    public String getTunnelHost() { return get("tunnelHost"); }
    public void setTunnelHost(String value) { set("tunnelHost", value); }

    public String getTunnelPort() { return get("tunnelPort"); }
    public void setTunnelPort(String value) { set("tunnelPort", value); }

    public String getTunnelMode() { return get("tunnelMode"); }
    public void setTunnelMode(String value) { set("tunnelMode", value); }

    public void setTunnelSip(String value) { set("tunnelSip", value); }

    /** Null until the server has sent one: Home applies the first value it gets. */
    public String getMediaEncryption() { return prefs.getString("mediaEncryption", null); }
    /**
     * Passing null removes the key, so getMediaEncryption returns null again.
     */
    public void setMediaEncryption(String value) { set("mediaEncryption", value); }

    public boolean getNewLaunch() { return prefs.getBoolean("newLaunch", false); }
    /**
     * LauncherActivity sets this to true on every start.
     */
    public void setNewLaunch(boolean value) { prefs.edit().putBoolean("newLaunch", value).apply(); }

    public boolean getCallingScreen() { return prefs.getBoolean("callingScreen", false); }
    public void setCallingScreen(boolean value) { prefs.edit().putBoolean("callingScreen", value).apply(); }

    public void setExit(boolean value) { prefs.edit().putBoolean("exit", value).apply(); }
}
