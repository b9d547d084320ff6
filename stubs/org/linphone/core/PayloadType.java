// Stands in for the Linphone SDK (org.linphone.core): one audio codec of the SIP core, which saves
// its changes.
package org.linphone.core;

public class PayloadType {
    private final String mime;
    private final int rate;
    boolean enabled;
    String recvFmtp = "";
    LinphoneCore core;

    PayloadType(String mime, int rate, boolean enabled) {
        this.mime = mime;
        this.rate = rate;
        this.enabled = enabled;
    }

    public String getMime() {
        return mime;
    }

    public int getRate() {
        return rate;
    }

    public String getRecvFmtp() {
        return recvFmtp;
    }

    public void setRecvFmtp(String fmtp) {
        recvFmtp = fmtp;
        core.save();
    }
}
