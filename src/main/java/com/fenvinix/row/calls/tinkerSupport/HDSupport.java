package com.fenvinix.row.calls.tinkerSupport;

import android.widget.EditText;
import android.widget.TextView;

/**
 * Values shared across the app's screens: the API scheme and key, the views that show the balance
 * and the contact search, the network type sent with the last service-code request, and the
 * sign-up number and country.
 */
public class HDSupport {

    /** Scheme put before the API domain preference. */
    public static String https = "https://";

    /** Base address of the voucher recharge that answers with a nonce. */
    public static String rechargeUrl = "https://home.voip-provider.example";

    public static String HEADER_X_API_KEY = "calls-android";

    /** Path of the balance query, appended to the domain URL by getBalanceFromRedeem. */
    public static String getBalance = "/balance?";

    /** "Wi_Fi" or "3G", as last sent with the service code. */
    public static String networkConnection = "";

    public static TextView balance_txt;
    public static EditText edt_searchContact;

    public static double accountBalance = 0;
    public static double ratePercall = 0;

    public static int offset = 0;
    public static int CALL_VISIBLESIZE = 0;

    public static boolean callfromDialerFragment = false;

    /** Calling code of the country chosen at sign-up, e.g. 44. */
    public static int COUNTRY_CODE = 0;
    /** The number offered on the sign-up screen, the device's own line number by default. */
    public static String strPhoneNumber = "";
    public static String strPortOption = null;
}
