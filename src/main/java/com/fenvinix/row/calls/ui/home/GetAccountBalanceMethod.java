/*
 * Fetches the user's account balance from the backend with Retrofit and writes it both to the
 * shared HDSupport.balance_txt view and to CustomPreferences. getBalance asks by stage and user
 * name with the constructor's preferences; getBalanceAfterCall builds its own preferences from the
 * context and sends the account number and called number. Both attach bearer-token and API-key
 * headers through an OkHttp interceptor and read a JSON answer. getBalanceFromRedeem sends a
 * Base64-encoded URL through initRequestWithParam, takes the raw body as the balance, shows a
 * progress bar and closes the hosting activity when the call ends. Every request is asynchronous,
 * so results arrive in callbacks after the method has returned.
 */
package com.fenvinix.row.calls.ui.home;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;

import com.fenvinix.row.calls.Service.HeaderEncryption;
import com.fenvinix.row.calls.data.networks.APIService;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.utils.CustomProgressBar;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;

public class GetAccountBalanceMethod {

    /**
     * Supplied by the caller; getBalanceAfterCall ignores it and reads its own preferences from
     * the context.
     */
    CustomPreferences preferences;
    Context context;
    /**
     * Only created and used by getBalanceFromRedeem.
     */
    CustomProgressBar progressBar;

    /**
     * getBalanceFromRedeem casts the context to Activity to finish it, so callers of that method
     * must pass an Activity.
     */
    public GetAccountBalanceMethod(Context context, CustomPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }


    public void getBalance() {
        try {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            // Headers carry the access token and API key, so they are kept out of the log
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

            HeaderEncryption encryption = new HeaderEncryption(preferences);
            // setAESValue runs before getEncryptionHeader is read on the next line; the header's
            // bytes are Base64-encoded with NO_WRAP so the value contains no line breaks and fits
            // in one HTTP header.
            encryption.setAESValue();
            final String apiKey = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

            // The interceptor rewrites every request of this client; header() replaces any
            // same-named header. The access token is read at request time, while apiKey was fixed
            // when this method ran.
            OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request newRequest = chain.request().newBuilder()
                            .header("Authorization", "Bearer " + preferences.getAccessToken())
                            .header("API-KEY", "" + apiKey)
                            .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY)
                            .build();
                    return chain.proceed(newRequest);
                }
            }).addInterceptor(httpLoggingInterceptor).build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(HDSupport.https + preferences.getAPIDomain())
                    .client(client)
                    .build();

            APIService service = retrofit.create(APIService.class);
            Call<ResponseBody> call = service.getBalance(preferences.getAPIStage(), preferences.getUserName());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    // 400 and 401 answers are dropped without touching the label or the stored
                    // balance; any other code goes on to read the body.
                    if (response.code() != 400 && response.code() != 401) {

                        // When the body is null, the NullPointerException is swallowed and "NULL"
                        // stays; it passes the emptiness check but is not JSON, so the parse below
                        // throws and is caught, and nothing changes.
                        String output = "NULL";
                        try {
                            output = new String(response.body().bytes());
                        } catch (IOException e) {
                            e.printStackTrace();
                            output = "NULL";
                        } catch (NullPointerException npe) {

                        }

                        if (!TextUtils.isEmpty(output)) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(output);
                                // getString turns a JSON boolean into its text, so "true" and true
                                // both match. Example: {"status":true,"balance":"12.50"} shows and
                                // stores "12.50"; a missing key throws JSONException and nothing
                                // changes.
                                if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                    String balance = jsonObject.getString("balance");
                                    // Retrofit on Android delivers callbacks on the main thread,
                                    // which is what allows this view update.
                                    HDSupport.balance_txt.setText(balance);
                                    preferences.setBalance(balance);
                                    Log.e("Balance onCreate ", "balance " + output);
                                } else {
                                    // Any other status shows 0.00 on screen but leaves the stored
                                    // balance as it was.
                                    HDSupport.balance_txt.setText("0.00");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                }

                // A network failure leaves the shown and stored balance unchanged.
                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {

                }
            });


        } catch (
                Exception e)

        {
            // Catches only errors while building and sending the request; the callbacks run later,
            // outside this try.
            e.printStackTrace();
        }
    }


    public void getBalanceAfterCall() {
        // Fresh preferences from the context, used for the headers, the request parameters and
        // storing the result.
        final CustomPreferences accountPreferences = new CustomPreferences(context);

        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // Headers carry the access token and API key, so they are kept out of the log
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        HeaderEncryption encryption = new HeaderEncryption(accountPreferences);
        encryption.setAESValue();
        final String apiKey = Base64.encodeToString(accountPreferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);

        OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request newRequest = chain.request().newBuilder()
                        .header("Authorization", "Bearer " + accountPreferences.getAccessToken())
                        .header("API-KEY", "" + apiKey)
                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY)
                        .build();
                return chain.proceed(newRequest);
            }
        }).addInterceptor(httpLoggingInterceptor).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(HDSupport.https + accountPreferences.getAPIDomain())
                .client(client)
                .build();

        APIService service = retrofit.create(APIService.class);


        // The last argument is the fixed platform name "android".
        Call<ResponseBody> call = service.getBalanceCall(accountPreferences.getAPIStage(), accountPreferences.getAccountNumber(), accountPreferences.getCalledNumber(), "android");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {


                // The response is handled exactly as in getBalance.
                if (response.code() != 400 && response.code() != 401) {

                    String output = "NULL";
                    try {
                        output = new String(response.body().bytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        output = "NULL";
                    } catch (NullPointerException npe) {

                    }

                    if (!TextUtils.isEmpty(output)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(output);
                            if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                                String balance = jsonObject.getString("balance");
                                HDSupport.balance_txt.setText(balance);
                                accountPreferences.setBalance(balance);
                                Log.e("Balance onCreate ", "balance " + output);
                            } else {
                                HDSupport.balance_txt.setText("0.00");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }

        });


    }


    public void getBalanceFromRedeem() {
        try {

            // Shown before the request and dismissed in both callbacks.
            progressBar = new CustomProgressBar(context);
            progressBar.ProgressBarShow();

            // No custom OkHttp client is attached here, so this request carries none of the
            // headers used by the other two methods.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(HDSupport.https + preferences.getAPIDomain())
                    .build();


            APIService service = retrofit.create(APIService.class);
            // The full target URL is built as HDSupport.https + domain URL + HDSupport.getBalance
            // + "mobileNumber=" + user name, then sent as a single encoded parameter.
            String url = HDSupport.https + preferences.getDomainurl() + HDSupport.getBalance + "mobileNumber=" + preferences.getUserName();
            // If UTF-8 were unavailable the empty array would make the encoded parameter empty.
            byte[] data = new byte[0];
            try {
                data = url.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // DEFAULT, unlike the NO_WRAP used above, adds a line break after every 76 output
            // characters and at the end.
            String base64 = Base64.encodeToString(data, Base64.DEFAULT);
            Call<ResponseBody> call = service.initRequestWithParam(base64);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    // Dismissed first, so the progress bar goes away on every answer, whatever its
                    // content.
                    progressBar.ProgressBarDismiss();
                    // null marks a missing body, kept apart from an empty one, which shows 0.00.
                    String output = null;
                    try {
                        output = new String(response.body().bytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException npe) {

                    }
                    try {
                        Log.d("Balance onCreate ", "Response " + output);
                        if (output == null) {
                            // No body (an unsuccessful answer has none): the shown and the stored
                            // balance stay as they were, as on a failure.
                        } else if (TextUtils.isEmpty(output)) {
                            HDSupport.balance_txt.setText("0.00");
                        } else {
                            // The raw body text is the balance here, with no JSON around it; a
                            // body of "7.25" is shown and stored as "7.25".
                            HDSupport.balance_txt.setText(output);
                            preferences.setBalance(output);
                            Log.d("Balance onCreate ", "balance " + output);
                        }
                        ((Activity) context).finish();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    // A failure also closes the activity, so the redeem screen closes whether or
                    // not a balance arrived.
                    progressBar.ProgressBarDismiss();
                    ((Activity) context).finish();

                }
            });


        } catch (
                Exception e)

        {
            // Catches only errors raised while setting up and enqueuing the request.
            e.printStackTrace();
        }
    }

}
