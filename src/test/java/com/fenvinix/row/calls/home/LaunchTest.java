/*
 * Starts LauncherActivity in different device states and checks where it sends the user. A new
 * user goes to SmsSend with a number taken from the SIM line; a signed-up user goes to Home with
 * the intent's extras. The launcher waits for hdLibService, so each test creates the service
 * itself to let it move on. Sign-up is done by touches on SmsSend and its confirm dialog. The
 * restart test then destroys the service, resets the country code, changes the server's proxy and
 * push token, and checks the SIP account and push topic that Home rebuilds.
 */
package com.fenvinix.row.calls.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fenvinix.row.calls.Firebase.MyFirebaseMessagingService;
import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.fenvinix.row.calls.tinkerLibs.hdLibManager;
import com.fenvinix.row.calls.tinkerLibs.hdLibService;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.home.Home;
import com.fenvinix.row.calls.ui.launcher.LauncherActivity;
import com.fenvinix.row.calls.ui.sms.SmsSend;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneProxyConfig;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The app's start, and what a restart finds. */
public class LaunchTest extends HomeTestBase {

    private LauncherActivity launch(Intent intent) {
        // setup runs create, start and resume before the activity is returned.
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    /** The device's own line in the UK, as the phone reports it. */
    private void ownLine(String number) {
        // Sets the line number the telephony shadow reports, with the SIM country fixed to gb.
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setLine1Number(number);
        shadowOf(telephony).setSimCountryIso("gb");
    }

    /** On the sign-up screen the launcher opened: terms ticked, OK, confirm, by finger. */
    private void signUpWithOwnNumber(Intent smsSend) throws Exception {
        SmsSend sms = Robolectric.buildActivity(SmsSend.class, smsSend).setup().get();
        touch(sms.findViewById(R.id.checkbox_terms), 20);
        touch(sms.findViewById(R.id.button_ok), 20);
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.layout_confirm), 20);
        await(sms::isFinishing);
    }

    @Test
    public void newUserWaitsForTheServiceThenSignsUpWithOwnNumber() throws Exception {
        ownLine("+44 7700 900456");
        // The stored call should show up in the shared list the launcher loads.
        new CallLogDatabaseHelper(app).insertCallLog("Ann", "441632960001", "01:05", "", "" + System.currentTimeMillis());

        LauncherActivity launcher = launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(prefs.getNewLaunch());
        // The launcher asks for the SIP service. Robolectric only records the request, so the
        // service does not yet exist.
        assertEquals(hdLibService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        idle(500);
        // With no service, nothing is started even after 500 ms.
        assertNull("waits for the SIP service", started(launcher));

        // The host creates the service the app asked for.
        service = Robolectric.buildService(hdLibService.class).create();
        idle(100);
        Intent next = started(launcher);
        assertEquals(SmsSend.class.getName(), next.getComponent().getClassName());
        // "+44 7700 900456" loses its country prefix and spaces and becomes "7700900456", and the
        // country code 44 is kept in HDSupport.COUNTRY_CODE.
        assertEquals("7700900456", next.getStringExtra("PhoneNumber"));
        assertEquals(44, HDSupport.COUNTRY_CODE);
        assertEquals(1, LauncherActivity.mCallLogData.size());
        assertEquals("Ann", LauncherActivity.mCallLogData.get(0).getCall_Name());
        assertTrue(launcher.isFinishing());

        signUpWithOwnNumber(next);
        // The stored user name is the country code followed by the national number: 44 +
        // 7700900456.
        assertEquals("447700900456", prefs.getUserName());
    }

    @Test
    public void ownNumberLosesItsTrunkZero() {
        ownLine("07700 900789");
        service = Robolectric.buildService(hdLibService.class).create();
        // A leading trunk zero is dropped: "07700 900789" becomes "7700900789".
        assertEquals("7700900789", started(launch(new Intent(Intent.ACTION_MAIN))).getStringExtra("PhoneNumber"));
    }

    @Test
    public void withoutLineNumberOrKnownCountryTheFieldStartsEmpty() {
        // No line number is set, and the country code is unknown. The field then starts empty and
        // COUNTRY_CODE keeps the value the test set.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("zz");
        HDSupport.COUNTRY_CODE = 7;
        service = Robolectric.buildService(hdLibService.class).create();

        Intent next = started(launch(new Intent(Intent.ACTION_MAIN)));
        assertEquals("", next.getStringExtra("PhoneNumber"));
        assertEquals(7, HDSupport.COUNTRY_CODE);
    }

    @Test
    public void signedUpUserGoesHomeWithTheExtras() throws Exception {
        signedUp();
        service = Robolectric.buildService(hdLibService.class).create();

        // The extras of the launching intent are passed on to Home, and the new-launch flag stays
        // set.
        LauncherActivity launcher = launch(new Intent(app, Home.class).putExtra("Notification", true));
        Intent next = started(launcher);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("Notification", false));
        assertTrue(prefs.getNewLaunch());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void restartKeepsTheSipAccountAndTheCountryCode() throws Exception {
        ownLine("7700900123");
        service = Robolectric.buildService(hdLibService.class).create();
        signUpWithOwnNumber(started(launch(new Intent(Intent.ACTION_MAIN))));
        // The SIP password saved at sign-up, to check that it survives the restart.
        String password = prefs.getPassword();

        // Exit stops the service; a new process also starts with no country code.
        service.destroy();
        HDSupport.COUNTRY_CODE = 0;
        // The server's proxy setting changes before the restart, so the rebuilt account must take
        // it from the server.
        server.settings().put("proxy", "proxy2.calls.example:5060");
        // A new push token arrives while the service is down; the test expects Home to deliver it
        // to the server.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("t1");

        LauncherActivity launcher = launch(new Intent(Intent.ACTION_MAIN));
        service = Robolectric.buildService(hdLibService.class).create();
        idle(100);
        // Home is built from the intent the launcher started, extras included.
        home = Robolectric.buildActivity(Home.class, started(launcher)).setup();
        // Waits until Home has cleared the new-launch flag and the server holds token t1.
        await(() -> !prefs.getNewLaunch() && "t1".equals(server.pushToken(USER)));

        LinphoneCore lc = hdLibManager.getLc();
        LinphoneProxyConfig account = lc.getProxyConfigList()[0];
        // The identity is sip:USER@domain, built from the stored user name and SIP domain.
        assertEquals("sip:" + USER + "@sip.calls.example", account.getIdentity());
        assertEquals("proxy2.calls.example:5060", account.getProxy());
        assertEquals(password, lc.findAuthInfo(USER, "sip.calls.example").getPassword());
        // The push topic carries the restored country code 44, not the 0 set before the restart.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("Android-44"));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("Android-0"));
    }
}
