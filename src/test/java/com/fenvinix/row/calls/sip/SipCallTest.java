/*
 * Places and ends SIP calls through hdLibService and hdLibManager while ApiStandInServer answers
 * the app's HTTP requests on loopback. setUp starts that server on a free port and points the API
 * domain preference and HDSupport.https at it. It then signs the user up there and stores the
 * returned credentials in CustomPreferences before creating the service. Tests reach the core
 * through hdLibManager.getLc() and build CallingScreen from the intents Home starts. They wait for
 * background results by polling while idling the main looper. tearDown destroys the service, stops
 * the server and restores the static https prefix.
 */
package com.fenvinix.row.calls.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.OrientationEventListener;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.Service.ServiceApiCredentials;
import com.fenvinix.row.calls.adapters.items.RecentCallLogModel;
import com.fenvinix.row.calls.tinkerLibs.hdLibManager;
import com.fenvinix.row.calls.tinkerLibs.hdLibService;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.calling.CallingScreen;
import com.fenvinix.row.calls.ui.home.Home;
import com.fenvinix.row.calls.ui.launcher.LauncherActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import apistandin.ApiStandInServer;

/** Calls through the SIP core stand-in, with the API stand-in on loopback for the balances. */
@RunWith(RobolectricTestRunner.class)
public class SipCallTest {
    private static final String USER = "447700900123";
    private static final String DOMAIN = "sip.calls.example";

    private ApiStandInServer server;
    private Application app;
    private CustomPreferences prefs;
    private ServiceController<hdLibService> service;
    /**
     * Assigned by the server at sign-up. Tests compare the core's auth info against it and reuse
     * it for saveCreatedAccount.
     */
    private String password;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, read back through port().
        server = ApiStandInServer.start(0);
        app = RuntimeEnvironment.getApplication();
        prefs = new CustomPreferences(app);
        prefs.setAPIDomain(InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port());
        // Static prefix for API URLs. The server speaks plain HTTP only, so the prefix is switched
        // here and restored in tearDown.
        HDSupport.https = "http://";
        // Static as well, so it is reset here rather than left at whatever an earlier test set.
        HDSupport.callfromDialerFragment = false;
        // Registers the account in the server's memory and returns the sign-up JSON, including
        // password, access_token and account_number.
        JSONObject answer = server.signUp(USER);
        password = answer.getString("password");
        prefs.setUserName(USER);
        prefs.setPassword(password);
        prefs.setAccessToken(answer.getString("access_token"));
        prefs.setAccountNumber(answer.getString("account_number"));
        prefs.setDomain(DOMAIN);
        // Created after every preference above is set. create() runs onCreate only, not
        // onStartCommand.
        service = Robolectric.buildService(hdLibService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
        // Restored because the static field keeps its value for the next test in the same JVM.
        HDSupport.https = "https://";
    }

    private static LinphoneCore lc() {
        return hdLibManager.getLc();
    }

    private static Home home() {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // Runs the work Home posted during setup before the test acts.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * Pops the next started intent and fails unless it targets CallingScreen. The intent is
     * returned so the screen can be built with its extras.
     */
    private static Intent started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CallingScreen.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static CallingScreen open(Intent intent) {
        return Robolectric.buildActivity(CallingScreen.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks the condition every 20 ms for up to 5000 ms, idling the main looper between checks so
     * callbacks posted from other threads can run. A condition that is already true returns at
     * once, and exceptions from it propagate.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // The screen holds the call it was opened for, with another call running.
    @Test
    public void dialerCallOpensTheCallingScreenWithTheDialledNumber() {
        Home home = home();
        // A first call to "111" keeps running beside the dialled one. Its CallingScreen intent is
        // cleared so started() below sees the dialer's.
        home.setAddresGoToDialerAndCall("111", "A", "");
        shadowOf(home).clearNextStartedActivities();
        ((EditText) home.findViewById(R.id.edt_dial_number)).setText("+44 7700 900456");
        home.findViewById(R.id.button_dial_call).performClick();

        // "+44 7700 900456" reaches the core with its spaces dropped, as "+447700900456", at the
        // preference domain. The screen still shows it as typed.
        LinphoneAddress to = lc().getCurrentCall().getRemoteAddress();
        assertEquals("+447700900456", to.getUserName());
        assertEquals(DOMAIN, to.getDomain());
        CallingScreen screen = open(started(home));
        assertEquals("+44 7700 900456", text(screen, R.id.text_calling_name));

        // Hanging up ends only this screen's call. "111" is left as the single call, and the ended
        // number is first in the static call log.
        screen.findViewById(R.id.image_hang_up).performClick();
        assertEquals("111", lc().getCalls()[0].getRemoteAddress().getUserName());
        assertEquals(1, lc().getCallsNb());
        assertEquals("+44 7700 900456", LauncherActivity.mCallLogData.get(0).getCall_phoneNumber());
    }

    @Test
    public void homeCallShowsTheContactAndHangUpLogsItAndFetchesTheBalance() throws Exception {
        Home home = home();
        // A 500 ms pause that keeps idling the main looper, so work Home posted at setup can
        // finish before the account is credited.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        // Takes the server balance from 0 to 3, formatted "3.00". The last line waits for that
        // value in preferences after hang-up.
        server.credit(USER, 3);

        // Outer spaces, inner spaces and parentheses are stripped, so the screen shows
        // "+447700900111".
        home.setAddresGoToDialerAndCall(" +44 (7700) 900111 ", "Alice", "");
        CallingScreen screen = open(started(home));
        assertEquals("Alice", text(screen, R.id.text_calling_name));
        assertEquals("+447700900111", text(screen, R.id.text_calling_number));

        screen.findViewById(R.id.image_hang_up).performClick();
        assertEquals(0, lc().getCallsNb());
        assertTrue(screen.isFinishing());
        assertEquals(1, LauncherActivity.mCallLogData.size());
        RecentCallLogModel row = LauncherActivity.mCallLogData.get(0);
        assertEquals("Alice", row.getCall_Name());
        assertEquals("+447700900111", row.getCall_phoneNumber());
        // "00:00" because the looper clock never advanced during the call. The last test advances
        // it 65 s and expects "01:05".
        assertEquals("00:00", row.getCall_duration());
        assertEquals("+447700900111", prefs.getCalledNumber());
        assertTrue(prefs.getCallingScreen());
        await(() -> "3.00".equals(prefs.getBalance()));
    }

    @Test
    public void clearAccountDeletesTheAccountAndExitStopsTheService() throws Exception {
        // Fills a proxy config and auth info in the core from user, password, domain, proxy and
        // transport. ClearAccount must remove both.
        new ServiceApiCredentials(app).saveCreatedAccount(USER, password, DOMAIN, "proxy.calls.example", "udp");
        Home home = home();
        home.ClearAccount();
        assertEquals(0, lc().getProxyConfigList().length);
        assertEquals(0, lc().getAuthInfosList().length);

        // Back opens a confirm dialog. Its OK row must stop hdLibService, as recorded by the
        // shadow application, and finish Home.
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_ok).performClick();
        assertEquals(hdLibService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void runningCallReopensTheCallingScreen() {
        // The controller is kept so a new intent can be delivered to the same Home.
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        home.setAddresGoToDialerAndCall("111", "A", "");
        home.setAddresGoToDialerAndCall("222", "B", "");
        shadowOf(home).clearNextStartedActivities();

        controller.newIntent(new Intent(app, Home.class));
        started(home);

        // Ending the call at index 1 through the core, with the other still up, must make Home
        // start CallingScreen again. Hanging up there leaves no call.
        lc().terminateCall(lc().getCalls()[1]);
        CallingScreen screen = open(started(home));
        screen.findViewById(R.id.image_hang_up).performClick();
        assertEquals(0, lc().getCallsNb());
    }

    @Test
    public void orientationSetsTheMirroredRotationOnTheCore() throws Exception {
        Home home = home();
        home.setAddresGoToDialerAndCall("111", "A", "");
        // Reads the private listener by reflection, so renaming that field breaks this test.
        Field field = Home.class.getDeclaredField("mOrientationHelper");
        field.setAccessible(true);
        OrientationEventListener listener = (OrientationEventListener) field.get(home);

        // The expected values fit rounding to the nearest multiple of 90 and taking 360 minus it.
        // 90 gives 270; 200 rounds to 180 and gives 180; 300 rounds to 270 and gives 90.
        listener.onOrientationChanged(90);
        assertEquals(270, lc().getDeviceRotation());
        listener.onOrientationChanged(200);
        assertEquals(180, lc().getDeviceRotation());
        listener.onOrientationChanged(300);
        assertEquals(90, lc().getDeviceRotation());
    }

    @Test
    public void firstSettingsSetDefaultsAndTheAccountThenUpdateAccountZero() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Fetches the service settings in the background. The await waits for the proxy config
        // they create.
        new ServiceApiCredentials(screen).getServiceCredentials();
        await(() -> lc().getProxyConfigList().length == 1);

        // Kept so the second fetch can be shown to update this same config in place rather than
        // add another.
        final LinphoneProxyConfig cfg = lc().getProxyConfigList()[0];
        assertEquals("sip:" + USER + "@" + DOMAIN, cfg.getIdentity());
        assertEquals("proxy.calls.example:5060", cfg.getProxy());
        assertEquals("proxy.calls.example:5060", cfg.getRoute());
        assertFalse(cfg.registerEnabled());
        assertEquals(LinphoneAddress.TransportType.LinphoneTransportUdp, cfg.getTransport());
        assertEquals(password, lc().findAuthInfo(USER, DOMAIN).getPassword());
        // g729 is enabled with "annexb=yes" as its receive fmtp, while speex at 8000 Hz and pcmu
        // are disabled.
        assertTrue(lc().isPayloadTypeEnabled(lc().findPayloadType("g729")));
        assertFalse(lc().isPayloadTypeEnabled(lc().findPayloadType("speex", 8000)));
        assertFalse(lc().isPayloadTypeEnabled(lc().findPayloadType("pcmu")));
        assertEquals("annexb=yes", lc().findPayloadType("g729").getRecvFmtp());
        assertEquals(LinphoneCore.MediaEncryption.SRTP, lc().getMediaEncryption());
        assertEquals(LinphoneCore.FirewallPolicy.NoFirewall, lc().getFirewallPolicy());
        assertFalse(lc().getUserAgent().isEmpty());

        // settings() returns the server's live JSON, so these changes reach the next service-code
        // answer.
        server.settings().put("domain", "sip2.calls.example").put("transport", "TLS");
        new ServiceApiCredentials(screen).getServiceCredentials();
        // Polled on the kept config because the update lands in the background. Afterwards there
        // is still one config, now at the new domain, with auth info for that domain.
        await(() -> cfg.getTransport() == LinphoneAddress.TransportType.LinphoneTransportTls);
        assertEquals(1, lc().getProxyConfigList().length);
        assertEquals("sip:" + USER + "@sip2.calls.example", cfg.getIdentity());
        assertEquals(password, lc().findAuthInfo(USER, "sip2.calls.example").getPassword());
    }

    @Test
    public void refusedAddressesPlaceNothingAndAccountZeroGivesTheCallsDomain() throws Exception {
        ServiceApiCredentials credentials = new ServiceApiCredentials(app);
        // A user name containing a space is refused, so no proxy config is added.
        credentials.saveCreatedAccount("bad user", password, DOMAIN, "proxy.calls.example", "udp");
        assertEquals(0, lc().getProxyConfigList().length);
        hdLibManager.getInstance().newOutgoingCall("", "Nobody");
        assertEquals(0, lc().getCallsNb());

        // With no account in the core, the callee's domain comes from this preference. Once an
        // account is saved, it comes from that account's domain.
        prefs.setDomain("stored.example");
        hdLibManager.getInstance().newOutgoingCall("111", "A");
        assertEquals("stored.example", lc().getCurrentCall().getRemoteAddress().getDomain());
        credentials.saveCreatedAccount(USER, password, DOMAIN, "proxy.calls.example", "udp");
        hdLibManager.getInstance().newOutgoingCall("222", "B");
        assertEquals(DOMAIN, lc().getCurrentCall().getRemoteAddress().getDomain());
    }

    @Test
    public void connectedCallIsLoggedOnceWithItsDuration() {
        // The call is placed through the manager directly and the screen is opened by hand with
        // the PhoneNumberofCalling extra. With no name given, the screen shows the number and the
        // log keeps an empty name.
        hdLibManager.getInstance().newOutgoingCall("333", "C");
        CallingScreen screen = open(new Intent(app, CallingScreen.class).putExtra("PhoneNumberofCalling", "333"));
        assertEquals("333", text(screen, R.id.text_calling_name));
        // Advances the main looper clock by 65 s while the call is up. The log shows this as
        // "01:05", minutes and seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));

        screen.findViewById(R.id.image_hang_up).performClick();
        assertEquals(1, LauncherActivity.mCallLogData.size());
        assertEquals("", LauncherActivity.mCallLogData.get(0).getCall_Name());
        assertEquals("01:05", LauncherActivity.mCallLogData.get(0).getCall_duration());
    }
}
