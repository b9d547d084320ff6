package com.fenvinix.row.calls.tinkerLibs;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneProxyConfig;
import org.linphone.core.TunnelConfig;
import org.linphone.mediastream.Log;

/**
 * The SIP settings, read from and written to the running core: accounts (proxy config and auth
 * info, by index), tunnel, media and network options. The app's own flags go to the core's config.
 */
public class hdLibPreferences {
    private static hdLibPreferences instance;

    public static synchronized hdLibPreferences instance() {
        if (instance == null) {
            instance = new hdLibPreferences();
        }
        return instance;
    }

    public hdLibPreferences() {
    }

    private LinphoneCore getLc() {
        return hdLibManager.getLcIfManagerNotDestroyedOrNull();
    }

    // Accounts

    /** Builds a new account and adds it, with its credentials, to the core. */
    public static class AccountBuilder {
        private final LinphoneCore lc;
        private String tempUsername;
        private String tempPassword;
        private String tempDomain;
        private String tempProxy;
        private boolean tempOutboundProxy;
        private boolean tempEnableRegister;
        private boolean tempAvpfEnabled;
        private int tempAvpfRRInterval;
        private LinphoneAddress.TransportType tempTransport = LinphoneAddress.TransportType.LinphoneTransportUdp;

        public AccountBuilder(LinphoneCore lc) {
            this.lc = lc;
        }

        public AccountBuilder setUsername(String username) {
            tempUsername = username;
            return this;
        }

        public AccountBuilder setPassword(String password) {
            tempPassword = password;
            return this;
        }

        public AccountBuilder setDomain(String domain) {
            tempDomain = domain;
            return this;
        }

        public AccountBuilder setProxy(String proxy) {
            tempProxy = proxy;
            return this;
        }

        /** The proxy is then also the route of every request. */
        public AccountBuilder setOutboundProxyEnabled(boolean enabled) {
            tempOutboundProxy = enabled;
            return this;
        }

        public AccountBuilder setEnableRegister(boolean enable) {
            tempEnableRegister = enable;
            return this;
        }

        public AccountBuilder setAvpfEnabled(boolean enable) {
            tempAvpfEnabled = enable;
            return this;
        }

        public AccountBuilder setAvpfRRInterval(int interval) {
            tempAvpfRRInterval = interval;
            return this;
        }

        public AccountBuilder setTransport(LinphoneAddress.TransportType transport) {
            tempTransport = transport;
            return this;
        }

        /** Identity "sip:username@domain"; refused when that isn't a SIP address. */
        public void saveNewAccount() throws LinphoneCoreException {
            String identity = "sip:" + tempUsername + "@" + tempDomain;
            LinphoneProxyConfig cfg = lc.createProxyConfig(identity, tempProxy,
                    tempOutboundProxy ? tempProxy : null, tempEnableRegister);
            cfg.enableAvpf(tempAvpfEnabled);
            cfg.setAvpfRRInterval(tempAvpfRRInterval);
            cfg.setTransport(tempTransport);
            lc.addProxyConfig(cfg);
            lc.addAuthInfo(LinphoneCoreFactory.instance().createAuthInfo(tempUsername, tempPassword, tempDomain));
        }
    }

    public int getAccountCount() {
        return getLc().getProxyConfigList().length;
    }

    /** The account at index n, or null. */
    private LinphoneProxyConfig getProxyConfig(int n) {
        LinphoneProxyConfig[] accounts = getLc().getProxyConfigList();
        return n < accounts.length ? accounts[n] : null;
    }

    /** The credentials of the account at index n, or null. */
    private LinphoneAuthInfo getAuthInfo(int n) throws LinphoneCoreException {
        LinphoneAddress identity = LinphoneCoreFactory.instance().createLinphoneAddress(getProxyConfig(n).getIdentity());
        return getLc().findAuthInfo(identity.getUserName(), identity.getDomain());
    }

    /** The proxy, and the route when the account uses an outbound proxy. */
    public void setAccountProxy(int n, String proxy) {
        LinphoneProxyConfig cfg = getProxyConfig(n);
        if (cfg.getRoute() != null) {
            cfg.setRoute(proxy);
        }
        cfg.setProxy(proxy);
    }

    /** The identity's domain and the credentials' domain. */
    public void setAccountDomain(int n, String domain) {
        try {
            LinphoneAuthInfo auth = getAuthInfo(n);
            LinphoneProxyConfig cfg = getProxyConfig(n);
            LinphoneAddress identity = LinphoneCoreFactory.instance().createLinphoneAddress(cfg.getIdentity());
            cfg.setIdentity("sip:" + identity.getUserName() + "@" + domain);
            if (auth != null) {
                auth.setDomain(domain);
            }
        } catch (LinphoneCoreException e) {
            Log.e(e, "Cannot set domain", domain);
        }
    }

    /** "udp", "tcp" or "tls" (any case); anything else gives UDP. */
    public void setAccountTransport(int n, String transport) {
        LinphoneAddress.TransportType type = LinphoneAddress.TransportType.LinphoneTransportUdp;
        if (transport.equalsIgnoreCase("tcp")) {
            type = LinphoneAddress.TransportType.LinphoneTransportTcp;
        } else if (transport.equalsIgnoreCase("tls")) {
            type = LinphoneAddress.TransportType.LinphoneTransportTls;
        }
        getProxyConfig(n).setTransport(type);
    }

    /** Removes the account at index n and its credentials; later accounts move down one. */
    public void deleteAccount(int n) throws LinphoneCoreException {
        LinphoneAuthInfo auth = getAuthInfo(n);
        if (auth != null) {
            getLc().removeAuthInfo(auth);
        }
        getLc().removeProxyConfig(getProxyConfig(n));
    }

    // Tunnel

    /** The core's tunnel server, added empty when there is none. */
    public TunnelConfig getTunnelConfig() {
        TunnelConfig[] servers = getLc().tunnelGetServers();
        if (servers.length > 0) {
            return servers[0];
        }
        TunnelConfig config = new TunnelConfig();
        getLc().tunnelAddServer(config);
        return config;
    }

    public void setTunnelHost(String host) {
        getTunnelConfig().setHost(host);
    }

    public void setTunnelPort(int port) {
        getTunnelConfig().setPort(port);
    }

    /** "enable", "disable" or "auto", any case. */
    public void setTunnelMode(String mode) {
        getLc().tunnelSetMode(LinphoneCore.TunnelMode.valueOf(mode.toLowerCase()));
    }

    // Media and network

    public void setEchoCancellation(boolean enable) {
        getLc().enableEchoCancellation(enable);
    }

    public void sendDtmfsAsRfc2833(boolean use) {
        getLc().setUseRfc2833ForDtmfs(use);
    }

    public boolean useRfc2833Dtmfs() {
        return getLc().getUseRfc2833ForDtmfs();
    }

    public void useIpv6(boolean enable) {
        getLc().enableIpv6(enable);
    }

    public void setUpnpEnabled(boolean enabled) {
        getLc().setFirewallPolicy(enabled ? LinphoneCore.FirewallPolicy.UseUpnp : LinphoneCore.FirewallPolicy.NoFirewall);
    }

    public void setMediaEncryption(LinphoneCore.MediaEncryption encryption) {
        getLc().setMediaEncryption(encryption);
    }

    // The app's flags, kept in the core's config

    public void setAutoStart(boolean autoStart) {
        getLc().getConfig().setBool("app", "auto_start", autoStart);
    }

    public void setWifiOnlyEnabled(boolean enable) {
        getLc().getConfig().setBool("app", "wifi_only", enable);
    }

    public void useRandomPort(boolean enabled) {
        getLc().getConfig().setBool("sip", "random_port", enabled);
    }

    public void setBackgroundModeEnabled(boolean enabled) {
        getLc().getConfig().setBool("app", "background_mode", enabled);
    }

    public boolean getServiceNotificationVisibility() {
        return getLc().getConfig().getBool("app", "show_service_notification", false);
    }
}
