// Stands in for the Linphone SDK (org.linphone.core): creates the core, addresses and credentials.
package org.linphone.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinphoneCoreFactory {
    private static final Pattern SIP_URI = Pattern.compile("sip:([^@\\s:;]+)@([^@\\s;]+)");
    private static LinphoneCoreFactory instance;

    public static synchronized LinphoneCoreFactory instance() {
        if (instance == null) {
            instance = new LinphoneCoreFactory();
        }
        return instance;
    }

    /**
     * The core, with what the user config file (key=value lines) holds; the core writes it back
     * on every change. The factory config, user data and context aren't used here.
     */
    public LinphoneCore createLinphoneCore(LinphoneCoreListenerBase listener, String userConfig,
                                           String factoryConfig, Object userData, Object context) {
        LinphoneCore lc = new LinphoneCore(userConfig);
        if (listener != null) {
            lc.addListener(listener);
        }
        return lc;
    }

    /** Parses "sip:user@domain"; anything else is refused. */
    public LinphoneAddress createLinphoneAddress(String address) throws LinphoneCoreException {
        Matcher m = address == null ? null : SIP_URI.matcher(address.trim());
        if (m == null || !m.matches()) {
            throw new LinphoneCoreException("Cannot create address from [" + address + "]");
        }
        return new LinphoneAddress(m.group(1), m.group(2));
    }

    public LinphoneAuthInfo createAuthInfo(String username, String password, String domain) {
        return new LinphoneAuthInfo(username, password, domain);
    }
}
