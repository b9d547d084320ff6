package com.fenvinix.row.calls.ui.calling;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.data.sqlite.CallLogDatabaseHelper;
import com.fenvinix.row.calls.tinkerLibs.hdLibManager;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.ui.home.GetAccountBalanceMethod;
import com.squareup.picasso.Picasso;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreListenerBase;

import java.util.Locale;

/**
 * The in-call screen: who is called and a hang-up control. When the core reports the call ended,
 * it records the call in the call log, stores the called number for the balance after the call,
 * asks for that balance and closes.
 */
public class CallingScreen extends Activity {
    // The call last written to the call log: a call reaches several end states, and the screen
    // can be open more than once for one call.
    private static LinphoneCall lastRecordedCall;

    private LinphoneCall mCall;
    private String number;
    private String name;
    private String imageUrl;
    private LinphoneCoreListenerBase mListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling_screen);

        number = getIntent().getStringExtra("PhoneNumberofCalling");
        name = getIntent().getStringExtra("NameofCalling");
        imageUrl = getIntent().getStringExtra("imageurl");
        // The call log shows the number when the name is empty; it can't hold a null name.
        if (name == null) {
            name = "";
        }

        ((TextView) findViewById(R.id.text_calling_name)).setText(TextUtils.isEmpty(name) ? number : name);
        ((TextView) findViewById(R.id.text_calling_number)).setText(number);
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(this).load(imageUrl).into((ImageView) findViewById(R.id.image_calling_contact));
        }

        LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
        mCall = lc == null ? null : findCall(lc);
        if (mCall == null) {
            finish();
            return;
        }

        mListener = new LinphoneCoreListenerBase() {
            @Override
            public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
                if (call == mCall && (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error
                        || state == LinphoneCall.State.CallReleased)) {
                    callEnded();
                }
            }
        };
        lc.addListener(mListener);

        findViewById(R.id.image_hang_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
                if (lc != null) {
                    lc.terminateCall(mCall);
                }
            }
        });
    }

    /**
     * The running call to this number, or else the first running call. The number is compared as
     * it was called: digits and '+' only, as Home.setAddresGoToDialerAndCall cleans it.
     */
    private LinphoneCall findCall(LinphoneCore lc) {
        String called = number == null ? null : number.trim().replaceAll("[^0-9+]", "");
        LinphoneCall[] calls = lc.getCalls();
        for (LinphoneCall call : calls) {
            if (call.getRemoteAddress().getUserName().equals(called)) {
                return call;
            }
        }
        return calls.length > 0 ? calls[0] : null;
    }

    private void callEnded() {
        if (mCall != lastRecordedCall) {
            lastRecordedCall = mCall;
            // A call that never connected lasts 0 s: "00:00".
            int duration = mCall.getDuration();
            String durationText = String.format(Locale.US, "%02d:%02d", duration / 60, duration % 60);
            CallLogDatabaseHelper db = new CallLogDatabaseHelper(this);
            db.insertCallLog(name, number, durationText, imageUrl, String.valueOf(System.currentTimeMillis()));
            db.setCallLogArray();

            CustomPreferences preferences = new CustomPreferences(this);
            preferences.setCalledNumber(number);
            preferences.setCallingScreen(true);
            try {
                new GetAccountBalanceMethod(this, preferences).getBalanceAfterCall();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
        if (lc != null && mListener != null) {
            lc.removeListener(mListener);
        }
        super.onDestroy();
    }
}
