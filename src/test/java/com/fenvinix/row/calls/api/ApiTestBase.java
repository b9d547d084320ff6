/*
 * Sets up each test with a local HTTP API server on the loopback address. It points the app's
 * stored API domain, static URL scheme and recharge URL at that server, then creates hdLibService;
 * after the test it destroys the service, stops the server and restores the two statics.
 * Subclasses call signedUp to store the credentials the server issued, and use await to poll a
 * condition while idling the main looper. network switches the shadowed connectivity state, and
 * started reads the activity a screen launched.
 */
package com.fenvinix.row.calls.api;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fenvinix.row.calls.tinkerLibs.hdLibService;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetAddress;
import java.util.concurrent.Callable;

import apistandin.ApiStandInServer;

/** The API stand-in on loopback, the app pointed at it, and the SIP service up, as a run has it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTestBase {
    /**
     * Number that signedUp registers and stores as the user name; subclasses check stored and
     * server-side values against it.
     */
    static final String USER = "447700900123";

    ApiStandInServer server;
    String host;
    Application app;
    CustomPreferences prefs;
    private ServiceController<hdLibService> service;
    /**
     * A field initializer runs before startServer overwrites the static, so this keeps the value
     * stopServer puts back; without it, later tests in the same JVM would keep this test's
     * address.
     */
    private final String rechargeUrl = HDSupport.rechargeUrl;

    @Before
    public void startServer() throws Exception {
        server = ApiStandInServer.start(0);
        // Loopback address and the port the server reports after starting on port 0, joined as
        // "address:port".
        host = InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port();
        app = RuntimeEnvironment.getApplication();
        prefs = new CustomPreferences(app);
        prefs.setAPIDomain(host);
        HDSupport.https = "http://";
        HDSupport.rechargeUrl = "http://" + host;
        HDSupport.COUNTRY_CODE = 44;
        // Cleared so that a value an earlier test left in this static does not carry over.
        HDSupport.networkConnection = "";
        // Only create() is called, so the service's onCreate runs but no start command is
        // delivered.
        service = Robolectric.buildService(hdLibService.class).create();
    }

    @After
    public void stopServer() {
        service.destroy();
        server.stop();
        HDSupport.https = "https://";
        HDSupport.rechargeUrl = rechargeUrl;
    }

    /** A user signed up at the stand-in, with the credentials stored as the sign-up stores them. */
    void signedUp() throws Exception {
        // getString throws if the server's answer lacks a key, which fails the test before prefs
        // are half filled.
        JSONObject answer = server.signUp(USER);
        prefs.setUserName(USER);
        prefs.setPassword(answer.getString("password"));
        prefs.setAccessToken(answer.getString("access_token"));
        prefs.setAccountNumber(answer.getString("account_number"));
        prefs.setAuthKey(answer.getString("auth_key"));
        prefs.setDomainurl(answer.getString("domain_url"));
        prefs.setBalanceLink(answer.getString("balance_link"));
        // Stored as text, matching the COUNTRY_CODE of 44 set in startServer.
        prefs.setCountryCode("44");
    }

    /** Waits for the server's answers, running the main looper where Retrofit calls back. */
    void await(Callable<Boolean> done) throws Exception {
        // Deadline of 5 seconds of wall time; the condition is checked before any sleep, so one
        // that is already true returns at once.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The sleep gives the server and the HTTP worker threads time to answer; idle then
            // runs the callbacks they posted to the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets an answer that changes nothing arrive. */
    void settle() throws Exception {
        long end = System.currentTimeMillis() + 400;
        // The condition turns true only after 400 ms, which is well under await's 5 s limit, so
        // this never fails and keeps idling the looper meanwhile.
        await(() -> System.currentTimeMillis() > end);
    }

    /** type -1: no network. */
    void network(int type) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A negative type clears the active network to null; any other value, such as TYPE_WIFI,
        // becomes a connected and available network of that type.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity consumes the intent, so a second call returns the next launch, or
        // null.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
