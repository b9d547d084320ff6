package com.fenvinix.row.calls.Service;

import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;

/**
 * Builds the API-KEY header: the user name and the current time, encrypted, stored in the
 * preferences for the caller to read back with getEncryptionHeader().
 */
public class HeaderEncryption {

    private CustomPreferences preferences;

    public HeaderEncryption(CustomPreferences preferences) {
        this.preferences = preferences;
    }

    public void setAESValue() {
        preferences.setEncryptionHeader(EncryptionAES.encryptString(preferences.getUserName() + ":" + System.currentTimeMillis()));
    }
}
