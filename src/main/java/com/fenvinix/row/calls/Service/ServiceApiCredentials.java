/*
 * Fetches SIP and tunnel settings from the service API and applies them to the stored preferences
 * and to the SIP library. getServiceCredentials sends one asynchronous authenticated request. Its
 * callback parses a JSON envelope, AES-decrypts the envelope's data field into a second JSON
 * object, and saves that object's values to CustomPreferences. It then updates the tunnel
 * configuration and either creates a first SIP account through setDefaults and saveCreatedAccount
 * or rewrites account 0, before opening Home and closing the calling activity. Settings read from
 * the response are kept in instance fields that setDefaults reads later, so one instance carries
 * state from the response into account setup.
 */
package com.fenvinix.row.calls.Service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import com.loopj.android.http.Base64;
import com.fenvinix.row.calls.data.networks.APIService;
import com.fenvinix.row.calls.tinkerLibs.hdLibManager;
import com.fenvinix.row.calls.tinkerLibs.hdLibPreferences;
import com.fenvinix.row.calls.tinkerSupport.ConnectionManager;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.tinkerSupport.InternetConnection;
import com.fenvinix.row.calls.ui.home.Home;
import com.fenvinix.row.calls.ui.sms.SmsSend;
import com.fenvinix.row.calls.ui.verifysms.VerifyPhoneNumber;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.Version;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * One instance serves one settings fetch: the callback writes the temp fields below and
 * setDefaults reads them, so the same object must handle both steps.
 */
public class ServiceApiCredentials {
    private LinphoneAddress address;
    /**
     * Besides starting activities, this context is cast to SmsSend when the mobile verify type is
     * "auto" and to VerifyPhoneNumber when it is "otp", so in those cases it must be that activity
     * or a ClassCastException follows.
     */
    private Context mContext;
    /**
     * Defaults to the shared instance; only the second constructor replaces it.
     */
    private hdLibPreferences libPreferences = hdLibPreferences.instance();
    @NonNull
    private String strDomainUpdate = "";

    /**
     * Leaves strServiceCode null, so the request sends the default service code "2255".
     */
    public ServiceApiCredentials(Context context){
        mContext=context;
    }

    public ServiceApiCredentials(Context context,hdLibPreferences libpreferences){
        mContext = context;
        libPreferences = libpreferences;
    }
    /**
     * The assignment holds even though strServiceCode is declared further down, because all field
     * initializers run before any constructor body.
     */
    public ServiceApiCredentials(Context context,String servicecode){
        mContext = context;
        strServiceCode=servicecode;
    }

  private String strApiDomainTemp="";
    /**
     * Filled from the decrypted response in onResponse and copied into CustomPreferences there.
     * Until a response arrives they stay null.
     */
    @Nullable
    private String strDomainTemp = null, strProxyTemp = null, strTransportTemp = null;
    @Nullable
    private String strTunnelPortTemp = null, strTunnelhostTemp = null;
    @Nullable
    private String strTunnelModeTemp = null , strProxyMediaEncryption = null;
    @Nullable
    private String strTunnelDualMode = null, strTunnelSecHost = null;
    @Nullable
    private String strStunServer = null;

    @NonNull
    String tunnelSip = null;

    @NonNull
    private String strTunnelSIP = "false";

    /**
     * With no connection the method returns without a request or any message. Otherwise the result
     * arrives later on the Retrofit callback, not as a return value.
     */
    public void getServiceCredentials(){

        InternetConnection cd = new InternetConnection(mContext);

        final CustomPreferences prefs = new CustomPreferences(mContext);
        Retrofit retrofit;
        if (cd.isConnectingToInternet()) {
            try {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);

                HeaderEncryption headerEncryption = new HeaderEncryption(prefs);
                headerEncryption.setAESValue();

                String encryptedHeader = prefs.getEncryptionHeader();
                // Encoded once per call, so every request sent by this client carries the same
                // API-KEY value.
                String encoded = Base64.encodeToString(encryptedHeader.getBytes(), Base64.NO_WRAP);

                // The interceptor reads the access token when each request is sent, so a token
                // saved later by RefreshToken is used by later requests through this client. The
                // API-KEY value, in contrast, is fixed when the client is built.
                OkHttpClient client = new OkHttpClient().newBuilder()
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request newRequest = chain.request().newBuilder()
                                        .header("Authorization", "Bearer " + prefs.getAccessToken())
                                        .header("API-KEY", "" + encoded)
                                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY)
                                        .build();
                                return chain.proceed(newRequest);
                            }
                        })
                        .build();
                // The base URL comes from the stored API domain. A new api_domain in this response
                // is saved for the next call and does not affect this one.
                retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.https + prefs.getAPIDomain())
                        .client(client)
                        .build();

                ConnectionManager cm = new ConnectionManager(mContext);
                cm.ConnectionManagerMethod();
                APIService service = retrofit.create(APIService.class);
                // A null service code falls back to "2255", as with the first two constructors.
                Call<ResponseBody> call = service.serviceCodeApi(prefs.getAPIStage(), prefs.getUserName(),
                        strServiceCode != null ? strServiceCode : "2255", HDSupport.networkConnection, prefs.getCountryCode());

                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                        // On 400 or 401 only a token refresh runs: the body is not read, no
                        // settings change and this call is not repeated.
                        if (response.code()==400 || response.code()==401){
                            RefreshToken refreshToken = new RefreshToken(prefs, mContext);
                            refreshToken.RefreshToken();
                        }else{

                        String data = null;
                        // Retrofit gives a null body for other non-2xx codes, for example 500. The
                        // NullPointerException then lands here and data becomes "NULL".
                        try {
                            data = new String(response.body().bytes());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            // "NULL" is not empty, so it passes the check below and fails JSON
                            // parsing. The JSONException is caught and logged, and nothing is
                            // saved.
                            data = "NULL";

                        }

                        try {
                            if (!TextUtils.isEmpty(data)) {
                                try {

                                    JSONObject jsonObject = new JSONObject(data);
                                    // The status match ignores case, so "TRUE" also passes. Any
                                    // other outer status leaves everything unchanged without a
                                    // message.
                                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                        final String decryptedData = EncryptionAES.decryptString(jsonObject.getString("data"));
                                        try {

                                            // The decrypted text is a second JSON object with its
                                            // own status field, checked separately from the
                                            // envelope's.
                                            JSONObject settingsObject = new JSONObject(decryptedData);
                                            if (settingsObject.getString("status").equalsIgnoreCase("true")) {
                                                // getString throws JSONException for any missing
                                                // key, caught further down. Because every read
                                                // happens before any preference write, one absent
                                                // key leaves the stored preferences untouched.
                                                strDomainTemp = settingsObject.getString("domain");
                                                strProxyTemp = settingsObject.getString("proxy");
                                                strTransportTemp = settingsObject.getString("transport");
                                                strApiDomainTemp = settingsObject.getString("api_domain");

                                                strTunnelPortTemp = settingsObject.getString("tunnelPort");
                                                strTunnelhostTemp = settingsObject.getString("tunnelhost");
                                                strProxyMediaEncryption = settingsObject.getString("mediaEncryption");
                                                tunnelSip = settingsObject.getString("tunnelSip");

                                                strTunnelModeTemp = settingsObject.getString("tunnelMode");

                                                // Only "Enabled" and "Disabled", in any case, are
                                                // normalised. A value such as "auto" is stored as
                                                // received and triggers neither tunnel branch below.
                                                if (strTunnelModeTemp.equalsIgnoreCase("Enabled")) {
                                                    strTunnelModeTemp = "enable";
                                                } else if (strTunnelModeTemp.equalsIgnoreCase("Disabled")) {
                                                    strTunnelModeTemp = "disable";
                                                }

                                                // An empty tunnelSip is stored as "false" rather
                                                // than as an empty string.
                                                if (tunnelSip.equalsIgnoreCase("")) {
                                                    tunnelSip = "false";
                                                }


                                                // These writes must come before the tunnel and
                                                // account steps, which read host, port, mode, proxy,
                                                // domain and transport back from prefs, not from the
                                                // temp fields.
                                                prefs.setDomain(strDomainTemp);
                                                prefs.setProxy(strProxyTemp);
                                                prefs.setTransport(strTransportTemp);
                                                prefs.setTunnelPort(strTunnelPortTemp);
                                                prefs.setTunnelHost(strTunnelhostTemp);
                                                prefs.setTunnelSip(tunnelSip);

                                                prefs.setAPIDomain(strApiDomainTemp);
                                                prefs.setTunnelMode(strTunnelModeTemp);
                                                prefs.setMediaEncryption(strProxyMediaEncryption);

                                                // The match ignores case, so a server value of
                                                // "enable" also takes this branch.
                                                if (strTunnelModeTemp.equalsIgnoreCase("enable")) {

                                                    libPreferences.getTunnelConfig();
                                                    libPreferences.setTunnelHost(prefs.getTunnelHost());
                                                    // An empty or non-numeric tunnelPort keeps the
                                                    // tunnel's previous port; the rest still applies.
                                                    try {
                                                        // For example, a stored port of "443" becomes 443,
                                                        // while "" or "abc" throws and is only logged.
                                                        libPreferences.setTunnelPort(Integer.parseInt(prefs.getTunnelPort()));
                                                    } catch (NumberFormatException e) {
                                                        e.printStackTrace();
                                                    }
                                                    libPreferences.setTunnelMode(prefs.getTunnelMode());

                                                } else if (strTunnelModeTemp.equalsIgnoreCase("disable")) {

                                                    libPreferences.getTunnelConfig();
                                                    libPreferences.setTunnelMode(prefs.getTunnelMode());

                                                }

                                                if (strDomainTemp != null) {

                                                    // With no SIP account yet, this is a first setup:
                                                    // library defaults are applied and a new account is
                                                    // created. Otherwise account 0 is edited in place.
                                                    if (libPreferences.getAccountCount() == 0) {
                                                        try {
                                                            // setDefaults dereferences a core that may be null.
                                                            // Catching the NullPointerException lets the account
                                                            // still be saved and the app still navigate.
                                                            setDefaults();
                                                        } catch (NullPointerException e) {
                                                            e.printStackTrace();
                                                        }
                                                        // Combines the stored username and password with the
                                                        // domain, proxy and transport from this response. An
                                                        // IOException declared by this method is caught by
                                                        // the outer IOException handler.
                                                        saveCreatedAccount(prefs.getUserName(), prefs.getPassword(), strDomainTemp, strProxyTemp, strTransportTemp);

                                                        Intent intent = new Intent(mContext, Home.class);
                                                        mContext.startActivity(intent);
                                                        // Home is started first, then the verifying screen
                                                        // is closed. Any other verify type leaves the
                                                        // current activity open.
                                                        if (prefs.getMobileVerifyType().equalsIgnoreCase("auto")) {
                                                            ((SmsSend) mContext).finish();
                                                        } else if (prefs.getMobileVerifyType().equalsIgnoreCase("otp")) {
                                                            ((VerifyPhoneNumber) mContext).finish();
                                                        }
                                                    } else {
                                                        try {
                                                            // Only the account at index 0 is updated; any other
                                                            // accounts keep their settings. A failure here is
                                                            // logged, and navigation below still happens.
                                                            libPreferences.setAccountProxy(0, prefs.getProxy());
                                                            libPreferences.setAccountDomain(0, prefs.getDomain());
                                                            libPreferences.setAccountTransport(0, prefs.getTransport());
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }
                                                        // A strDomainUpdate of "*999#", in any case, only
                                                        // shows this toast and does not open Home.
                                                        if (strDomainUpdate.equalsIgnoreCase("*999#")) {
                                                            Toast.makeText(mContext, "New okki settings received Please exit okki and re-open to get the new settings activated.Exit", Toast.LENGTH_LONG).show();
                                                        } else {
                                                            Intent intent = new Intent(mContext, Home.class);
                                                            mContext.startActivity(intent);
                                                            if (prefs.getMobileVerifyType().equalsIgnoreCase("auto")) {
                                                                ((SmsSend) mContext).finish();
                                                            } else if (prefs.getMobileVerifyType().equalsIgnoreCase("otp")) {
                                                                ((VerifyPhoneNumber) mContext).finish();
                                                            }
                                                        }


                                                    }
                                                }
                                            }else if (settingsObject.getString("status").equalsIgnoreCase("false")){

                                                try{
                                                    // The server's error text is shown as is. A missing
                                                    // error key throws JSONException, which is caught
                                                    // below, so no toast appears.
                                                    Toast.makeText(mContext, ""+settingsObject.getString("error"), Toast.LENGTH_LONG).show();
                                                }
                                                catch (NullPointerException e){
                                                    Toast.makeText(mContext, "Oops! something went wrong. We couldn't connect to okki network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                                                }

                                            } else{
                                                // Reached for any inner status other than "true" or
                                                // "false", for example "pending".
                                                Toast.makeText(mContext,"Oops! something went wrong. We couldn't connect to okki network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                                            }
                                        } catch (JSONException e) {

                                            e.printStackTrace();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            // Only an IOException from saveCreatedAccount can reach here, because
                            // body reading has its own catch above.
                            e.printStackTrace();
                        }
                      }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    }
                });
            } catch (Exception e) {
                // Exceptions raised while building the client or the call are logged and no
                // request is sent. One example is Retrofit rejecting a malformed base URL.
                e.printStackTrace();
            }

        }
    }

    /**
     * Set default sipapp settings.
     * This is useful for first boot.
     */
    public void setDefaults() {
        libPreferences.setAutoStart(false);
        // The core can be null, which turns the first findPayloadType call into a
        // NullPointerException. The caller in onResponse catches that.
        LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();

        // Codecs end up with g729 enabled and speex at 8 and 16 kHz, PCMU and PCMA disabled. Each
        // toggle has its own try, so one failure does not stop the rest.
        PayloadType g729Type = lc.findPayloadType("g729");
        try {
            lc.enablePayloadType(g729Type, true);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }

        PayloadType speexNbType = lc.findPayloadType("speex", 8000);
        try {
            lc.enablePayloadType(speexNbType, false);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }

        PayloadType speexWbType = lc.findPayloadType("speex", 16000);
        try {
            lc.enablePayloadType(speexWbType, false);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }

        PayloadType pcmu = lc.findPayloadType("pcmu");
        try {
            lc.enablePayloadType(pcmu, false);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }

        PayloadType pcma = lc.findPayloadType("pcma");
        try {
            lc.enablePayloadType(pcma, false);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }

        lc.setUserAgent(hdLibManager.getInstance().getUserAgent(), "");

        // Echo cancellation is turned off only on Jelly Bean or later with a fast CPU. Older or
        // slower devices get it on.
        if (!Version.sdkStrictlyBelow(Build.VERSION_CODES.JELLY_BEAN) && Version.hasFastCpu()) {
            libPreferences.setEchoCancellation(false);
        } else {
            libPreferences.setEchoCancellation(true);
        }

        // Misc
        g729Type.setRecvFmtp("annexb=yes");
        libPreferences.sendDtmfsAsRfc2833(true);
        libPreferences.useRfc2833Dtmfs();
        libPreferences.useIpv6(false);
        libPreferences.setUpnpEnabled(false);
        libPreferences.setWifiOnlyEnabled(false);
        lc.setFirewallPolicy(LinphoneCore.FirewallPolicy.NoFirewall);
        libPreferences.useRandomPort(true);
        libPreferences.setBackgroundModeEnabled(true);
        // Matching ignores case, so "srtp" selects SRTP. Anything other than SRTP, ZRTP or DTLS,
        // including "" or "none", selects no media encryption.
        if (strProxyMediaEncryption.equalsIgnoreCase("SRTP")) {
            LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.SRTP;
            libPreferences.setMediaEncryption(mediaEncryption);
        } else if (strProxyMediaEncryption.equalsIgnoreCase("ZRTP")) {
            LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.ZRTP;
            libPreferences.setMediaEncryption(mediaEncryption);
        } else if (strProxyMediaEncryption.equalsIgnoreCase("DTLS")) {
            LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.DTLS;
            libPreferences.setMediaEncryption(mediaEncryption);
        } else {
            LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.None;
            libPreferences.setMediaEncryption(mediaEncryption);
        }

    }

    /**
     * Set only by the third constructor. When it is null the request sends "2255".
     */
    @NonNull
    private String strServiceCode = null;

    /**
     * * Method is used to save created account
     *
     * @param username  user name to save account.
     * @param password  password to save account.
     * @param domain    domain name stored in account.
     * @param proxy     proxy address stored in account.
     * @param transport transport type (udp, tcp or tls).
     */
    public void saveCreatedAccount(String username, String password, String domain, String proxy, String transport) throws IOException {
        String identity = "sip:" + username + "@" + domain;

        try {
            // If parsing fails, the error is only logged and the address field keeps its previous
            // value.
            address = LinphoneCoreFactory.instance().createLinphoneAddress(identity);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }

        LinphoneAddress.TransportType transportType = LinphoneAddress.TransportType.LinphoneTransportUdp;

        // Matching ignores case, so "TLS" selects TLS. Any unknown value, such as "sctp", falls
        // back to UDP.
        if (transport.equalsIgnoreCase("udp"))
            transportType = LinphoneAddress.TransportType.LinphoneTransportUdp;
        else if (transport.equalsIgnoreCase("tcp"))
            transportType = LinphoneAddress.TransportType.LinphoneTransportTcp;
        else if (transport.equalsIgnoreCase("tls"))
            transportType = LinphoneAddress.TransportType.LinphoneTransportTls;
        else
            transportType = LinphoneAddress.TransportType.LinphoneTransportUdp;

        hdLibManager.getInstance();
        // The builder always gets the username, password and domain. Whether the account is saved
        // depends on the proxy check below.
        hdLibPreferences.AccountBuilder builder = new hdLibPreferences.AccountBuilder(hdLibManager
                .getLc())
                .setUsername(username)
                .setPassword(password)
                .setDomain(domain);

        // An empty proxy skips saving altogether, so no account is created. With a proxy, the
        // account uses it as outbound proxy, with registration and AVPF off and an AVPF interval
        // of 5.
        if (!TextUtils.isEmpty(proxy)) {
            builder.setProxy(proxy)
                    .setOutboundProxyEnabled(true)
                    .setEnableRegister(false)
                    .setAvpfEnabled(false)
                    .setAvpfRRInterval(5)
                    .setTransport(transportType);

            try {
                // Save failures, including a NullPointerException, are only logged. The caller in
                // onResponse still opens Home afterwards.
                builder.saveNewAccount();
            } catch (LinphoneCoreException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

    }

}
