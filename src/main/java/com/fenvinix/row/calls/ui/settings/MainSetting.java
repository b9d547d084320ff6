/*
 * Builds the settings menu: each row of activity_main_setting starts another screen, and the back
 * row finishes this one. The two legal rows share openTerms, which passes one integer extra under
 * "id" to TermsService. No result comes back to this activity.
 */
package com.fenvinix.row.calls.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.ui.messagecenter.MessageCenter;
import com.fenvinix.row.calls.ui.myprofile.Account;
import com.fenvinix.row.calls.ui.termsservice.TermsService;

/**
 * Home's settings screen: opens my profile, the message center, the privacy policy and the
 * terms of service.
 */
public class MainSetting extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists from API 21 on; older versions keep the theme's status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Without this flag the window does not draw the system bar background, and the colour
            // set next would not show.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        setContentView(R.layout.activity_main_setting);

        LinearLayout backLayout = (LinearLayout) findViewById(R.id.linear_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.layout_my_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new screen is stacked on this one, so back from it returns here.
                startActivity(new Intent(MainSetting.this, Account.class));
            }
        });

        findViewById(R.id.layout_message_center).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainSetting.this, MessageCenter.class));
            }
        });

        findViewById(R.id.layout_privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 selects the privacy policy; the terms of service row below passes 0.
                openTerms(1);
            }
        });

        findViewById(R.id.layout_terms_of_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTerms(0);
            }
        });
    }

    // TermsService shows the privacy policy heading for id 1 and terms of service for any other.
    private void openTerms(int id) {
        Intent intent = new Intent(MainSetting.this, TermsService.class);
        intent.putExtra("id", id);
        startActivity(intent);
    }
}
