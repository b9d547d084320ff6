package com.fenvinix.row.calls.tinkerSupport;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenvinix.row.calls.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The country chooser of the sign-up screen: a spinner over the countries of the array resource
 * country_codes ("ISO code,calling code,name"), shown as "+44 GB". It starts on the SIM's country
 * when the list has it, else on the first country.
 */
public class CountryCodePicker extends Spinner {

    private final List<String> callingCodes = new ArrayList<>();

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        List<String> isoCodes = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        for (String entry : context.getResources().getStringArray(R.array.country_codes)) {
            String[] parts = entry.split(",");
            isoCodes.add(parts[0]);
            callingCodes.add(parts[1]);
            labels.add("+" + parts[1] + " " + parts[0]);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setAdapter(adapter);

        int simIndex = isoCodes.indexOf(simCountryIso(context));
        setSelection(simIndex >= 0 ? simIndex : 0);
    }

    /** The calling code of the chosen country, digits only, e.g. "44". */
    public String getSelectedCountryCode() {
        return callingCodes.get(getSelectedItemPosition());
    }

    /**
     * The calling code of the country with this ISO code (any case), or 0 when the list doesn't
     * have it.
     */
    public static int getCallingCode(Context context, String iso) {
        if (iso == null) {
            return 0;
        }
        for (String entry : context.getResources().getStringArray(R.array.country_codes)) {
            String[] parts = entry.split(",");
            if (parts[0].equalsIgnoreCase(iso)) {
                return Integer.parseInt(parts[1]);
            }
        }
        return 0;
    }

    private static String simCountryIso(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephony == null ? null : telephony.getSimCountryIso();
        return iso == null ? "" : iso.toUpperCase(Locale.US);
    }
}
