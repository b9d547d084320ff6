// Stands in for the Linphone SDK (org.linphone.core): the credentials of one SIP account. Once
// added, a change is saved by its core.
package org.linphone.core;

public class LinphoneAuthInfo {
    private final String username;
    private final String password;
    private String domain;
    LinphoneCore core;

    LinphoneAuthInfo(String username, String password, String domain) {
        this.username = username;
        this.password = password;
        this.domain = domain;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
        if (core != null) {
            core.save();
        }
    }
}
