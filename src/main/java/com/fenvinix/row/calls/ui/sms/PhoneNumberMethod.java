/*
 * Wraps the three sign-up requests for one phone number. verifyAutoMobile and verifyCode post the
 * number and let SignUpCallback store the returned credentials; SendSms asks for a code and hands
 * the number to VerifyPhoneNumber. Each public method first calls isConnected, which shows a
 * network error instead of sending anything when offline, and builds a fresh client through
 * createService. Shared helpers hide the optional progress bar and show refusals or network
 * errors. On success SignUpCallback leaves the bar showing for ServiceApiCredentials.
 */
package com.fenvinix.row.calls.ui.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.Service.HeaderEncryption;
import com.fenvinix.row.calls.Service.ServiceApiCredentials;
import com.fenvinix.row.calls.data.networks.APIService;
import com.fenvinix.row.calls.tinkerLibs.hdLibPreferences;
import com.fenvinix.row.calls.tinkerSupport.ConnectionManager;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.tinkerSupport.InternetConnection;
import com.fenvinix.row.calls.ui.verifysms.VerifyPhoneNumber;
import com.fenvinix.row.calls.utils.CustomDisplay;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

/**
 * Sign-up of a phone number (country code + digits) at the API: the device's own number directly,
 * any other one by a code sent in an SMS. The credentials answered go into the preferences, then
 * ServiceApiCredentials fetches the SIP settings, creates the account and opens Home.
 */
public class PhoneNumberMethod {

    private Context context;
    private String number;
    private String type;
    /**
     * Null when built through the ProgressBar constructor; SignUpCallback then uses the other
     * ServiceApiCredentials constructor.
     */
    private hdLibPreferences libPreferences;
    /**
     * Sent only with verifyMobile; null unless the five-argument constructor received one.
     */
    private String portOption;
    /**
     * May be null; hideProgress checks before touching it.
     */
    private ProgressBar progressBar;
    private CustomPreferences preferences;

    public PhoneNumberMethod(Context context, String number, String type, hdLibPreferences libPreferences) {
        this(context, number, type, libPreferences, null);
    }

    public PhoneNumberMethod(Context context, String number, String type, hdLibPreferences libPreferences, String portOption) {
        // Casts context to Activity to find progress_login, so this path needs an Activity. If
        // findViewById finds nothing, the bar stays null and hideProgress skips it.
        this(context, number, type, (ProgressBar) ((Activity) context).findViewById(R.id.progress_login));
        this.libPreferences = libPreferences;
        this.portOption = portOption;
    }

    public PhoneNumberMethod(Context context, String number, String type, ProgressBar progressBar) {
        this.context = context;
        this.number = number;
        this.type = type;
        this.progressBar = progressBar;
        // Every constructor ends up here, so preferences is always built from the same context.
        preferences = new CustomPreferences(context);
    }

    /** Signs up the device's own number ("verify", or "portingVerify" with the port option). */
    public void verifyAutoMobile() {
        if (isConnected()) {
            // The response goes to SignUpCallback with no code field, so a refusal is shown as a
            // popup.
            createService().verifyMobile(preferences.getAPIStage(), number, type, "" + HDSupport.COUNTRY_CODE, portOption)
                    .enqueue(new SignUpCallback(null));
        }
    }

    /** Has the API send a code to the number, then opens VerifyPhoneNumber for it. */
    public void SendSms() {
        if (isConnected()) {
            createService().sendSmsCode(preferences.getAPIStage(), number, type, "" + HDSupport.COUNTRY_CODE)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                            // Hidden before parsing, so the bar is gone after every outcome of
                            // this request.
                            hideProgress();
                            try {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                    Intent intent = new Intent(context, VerifyPhoneNumber.class);
                                    // "PhoneNumber" is the extra key VerifyPhoneNumber reads in
                                    // onCreate.
                                    intent.putExtra("PhoneNumber", number);
                                    context.startActivity(intent);
                                } else {
                                    refused(jsonObject.getString("error"));
                                }
                            } catch (IOException | JSONException | NullPointerException e) {
                                // Unlike a refusal, a missing body or unparseable JSON is reported
                                // as a network error.
                                e.printStackTrace();
                                networkError();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                            hideProgress();
                            networkError();
                        }
                    });
        }
    }

    /** Signs up the number with the code it received; a refused code is shown on codeEdit. */
    public void verifyCode(String code, EditText codeEdit) {
        if (isConnected()) {
            // Only the number, the code and the country code are sent; type is not part of this
            // request.
            createService().verifySmsCode(preferences.getAPIStage(), number, code, "" + HDSupport.COUNTRY_CODE)
                    .enqueue(new SignUpCallback(codeEdit));
        }
    }

    private class SignUpCallback implements Callback<ResponseBody> {
        /**
         * Null for the own-number sign-up and set for code entry; it decides where a refusal
         * message appears.
         */
        private EditText codeEdit;

        SignUpCallback(EditText codeEdit) {
            this.codeEdit = codeEdit;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
            try {
                JSONObject jsonObject = new JSONObject(response.body().string());
                // getString returns "true" for both a JSON boolean and the string, and the
                // comparison ignores case.
                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                    // The keys are stored one by one in this order. If a later key such as
                    // auth_key is missing, getString throws, the values already set stay in
                    // preferences, and the network error below is shown.
                    preferences.setUserName(number);
                    preferences.setPassword(jsonObject.getString("password"));
                    preferences.setAccessToken(jsonObject.getString("access_token"));
                    preferences.setAccountNumber(jsonObject.getString("account_number"));
                    preferences.setAuthKey(jsonObject.getString("auth_key"));
                    preferences.setDomainurl(jsonObject.getString("domain_url"));
                    preferences.setBalanceLink(jsonObject.getString("balance_link"));
                    // The country code comes from HDSupport, not from the response.
                    preferences.setCountryCode("" + HDSupport.COUNTRY_CODE);
                    // Creates the SIP account, opens Home and closes this screen.
                    if (libPreferences != null) {
                        new ServiceApiCredentials(context, libPreferences).getServiceCredentials();
                    } else {
                        new ServiceApiCredentials(context).getServiceCredentials();
                    }
                } else {
                    // The bar stays up only on success, where ServiceApiCredentials takes over.
                    hideProgress();
                    if (codeEdit != null) {
                        codeEdit.setError(jsonObject.getString("error"));
                    } else {
                        refused(jsonObject.getString("error"));
                    }
                }
            } catch (IOException | JSONException | NullPointerException e) {
                e.printStackTrace();
                hideProgress();
                networkError();
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
            hideProgress();
            networkError();
        }
    }

    private boolean isConnected() {
        if (new InternetConnection(context).isConnectingToInternet()) {
            // ConnectionManagerMethod runs only when a connection is present, just before the
            // request is built.
            new ConnectionManager(context).ConnectionManagerMethod();
            return true;
        }
        // Offline, no request is sent, so the bar is hidden and the error shown here.
        hideProgress();
        networkError();
        return false;
    }

    private APIService createService() {
        // Runs before the encryption header is read on the next line, and API-KEY is built from
        // that value.
        new HeaderEncryption(preferences).setAESValue();
        final String apiKey = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
        // Only the two API key headers are added; no Authorization header is sent with these
        // requests.
        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request newRequest = chain.request().newBuilder()
                        .header("API-KEY", apiKey)
                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY)
                        .build();
                return chain.proceed(newRequest);
            }
        }).build();
        // The base URL is HDSupport.https followed by the stored API domain; each request builds a
        // new client and Retrofit instance.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HDSupport.https + preferences.getAPIDomain())
                .client(client)
                .build();
        return retrofit.create(APIService.class);
    }

    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void refused(String message) {
        new CustomDisplay(context, context.getString(R.string.alert), message).ErrorPopUp();
    }

    private void networkError() {
        new CustomDisplay(context, context.getString(R.string.network_connection_error),
                context.getString(R.string.network_connection_error_mgs)).ErrorPopUp();
    }
}
