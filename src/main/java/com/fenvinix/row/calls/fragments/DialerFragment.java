package com.fenvinix.row.calls.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.home.Home;

/**
 * Home's dial pad page: a number field filled by the keys (or typed), a delete key and the call
 * control. A call from here is marked with HDSupport.callfromDialerFragment, and the number is
 * kept in callingnumberfromDialerFragment, which Home puts on the call screen.
 */
public class DialerFragment extends Fragment {

    public static String callingnumberfromDialerFragment = "";

    EditText numberEdit;

    public DialerFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialer, container, false);
        numberEdit = (EditText) view.findViewById(R.id.edt_dial_number);

        // Every key of the pad carries the character it types as its tag.
        View.OnClickListener keyListener = new View.OnClickListener() {
            @Override
            public void onClick(View key) {
                numberEdit.append((String) key.getTag());
            }
        };
        LinearLayout pad = (LinearLayout) view.findViewById(R.id.layout_dial_pad);
        for (int row = 0; row < pad.getChildCount(); row++) {
            ViewGroup keys = (ViewGroup) pad.getChildAt(row);
            for (int i = 0; i < keys.getChildCount(); i++) {
                keys.getChildAt(i).setOnClickListener(keyListener);
            }
        }

        view.findViewById(R.id.button_dial_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int length = numberEdit.getText().length();
                if (length > 0) {
                    numberEdit.getText().delete(length - 1, length);
                }
            }
        });

        view.findViewById(R.id.button_dial_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callNumber();
            }
        });
        return view;
    }

    /** An empty field places nothing. */
    private void callNumber() {
        String number = numberEdit.getText().toString().trim();
        if (number.length() == 0) {
            return;
        }
        HDSupport.callfromDialerFragment = true;
        callingnumberfromDialerFragment = number;
        Home.instance().setAddresGoToDialerAndCall(number, "", "");
    }

    /** Stores a string in the app's default preferences. */
    public static void saveInPreference(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putString(key, value).apply();
    }
}
