package com.fenvinix.row.calls.ui.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.fenvinix.row.calls.adapters.items.RecentCallLogModel;
import com.fenvinix.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.fenvinix.row.calls.tinkerLibs.hdLibService;
import com.fenvinix.row.calls.tinkerSupport.CountryCodePicker;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.home.Home;
import com.fenvinix.row.calls.ui.sms.SmsSend;

import java.util.ArrayList;

/**
 * The app's start. It marks a new launch (Home.onStart then asks for the service settings),
 * starts the SIP service and waits, without blocking, until it is ready, loads the recent calls
 * into mCallLogData, and opens Home for a signed-up user or the sign-up screen for a new one.
 */
public class LauncherActivity extends Activity {

    /** The recent calls shown by RecentCallLog, newest first, filled by CallLogDatabaseHelper. */
    public static ArrayList<RecentCallLogModel> mCallLogData = new ArrayList<>();

    private static final long SERVICE_POLL_MILLIS = 30;

    private final Handler handler = new Handler();
    private CustomPreferences prefs;

    private final Runnable waitForService = new Runnable() {
        @Override
        public void run() {
            if (hdLibService.isReady()) {
                onServiceReady();
            } else {
                handler.postDelayed(this, SERVICE_POLL_MILLIS);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new CustomPreferences(this);
        prefs.setNewLaunch(true);
        if (!hdLibService.isReady()) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, hdLibService.class));
        }
        handler.post(waitForService);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(waitForService);
        super.onDestroy();
    }

    private void onServiceReady() {
        CallLogDatabaseHelper callLog = new CallLogDatabaseHelper(this);
        callLog.setCallLogArray();
        callLog.close();

        Intent next;
        if (prefs.getUserName().length() > 0) {
            // Home sends its own intent here when the SIP manager isn't up: its extras go back.
            next = new Intent(this, Home.class);
            next.putExtras(getIntent());
            // A new process starts with no country code: the one stored at sign-up comes back.
            if (prefs.getCountryCode().length() > 0) {
                HDSupport.COUNTRY_CODE = Integer.parseInt(prefs.getCountryCode());
            }
        } else {
            TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            int callingCode = CountryCodePicker.getCallingCode(this, telephony.getSimCountryIso());
            if (callingCode > 0) {
                HDSupport.COUNTRY_CODE = callingCode;
            }
            next = new Intent(this, SmsSend.class);
            next.putExtra("PhoneNumber", ownNumberDigits(telephony, callingCode));
        }
        startActivity(next);
        finish();
    }

    /**
     * The national digits of the device's own line number, as the sign-up field beside the country
     * picker takes them: without "+" and the SIM country's calling code, and without leading zeros.
     * "" when it has none or may not be read.
     */
    private static String ownNumberDigits(TelephonyManager telephony, int callingCode) {
        String number;
        try {
            number = telephony.getLine1Number();
        } catch (SecurityException e) {
            number = null;
        }
        if (number == null) {
            return "";
        }
        String digits = number.replaceAll("[^0-9]", "");
        if (number.trim().startsWith("+") && callingCode > 0 && digits.startsWith(String.valueOf(callingCode))) {
            digits = digits.substring(String.valueOf(callingCode).length());
        }
        return digits.replaceFirst("^0+", "");
    }
}
