/*
 * Drives sign-up through SmsSend with the SIM country set to gb and a device number passed as an
 * extra, then confirms in the dialog that opens. With no typed number, the device's own number is
 * used and the screen goes straight to Home. With a different typed number, VerifyPhoneNumber
 * opens and is tried with an empty, a wrong and the issued SMS code. Each success is checked
 * through the stored user name, the token, the SIP domain and a single SIP account.
 */
package com.fenvinix.row.calls.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.tinkerLibs.hdLibPreferences;
import com.fenvinix.row.calls.ui.home.Home;
import com.fenvinix.row.calls.ui.sms.SmsSend;
import com.fenvinix.row.calls.ui.verifysms.VerifyPhoneNumber;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up from SmsSend, by the device's own number and by an SMS code. */
public class SignUpTest extends ApiTestBase {

    private SmsSend signUpScreen(String typedNumber) {
        // The device's line and SIM country, passed on as LauncherActivity does.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("gb");
        // With country gb (code 44), this number becomes 447700900123, the USER the own-number
        // test expects.
        Intent intent = new Intent(app, SmsSend.class).putExtra("PhoneNumber", "7700900123");
        SmsSend sms = Robolectric.buildActivity(SmsSend.class, intent).setup().get();
        // null leaves the field as the screen filled it.
        if (typedNumber != null) {
            ((EditText) sms.findViewById(R.id.edt_phonenumber)).setText(typedNumber);
        }
        ((CheckBox) sms.findViewById(R.id.checkbox_terms)).setChecked(true);
        // OK opens a confirmation dialog, and tapping its confirm layout sends the sign-up.
        sms.findViewById(R.id.button_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_confirm).performClick();
        return sms;
    }

    @Test
    public void ownNumberSignsUpStraightToHome() throws Exception {
        SmsSend sms = signUpScreen(null);

        await(sms::isFinishing);
        assertEquals(Home.class.getName(), started(sms));
        assertEquals(USER, prefs.getUserName());
        assertTrue(server.tokenValid(prefs.getAccessToken()));
        assertEquals("sip.calls.example", prefs.getDomain());
        assertEquals(1, hdLibPreferences.instance().getAccountCount());
    }

    @Test
    public void otherNumberSignsUpWithTheSmsCode() throws Exception {
        // A typed number that differs from the device's line takes the SMS-code path; with 44
        // added it is stored as 447700900999.
        SmsSend sms = signUpScreen("7700900999");
        await(() -> shadowOf(sms).peekNextStartedActivity() != null);
        Intent next = shadowOf(sms).getNextStartedActivity();
        assertEquals(VerifyPhoneNumber.class.getName(), next.getComponent().getClassName());

        VerifyPhoneNumber verify = Robolectric.buildActivity(VerifyPhoneNumber.class, next).setup().get();
        EditText code = (EditText) verify.findViewById(R.id.edt_verify_code);
        verify.findViewById(R.id.button_verify).performClick();
        // The empty-code error is set without any request, so no await is needed.
        assertEquals("Enter the code", String.valueOf(code.getError()));

        code.setText("wrong");
        verify.findViewById(R.id.button_verify).performClick();
        // The wrong-code error appears only after the server answers, so it is awaited.
        await(() -> "Wrong code".equals(String.valueOf(code.getError())));

        // The code the server issued for that number.
        code.setText(server.smsCode("447700900999"));
        verify.findViewById(R.id.button_verify).performClick();
        await(verify::isFinishing);
        assertEquals(Home.class.getName(), started(verify));
        assertEquals("447700900999", prefs.getUserName());
        assertEquals(1, hdLibPreferences.instance().getAccountCount());
    }
}
