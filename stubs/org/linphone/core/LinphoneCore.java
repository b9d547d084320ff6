// Stands in for the Linphone SDK (org.linphone.core): the SIP core, kept in memory. It holds the
// codecs, accounts and their credentials, media and network settings, and the calls; no SIP
// message or audio leaves it. An invite starts a call at once and a terminated call ends at once.
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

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
    private final LpConfig config = new LpConfig();
    private TunnelMode tunnelMode = TunnelMode.disable;
    private MediaEncryption mediaEncryption = MediaEncryption.None;
    private FirewallPolicy firewallPolicy = FirewallPolicy.NoFirewall;
    private String userAgent = "";
    private boolean echoCancellation = true;
    private boolean rfc2833Dtmfs = true;
    private boolean ipv6;
    private int deviceRotation;

    LinphoneCore() {
        payloadTypes.add(new PayloadType("opus", 48000, true));
        payloadTypes.add(new PayloadType("speex", 16000, true));
        payloadTypes.add(new PayloadType("speex", 8000, true));
        payloadTypes.add(new PayloadType("PCMU", 8000, true));
        payloadTypes.add(new PayloadType("PCMA", 8000, true));
        payloadTypes.add(new PayloadType("GSM", 8000, true));
        payloadTypes.add(new PayloadType("G729", 8000, false));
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
    }

    public FirewallPolicy getFirewallPolicy() {
        return firewallPolicy;
    }

    public void setMediaEncryption(MediaEncryption encryption) {
        mediaEncryption = encryption;
    }

    public MediaEncryption getMediaEncryption() {
        return mediaEncryption;
    }

    public void enableEchoCancellation(boolean enable) {
        echoCancellation = enable;
    }

    public void setUseRfc2833ForDtmfs(boolean use) {
        rfc2833Dtmfs = use;
    }

    public boolean getUseRfc2833ForDtmfs() {
        return rfc2833Dtmfs;
    }

    public void enableIpv6(boolean enable) {
        ipv6 = enable;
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
        tunnelServers.add(config);
    }

    public void tunnelSetMode(TunnelMode mode) {
        tunnelMode = mode;
    }

    // Accounts

    /** proxy and route as given; identity must be "sip:user@domain". */
    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister)
            throws LinphoneCoreException {
        LinphoneCoreFactory.instance().createLinphoneAddress(identity);
        return new LinphoneProxyConfig(identity, proxy, route, enableRegister);
    }

    public void addProxyConfig(LinphoneProxyConfig cfg) {
        proxyConfigs.add(cfg);
    }

    public void removeProxyConfig(LinphoneProxyConfig cfg) {
        proxyConfigs.remove(cfg);
    }

    public LinphoneProxyConfig[] getProxyConfigList() {
        return proxyConfigs.toArray(new LinphoneProxyConfig[0]);
    }

    public void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    public void removeAuthInfo(LinphoneAuthInfo info) {
        authInfos.remove(info);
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
