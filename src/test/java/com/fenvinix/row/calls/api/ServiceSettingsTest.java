/*
 * Tests the SIP settings request made by ServiceApiCredentials, Home's service-code and profile
 * requests on launch, and the refresh of a refused access token, all against the local server.
 * Before a request, a test edits the settings the server returns or the flags in prefs. Results
 * are read from prefs, the hdLib account count, the tunnel state of hdLibManager's core, and the
 * server's own records of each user's network, push token and token validity.
 */
package com.fenvinix.row.calls.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;

import com.fenvinix.row.calls.Firebase.MyFirebaseMessagingService;
import com.fenvinix.row.calls.Service.ServiceApiCredentials;
import com.fenvinix.row.calls.tinkerLibs.hdLibManager;
import com.fenvinix.row.calls.tinkerLibs.hdLibPreferences;
import com.fenvinix.row.calls.ui.home.Home;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.linphone.core.LinphoneCore;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The SIP service settings, the push token and the access token. */
public class ServiceSettingsTest extends ApiTestBase {

    /**
     * A set-up plain activity to host ServiceApiCredentials; its launch of Home can then be read
     * with started.
     */
    private Activity screen() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void settingsCreateTheAccountThenUpdateIt() throws Exception {
        signedUp();
        Activity screen = screen();
        new ServiceApiCredentials(screen).getServiceCredentials();
        // A non-empty domain marks the settings as applied.
        await(() -> prefs.getDomain().length() > 0);
        assertEquals(Home.class.getName(), started(screen));
        assertEquals("proxy.calls.example:5060", prefs.getProxy());
        assertEquals(host, prefs.getAPIDomain());
        assertEquals(1, hdLibPreferences.instance().getAccountCount());

        // After the proxy changes, a second request updates prefs while the account count stays 1,
        // so the existing SIP account is updated rather than duplicated.
        server.settings().put("proxy", "proxy2.calls.example:5060");
        new ServiceApiCredentials(screen).getServiceCredentials();
        await(() -> prefs.getProxy().equals("proxy2.calls.example:5060"));
        assertEquals(1, hdLibPreferences.instance().getAccountCount());
    }

    @Test
    public void tunnelWithoutAPortStillAppliesTheSettings() throws Exception {
        signedUp();
        // Tunnel enabled with an empty port string; the settings must still be applied and the
        // core's tunnel mode set to enable.
        server.settings().put("tunnelMode", "Enabled").put("tunnelPort", "");
        Activity screen = screen();
        new ServiceApiCredentials(screen).getServiceCredentials();
        await(() -> prefs.getDomain().length() > 0);
        assertEquals(Home.class.getName(), started(screen));
        assertEquals(LinphoneCore.TunnelMode.enable, hdLibManager.getLc().tunnelGetMode());
        assertEquals(1, hdLibPreferences.instance().getAccountCount());
    }

    @Test
    public void refusedOrIncompleteSettingsChangeNothing() throws Exception {
        signedUp();
        // A user name the server does not know gets the refusal text as a toast.
        prefs.setUserName("449999999");
        new ServiceApiCredentials(screen()).getServiceCredentials();
        await(() -> "Unknown user".equals(ShadowToast.getTextOfLatestToast()));

        prefs.setUserName(USER);
        // With tunnelMode removed the settings are incomplete. The server's recorded network shows
        // the request arrived, and settle lets its answer be handled before the checks that
        // nothing was applied.
        server.settings().remove("tunnelMode");
        Activity screen = screen();
        new ServiceApiCredentials(screen).getServiceCredentials();
        await(() -> server.network(USER) != null);
        settle();
        assertEquals("", prefs.getDomain());
        assertNull(started(screen));
        assertEquals(0, hdLibPreferences.instance().getAccountCount());
    }

    @Test
    public void newLaunchAppliesTheServiceCode() throws Exception {
        signedUp();
        // With the new-launch flag set, Home's setup requests the service code; the answer clears
        // the flag and stores stage, domain and SIP domain.
        prefs.setNewLaunch(true);
        Robolectric.buildActivity(Home.class).setup();
        await(() -> !prefs.getNewLaunch());
        assertEquals("v1", prefs.getAPIStage());
        assertEquals(host, prefs.getAPIDomain());
        assertEquals("sip.calls.example", prefs.getDomain());
        assertEquals("3G", server.network(USER));
    }

    @Test
    public void refreshedPushTokenGoesWithTheProfile() throws Exception {
        signedUp();
        // onNewToken is called on the created service itself; Home's setup then sends the profile
        // with that token, clears FCMRefresh and subscribes to a topic carrying country code 44.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("push-1");
        Robolectric.buildActivity(Home.class).setup();
        await(() -> "push-1".equals(server.pushToken(USER)));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("FCMRefresh", true));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("Android-44"));
    }

    @Test
    public void refusedTokenIsRefreshed() throws Exception {
        signedUp();
        // The old token is kept to check that the refresh replaced it and that the server no
        // longer accepts it.
        String old = prefs.getAccessToken();
        server.expireTokens(USER);
        new ServiceApiCredentials(screen()).getServiceCredentials();
        await(() -> !prefs.getAccessToken().equals(old));
        assertTrue(server.tokenValid(prefs.getAccessToken()));
        assertFalse(server.tokenValid(old));

        // Home's service code request on a new launch, then its profile request with a new push token.
        for (int request = 0; request < 2; request++) {
            String refused = prefs.getAccessToken();
            server.expireTokens(USER);
            prefs.setNewLaunch(request == 0);
            // Round 0 sets new launch, so the service-code request meets the 401; round 1 sets
            // FCMRefresh, so the profile request meets it. apply() updates the in-memory values at
            // once, so Home's setup sees them.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("FCMToken", "push-1").putBoolean("FCMRefresh", request == 1).apply();
            Robolectric.buildActivity(Home.class).setup();
            await(() -> !prefs.getAccessToken().equals(refused));
            assertTrue(server.tokenValid(prefs.getAccessToken()));
        }
    }

    @Test
    public void networkChangeAsksForTheServiceCodeAgain() throws Exception {
        signedUp();
        // Mobile is recorded by the server as "3G", and Wi-Fi later as "Wi_Fi".
        network(ConnectivityManager.TYPE_MOBILE);
        prefs.setNewLaunch(true);
        ActivityController<Home> home = Robolectric.buildActivity(Home.class).setup();
        await(() -> !prefs.getNewLaunch());
        assertEquals("3G", server.network(USER));

        network(ConnectivityManager.TYPE_WIFI);
        // Resuming after the network changed sends the service-code request again.
        home.pause().resume();
        // The server records the network before its answer clears the flag.
        await(() -> "Wi_Fi".equals(server.network(USER)) && !prefs.getNewLaunch());
    }

    @Test
    public void newLaunchTurnsTheServersTunnelOn() throws Exception {
        signedUp();
        // Tunnel enabled with a host from the server; the core's first tunnel server must carry
        // that host.
        server.settings().put("tunnelMode", "Enabled").put("tunnelhost", "tunnel2.calls.example");
        prefs.setNewLaunch(true);
        Robolectric.buildActivity(Home.class).setup();
        await(() -> !prefs.getNewLaunch());
        assertEquals(LinphoneCore.TunnelMode.enable, hdLibManager.getLc().tunnelGetMode());
        assertEquals("tunnel2.calls.example", hdLibManager.getLc().tunnelGetServers()[0].getHost());
    }
}
