// Stands in for the Linphone SDK (org.linphone.core): the host and port of a SIP tunnel server.
// Once added, a change is saved by its core.
package org.linphone.core;

public class TunnelConfig {
    private String host;
    private int port;
    LinphoneCore core;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
        changed();
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
        changed();
    }

    private void changed() {
        if (core != null) {
            core.save();
        }
    }
}
