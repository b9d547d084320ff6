/*
 * Gets a new access token after the API has refused the old one and stores it in the preferences.
 * The API-KEY header is built first, and an OkHttp interceptor puts it and the X-API-Key header on
 * the request. The request goes through a Retrofit client built on the fly for the API domain. The
 * answer comes back later on a callback, where the token is stored only when status reads true.
 * Every failure is only logged, so the stored token then stays as it was.
 */
package com.fenvinix.row.calls.Service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;

import com.fenvinix.row.calls.data.networks.APIService;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;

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
 * Gets a new access token for the stored user name and password after the API refused the old
 * one (400 or 401), and stores it. The refused request is not repeated.
 */
public class RefreshToken {

    /**
     * Source of the user name, password, API domain and stage, and where the new token is written.
     */
    private CustomPreferences preferences;
    private Context context;

    public RefreshToken(CustomPreferences preferences, Context context) {
        this.preferences = preferences;
        this.context = context;
    }

    public void RefreshToken() {
        try {
            // Must run before the next line: setAESValue writes the header that
            // getEncryptionHeader reads back, so without it the header stored last would be sent,
            // with its older timestamp.
            new HeaderEncryption(preferences).setAESValue();
            // The stored value is itself Base64 text from EncryptionAES; it is Base64-encoded once
            // more for the header, and it is final so the interceptor can capture it.
            final String apiKey = Base64.encodeToString(preferences.getEncryptionHeader().getBytes(), Base64.NO_WRAP);
            OkHttpClient client = new OkHttpClient().newBuilder().addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // header() replaces any header of the same name instead of adding a second
                    // one.
                    Request newRequest = chain.request().newBuilder()
                            .header("API-KEY", apiKey)
                            .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY)
                            .build();
                    return chain.proceed(newRequest);
                }
            }).build();
            // No converter is added, so the call yields a raw ResponseBody, which is parsed by
            // hand below.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(HDSupport.https + preferences.getAPIDomain())
                    .client(client)
                    .build();
            APIService service = retrofit.create(APIService.class);
            Call<ResponseBody> call = service.refreshToken(preferences.getAPIStage(), preferences.getUserName(), preferences.getPassword());
            // enqueue returns at once, so the new token is not yet stored when RefreshToken()
            // returns.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                    try {
                        // body() is null for a non-2xx response; the NullPointerException that
                        // follows is caught below, leaving the old token in place.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // getString turns a JSON boolean true into "true", so both "status": true
                        // and "status": "TRUE" match.
                        if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                            preferences.setAccessToken(jsonObject.getString("access_token"));
                        } else {
                            // optString gives "" when the answer has no error field.
                            Log.e("RefreshToken", jsonObject.optString("error"));
                        }
                    } catch (IOException | JSONException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                    Log.e("RefreshToken", t.toString());
                }
            });
        } catch (Exception e) {
            // Catches failures while setting up, for example Retrofit rejecting a malformed base
            // URL.
            e.printStackTrace();
        }
    }
}
