/*
 * Reads the number passed as "PhoneNumber" and shows it with a leading plus. On each button press
 * it checks the trimmed code, then hands it to PhoneNumberMethod.verifyCode along with this
 * screen's progress bar and code field. A refused code appears as an error on the field, and the
 * bar is hidden again on any failure.
 */
package com.fenvinix.row.calls.ui.verifysms;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.ui.sms.PhoneNumberMethod;

/**
 * Code entry for a number that isn't the device's own: the code the API sent by SMS signs the
 * number up; ServiceApiCredentials then opens Home and closes this screen.
 */
public class VerifyPhoneNumber extends Activity {

    String phoneNumber;
    EditText codeEdit;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone_number);
        phoneNumber = getIntent().getStringExtra("PhoneNumber");

        TextView numberText = (TextView) findViewById(R.id.txt_verify_number);
        codeEdit = (EditText) findViewById(R.id.edt_verify_code);
        progressBar = (ProgressBar) findViewById(R.id.progress_verify);
        Button verifyButton = (Button) findViewById(R.id.button_verify);
        // The number arrives without a plus sign, so one is added for display only.
        numberText.setText("+" + phoneNumber);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = codeEdit.getText().toString().trim();
                // Blank or all-space input stays local, and no request is sent.
                if (code.length() == 0) {
                    codeEdit.setError(getString(R.string.verify_code_empty));
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    // The bar shown above is passed in so PhoneNumberMethod can hide it; on
                    // success it stays up until ServiceApiCredentials closes the screen.
                    new PhoneNumberMethod(VerifyPhoneNumber.this, phoneNumber, "otp", progressBar).verifyCode(code, codeEdit);
                }
            }
        });
    }
}
