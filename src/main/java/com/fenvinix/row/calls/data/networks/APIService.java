package com.fenvinix.row.calls.data.networks;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The app's server API. Paths are absolute, since the base URL is the scheme and the API domain
 * with no path; the stage preference goes with every request as the "stage" field.
 */
public interface APIService {

    /** SIP service settings for the user, answered as {"status", "data": encrypted JSON}. */
    @FormUrlEncoded
    @POST("/api/service-code")
    Call<ResponseBody> serviceCodeApi(@Field("stage") String stage, @Field("username") String username,
                                      @Field("service_code") String serviceCode, @Field("network") String network,
                                      @Field("country_code") String countryCode);

    @FormUrlEncoded
    @POST("/api/balance")
    Call<ResponseBody> getBalance(@Field("stage") String stage, @Field("username") String username);

    /** The balance after a call to calledNumber. */
    @FormUrlEncoded
    @POST("/api/balance/call")
    Call<ResponseBody> getBalanceCall(@Field("stage") String stage, @Field("account_number") String accountNumber,
                                      @Field("called_number") String calledNumber, @Field("platform") String platform);

    /** Registers the device and its push token with the account. */
    @FormUrlEncoded
    @POST("/api/profile")
    Call<ResponseBody> getProfile(@Field("stage") String stage, @Field("username") String username,
                                  @Field("serial") String serial, @Field("country_code") String countryCode,
                                  @Field("account_number") String accountNumber, @Field("fcm_token") String fcmToken,
                                  @Field("platform") String platform, @Field("password") String password);

    /** Runs the request whose URL is given Base64-encoded; the answer is plain text. */
    @FormUrlEncoded
    @POST("/api/request")
    Call<ResponseBody> initRequestWithParam(@Field("param") String param);

    /** Voucher recharge at HDSupport.rechargeUrl; plain-text "status=N[,nonce=N]" answers. */
    @FormUrlEncoded
    @POST("/recharge")
    Call<ResponseBody> rechargeCard(@Field("action") String action, @Field("version") String version,
                                    @Field("voucher") String voucher, @Field("username") String username,
                                    @Field("hash") String hash, @Field("nonce") String nonce);

    /** Signs up the device's own number ("verify" or "portingVerify" with the port option). */
    @FormUrlEncoded
    @POST("/api/signup")
    Call<ResponseBody> verifyMobile(@Field("stage") String stage, @Field("number") String number,
                                    @Field("type") String type, @Field("country_code") String countryCode,
                                    @Field("port_option") String portOption);

    /** Asks the server to send a sign-up code by SMS ("generate"). */
    @FormUrlEncoded
    @POST("/api/sms/send")
    Call<ResponseBody> sendSmsCode(@Field("stage") String stage, @Field("number") String number,
                                   @Field("type") String type, @Field("country_code") String countryCode);

    /** Signs up the number when the code is the one sent to it. */
    @FormUrlEncoded
    @POST("/api/sms/verify")
    Call<ResponseBody> verifySmsCode(@Field("stage") String stage, @Field("number") String number,
                                     @Field("code") String code, @Field("country_code") String countryCode);

    @FormUrlEncoded
    @POST("/api/token/refresh")
    Call<ResponseBody> refreshToken(@Field("stage") String stage, @Field("username") String username,
                                    @Field("password") String password);

    @FormUrlEncoded
    @POST("/api/voucher/redeem")
    Call<ResponseBody> redeemVoucher(@Field("stage") String stage, @Field("username") String username,
                                     @Field("voucher") String voucher);
}
