// Stands in for the Linphone SDK (org.linphone.core): one SIP account's settings (identity, proxy,
// outbound route, transport, registration and AVPF flags). Once added, a change is saved by its core.
package org.linphone.core;

public class LinphoneProxyConfig {
    private String identity;
    private String proxy;
    private String route;
    private boolean registerEnabled;
    private boolean avpfEnabled;
    private int avpfRRInterval;
    private LinphoneAddress.TransportType transport = LinphoneAddress.TransportType.LinphoneTransportUdp;
    LinphoneCore core;

    LinphoneProxyConfig(String identity, String proxy, String route, boolean registerEnabled) {
        this.identity = identity;
        this.proxy = proxy;
        this.route = route;
        this.registerEnabled = registerEnabled;
    }

    public String getIdentity() {
        return identity;
    }

    /** The identity must be "sip:user@domain". */
    public void setIdentity(String identity) throws LinphoneCoreException {
        LinphoneCoreFactory.instance().createLinphoneAddress(identity);
        this.identity = identity;
        changed();
    }

    public String getProxy() {
        return proxy;
    }

    public void setProxy(String proxy) {
        this.proxy = proxy;
        changed();
    }

    /** The outbound proxy: null when requests go straight to the domain. */
    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
        changed();
    }

    public boolean registerEnabled() {
        return registerEnabled;
    }

    public boolean avpfEnabled() {
        return avpfEnabled;
    }

    public void enableAvpf(boolean enable) {
        avpfEnabled = enable;
        changed();
    }

    public int getAvpfRRInterval() {
        return avpfRRInterval;
    }

    public void setAvpfRRInterval(int interval) {
        avpfRRInterval = interval;
        changed();
    }

    public LinphoneAddress.TransportType getTransport() {
        return transport;
    }

    public void setTransport(LinphoneAddress.TransportType transport) {
        this.transport = transport;
        changed();
    }

    private void changed() {
        if (core != null) {
            core.save();
        }
    }
}
