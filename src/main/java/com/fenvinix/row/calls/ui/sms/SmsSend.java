/*
 * Collects the user's phone number for verification, formatting the digits as they are typed and
 * requiring the terms checkbox before anything is sent. The number starts from the static
 * HDSupport.strPhoneNumber, which the "PhoneNumber" intent extra can replace, and SpaceAdd shows
 * it in groups. The OK button or an Enter/D-pad-centre key opens a full-screen confirmation dialog
 * through dialogCheckNumber, and confirming calls sendVerification. That method strips separators
 * and starts the "auto" verify path when both number and country code match the values held in
 * HDSupport; otherwise it takes the "otp" path, which calls SendSms on PhoneNumberMethod. Tapping
 * the terms text opens TermsService with id 0, the terms-of-service page.
 */
package com.fenvinix.row.calls.ui.sms;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.tinkerLibs.hdLibPreferences;
import com.fenvinix.row.calls.tinkerSupport.CountryCodePicker;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.termsservice.TermsService;
import com.fenvinix.row.calls.utils.CustomDisplay;

public class SmsSend extends AppCompatActivity {

    String countryCode;
    public static AnimationDrawable myAnimationDrawable;
    EditText phoneNumberEdit;
    CountryCodePicker countryCodePicker;
    /**
     * Set just before the TextWatcher replaces the text itself, so the nested afterTextChanged
     * call that setText triggers skips the zero-stripping step; it is cleared at the end of every
     * afterTextChanged call.
     */
    boolean resettingText = false;
    Button okButton;
    CheckBox termsCheckBox;
    TextView termsText;
    LinearLayout termsLayout;
    ProgressBar progressBar;
    CustomPreferences preferences;
    hdLibPreferences libPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and requestWindowFeature must come before setContentView, as Android
        // requires for window features; the keyboard is kept hidden on entry even though the
        // number field is on screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_sendsms);
        preferences = new CustomPreferences(this);
        libPreferences = hdLibPreferences.instance();
        // A "PhoneNumber" extra overwrites the shared static number; with no extras, or no such
        // key, the value already in HDSupport stays, and sendVerification later compares the typed
        // number against it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            HDSupport.strPhoneNumber = bundle.getString("PhoneNumber", HDSupport.strPhoneNumber);
        }

        countryCodePicker = (CountryCodePicker) findViewById(R.id.countryCode);
        phoneNumberEdit = (EditText) findViewById(R.id.edt_phonenumber);
        okButton = (Button) findViewById(R.id.button_ok);
        termsCheckBox = (CheckBox) findViewById(R.id.checkbox_terms);
        termsText = (TextView) findViewById(R.id.txt_term_condition);
        termsLayout = (LinearLayout) findViewById(R.id.layout_terms);
        progressBar = (ProgressBar) findViewById(R.id.progress_login);
        // The stored number is regrouped as 3-3-rest and the cursor is put at its end, so typing
        // continues after the last digit.
        phoneNumberEdit.setText(SpaceAdd(HDSupport.strPhoneNumber));
        phoneNumberEdit.setSelection(phoneNumberEdit.getText().length());
        // EditText.setError with a drawable needs the drawable's bounds already set, so they are
        // fixed here to its intrinsic size; the watcher below reuses this icon.
        final Drawable errorIcon = getResources().getDrawable(R.drawable.tosterroricon);
        if (errorIcon != null) {
            errorIcon.setBounds(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight());
        }
        // Ticking or unticking only hides the keyboard; the checked state itself is read later in
        // dialogCheckNumber and sendVerification.
        termsCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideSoftKeyboard();

            }
        });
        phoneNumberEdit.addTextChangedListener(new TextWatcher() {
            @NonNull
            String previousText = "";
            private static final char space = ' ';

            @Override
            public void beforeTextChanged(@NonNull CharSequence s, int start, int count, int after) {
                // Snapshot of the text before each edit, used to restore it when a lone "0" is
                // typed.
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
                // a lone "0" is rejected and the previous text restored
                if (s.toString().trim().length() > 0 && s.toString().equals("0")) {
                    phoneNumberEdit.setText(previousText);
                    // Cursor goes one before the end of the restored text, or to 0 when that text
                    // is empty.
                    phoneNumberEdit.setSelection(Math.max(previousText.length() - 1, 0));
                    phoneNumberEdit.setError(Html.fromHtml("<font color='white'>0 is not allowed</font>"), errorIcon  );
                }
            }

            @Override
            public void afterTextChanged(@NonNull Editable s) {
                // groups the first digits in blocks of three separated by spaces
                if (s.length() > 0 && (s.length() < 9)) {

                    // Runs only while the text is 1 to 8 chars long. At length 4 or 8 a trailing
                    // space is removed first, so a backspace from "123 4" to "123 " leaves "123".
                    if (s.length() > 0 && (s.length() % 4) == 0) {

                        final char c = s.charAt(s.length() - 1);
                        if (space == c) {
                            s.delete(s.length() - 1, s.length());
                        }

                    }
                    // If the 4th or 8th char is a digit and there are at most three
                    // space-separated parts, a space goes before it: typing "1234" gives "123 4"
                    // and "123 4567" gives "123 456 7". The insert re-enters this method at length
                    // 5 or 9, which skips grouping, and from 9 chars on no spaces are added.
                    if (s.length() > 0 && (s.length() % 4) == 0 && Character.isDigit(s.charAt(s.length() - 1)) && TextUtils.split(s.toString(), " ").length <= 3) {
                        s.insert(s.length() - 1, " ");
                    }
                }
                // strips leading zeros; the flag guards against re-entry from setText
                if (!resettingText) {
                    // Reads the field rather than s; replaceFirst with ^0+ removes every leading
                    // zero, so "007" becomes "7". The nested callback sees resettingText true, and
                    // the outer call then clears it.
                    if (phoneNumberEdit.getText().toString().startsWith("0")) {
                        resettingText = true;
                        phoneNumberEdit.setText(phoneNumberEdit.getText().toString().replaceFirst("^0+", ""));
                    }
                }
                resettingText = false;
            }
        });
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(getApplicationContext(), TermsService.class);
                sendIntent.putExtra("id", 0);
                startActivity(sendIntent);
            }
        });
        // Only key-down of Enter or D-pad centre is consumed to open the confirmation; other keys
        // and all key-up events return false and reach the field as usual.
        phoneNumberEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, @NonNull KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:

                            dialogCheckNumber(SmsSend.this);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            }
        });


        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                dialogCheckNumber(SmsSend.this);
            }
        });
    }


    /**
     * Needs the terms box ticked, or it shows a toast. The chars - + . ^ : , and spaces are
     * stripped, so "+1 555-123" gives "1555123"; an empty result sets an error instead of opening
     * the dialog. The dialog fills the window and shows the picker's code, a space and the
     * stripped digits; each area dismisses it first, and only the confirm area goes on to
     * sendVerification.
     */
    private void dialogCheckNumber(final Context con) {
        if (termsCheckBox.isChecked()) {
            String phoneNumber = phoneNumberEdit.getText().toString().trim();
            String strPhoneNumber = phoneNumber.replaceAll("[-+.^:, ]", "");

            if (strPhoneNumber.trim().length() > 0) {
                final Dialog dialog = new Dialog(con);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.sms_number_dialog);
                // setStatusBarColor exists only from API 21, hence the version check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    dialog.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    dialog.getWindow().setStatusBarColor(ContextCompat.getColor(con, R.color.colorStatus));
                }
                dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(con, R.drawable.dialog_bg));
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                final TextView txtHeading = (TextView) dialog.findViewById(R.id.txtHeading);
                txtHeading.setText("number confirmation");
                final TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
                final TextView txtPhoneNumber = (TextView) dialog.findViewById(R.id.txtPhone);

                txtMessage.setText("is your phone number above correct?");
                txtPhoneNumber.setText(countryCodePicker.getSelectedCountryCode() + " " + strPhoneNumber);
                LinearLayout confirmLayout = (LinearLayout) dialog.findViewById(R.id.layout_confirm);
                confirmLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        sendVerification();
                    }
                });
                LinearLayout cancelLayout = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
                cancelLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                phoneNumberEdit.setError("Enter valid number");
            }
        } else {
            new CustomDisplay(SmsSend.this, "Please accept the terms and conditions", Toast.LENGTH_LONG).displayCustomToastNormal();
        }
    }

    /**
     * Checks the terms box again and strips the same separators as dialogCheckNumber.
     */
    private void sendVerification() {
        if (termsCheckBox.isChecked()) {
            String phoneNumber = phoneNumberEdit.getText().toString().replaceAll("[-+.^:, ]", "");

            // The empty test uses the raw field text, so text made only of separators passes here
            // with an empty phoneNumber.
            if (phoneNumberEdit.getText().toString().equalsIgnoreCase("")) {
                phoneNumberEdit.setError("Enter valid number");
            } else if (HDSupport.strPhoneNumber.equalsIgnoreCase(phoneNumber) && (HDSupport.COUNTRY_CODE == (Integer.parseInt(countryCodePicker.getSelectedCountryCode())))) {
                countryCode = countryCodePicker.getSelectedCountryCode();
                HDSupport.COUNTRY_CODE = (Integer.parseInt(countryCodePicker.getSelectedCountryCode()));
                progressBar.setVisibility(View.VISIBLE);
                // A non-null port option picks the porting variant with the "portingVerify"
                // action; both variants record the verify type "auto" before verifyAutoMobile.
                if (HDSupport.strPortOption != null) {

                    // The number passed is the country code followed directly by the digits, with
                    // no separator, so "44" and "7700900" give "447700900".
                    PhoneNumberMethod phoneNumberMethod = new PhoneNumberMethod(SmsSend.this, countryCode + phoneNumber, "portingVerify", libPreferences, HDSupport.strPortOption);
                    preferences.setMobileVerifyType("auto");
                    phoneNumberMethod.verifyAutoMobile();

                } else {
                    PhoneNumberMethod phoneNumberMethod = new PhoneNumberMethod(SmsSend.this, countryCode + phoneNumber, "verify", libPreferences);
                    preferences.setMobileVerifyType("auto");
                    phoneNumberMethod.verifyAutoMobile();

                }

            } else {
                // Any mismatch, such as a different number or a changed country, stores the new
                // country code in HDSupport, records type "otp" and sends a code with the
                // "generate" action, handing the progress bar over as well.
                progressBar.setVisibility(View.VISIBLE);
                HDSupport.COUNTRY_CODE = (Integer.parseInt(countryCodePicker.getSelectedCountryCode()));
                countryCode = countryCodePicker.getSelectedCountryCode();
                PhoneNumberMethod phoneNumberMethod = new PhoneNumberMethod(SmsSend.this, countryCode + phoneNumber, "generate", progressBar);
                preferences.setMobileVerifyType("otp");
                phoneNumberMethod.SendSms();
            }
        } else {
            new CustomDisplay(SmsSend.this, "Please accept the terms and conditions", Toast.LENGTH_LONG).displayCustomToastNormal();
        }
    }

    /**
     * Removes all spaces, then inserts one after the 3rd and 6th chars: "5551234567" becomes "555
     * 123 4567" and "55512" becomes "555 12". Exactly three chars give "555 " with a trailing
     * space, and an empty input gives "".
     */
    @NonNull
    private String SpaceAdd(@NonNull String number) {
        number = number.replace(" ", "");
        String strPhone = "";

        for (int i = 0; i < number.length(); i++) {
            strPhone = strPhone + number.charAt(i);

            if (i == 2) {
                strPhone = strPhone + " ";

            } else if (i == 5) {
                strPhone = strPhone + " ";
            }
        }
        return strPhone;
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Slides the view in horizontally from an offset of pixel px to its place. The same value sets
     * the duration in ms, so 300 gives a 300 ms slide, and fillAfter keeps the final position.
     */
    public void MotionAnimIn(View view, int pixel) {
        TranslateAnimation animation = new TranslateAnimation(pixel, 0, 0, 0);
        animation.setDuration(pixel);
        animation.setFillAfter(true);
        animation.start();
        view.startAnimation(animation);

    }

}
