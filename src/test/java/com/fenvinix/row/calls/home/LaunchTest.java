package com.fenvinix.row.calls.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fenvinix.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.fenvinix.row.calls.tinkerLibs.hdLibService;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.home.Home;
import com.fenvinix.row.calls.ui.launcher.LauncherActivity;
import com.fenvinix.row.calls.ui.sms.SmsSend;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: the app's start. */
public class LaunchTest extends HomeTestBase {

    private LauncherActivity launch(Intent intent) {
        return Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
    }

    @Test
    public void newUserWaitsForTheServiceThenSignsUpWithOwnNumber() {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setLine1Number("+44 7700-900123");
        shadowOf(telephony).setSimCountryIso("gb");
        new CallLogDatabaseHelper(app).insertCallLog("Ann", "441632960001", "01:05", "", "" + System.currentTimeMillis());

        LauncherActivity launcher = launch(new Intent(Intent.ACTION_MAIN));
        assertTrue(prefs.getNewLaunch());
        assertEquals(hdLibService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        idle(500);
        assertNull("waits for the SIP service", started(launcher));

        // The host creates the service the app asked for.
        service = Robolectric.buildService(hdLibService.class).create();
        idle(100);
        Intent next = started(launcher);
        assertEquals(SmsSend.class.getName(), next.getComponent().getClassName());
        assertEquals("447700900123", next.getStringExtra("PhoneNumber"));
        assertEquals(44, HDSupport.COUNTRY_CODE);
        assertEquals(1, LauncherActivity.mCallLogData.size());
        assertEquals("Ann", LauncherActivity.mCallLogData.get(0).getCall_Name());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void withoutLineNumberOrKnownCountryTheFieldStartsEmpty() {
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

        LauncherActivity launcher = launch(new Intent(app, Home.class).putExtra("Notification", true));
        Intent next = started(launcher);
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("Notification", false));
        assertTrue(prefs.getNewLaunch());
        assertTrue(launcher.isFinishing());
    }
}
