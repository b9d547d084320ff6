/*
 * Checks the number field and OK button of SmsSend. The terms must be ticked before the number is
 * checked. An empty or bad number sets the field's error. Leading zeros are removed as they are
 * typed, and digits are grouped with spaces. A valid number opens the confirm dialog. When the
 * intent has no "PhoneNumber" extra, the field falls back to HDSupport.strPhoneNumber.
 */
package com.fenvinix.row.calls.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.sms.SmsSend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the sign-up screen accepts in its number field. */
public class SignUpInputTest extends HomeTestBase {

    @Test
    public void numberFieldRules() {
        SmsSend sms = Robolectric.buildActivity(SmsSend.class,
                new Intent(app, SmsSend.class).putExtra("PhoneNumber", "")).setup().get();
        EditText number = (EditText) sms.findViewById(R.id.edt_phonenumber);

        sms.findViewById(R.id.button_ok).performClick();
        // The terms are checked first, so a toast appears even though the number is empty.
        assertEquals("Please accept the terms and conditions", ShadowToast.getTextOfLatestToast());

        ((CheckBox) sms.findViewById(R.id.checkbox_terms)).setChecked(true);
        sms.findViewById(R.id.button_ok).performClick();
        // An empty number sets an error on the field and opens no dialog.
        assertEquals("Enter valid number", String.valueOf(number.getError()));
        assertNull(ShadowDialog.getLatestDialog());

        number.setText("0");
        // A lone "0" is removed at once, leaving the field empty with an error.
        assertEquals("", number.getText().toString());
        assertNotNull(number.getError());

        number.setText("00123");
        // All leading zeros go, not just one: "00123" becomes "123".
        assertEquals("123", number.getText().toString());

        number.setText("");
        // Digits are appended one at a time, as typing would add them. The field groups them 3, 3
        // and the rest: "1234567" shows as "123 456 7".
        for (char digit : "1234567".toCharArray()) {
            number.append(String.valueOf(digit));
        }
        assertEquals("123 456 7", number.getText().toString());

        sms.findViewById(R.id.button_ok).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());

        // Extras without the number keep the one already known.
        HDSupport.strPhoneNumber = "7700900";
        SmsSend again = Robolectric.buildActivity(SmsSend.class,
                new Intent(app, SmsSend.class).putExtra("from", "notification")).setup().get();
        // The static number is grouped the same way: "7700900" shows as "770 090 0".
        assertEquals("770 090 0", ((EditText) again.findViewById(R.id.edt_phonenumber)).getText().toString());
    }
}
