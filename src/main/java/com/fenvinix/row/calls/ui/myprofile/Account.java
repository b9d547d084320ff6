/*
 * Shows the signed-in account's stored user name, password and balance, all read from
 * CustomPreferences. The password stays masked except while the eye image is held down. On
 * Lollipop and later the status bar colour is set first. The views are filled once in onCreate,
 * and the OK area closes the screen.
 */
package com.fenvinix.row.calls.ui.myprofile;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;

public class Account extends Activity {

    TextView usernameView, passwordLabel, balanceView;
    EditText passwordEdit;
    ImageView passwordToggle;
    CustomPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);

        // Window.setStatusBarColor exists only from API 21 and takes effect only while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so both calls sit behind the version check.
        // Older devices keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }

        preferences = new CustomPreferences(this);

        usernameView = (TextView) findViewById(R.id.text_username);
        passwordLabel = (TextView) findViewById(R.id.text_password);
        balanceView = (TextView) findViewById(R.id.text_balance);
        passwordEdit = (EditText) findViewById(R.id.edt_password);
        passwordToggle = (ImageView) findViewById(R.id.image_passwordview);

        usernameView.setText("username " + preferences.getUserName());
        passwordLabel.setText("password ");
        passwordEdit.setText(preferences.getPassword());
        balanceView.setText("balance "+preferences.getBalance());

        // Show the password while the toggle is pressed, hide it again on release
        passwordToggle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_DOWN keeps the view receiving the rest of the gesture,
                // so the matching ACTION_UP reaches this listener. Other actions, such as
                // ACTION_MOVE or ACTION_CANCEL, leave the input type as it is.
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        // Changing the input type can move the cursor, so the selection is put
                        // back after the last character. For a 6-character password it goes to
                        // index 6.
                        passwordEdit.setSelection(passwordEdit.length());
                        break;
                    case MotionEvent.ACTION_UP:
                        // The text class is combined with the password variation, so the field is
                        // ordinary text again but drawn masked.
                        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        passwordEdit.setSelection(passwordEdit.length());
                        break;
                }
                return true;
            }
        });

        LinearLayout okButton = (LinearLayout) findViewById(R.id.layout_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
