// Stands in for the Linphone SDK (org.linphone.core): the SIP core. It holds the codecs, accounts
// and their credentials, media and network settings, and the calls; no SIP message or audio leaves
// it. An invite starts a call at once and a terminated call ends at once. As the SDK does, it
// keeps the accounts, credentials and settings in the user config file it was created with: read
// when it is created, written (key=value lines) whenever one of them changes.
package org.linphone.core;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Each setter of a persisted setting or list changes memory first and then calls save, which
 * rewrites the whole file; load runs once, from the constructor. Codecs come only from the seven
 * entries built in the constructor, and calls live only in the calls list, reaching listeners
 * through notifyCallState. The user agent and device rotation are kept in memory only and are
 * never written to the file.
 */
public class LinphoneCore {
    public enum FirewallPolicy { NoFirewall, UseUpnp }

    public enum MediaEncryption { None, SRTP, ZRTP, DTLS }

    public enum RegistrationState { RegistrationProgress, RegistrationOk, RegistrationFailed }

    public enum TunnelMode { disable, enable, auto }

    private final List<PayloadType> payloadTypes = new ArrayList<>();
    private final List<LinphoneProxyConfig> proxyConfigs = new ArrayList<>();
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<>();
    private final List<LinphoneCoreListenerBase> listeners = new ArrayList<>();
    private final List<LinphoneCall> calls = new ArrayList<>();
    private final List<TunnelConfig> tunnelServers = new ArrayList<>();
    private final LpConfig config = new LpConfig(this);
    private final File configFile;
    private TunnelMode tunnelMode = TunnelMode.disable;
    private MediaEncryption mediaEncryption = MediaEncryption.None;
    private FirewallPolicy firewallPolicy = FirewallPolicy.NoFirewall;
    private String userAgent = "";
    private boolean echoCancellation = true;
    private boolean rfc2833Dtmfs = true;
    private boolean ipv6;
    private int deviceRotation;

    /** configPath: the user config file, null to keep everything in memory. */
    LinphoneCore(String configPath) {
        payloadTypes.add(new PayloadType("opus", 48000, true));
        payloadTypes.add(new PayloadType("speex", 16000, true));
        payloadTypes.add(new PayloadType("speex", 8000, true));
        payloadTypes.add(new PayloadType("PCMU", 8000, true));
        payloadTypes.add(new PayloadType("PCMA", 8000, true));
        payloadTypes.add(new PayloadType("GSM", 8000, true));
        payloadTypes.add(new PayloadType("G729", 8000, false));
        for (PayloadType pt : payloadTypes) {
            pt.core = this;
        }
        configFile = configPath == null ? null : new File(configPath);
        if (configFile != null && configFile.exists()) {
            load();
        }
    }

    private static String codecKey(PayloadType pt) {
        return "codec." + pt.getMime() + "/" + pt.getRate();
    }

    private void load() {
        Properties p = new Properties();
        try (Reader in = new FileReader(configFile)) {
            p.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (int i = 0; p.getProperty("proxy." + i + ".identity") != null; i++) {
            String k = "proxy." + i + ".";
            LinphoneProxyConfig cfg = new LinphoneProxyConfig(p.getProperty(k + "identity"), p.getProperty(k + "proxy"),
                    p.getProperty(k + "route"), Boolean.parseBoolean(p.getProperty(k + "register")));
            cfg.enableAvpf(Boolean.parseBoolean(p.getProperty(k + "avpf")));
            cfg.setAvpfRRInterval(Integer.parseInt(p.getProperty(k + "avpf_rr_interval")));
            cfg.setTransport(LinphoneAddress.TransportType.valueOf(p.getProperty(k + "transport")));
            cfg.core = this;
            proxyConfigs.add(cfg);
        }
        for (int i = 0; p.getProperty("auth." + i + ".username") != null; i++) {
            String k = "auth." + i + ".";
            LinphoneAuthInfo info = new LinphoneAuthInfo(p.getProperty(k + "username"), p.getProperty(k + "password"),
                    p.getProperty(k + "domain"));
            info.core = this;
            authInfos.add(info);
        }
        for (PayloadType pt : payloadTypes) {
            pt.enabled = Boolean.parseBoolean(p.getProperty(codecKey(pt) + ".enabled", String.valueOf(pt.enabled)));
            pt.recvFmtp = p.getProperty(codecKey(pt) + ".fmtp", pt.recvFmtp);
        }
        for (int i = 0; p.getProperty("tunnel." + i + ".port") != null; i++) {
            TunnelConfig server = new TunnelConfig();
            server.setHost(p.getProperty("tunnel." + i + ".host"));
            server.setPort(Integer.parseInt(p.getProperty("tunnel." + i + ".port")));
            server.core = this;
            tunnelServers.add(server);
        }
        tunnelMode = TunnelMode.valueOf(p.getProperty("tunnel.mode", tunnelMode.name()));
        mediaEncryption = MediaEncryption.valueOf(p.getProperty("media_encryption", mediaEncryption.name()));
        firewallPolicy = FirewallPolicy.valueOf(p.getProperty("firewall_policy", firewallPolicy.name()));
        echoCancellation = Boolean.parseBoolean(p.getProperty("echo_cancellation", String.valueOf(echoCancellation)));
        rfc2833Dtmfs = Boolean.parseBoolean(p.getProperty("rfc2833_dtmfs", String.valueOf(rfc2833Dtmfs)));
        ipv6 = Boolean.parseBoolean(p.getProperty("ipv6", String.valueOf(ipv6)));
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("config.")) {
                config.values.put(key.substring(7), Boolean.parseBoolean(p.getProperty(key)));
            }
        }
    }

    /** Writes the accounts, credentials and settings to the user config file. */
    void save() {
        if (configFile == null) {
            return;
        }
        // The file is written as Java properties with dotted keys such as proxy.0.identity, unlike
        // the SDK's own config file, which groups its keys under bracketed section headings. A
        // file written by the SDK therefore gives no accounts or credentials when load reads it
        // here.
        Properties p = new Properties();
        for (int i = 0; i < proxyConfigs.size(); i++) {
            LinphoneProxyConfig cfg = proxyConfigs.get(i);
            String k = "proxy." + i + ".";
            p.setProperty(k + "identity", cfg.getIdentity());
            if (cfg.getProxy() != null) {
                p.setProperty(k + "proxy", cfg.getProxy());
            }
            if (cfg.getRoute() != null) {
                p.setProperty(k + "route", cfg.getRoute());
            }
            p.setProperty(k + "register", String.valueOf(cfg.registerEnabled()));
            p.setProperty(k + "avpf", String.valueOf(cfg.avpfEnabled()));
            p.setProperty(k + "avpf_rr_interval", String.valueOf(cfg.getAvpfRRInterval()));
            p.setProperty(k + "transport", cfg.getTransport().name());
        }
        for (int i = 0; i < authInfos.size(); i++) {
            LinphoneAuthInfo info = authInfos.get(i);
            p.setProperty("auth." + i + ".username", info.getUsername());
            p.setProperty("auth." + i + ".password", info.getPassword());
            p.setProperty("auth." + i + ".domain", info.getDomain());
        }
        for (PayloadType pt : payloadTypes) {
            p.setProperty(codecKey(pt) + ".enabled", String.valueOf(pt.enabled));
            p.setProperty(codecKey(pt) + ".fmtp", pt.getRecvFmtp());
        }
        for (int i = 0; i < tunnelServers.size(); i++) {
            if (tunnelServers.get(i).getHost() != null) {
                p.setProperty("tunnel." + i + ".host", tunnelServers.get(i).getHost());
            }
            p.setProperty("tunnel." + i + ".port", String.valueOf(tunnelServers.get(i).getPort()));
        }
        p.setProperty("tunnel.mode", tunnelMode.name());
        p.setProperty("media_encryption", mediaEncryption.name());
        p.setProperty("firewall_policy", firewallPolicy.name());
        p.setProperty("echo_cancellation", String.valueOf(echoCancellation));
        p.setProperty("rfc2833_dtmfs", String.valueOf(rfc2833Dtmfs));
        p.setProperty("ipv6", String.valueOf(ipv6));
        for (Map.Entry<String, Boolean> e : config.values.entrySet()) {
            p.setProperty("config." + e.getKey(), String.valueOf(e.getValue()));
        }
        try (Writer out = new FileWriter(configFile)) {
            p.store(out, null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The first codec of that name (any case) and any rate, or null. */
    public PayloadType findPayloadType(String mime) {
        return findPayloadType(mime, -1);
    }

    /** The codec of that name (any case) and rate (-1: any), or null. */
    public PayloadType findPayloadType(String mime, int rate) {
        for (PayloadType pt : payloadTypes) {
            if (pt.getMime().equalsIgnoreCase(mime) && (rate == -1 || pt.getRate() == rate)) {
                return pt;
            }
        }
        return null;
    }

    public void enablePayloadType(PayloadType pt, boolean enable) throws LinphoneCoreException {
        if (!payloadTypes.contains(pt)) {
            throw new LinphoneCoreException("Unknown payload type " + pt);
        }
        pt.enabled = enable;
        save();
    }

    public boolean isPayloadTypeEnabled(PayloadType pt) {
        return pt.enabled;
    }

    public void setUserAgent(String name, String version) {
        userAgent = version == null || version.isEmpty() ? name : name + "/" + version;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setFirewallPolicy(FirewallPolicy policy) {
        firewallPolicy = policy;
        save();
    }

    public FirewallPolicy getFirewallPolicy() {
        return firewallPolicy;
    }

    public void setMediaEncryption(MediaEncryption encryption) {
        mediaEncryption = encryption;
        save();
    }

    public MediaEncryption getMediaEncryption() {
        return mediaEncryption;
    }

    public void enableEchoCancellation(boolean enable) {
        echoCancellation = enable;
        save();
    }

    public void setUseRfc2833ForDtmfs(boolean use) {
        rfc2833Dtmfs = use;
        save();
    }

    public boolean getUseRfc2833ForDtmfs() {
        return rfc2833Dtmfs;
    }

    public void enableIpv6(boolean enable) {
        ipv6 = enable;
        save();
    }

    public LpConfig getConfig() {
        return config;
    }

    public void setDeviceRotation(int rotation) {
        deviceRotation = rotation;
    }

    public int getDeviceRotation() {
        return deviceRotation;
    }

    // Tunnel

    public TunnelConfig[] tunnelGetServers() {
        return tunnelServers.toArray(new TunnelConfig[0]);
    }

    public void tunnelAddServer(TunnelConfig config) {
        config.core = this;
        tunnelServers.add(config);
        save();
    }

    public void tunnelSetMode(TunnelMode mode) {
        tunnelMode = mode;
        save();
    }

    public TunnelMode tunnelGetMode() {
        return tunnelMode;
    }

    // Accounts

    /** proxy and route as given; identity must be "sip:user@domain". */
    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister)
            throws LinphoneCoreException {
        LinphoneCoreFactory.instance().createLinphoneAddress(identity);
        return new LinphoneProxyConfig(identity, proxy, route, enableRegister);
    }

    public void addProxyConfig(LinphoneProxyConfig cfg) {
        cfg.core = this;
        proxyConfigs.add(cfg);
        save();
    }

    public void removeProxyConfig(LinphoneProxyConfig cfg) {
        cfg.core = null;
        proxyConfigs.remove(cfg);
        save();
    }

    public LinphoneProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new LinphoneProxyConfig[0]);
    }

    public void addAuthInfo(LinphoneAuthInfo info) {
        info.core = this;
        authInfos.add(info);
        save();
    }

    public void removeAuthInfo(LinphoneAuthInfo info) {
        info.core = null;
        authInfos.remove(info);
        save();
    }

    public LinphoneAuthInfo[] getAuthInfosList() {
        return authInfos.toArray(new LinphoneAuthInfo[0]);
    }

    public LinphoneAuthInfo findAuthInfo(String username, String domain) {
        for (LinphoneAuthInfo info : authInfos) {
            if (info.getUsername().equals(username) && info.getDomain().equals(domain)) {
                return info;
            }
        }
        return null;
    }

    /** Nothing to send again: the stand-in talks to no registrar. */
    public void refreshRegisters() {
    }

    // Listeners and calls

    public void addListener(LinphoneCoreListenerBase listener) {
        listeners.add(listener);
    }

    public void removeListener(LinphoneCoreListenerBase listener) {
        listeners.remove(listener);
    }

    private void notifyCallState(LinphoneCall call, LinphoneCall.State state, String message) {
        for (LinphoneCoreListenerBase listener : new ArrayList<>(listeners)) {
            listener.callState(this, call, state, message);
        }
    }

    public LinphoneCall invite(LinphoneAddress to) {
        LinphoneCall call = new LinphoneCall(to);
        calls.add(call);
        // Only OutgoingInit is reported, so a call placed here never moves on to ringing or
        // connected. In the SDK, a placed call goes through further states as the remote side
        // answers.
        notifyCallState(call, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        return call;
    }

    /** The call leaves the list before the listeners hear that it ended. */
    public void terminateCall(LinphoneCall call) {
        if (calls.remove(call)) {
            call.end();
            notifyCallState(call, LinphoneCall.State.CallEnd, "Call terminated");
            notifyCallState(call, LinphoneCall.State.CallReleased, "Call released");
        }
    }

    public void updateCall(LinphoneCall call, LinphoneCallParams params) {
        if (params != null) {
            // The new parameters take effect at once and no listener hears of it. The SDK instead
            // renegotiates the media with the remote side.
            call.params = params.copy();
        }
    }

    public LinphoneCall[] getCalls() {
        return calls.toArray(new LinphoneCall[0]);
    }

    public int getCallsNb() {
        return calls.size();
    }

    /** The call placed last among those still running, or null. */
    public LinphoneCall getCurrentCall() {
        return calls.isEmpty() ? null : calls.get(calls.size() - 1);
    }

    /** Ends every call and forgets every listener. */
    public void destroy() {
        for (LinphoneCall call : getCalls()) {
            terminateCall(call);
        }
        listeners.clear();
    }
}
