/*
 * Redeems a prepaid voucher for the stored account. The recharge button takes the trimmed code,
 * requires at least 8 characters and a connection, and hands the work to RedeemMethod with the
 * account's API domain. rechargeCard and rechargeCardWithNewNonce form a two-step exchange with
 * the recharge server: a reply with status 110 carries a fresh nonce, an MD5 hash of nonce, user
 * name and auth key is made, and the second request succeeds when the reply contains 118. Both
 * steps share the progressBar field, which the first creates and the second dismisses.
 */
package com.fenvinix.row.calls.ui.recharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.data.networks.APIService;
import com.fenvinix.row.calls.tinkerSupport.ConnectionManager;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.tinkerSupport.InternetConnection;
import com.fenvinix.row.calls.utils.CustomDisplay;
import com.fenvinix.row.calls.utils.CustomProgressBar;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class Recharge extends Activity {



    CustomPreferences preferences;
    /**
     * Holds the code read on the last recharge tap, already trimmed.
     */
    String voucherCode = "";
    /**
     * Created in rechargeCard. rechargeCardWithNewNonce dismisses it without creating one, so
     * rechargeCard must run first.
     */
    CustomProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }

        preferences =new CustomPreferences(this);

        final EditText codeEdit = (EditText) findViewById(R.id.edittext_code);
        LinearLayout cancelButton = (LinearLayout) findViewById(R.id.layout_cancel);
        LinearLayout rechargeButton = (LinearLayout) findViewById(R.id.layout_recharge);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                voucherCode = codeEdit.getText().toString().trim();



                // voucherCode is already trimmed, so the second trim changes nothing. "1234567" (7
                // characters) gets the toast, while "12345678" goes on.
                if (voucherCode.trim().length()>=8){
                    // Connectivity is checked before any request is made. With no connection an
                    // error popup appears and the screen stays open for another try.
                    if (new InternetConnection(Recharge.this).isConnectingToInternet()){
                        // The base address joins the https prefix from HDSupport with the domain
                        // kept in preferences.
                        String uri = HDSupport.https+preferences.getAPIDomain();
                        new RedeemMethod(Recharge.this,uri,preferences.getUserName(),voucherCode,preferences,false).RedeemVoucher();
                    }else {
                        new CustomDisplay(Recharge.this,getResources().getString(R.string.network_connection_error),getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                }else {
                    Toast.makeText(getApplicationContext(),"enter a valid voucher number",Toast.LENGTH_SHORT).show();
                }

            }
        });
    }


    /**
     * Sends the first recharge request with the given hash and nonce. A reply carrying
     * "status=110,nonce" is answered at once through rechargeCardWithNewNonce, and the progress
     * bar stays shown for it. Any other reply, or a failure, closes the screen with an error
     * toast. With no connection only the toast is shown and the screen stays open.
     */
    public void rechargeCard(final String voucher, final String username, String hash, final String nonce) {

        progressBar = new CustomProgressBar(Recharge.this);

        InternetConnection isNet = new InternetConnection(getApplicationContext());

        final CustomPreferences sharedpref = new CustomPreferences(getApplicationContext());

        if (isNet.isConnectingToInternet()) {
            progressBar.ProgressBarShow();

            try {

                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                // At BODY level the interceptor writes each request and response body to the log.
                OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor).build();


                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.rechargeUrl)
                        .client(okHttpClient)
                        .build();


                ConnectionManager connectionManager = new ConnectionManager(getApplicationContext());
                connectionManager.ConnectionManagerMethod();
                APIService apiService = retrofit.create(APIService.class);
                Call<ResponseBody> call = apiService.rechargeCard("recharge", "1", voucher, username, hash, nonce);

                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        // "NULL" remains when reading the body throws, for example when body() is
                        // null on an error status. It is not empty, so it goes through the check
                        // below, does not match, and ends in the error toast.
                        String responseVal = "NULL";
                        try {
                            responseVal = new String(response.body().bytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(responseVal)) {
                            Log.e("---", responseVal);
                            // The server asks for a retry with a fresh nonce
                            if (responseVal.contains("status=110,nonce")) {
                                // Everything after ",nonce=" is the new nonce; for example,
                                // "status=110,nonce=ab12 " gives "ab12" after the trim.
                                String newNonce = responseVal.split(",nonce=")[1];
                                newNonce = newNonce.trim();
                                Log.e("-nonce--", newNonce.trim() + "");
                                // The retry takes the user name and auth key from preferences
                                // rather than the username argument, and hashes them with the
                                // server's nonce.
                                String newHash = md5_withNewNonce(newNonce, sharedpref.getUserName(), sharedpref.getAuthKey());
                                rechargeCardWithNewNonce(voucher, sharedpref.getUserName(), newHash, newNonce);
                                // Returning here skips the dismiss and finish below, so the
                                // progress bar and the screen stay up for the second request.
                                return;
                            }
                        }
                        progressBar.ProgressBarDismiss();
                        Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Voxline network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        progressBar.ProgressBarDismiss();
                        Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Voxline network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Voxline network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Hashes the concatenation nonce + username + authKey with MD5 and returns it as 32 lowercase
     * hex characters, or "" when MD5 is unavailable. getBytes uses the platform default charset,
     * so non-ASCII input is hashed in that encoding.
     */
    public static final String md5(String nounce, String username, String authKey) {
        String s = nounce + username + authKey;
        try {
            byte[] btInput = s.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(btInput);
            // Get the Message digest byte array
            byte[] digest = md.digest();
            // convert the array of bytes to a lowercase hex string
            StringBuilder mdstring = new StringBuilder(digest.length);
            for (byte digestByte : digest) {
                // Masking with 0xFF turns the signed byte into 0 to 255, so -1 gives "ff" rather
                // than a negative value. A single digit such as "a" for 10 is padded to "0a", so
                // every byte takes exactly two characters.
                String hex = Integer.toHexString(0xFF & digestByte);
                while (hex.length() < 2)
                    hex = "0" + hex;
                mdstring.append(hex);
            }
            Log.e("@@@@@@@@@@@", mdstring.toString() + "");
            return mdstring.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Performs the same computation as md5. It builds the hash that goes with the server-issued
     * nonce in the second request.
     */
    public static final String md5_withNewNonce(String nounce, String username, String authKey) {
        // MD5(nonce+username+authKey)
        String s = nounce + username + authKey;
        try {
            byte[] btInput = s.getBytes();
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(btInput);
            // Get the Message digest byte array
            byte[] digest = md.digest();
            // convert the array of bytes to a lowercase hex string
            StringBuilder mdstring = new StringBuilder(digest.length);
            for (byte digestByte : digest) {
                String hex = Integer.toHexString(0xFF & digestByte);
                while (hex.length() < 2)
                    hex = "0" + hex;
                mdstring.append(hex);
            }
            Log.e("@@@@@@@@@@@", mdstring.toString() + "");
            return mdstring.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Sends the second recharge request with the server-issued nonce and its hash. A reply
     * containing "118" anywhere counts as success, and result code 2 with MESSAGE "true" is set
     * for the caller. Any other non-empty reply, including "NULL" when the body cannot be read,
     * shows "Recharge Failed." Every reply and every failure closes the screen.
     */
    public void rechargeCardWithNewNonce(String voucher, String username, String hash, String nonce) {
        Log.e("NewNonce==", voucher);
        Log.e("NewNonce==", username);
        Log.e("NewNonce==", hash);
        Log.e("NewNonce==", nonce);
        InternetConnection isNet = new InternetConnection(getApplicationContext());
        if (isNet.isConnectingToInternet()) {

            try {

                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor).build();


                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(HDSupport.rechargeUrl)
                        .client(okHttpClient)
                        .build();


                ConnectionManager connectionManager = new ConnectionManager(getApplicationContext());
                connectionManager.ConnectionManagerMethod();
                APIService apiService = retrofit.create(APIService.class);
                Call<ResponseBody> call = apiService.rechargeCard("recharge", "1", voucher, username, hash, nonce);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                        String responseVal = "NULL";
                        try {
                            responseVal = new String(response.body().bytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(responseVal)) {
                            Log.e("-rdWithNewNonce--", responseVal);
                            progressBar.ProgressBarDismiss();
                            if (responseVal.contains("118")) {
                                Intent intent = new Intent();
                                intent.putExtra("MESSAGE", "true");
                                // setResult must come before finish, so the calling activity
                                // receives the code and extra in onActivityResult.
                                setResult(2, intent);
                                Toast.makeText(getApplicationContext(), "Recharge Success.", Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getApplicationContext(), "Recharge Failed.", Toast.LENGTH_LONG).show();
                            }
                            finish();
                        } else {
                            progressBar.ProgressBarDismiss();
                            Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Voxline network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        progressBar.ProgressBarDismiss();
                        Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Voxline network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Oops! something went wrong. We couldn't connect to Voxline network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
        }
    }
}
