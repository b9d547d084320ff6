// Stands in for the Linphone SDK (org.linphone.core): the host and port of a SIP tunnel server.
package org.linphone.core;

public class TunnelConfig {
    private String host;
    private int port;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
