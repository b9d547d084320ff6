// Stands in for the Linphone SDK (org.linphone.core): a SIP address "sip:user@domain" with a display name.
package org.linphone.core;

public class LinphoneAddress {
    public enum TransportType { LinphoneTransportUdp, LinphoneTransportTcp, LinphoneTransportTls }

    private final String userName;
    private final String domain;
    private String displayName;

    LinphoneAddress(String userName, String domain) {
        this.userName = userName;
        this.domain = domain;
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
