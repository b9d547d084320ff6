/*
 * Sends the stored user's voucher to the redeem endpoint and reports the outcome. RedeemVoucher
 * shows a modal spinner, builds a Retrofit client whose interceptor adds the bearer token and two
 * API key headers to each request, and queues the call. The callback dismisses the spinner first.
 * It then calls RefreshToken on 400 or 401, calls GetAccountBalanceMethod when status is true, or
 * shows the API's error text. RedeemVoucher returns as soon as the call is queued.
 */
package com.fenvinix.row.calls.ui.recharge;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Base64;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.Service.HeaderEncryption;
import com.fenvinix.row.calls.Service.RefreshToken;
import com.fenvinix.row.calls.data.networks.APIService;
import com.fenvinix.row.calls.tinkerSupport.ConnectionManager;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.home.GetAccountBalanceMethod;
import com.fenvinix.row.calls.utils.CustomDisplay;
import com.fenvinix.row.calls.utils.CustomProgressBar;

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
 * Redeems a voucher for the user at the API found at uri. On success the balance is fetched again
 * (GetAccountBalanceMethod.getBalanceFromRedeem), which closes the recharge screen.
 */
public class RedeemMethod {

    /**
     * Used for the spinner, the dialogs and the follow-up balance and refresh calls.
     */
    private Context context;
    /**
     * Base URL for Retrofit; when it has a path, it must end in '/' or Retrofit.Builder throws,
     * which the outer catch only logs.
     */
    private String uri;
    private String username;
    private String voucher;
    private CustomPreferences preferences;
    private boolean fromHome;
    private CustomProgressBar progressBar;

    public RedeemMethod(Context context, String uri, String username, String voucher, CustomPreferences preferences, boolean fromHome) {
        this.context = context;
        this.uri = uri;
        this.username = username;
        this.voucher = voucher;
        this.preferences = preferences;
        this.fromHome = fromHome;
    }

    public void RedeemVoucher() {
        try {
            progressBar = new CustomProgressBar(context);
            progressBar.ProgressBarShow();

            // Runs before getEncryptionHeader is read just below, and the API-KEY header is built
            // from that value.
            new HeaderEncryption(preferences).setAESValue();
            // Encoded once per RedeemVoucher call; NO_WRAP keeps the Base64 text on one line,
            // since a header value cannot contain line breaks.
            final String apiKey = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
            OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The access token is read here, when the request is sent, not when the client
                    // is built.
                    Request newRequest = chain.request().newBuilder()
                            .header("Authorization", "Bearer " + preferences.getAccessToken())
                            .header("API-KEY", apiKey)
                            .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY)
                            .build();
                    return chain.proceed(newRequest);
                }
            }).build();
            // No converter factory is added; Retrofit's built-in converters handle the
            // ResponseBody that redeemVoucher returns.
            Retrofit retrofit = new Retrofit.Builder().baseUrl(uri).client(client).build();

            new ConnectionManager(context).ConnectionManagerMethod();
            APIService service = retrofit.create(APIService.class);
            Call<ResponseBody> call = service.redeemVoucher(preferences.getAPIStage(), username, voucher);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    progressBar.ProgressBarDismiss();
                    // A 400 or 401 only calls RefreshToken; the body is not read and this redeem
                    // is not sent again here.
                    if (response.code() == 400 || response.code() == 401) {
                        new RefreshToken(preferences, context).RefreshToken();
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // getString also returns "true" for a JSON boolean true, so both
                        // {"status":true} and {"status":"TRUE"} count as success.
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                            new GetAccountBalanceMethod(context, preferences).getBalanceFromRedeem();
                        } else {
                            new CustomDisplay(context, context.getString(R.string.alert), jsonObject.getString("error")).ErrorPopUp();
                        }
                    } catch (IOException | JSONException | NullPointerException e) {
                        // A null body or malformed JSON ends here with only a log entry; the
                        // spinner is already gone.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    progressBar.ProgressBarDismiss();
                    new CustomDisplay(context, context.getString(R.string.network_connection_error),
                            context.getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
