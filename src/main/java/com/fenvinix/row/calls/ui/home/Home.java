/*
 * Home is the main call screen. On creation it sends the user back to LauncherActivity if the
 * calling core is not running. Otherwise it builds a sliding panel with a three-page pager
 * (dialer, contacts, recent calls) and a row of tabs whose widths follow the swipe. It also
 * registers a LinphoneCore listener that opens CallingScreen when an outgoing call starts and
 * reopens it after a call ends if another call is still up. onStart asks the API for a service
 * code and copies the returned SIP, tunnel and media-encryption settings into CustomPreferences
 * and the core preferences, then adjusts the audio codecs. onResume refreshes the balance on
 * alternate resumes, resends the FCM token when flagged and asks for the service code again if the
 * network type has changed. The public static fields and HDSupport.balance_txt let other code
 * reach this activity's panel, context and balance view.
 */
package com.fenvinix.row.calls.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.fenvinix.row.calls.ContactDetailsSupport.ContactDetails;
import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.Service.EncryptionAES;
import com.fenvinix.row.calls.Service.HeaderEncryption;
import com.fenvinix.row.calls.Service.NetworkChangeReceiver;
import com.fenvinix.row.calls.Service.RefreshToken;
import com.fenvinix.row.calls.data.networks.APIService;
import com.fenvinix.row.calls.fragments.AddFavourite;
import com.fenvinix.row.calls.fragments.ContactsFragment;
import com.fenvinix.row.calls.fragments.DialerFragment;
import com.fenvinix.row.calls.fragments.RecentCallLog;
import com.fenvinix.row.calls.tinkerLibs.BluetoothManager;
import com.fenvinix.row.calls.tinkerLibs.hdLibManager;
import com.fenvinix.row.calls.tinkerLibs.hdLibPreferences;
import com.fenvinix.row.calls.tinkerLibs.hdLibService;
import com.fenvinix.row.calls.tinkerSupport.CustomPreferences;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.tinkerSupport.InternetConnection;
import com.fenvinix.row.calls.ui.calling.CallingScreen;
import com.fenvinix.row.calls.ui.launcher.LauncherActivity;
import com.fenvinix.row.calls.ui.recharge.Recharge;
import com.fenvinix.row.calls.ui.settings.MainSetting;
import com.fenvinix.row.calls.utils.CustomDisplay;
import com.fenvinix.row.calls.utils.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreListenerBase;
import org.linphone.core.PayloadType;
import org.linphone.mediastream.Log;

import retrofit2.Call;
import retrofit2.Retrofit;

public class Home extends FragmentActivity {
    /**
     * Flips on every onResume. A resume that finds it false sets it true and requests the balance;
     * the next resume sets it back to false and shows the stored balance. Resumes 1, 2 and 3
     * therefore fetch, show the stored value, then fetch again.
     */
    Boolean resumedOnce = false;
    @Nullable
    private static Home instance;
    @NonNull
    public static Context context;
    TextView textview_dial, textview_contact, textview_resent;
    RelativeLayout layout_resent;
    @NonNull
    public static String callingnumberfromHome = "";
    LinearLayout layout_dial, layout_contact, linear_homeback;
    ImageView image_wallet, imageview_top;
    AnimationDrawable frameAnimation;
    public static SlidingUpPanelLayout sliding;
    /**
     * Request code passed to startActivityForResult each time CallingScreen is opened from
     * startIncallActivity.
     */
    private static final int CALL_ACTIVITY = 19;
    View linear_bottom;
    LinearLayout layout_setting;
    private OrientationEventListener mOrientationHelper;
    /**
     * Last rotation bucket in degrees (0, 90, 180 or 270), or -1 before onCreate seeds it. The
     * orientation listener compares new readings with it so the core is updated only when the
     * bucket changes.
     */
    private int mAlwaysChangingPhoneAngle = -1;
    CustomPreferences preferences;
    hdLibPreferences mPrefs;
    public static String blink = "";
    public static boolean contactFragment = false;
    public static boolean callfromHome = false;
    private boolean doubleBackToExitPressedOnce = false;
    @NonNull
    public static ArrayList<ContactDetails> contactDetailsArrayList = new ArrayList<>();
    private LinphoneCore lc;
    private boolean mDisableRegistrationStatus;

    /**
     * Returns the activity that onCreate stored. When none is stored it builds and caches a Home
     * with its constructor; no lifecycle callbacks run on that object, so its views, preferences
     * and mPrefs are still null.
     */
    @Nullable
    public static Home instance() {
        if (instance == null) {
            instance = new Home();
        }

        return instance;
    }

    private ViewPager viewPager;
    /**
     * Values parsed from the service-code response in requestServiceCode and then compared with
     * the stored values by setNewSettings; all are null until a successful response arrives.
     */
    @Nullable
    String newDomain = null, newProxy = null, newMediaEncryption = null, newTransport = null, newApiDomain = null;
    @Nullable
    String newTunnelPort = null, newTunnelHost = null, newTunnelMode = null, spareValueA = null, spareValueB = null, spareValueC = null;
    /**
     * Stage returned by the service-code response; it is saved as the API stage only after
     * setNewSettings has run.
     */
    String newStage = "";

    /**
     * If the core is not running, the activity finishes and restarts as LauncherActivity with the
     * same intent. None of the views, listeners or the call-state listener below are set up in
     * that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!hdLibManager.isInstanciated()) {
            finish();
            // setClass keeps the current intent's action and extras and only swaps the target
            // class.
            startActivity(getIntent().setClass(this, LauncherActivity.class));
        } else {
            // Bluetooth is initialised only when no headset is reported available.
            if (!BluetoothManager.getInstance().isBluetoothHeadsetAvailable()) {
                BluetoothManager.getInstance().initBluetooth();
            }
            // Colouring the status bar needs API 21 or later, so older devices keep the default
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
            }
            setContentView(R.layout.activity_home);
            context = this;
            // The balance view is stored in a static HDSupport field so GetBalance and other code
            // can write the balance text without a reference to this activity.
            HDSupport.balance_txt = (TextView) findViewById(R.id.textview_balance);
            layout_setting = (LinearLayout) findViewById(R.id.image_setting);
            layout_dial = (LinearLayout) findViewById(R.id.layout_dialler);
            layout_contact = (LinearLayout) findViewById(R.id.layout_contact);
            layout_resent = (RelativeLayout) findViewById(R.id.layout_resent);
            textview_resent = (TextView) findViewById(R.id.textview_resent);
            textview_dial = (TextView) findViewById(R.id.textview_dial);
            textview_contact = (TextView) findViewById(R.id.textview_contact);
            sliding = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
            image_wallet = (ImageView) findViewById(R.id.image_wallet);
            linear_homeback = (LinearLayout) findViewById(R.id.linear_homeback);
            linear_bottom = (LinearLayout) findViewById(R.id.linear_bootom);
            imageview_top = (ImageView) findViewById(R.id.imageview_top);
            preferences = new CustomPreferences(this);
            // AddFavourite is placed in frame_all, beneath the sliding panel's pager.
            final Fragment newFragment = new AddFavourite();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.add(R.id.frame_all, newFragment);

            transaction.commit();

            // On each drag step the panel's parallax offset goes to setHomeBack, which swaps the
            // top icon once the drag passes a threshold.
            sliding.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
                @Override
                public void onPanelSlide(View panel, float slideOffset) {
                    setHomeBack(sliding.getCurrentParallaxOffset());
                }

                @Override
                public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

                }
            });

            // These touch listeners only re-enable panel dragging. Each returns false, so the
            // touch is not consumed and the click listeners below still fire.
            linear_homeback.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sliding.setTouchEnabled(true);
                    return false;
                }
            });

            // A tab click expands the panel if needed and selects the matching pager page: 0
            // dialer, 1 contacts, 2 recent. The indices must match the order in setupViewPager.
            layout_dial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sliding.setTouchEnabled(true);
                    if (sliding != null && sliding.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                        sliding.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                    viewPager.setCurrentItem(0);
                }
            });

            //image wallet open recharge layout
            image_wallet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Home.this, Recharge.class);
                    startActivity(intent);
                }
            });

            HDSupport.balance_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Home.this, Recharge.class);
                    startActivity(intent);
                }
            });

            linear_bottom.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sliding.setTouchEnabled(true);

                    return false;
                }
            });

            layout_contact.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sliding.setTouchEnabled(true);

                    return false;
                }
            });

            layout_resent.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sliding.setTouchEnabled(true);

                    return false;
                }
            });

            layout_dial.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    sliding.setTouchEnabled(true);

                    return false;
                }
            });

            layout_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sliding.setTouchEnabled(true);

                    if (sliding != null && sliding.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                        sliding.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                    viewPager.setCurrentItem(1);
                }
            });

            layout_resent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sliding.setTouchEnabled(true);

                    if (sliding != null && sliding.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                        sliding.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }

                    viewPager.setCurrentItem(2);
                }
            });

            // Api call for get account balance
            if (new InternetConnection(this).isConnectingToInternet()) {
                // The balance is requested only when a connection is reported. Any exception from
                // the request is dropped, so the balance text simply stays as it is.
                try {
                    new GetAccountBalanceMethod(this,preferences).getBalance();
                } catch (Exception e) {
                }
            } else {
                Toast.makeText(Home.this, "Oops! something went wrong. We couldn't connect to Okki network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
            }


            // Core preference store, used later by ClearAccount.
            mPrefs = hdLibPreferences.instance();


            viewPager = (ViewPager) findViewById(R.id.viewpager);
            // A limit of 2 keeps both neighbours of any page alive, so all three fragments stay in
            // memory and switching tabs does not recreate them.
            viewPager.setOffscreenPageLimit(2);
            setupViewPager(viewPager);
            AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);


            layout_setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Home.this, MainSetting.class);
                    startActivity(intent);
                }
            });

            // While swiping, the three tab weights are shifted in proportion to positionOffset. At
            // position 0 with offset 0.3, dial gets weight 0.7, contacts 0.3 and recent 0, and the
            // dial label stays visible because 0.3 is not above 0.5. At offset 0.8, dial drops to
            // 0.2 and its label is hidden.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The keyboard is hidden on every scroll callback, so a keyboard opened by the
                    // dialer or the contact search closes as soon as the pages move.
                    hideSoftKeyboard();
                    LinearLayout.LayoutParams params;
                    if (position == 0) {

                        Log.e("00000positionOffset", String.valueOf(positionOffset));
                        params = (LinearLayout.LayoutParams) layout_dial.getLayoutParams();
                        params.weight = 1 - positionOffset;

                        layout_dial.setLayoutParams(params);

                        if (positionOffset > 0.5) {
                            textview_dial.setVisibility(View.GONE);
                        } else {
                            textview_dial.setVisibility(View.VISIBLE);
                        }

                        params = (LinearLayout.LayoutParams) layout_contact.getLayoutParams();
                        params.weight = positionOffset;
                        layout_contact.setLayoutParams(params);

                        params = (LinearLayout.LayoutParams) layout_resent.getLayoutParams();
                        params.weight = 0.0f;
                        layout_resent.setLayoutParams(params);

                    } else if (position == 1) {
                        // From contacts toward recent: dial is collapsed, and the weight moves
                        // from contacts to recent as the offset grows.
                        params = (LinearLayout.LayoutParams) layout_dial.getLayoutParams();
                        params.weight = 0.0f;
                        layout_dial.setLayoutParams(params);
                        if (positionOffset > 0.5) {
                            textview_contact.setVisibility(View.GONE);

                        } else {
                            textview_contact.setVisibility(View.VISIBLE);

                        }

                        params = (LinearLayout.LayoutParams) layout_contact.getLayoutParams();
                        params.weight = 1 - positionOffset;
                        layout_contact.setLayoutParams(params);


                        params = (LinearLayout.LayoutParams) layout_resent.getLayoutParams();
                        params.weight = positionOffset;
                        layout_resent.setLayoutParams(params);

                    } else if (position == 2) {

                        Log.e("222positionOffset", String.valueOf(positionOffset));

                    }
                    // Runs on every scroll callback after the weights are set, so it can override
                    // visibility and, for page 2, the weights.
                    setTap(position);
                }

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            HDSupport.balance_txt.setVisibility(View.VISIBLE);

            // Registered only here, after the view setup, so instance() returns a fully built
            // activity only once onCreate has reached this point.
            instance = this;
            // An outgoing call that has just been initialised opens CallingScreen. When a call
            // ends, fails or is released, resetClassicMenuLayoutAndGoBackToCallIfStillRunning
            // reopens the screen for any call that is still active.
            mListener = new LinphoneCoreListenerBase() {
                @Override
                public void callState(LinphoneCore lc, final LinphoneCall call,
                                      LinphoneCall.State state, String message) {
                    if (state == LinphoneCall.State.OutgoingInit) {
                        // BEFORE STARTS TO CALL
                        startIncallActivity(call);

                    } else if (state == LinphoneCall.State.CallEnd || state == LinphoneCall.State.Error
                            || state == LinphoneCall.State.CallReleased) {
                        // AFTER THE CALL
                        resetClassicMenuLayoutAndGoBackToCallIfStillRunning();
                    }

                }
            };
            // The listener is added only when the core exists; onDestroy removes it the same way.
            LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null) {
                lc.addListener(mListener);
            }
            WindowManager windowManager = getWindowManager();
            // The display rotation constant is mapped to degrees, so ROTATION_90 becomes 90. A
            // value outside the four constants keeps its raw number.
            int phoneCurrentOrientation = windowManager.getDefaultDisplay().getRotation();

            int phoneOrientation = phoneCurrentOrientation;
            switch (phoneCurrentOrientation) {

                case Surface.ROTATION_0:
                    phoneOrientation = 0;
                    break;
                case Surface.ROTATION_90:
                    phoneOrientation = 90;
                    break;
                case Surface.ROTATION_180:
                    phoneOrientation = 180;
                    break;
                case Surface.ROTATION_270:

                    phoneOrientation = 270;
                    break;

            }
            // The initial angle is also stored in mAlwaysChangingPhoneAngle, so the orientation
            // listener ignores a first reading that falls in the same bucket.
            hdLibManager.getLc().setDeviceRotation(phoneOrientation);
            mAlwaysChangingPhoneAngle = phoneOrientation;
        }
    }

    private boolean displayServiceNotification(){
        return hdLibPreferences.instance().getServiceNotificationVisibility();

    }


    /**
     * Call-state listener built in onCreate; it is registered with the core there and removed in
     * onDestroy.
     */
    private LinphoneCoreListenerBase mListener;

    /**
     * Called by the exit dialog's OK button. It records the exit flag, stops hdLibService and then
     * closes the activity.
     */
    public void Exit() {

        preferences.setExit(true);
        stopService(new Intent(Intent.ACTION_MAIN).setClass(this, hdLibService.class));
        finish();
    }

    /**
     * Deletes accounts by index from 0 up to the count read before the loop. Each deletion has its
     * own catch, so one failed index does not stop the rest.
     */
    public void ClearAccount(){
        int count  = mPrefs.getAccountCount();
        for (int i=0;i < count; i++) {
            try {
                mPrefs.deleteAccount(i);
            } catch (Exception e) {
            }

        }
    }

    /**
     * If the core is running and has at least one call, CallingScreen is reopened for the first
     * call in the list; otherwise nothing happens.
     */
    public void resetClassicMenuLayoutAndGoBackToCallIfStillRunning() {

        if (hdLibManager.isInstanciated() && hdLibManager.getLc().getCallsNb() > 0) {
            LinphoneCall call = hdLibManager.getLc().getCalls()[0];
            startIncallActivity(call);
            return;
        }
    }

    /**
     * Runs on every start, but requestServiceCode does nothing unless the new-launch flag is set.
     */
    @Override
    protected void onStart() {
        super.onStart();
        requestServiceCode();
    }

    /**
     * Asks the API for the service code with the current network and applies the answer. Also
     * called by NetworkChangeReceiver when the network has changed.
     */
    public void requestServiceCode() {
        // The flag is cleared only after a successful response with both status fields "true". An
        // error, an HTTP failure or a parse problem leaves it set, so the next onStart tries
        // again.
        if (preferences.getNewLaunch() == true) {
            Log.e("", "saaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
            if (new InternetConnection(this).isConnectingToInternet()) {
                try {
                    // setAESValue runs before the encryption header is read. The header is then
                    // Base64-encoded with NO_WRAP, which keeps line breaks out of the HTTP header
                    // value.
                    new HeaderEncryption(preferences).setAESValue();
                    String authKey = preferences.getEncryptionHeader();

                    byte[] data = authKey.getBytes();
                    String base64_API_KEY = Base64.encodeToString(data, Base64.NO_WRAP);
                    // Every request gets three headers. The access token is read when each request
                    // is made, not when the client is built.
                    OkHttpClient client = new OkHttpClient().newBuilder()

                            .addInterceptor(new Interceptor() {
                                @Override
                                public Response intercept(Chain chain) throws IOException {
                                    Request newRequest = chain.request().newBuilder()
                                            .header("Authorization", "Bearer " + preferences.getAccessToken())
                                            .header("API-KEY", "" + base64_API_KEY)
                                            .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY)
                                            .build();
                                    return chain.proceed(newRequest);
                                }
                            })
                            .build();

                    String base_url = HDSupport.https + preferences.getAPIDomain();
                    Retrofit retrofit = new Retrofit.Builder().baseUrl(base_url).client(client).build();
                    // Runs before the call is built so HDSupport.networkConnection holds the
                    // current network type; with no active network it keeps its old value and a
                    // toast is shown.
                    getInternetType();
                    APIService api = retrofit.create(APIService.class);

                    Call<ResponseBody> call = api.serviceCodeApi(preferences.getAPIStage(), preferences.getUserName(), "2255", HDSupport.networkConnection, preferences.getCountryCode());
                    call.enqueue(new retrofit2.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {
                            Log.e("response.code()" + response.code(), "");
                            // A 400 or 401 starts a token refresh, but the service-code request is
                            // not repeated here; the flag stays set, so the next onStart retries.
                            if (response.code() == 400 || response.code() == 401) {
                                RefreshToken refreshToken = new RefreshToken(preferences, Home.this);
                                refreshToken.RefreshToken();
                            } else {
                                // If reading the body fails, the text stays "NULL". That is not
                                // empty, so it reaches the JSON parser, fails there, and the
                                // JSONException is swallowed.
                                String valueField = "NULL";
                                try {
                                    valueField = new String(response.body().bytes());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (TextUtils.isEmpty(valueField) == false) {
                                        try {
                                            // The outer JSON carries a status and an AES-encrypted
                                            // data string. The decrypted string is itself JSON
                                            // with its own status.
                                            JSONObject Jobject = new JSONObject(valueField);
                                            String status = Jobject.getString("status");

                                            if (status.equalsIgnoreCase("true")) {
                                                String data = Jobject.getString("data");
                                                data = EncryptionAES.decryptString(data);

                                                try {
                                                    JSONObject valueObject = new JSONObject(data);
                                                    String status_value = valueObject.getString("status");
                                                    if (status_value.equalsIgnoreCase("true")) {
                                                        // getString throws JSONException if any key is
                                                        // missing. In that case nothing is applied,
                                                        // setNewSettings is not reached and the flag stays
                                                        // set.
                                                        newDomain = valueObject.getString("domain");
                                                        newProxy = valueObject.getString("proxy");
                                                        newStage = valueObject.getString("stage");
                                                        newTransport = valueObject.getString("transport");
                                                        newMediaEncryption = valueObject.getString("mediaEncryption");
                                                        newApiDomain = valueObject.getString("api_domain");
                                                        newTunnelPort = valueObject.getString("tunnelPort");
                                                        newTunnelHost = valueObject.getString("tunnelhost");
                                                        newTunnelMode = valueObject.getString("tunnelMode");
                                                        // As ServiceApiCredentials does: setNewSettings
                                                        // compares with "enable" and "disable".
                                                        if (newTunnelMode.equalsIgnoreCase("Enabled")) {
                                                            newTunnelMode = "enable";
                                                        } else if (newTunnelMode.equalsIgnoreCase("Disabled")) {
                                                            newTunnelMode = "disable";
                                                        }

                                                        // A NullPointerException inside setNewSettings is
                                                        // dropped, so the flag is still cleared and the
                                                        // stage and API domain still saved. A
                                                        // NumberFormatException, such as a non-numeric
                                                        // tunnel port, instead escapes to the outer catch
                                                        // and skips these three saves.
                                                        try {
                                                            setNewSettings();
                                                        } catch (NullPointerException e) {
                                                        }
                                                        // Saving the new API domain means later requests
                                                        // from requestServiceCode, UpdateFCMToken and
                                                        // similar code go to the host the server returned.
                                                        preferences.setNewLaunch(false);
                                                        preferences.setAPIStage(newStage);
                                                        preferences.setAPIDomain(newApiDomain);
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        } catch (JSONException e) {

                                        }
                                    }
                                } catch (NumberFormatException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }

                        // Network failures are ignored; the new-launch flag stays set for the next
                        // start.
                        @Override
                        public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // The orientation listener exists only if a call screen was opened; it is stopped and
        // dropped so it no longer reports to the core.
        if (mOrientationHelper != null) {
            mOrientationHelper.disable();
            mOrientationHelper = null;
        }
        try {
            LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null) {
                lc.removeListener(mListener);
            }

            // Cleared so instance() does not return the destroyed activity.
            instance = null;
            super.onDestroy();
            System.gc();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        HDSupport.offset = 0;


        try {
            // With no core, the launcher is started with CLEAR_TOP and this activity finishes.
            // finish() does not return, so the rest of onResume still runs.
            LinphoneCore core = hdLibManager.getLcIfManagerNotDestroyedOrNull();
            if (core == null) {
                Intent i = new Intent(this, LauncherActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

                finish();
            }

        } catch (Exception e) {

        }

        // When the calling-screen flag is set it is cleared, and the balance is requested in
        // either case.
        if (!resumedOnce) {
            resumedOnce = true;
            if (new InternetConnection(Home.this).isConnectingToInternet()) {
                if (preferences.getCallingScreen()) {
                    preferences.setCallingScreen(false);
                    try {
                        new GetAccountBalanceMethod(this,preferences).getBalance();
                    } catch (Exception e) {
                    }
                } else {
                    try {
                        new GetAccountBalanceMethod(this,preferences).getBalance();
                    } catch (Exception e) {
                    }
                }
            } else {
                Toast.makeText(Home.this, "Oops! something went wrong. We couldn't connect to Okki network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
            }

            // Stores "0" under the key "pos" through DialerFragment's helper on every fetching
            // resume.
            DialerFragment.saveInPreference("pos", "0", this);

        } else {
            resumedOnce = false;
            // On the non-fetching resume, the last balance saved in preferences is shown without a
            // network call.
            HDSupport.balance_txt.setText(preferences.getBalance());

        }

        // The FCM token is resent only when FCMRefresh is true and the stored token is not blank.
        // For example, a token of "  " trims to length 0, so nothing is sent and the flag stays
        // set.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Home.this);
        Boolean refreshToken = pref.getBoolean("FCMRefresh", false);
        String fcmToken = pref.getString("FCMToken", "");


        Log.e("fcmToken", "fcmToken " + fcmToken + "fcmRefresh" + refreshToken);

        boolean fcmIsAvailable = true;
        if (fcmToken == null) {
            fcmIsAvailable = false;
        } else if (fcmToken.trim().length() == 0) {
            fcmIsAvailable = false;
        }
        if (refreshToken && fcmIsAvailable) {
            // The flag is cleared before the request is made, so a failed upload is not retried on
            // the next resume.
            final SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("FCMRefresh", false);
            editor.apply();
            UpdateFCMToken(fcmToken);
        }

        // Starts the core service if it is not ready yet, so later resumes find the core running.
        if (!hdLibService.isReady()) {
            startService(new Intent(Intent.ACTION_MAIN).setClass(this, hdLibService.class));
        }
        try {
            // If the core is null, the NullPointerException is caught and registrations are not
            // refreshed.
            hdLibManager.getLcIfManagerNotDestroyedOrNull().refreshRegisters();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        try {
            // If the current network type differs from the one used for the last service-code
            // request, NetworkChangeReceiver.ChangeServiceCode is asked to handle the change.
            String oldNetworkConnection = NetworkChangeReceiver.getInternetNetwork(Home.this);

            if (!HDSupport.networkConnection.equals(oldNetworkConnection)) {
                NetworkChangeReceiver networkChangeReceiver = new NetworkChangeReceiver();

                networkChangeReceiver.ChangeServiceCode(Home.this);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Each server value is compared with the one stored in CustomPreferences. Only a changed value
     * is saved there and pushed to account 0 in the core preferences, and the codec block at the
     * end runs on every call.
     */
    private void setNewSettings() {
        hdLibPreferences mPrefs = hdLibPreferences.instance();
        // Port and mode are saved only when the host differs, so a server change to the port or
        // mode alone under the same host is not applied.
        if (!preferences.getTunnelHost().equals(newTunnelHost)) {
            preferences.setTunnelPort(newTunnelPort);
            preferences.setTunnelHost(newTunnelHost);
            preferences.setTunnelMode(newTunnelMode);
            // onStart's request turns the server's "Enabled" and "Disabled" into "enable" and
            // "disable", which reach the core preferences. Any other mode is stored in
            // CustomPreferences alone.
            if (preferences.getTunnelMode().equalsIgnoreCase("enable")) {
                mPrefs.setTunnelHost(preferences.getTunnelHost());
                // parseInt throws NumberFormatException for a non-numeric port. That exception
                // leaves this method, so the settings after it are not applied.
                mPrefs.setTunnelPort(Integer.parseInt(preferences.getTunnelPort()));
                mPrefs.setTunnelMode(preferences.getTunnelMode());
            } else if (preferences.getTunnelMode().equalsIgnoreCase("disable")) {
                mPrefs.setTunnelMode(preferences.getTunnelMode());
            }
        }
        if (!preferences.getProxy().equals(newProxy)) {
            preferences.setProxy(newProxy);
            try {
                mPrefs.setAccountProxy(0, preferences.getProxy());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        if (!preferences.getDomain().equals(newDomain)) {
            preferences.setDomain(newDomain);
            try {
                mPrefs.setAccountDomain(0, preferences.getDomain());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        if (!preferences.getTransport().equals(newTransport)) {
            preferences.setTransport(newTransport);
            try {
                mPrefs.setAccountTransport(0, preferences.getTransport());
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        // With no stored value, or a different one, the new value is saved and mapped without
        // regard to case: "SRTP", "ZRTP" or "DTLS" select that mode, and anything else selects
        // None. So "srtp" gives SRTP and "none" gives None.
        if (preferences.getMediaEncryption() == null) {
            preferences.setMediaEncryption(newMediaEncryption);
            if (newMediaEncryption.equalsIgnoreCase("SRTP")) {
                LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.SRTP;
                hdLibPreferences.instance().setMediaEncryption(mediaEncryption);
            } else if (newMediaEncryption.equalsIgnoreCase("ZRTP")) {
                LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.ZRTP;
                hdLibPreferences.instance().setMediaEncryption(mediaEncryption);
            } else if (newMediaEncryption.equalsIgnoreCase("DTLS")) {
                LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.DTLS;
                hdLibPreferences.instance().setMediaEncryption(mediaEncryption);
            } else {
                LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.None;
                hdLibPreferences.instance().setMediaEncryption(mediaEncryption);

            }

        } else if (!preferences.getMediaEncryption().equals(newMediaEncryption)) {
            preferences.setMediaEncryption(newMediaEncryption);
            if (newMediaEncryption.equalsIgnoreCase("SRTP")) {
                LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.SRTP;
                hdLibPreferences.instance().setMediaEncryption(mediaEncryption);
            } else if (newMediaEncryption.equalsIgnoreCase("ZRTP")) {
                LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.ZRTP;
                hdLibPreferences.instance().setMediaEncryption(mediaEncryption);
            } else if (newMediaEncryption.equalsIgnoreCase("DTLS")) {
                LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.DTLS;
                hdLibPreferences.instance().setMediaEncryption(mediaEncryption);
            } else {
                LinphoneCore.MediaEncryption mediaEncryption = LinphoneCore.MediaEncryption.None;
                hdLibPreferences.instance().setMediaEncryption(mediaEncryption);
            }

        }

        // On every call while the core is running, G.729 is enabled and Speex at 8 and 16 kHz,
        // PCMU and PCMA are disabled. Each toggle has its own catch, so one LinphoneCoreException
        // does not stop the next, and anything else is caught by the outer catch.
        try {
            LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null) {
                PayloadType payloadG729 = lc.findPayloadType("g729");
                try {
                    lc.enablePayloadType(payloadG729, true);
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }

                PayloadType payload8000 = lc.findPayloadType("speex", 8000);
                try {
                    lc.enablePayloadType(payload8000, false);
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }
                PayloadType payload16000 = lc.findPayloadType("speex", 16000);
                try {
                    lc.enablePayloadType(payload16000, false);
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }
                PayloadType payloadPCMU = lc.findPayloadType("pcmu");
                try {
                    lc.enablePayloadType(payloadPCMU, false);
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }
                PayloadType payloadPCMA = lc.findPayloadType("pcma");
                try {
                    lc.enablePayloadType(payloadPCMA, false);
                } catch (LinphoneCoreException e) {
                    e.printStackTrace();
                }
                // Sets the receive format parameter annexb=yes on the G.729 payload found above.
                payloadG729.setRecvFmtp("annexb=yes");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Classifies the active network as "Wi_Fi" for a Wi-Fi connection and "3G" for every other
     * type, ethernet included. With no active network, HDSupport.networkConnection keeps its
     * previous value and a toast is shown.
     */
    private void getInternetType() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) { // connected to the internet
            boolean isWiFi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            if (isWiFi) {
                HDSupport.networkConnection = "Wi_Fi";
            } else {
                HDSupport.networkConnection = "3G";
            }
        } else {
            Toast.makeText(Home.this, "Oops! something went wrong. We couldn't connect to Okki network. Please check your internet connection and try again.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Filled by setAddresGoToDialerAndCall and read by startIncallActivity when the call did not
     * come from the dialer fragment.
     */
    String dialedNumber;
    String callerName;
    String callerImageUrl;
    /**
     * Keeps only digits and '+', so "+44 20-1234 567" becomes "+44201234567". The name and image
     * URL are stored as given. CallingScreen opens later, when the listener sees OutgoingInit, and
     * reads these fields.
     */
    public void setAddresGoToDialerAndCall(String number, String Name, String imageurl) {
        dialedNumber = number.trim().replaceAll("[^0-9+]", "");
        callerName = Name;
        callerImageUrl = imageurl;
        hdLibManager.getInstance().newOutgoingCall(dialedNumber, Name);

    }

    // Starts IncallActivity
    public void startIncallActivity(LinphoneCall currentCall) {
        try {
            // The dialer path sends only the number held in DialerFragment. The other path sends
            // the name, number and image saved by setAddresGoToDialerAndCall. Both mark the call
            // as outgoing with video off and start the orientation sensor before launching
            // CallingScreen.
            if (HDSupport.callfromDialerFragment) {
                Intent mainIntent = new Intent(this, CallingScreen.class);
                Log.e("1PhoneNumberofCalling", "" + DialerFragment.callingnumberfromDialerFragment);
                mainIntent.putExtra("PhoneNumberofCalling", DialerFragment.callingnumberfromDialerFragment);
                mainIntent.putExtra("VideoEnabled", false);
                mainIntent.putExtra("openOnlyIncoming", false);
                mainIntent.putExtra("incomingOrOut", 0);
                startOrientationSensor();
                startActivityForResult(mainIntent, CALL_ACTIVITY);
            } else {
                Intent mainIntent = new Intent(this, CallingScreen.class);

                mainIntent.putExtra("VideoEnabled", false);
                mainIntent.putExtra("NameofCalling", callerName);
                mainIntent.putExtra("PhoneNumberofCalling", dialedNumber);
                mainIntent.putExtra("imageurl", callerImageUrl);
                mainIntent.putExtra("openOnlyIncoming", false);
                mainIntent.putExtra("incomingOrOut", 0);

                startOrientationSensor();
                startActivityForResult(mainIntent, CALL_ACTIVITY);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the listener once and re-enables it on each call. synchronized keeps two
     * near-simultaneous call starts from creating two listeners.
     */
    private synchronized void startOrientationSensor() {
        if (mOrientationHelper == null) {

            mOrientationHelper = new LocalOrientationEventListener(this);
        }
        mOrientationHelper.enable();
    }

    /**
     * Maps sensor angles to four buckets: below 45 or above 315 gives 0, up to 134 gives 90, up to
     * 224 gives 180, and the rest gives 270. So 45 gives 90 and 315 gives 270.
     */
    private class LocalOrientationEventListener extends OrientationEventListener {
        LocalOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int o) {

            if (o == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }

            int degrees = 270;
            if (o < 45 || o > 315)
                degrees = 0;
            else if (o < 135)
                degrees = 90;
            else if (o < 225)
                degrees = 180;

            // Readings inside the current bucket are ignored, so the core is touched only when the
            // bucket changes.
            if (mAlwaysChangingPhoneAngle == degrees) {
                return;
            }
            mAlwaysChangingPhoneAngle = degrees;


            // The core receives the angle mirrored, with 0 staying 0: a reading of 100 falls in
            // bucket 90 and is sent as 270.
            degrees = (360-degrees)%360;

            LinphoneCore lc = hdLibManager.getLcIfManagerNotDestroyedOrNull();
            if (lc != null) {
                lc.setDeviceRotation(degrees);
                LinphoneCall currentCall = lc.getCurrentCall();
                // updateCall is issued only when the current call has its camera enabled and video
                // active in its current parameters.
                if (currentCall != null && currentCall.cameraEnabled()) {
                    if (currentCall.getCurrentParamsCopy().getVideoEnabled()) {
                        lc.updateCall(currentCall, null);
                    }
                }
            }
        }
    }


    /**
     * The order of addFragment sets the page indices (0 dialer, 1 contacts, 2 recent) that the tab
     * clicks, the scroll listener and setTap depend on.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new DialerFragment(), "CALL");
        adapter.addFragment(new ContactsFragment(), "CONTACTS");
        adapter.addFragment(new RecentCallLog(), "RECENT CALL");

        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps the fragments and their titles in two parallel lists. getItem returns the stored
     * instances rather than building new ones.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adds to both lists together so a fragment and its title always share an index.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     */
    public void hideSoftKeyboard() {
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Runs only when a connection is reported. It subscribes to two fixed FCM topics and to
     * "Android-" plus the country code without '+', so "+44" gives "Android-44". It then sends the
     * token through getProfile with the same three auth headers used by requestServiceCode.
     */
    public void UpdateFCMToken(final String fcmToken) {
        boolean val = new InternetConnection(Home.this).isConnectingToInternet();

        try {
            if (val) {
                FirebaseMessaging.getInstance().subscribeToTopic("Android");
                FirebaseMessaging.getInstance().subscribeToTopic("OKKI");
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic("Android-" + ("" + HDSupport.COUNTRY_CODE).replace("+", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
                // The request carries the access token, API key and password, so nothing is logged
                interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

                // The encryption header is prepared and Base64-encoded the same way as in
                // requestServiceCode.
                new HeaderEncryption(preferences).setAESValue();
                String authKey = preferences.getEncryptionHeader();

                byte[] data = authKey.getBytes();
                final String base64_API_KEY = Base64.encodeToString(data, Base64.NO_WRAP);
                OkHttpClient client = new OkHttpClient().newBuilder()

                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request newRequest = chain.request().newBuilder()
                                        .header("Authorization", "Bearer " + preferences.getAccessToken())
                                        .header("API-KEY", "" + base64_API_KEY)
                                        .header("X-API-Key", "" + HDSupport.HEADER_X_API_KEY)
                                        .build();
                                return chain.proceed(newRequest);
                            }
                        })
                        .addInterceptor(interceptor)
                        .build();
                String base_url = HDSupport.https + preferences.getAPIDomain();
                Retrofit retrofit = new Retrofit.Builder().baseUrl(base_url).client(client).build();
                APIService api = retrofit.create(APIService.class);

                Call<ResponseBody> call = api.getProfile(
                        preferences.getAPIStage(),
                        preferences.getUserName(),
                        Build.SERIAL,
                        "" + HDSupport.COUNTRY_CODE, preferences.getAccountNumber(),
                        fcmToken, "android", preferences.getPassword());

                call.enqueue(new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, @NonNull retrofit2.Response<ResponseBody> response) {

                        // As in requestServiceCode, a 400 or 401 starts a token refresh and the
                        // token is not resent.
                        if (response.code() == 400 || response.code() == 401) {
                            RefreshToken refreshToken = new RefreshToken(preferences, Home.this);
                            refreshToken.RefreshToken();
                        } else {

                            // "NULL" stays when the body cannot be read, and the JSON parse then
                            // fails into the catch.
                            String valueField = "NULL";
                            try {
                                valueField = new String(response.body().bytes());
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {

                            }
                            if (TextUtils.isEmpty(valueField) == false) {

                                try {
                                    JSONObject Jobject = new JSONObject(valueField);
                                    String status = Jobject.getString("status");
                                    // If the response has no "error" key, getString throws, and
                                    // neither the status nor the message is logged.
                                    String msg = Jobject.getString("error");

                                    if (status.equalsIgnoreCase("true")) {


                                    }

                                    Log.e("Status", "FCM == " + status);
                                    Log.e("Status Mgs", "FCM == " + msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            }
                        }

                    }

                    // A transport failure shows an error popup built from the network-error string
                    // resources.
                    @Override
                    public void onFailure(Call<ResponseBody> call, @NonNull Throwable t) {
                        new CustomDisplay(Home.this, getResources().getString(R.string.network_connection_error), getResources().getString(R.string.network_connection_error_mgs)).ErrorPopUp();
                    }
                });
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Back collapses the panel when it is expanded or anchored. Otherwise it shows an exit
     * confirmation dialog.
     */
    @Override
    public void onBackPressed() {
        sliding.setTouchEnabled(true);
        if (sliding != null && sliding.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED ||
                sliding.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            sliding.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {

            // The dialog fills the screen with the common alert layout, its title shakes, OK calls
            // Exit and Cancel or an outside touch just dismisses it.
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_common_alert);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                Window window = dialog.getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
            }
            dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_bg));
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            TextView dialogTitle = (TextView) dialog.findViewById(R.id.textview_logout);
            try {
                Animation shakeAnimation = AnimationUtils.loadAnimation(Home.this, R.anim.delete_shake_view);
                dialogTitle.startAnimation(shakeAnimation);
            } catch (NullPointerException e) {
            }
            final LinearLayout ok = (LinearLayout) dialog.findViewById(R.id.layout_ok);
            final LinearLayout cancel = (LinearLayout) dialog.findViewById(R.id.layout_cancel);
            TextView textView = (TextView) dialog.findViewById(R.id.text_message);
            textView.setText("Do you really want to exit?");


            // Exit finishes the activity before the dialog is dismissed.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Home.this.Exit();

                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Returns the string without the character at pos, so ("abc", 1) gives "ac". pos must be from
     * 0 to length minus 1, or substring throws StringIndexOutOfBoundsException.
     */
    public static String removeCharAt(String s, int pos) {
        return s.substring(0, pos) + s.substring(pos + 1);
    }

    public void onRegistrationStateChanged(LinphoneCore.RegistrationState state) {
        if (LinphoneCore.RegistrationState.RegistrationOk == state) {

        } else if (LinphoneCore.RegistrationState.RegistrationFailed == state) {

        } else if (LinphoneCore.RegistrationState.RegistrationProgress == state) {
        }
    }

    /**
     * Whether or not the intent carries the Notification flag, the result is the same: if the core
     * has any call, CallingScreen is reopened for the first one. getLc() must be non-null here.
     */
    @Override
    protected void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null && extras.getBoolean("Notification", false)) {
            if (hdLibManager.getLc().getCallsNb() > 0) {
                LinphoneCall call = hdLibManager.getLc().getCalls()[0];
                startIncallActivity(call);
            }
        } else if (hdLibManager.getLc().getCalls().length > 0) {
            LinphoneCall[] calls = hdLibManager.getLc().getCalls();
            if (calls.length > 0) {

                LinphoneCall call = calls[0];
                startIncallActivity(call);
            }
        }
    }


    /**
     * Sets the tab state for the page the scroll listener reports. Pages 1 and 2 clear a non-empty
     * contact search and reset the contact filter. Page 0 leaves the dial label to the scroll
     * listener's 0.5 threshold.
     */
    private void setTap(int pos) {
        switch (pos) {
            case 0:
                sliding.setTouchEnabled(true);

                textview_contact.setVisibility(View.GONE);
                textview_resent.setVisibility(View.GONE);

                break;
            case 1:
                // The search text is cleared only when it is non-empty, so the adapter is not
                // refiltered on every scroll callback.
                if (HDSupport.edt_searchContact.length() != 0) {
                    HDSupport.edt_searchContact.setText("");
                    ContactsFragment.horizontalAdapter.filter("");


                }
                textview_dial.setVisibility(View.GONE);
                textview_resent.setVisibility(View.GONE);
                sliding.setTouchEnabled(true);
                break;
            case 2:
                if (HDSupport.edt_searchContact.length() != 0) {
                    HDSupport.edt_searchContact.setText("");
                    ContactsFragment.horizontalAdapter.filter("");
                }
                // Page 2 gets no weight change from the scroll listener, so the tabs are fixed
                // here at 0, 0 and 1 and only the recent label is shown.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_dial.getLayoutParams();
                params.weight = 0;
                layout_dial.setLayoutParams(params);

                LinearLayout.LayoutParams contactParams = (LinearLayout.LayoutParams) layout_contact.getLayoutParams();
                contactParams.weight = 0;
                layout_contact.setLayoutParams(contactParams);

                LinearLayout.LayoutParams recentParams = (LinearLayout.LayoutParams) layout_resent.getLayoutParams();
                recentParams.weight = 1;
                layout_resent.setLayoutParams(recentParams);

                textview_dial.setVisibility(View.GONE);
                textview_contact.setVisibility(View.GONE);
                textview_resent.setVisibility(View.VISIBLE);

                sliding.setTouchEnabled(true);
                break;
        }
    }

    /**
     * Compares the panel offset in pixels with 75dp. At density 2.0, 100dp is 200 px and the
     * switch point is 150 px, so an offset of -160 shows the back icon and -120 shows the up icon.
     * Using abs makes the sign of the offset irrelevant.
     */
    public void setHomeBack(float offset) {
        final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        float pixels100dp = 100 * scale;
        // Switch the top icon once the panel has moved past three quarters of 100dp
        float switchPoint = pixels100dp * 3 / 4;

        if (Math.abs(offset) > switchPoint) {
            imageview_top.setImageResource(R.drawable.ic_calling_dialpad_back);
        } else {
            imageview_top.setImageResource(R.drawable.up_home);
        }
    }

    /**
     * Sets the image_close frame animation as the view background. Any failure, such as the
     * background not being an AnimationDrawable, is swallowed.
     */
    public void setAnimation(ImageView image) {


        try {
            image.setBackgroundResource(R.drawable.image_close);

            frameAnimation = (AnimationDrawable) image.getBackground();

            // start is posted to the view's message queue, so it runs after the current UI pass
            // rather than inside this call.
            image.post(new Runnable() {
                @Override
                public void run() {
                    frameAnimation.start();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Fetches the balance as plain text on a background thread and writes the formatted value to
     * the shared balance view and to preferences.
     */
    public class GetBalance extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            return fetchBalance();
        }

        /**
         * Written by fetchBalance on the worker thread and read in onPostExecute. It is true only
         * when the response was successful and its body was read.
         */
        boolean fetchSucceeded = false;

        /**
         * A null or blank result leaves the balance text unchanged. A failed fetch or a parse
         * error clears it.
         */
        @Override
        protected void onPostExecute(String args) {
            try {
                if (args != null) {

                    args = args.trim();
                    if (args.length() > 0) {
                        try {
                            if (fetchSucceeded) {
                                // A response containing "???" or "Invalid Account" is shown and
                                // stored as "0.00".
                                if (args.contains("???")) {
                                    args = "0.00";
                                    HDSupport.balance_txt.setText(args);
                                    preferences.setBalance(args);
                                } else if (args.contains("Invalid Account")) {
                                    args = "0.00";
                                    HDSupport.balance_txt.setText(args);
                                    preferences.setBalance(args);

                                }
                                else {
                                    // Only the first whitespace-separated token is parsed, so
                                    // "12.5 USD" gives 12.5.
                                    if(args.contains(" ")){
                                        double  balanceValue = Double.parseDouble(args.split("\\s+")[0]);
                                        // "#.##" keeps at most two decimals and drops trailing
                                        // zeros: 3.456 becomes "3.46" and 7.00 becomes "7".
                                        DecimalFormat df = new DecimalFormat("#.##");
                                        String balanceText = df.format(balanceValue);

                                        HDSupport.balance_txt.setText(balanceText);
                                        preferences.setBalance(balanceText);
                                    }
                                    else {
                                        double  balanceValue = Double.parseDouble(args);
                                        DecimalFormat df = new DecimalFormat("#.##");
                                        String balanceText = df.format(balanceValue);

                                        HDSupport.balance_txt.setText(balanceText);
                                        preferences.setBalance(balanceText);
                                    }

                                }
                            } else {
                                HDSupport.balance_txt.setText("");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            HDSupport.balance_txt.setText("");
                        }
                    }
                }
            } catch (Exception ex) {
                HDSupport.balance_txt.setText("");

            }

        }

        /**
         * Uses a fresh client with 10-second connect, write and read timeouts. Any exception, a
         * non-successful status or a failed body read returns null.
         */
        private String fetchBalance() {
            try {
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(10000, TimeUnit.MILLISECONDS).build();
                // The request URL is the stored balance link with the user name appended directly,
                // with no separator added.
                Request request = new Request.Builder().url(preferences.getBalanceLink() + preferences.getUserName())
                        .build();
                Response responseGetBalance = client.newCall(request).execute();
                if (responseGetBalance.isSuccessful()) {
                    try {

                        fetchSucceeded = true;
                        return responseGetBalance.body().string();
                    } catch (Exception e) {
                        e.printStackTrace();
                        fetchSucceeded = false;
                    }
                } else {
                    // The unsuccessful response is closed so its connection is released before
                    // null is returned.
                    fetchSucceeded = false;
                    responseGetBalance.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
