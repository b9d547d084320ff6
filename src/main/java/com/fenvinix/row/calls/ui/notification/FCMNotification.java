/*
 * Shows a plain push message. The heading and body come from the "title" and "message" extras of
 * the launching intent, and the OK button closes the screen.
 */
package com.fenvinix.row.calls.ui.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvinix.row.calls.R;

public class FCMNotification extends Activity {


    @Nullable
    String message, title;
    TextView headingView, messageView;
    Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcm_notification);

        headingView = (TextView) findViewById(R.id.txtHeading);
        messageView = (TextView) findViewById(R.id.txtMessage);
        okButton = (Button) findViewById(R.id.btnOK);

        Intent callingIntent = getIntent();
        // getExtras is read without a check, so the launching intent must carry extras. A missing
        // "title" or "message" key gives null, which the TextView shows as empty text.
        Bundle extrasIntent = callingIntent.getExtras();
        message = extrasIntent.getString("message");
        title = extrasIntent.getString("title");

        headingView.setText(title);
        messageView.setText(message);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

    }
}
