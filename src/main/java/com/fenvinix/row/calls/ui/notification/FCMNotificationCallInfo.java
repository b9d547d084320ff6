/*
 * Shows the outcome of the last call with a native ad below it. Call details and ads arrive as
 * sticky events on the default EventBus, which this activity joins in onStart and leaves in
 * onStop, so an event posted before the screen opened is still delivered once it registers. Both
 * handlers remove their sticky event after use. Each onResume destroys any held NativeAd and loads
 * a new one, which onAdLoaded places through showFacebookAd and the static inflateAd. On destroy
 * the ad is released, Home is opened and the balance and rate kept in HDSupport are zeroed.
 */
package com.fenvinix.row.calls.ui.notification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.fenvinix.row.calls.R;
import com.fenvinix.row.calls.eventbus.CallInfoEventModel;
import com.fenvinix.row.calls.eventbus.FacebookAdEventModel;
import com.fenvinix.row.calls.tinkerSupport.HDSupport;
import com.fenvinix.row.calls.ui.home.Home;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.linphone.mediastream.Log;

public class FCMNotificationCallInfo extends Activity implements AdListener{


    TextView costDurationView, balanceView, calledNumberView,flashMessageView;
    Button okButton;

    /**
     * Created once per ad in showFacebookAd and set back to null when requestFacebookAd drops the
     * ad, so each newly loaded ad gets its own choices view.
     */
    private AdChoicesView adChoicesView;
    /**
     * The one ad this screen holds. It is replaced by requestFacebookAd or by an ad handed over in
     * a FacebookAdEventModel, and released in onDestroy.
     */
    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;
    private RelativeLayout adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fcm_notification_callinfo);

        costDurationView = (TextView) findViewById(R.id.txtCostDuration);
        balanceView = (TextView) findViewById(R.id.txtBalance);
        calledNumberView = (TextView) findViewById(R.id.txtCalledNumber);
        flashMessageView = (TextView) findViewById(R.id.txtFlashMessage);
        okButton = (Button) findViewById(R.id.btnOK);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

    }

    private void showAd() {

    }


    /**
     * Fills an ad_unit layout from a loaded ad: the title, social context, body and call-to-action
     * texts, the icon downloaded into its ImageView, and the ad bound to the MediaView. It is
     * static and reads only its arguments, so any view holding these ids can be filled; the
     * context argument is not used here.
     */
    public static void inflateAd(NativeAd nativeAd, View adView, final Context context) {
        // Download and display the ad icon.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);

        // Setting the Text
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);

        // MediaView
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        nativeAdMedia.setListener(new MediaViewListener() {
            @Override
            public void onPlay(MediaView mediaView) {

            }

            @Override
            public void onVolumeChange(MediaView mediaView, float v) {

            }

            @Override
            public void onPause(MediaView mediaView) {

            }

            @Override
            public void onComplete(MediaView mediaView) {

            }

            @Override
            public void onEnterFullscreen(MediaView mediaView) {

            }

            @Override
            public void onExitFullscreen(MediaView mediaView) {

            }

            @Override
            public void onFullscreenBackground(MediaView mediaView) {

            }

            @Override
            public void onFullscreenForeground(MediaView mediaView) {

            }
        });
        nativeAdMedia.setAutoplay(AdSettings.isVideoAutoplay());
        nativeAdMedia.setAutoplayOnMobile(AdSettings.isVideoAutoplayOnMobile());



        // Setting the Text
        final TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        final Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
        // INVISIBLE rather than GONE keeps the button's space, so the layout does not shift
        // between ads with and without a call to action.
        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
        nativeAdBody.setText(nativeAd.getAdBody());
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

        // Downloading and setting the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Wire up the View with the native ad, the whole ad view will be clickable.
        nativeAdMedia.setNativeAd(nativeAd);
        // Registering the whole adView lets the SDK handle taps on any part of it. The view is
        // unregistered before the same ad is shown again in onAdLoaded and before it is destroyed
        // in onDestroy.
        nativeAd.registerViewForInteraction(adView);


    }

    /**
     * Each time this activity is destroyed, the ad is released first and then Home is started. The
     * per-call balance and rate in HDSupport are reset to 0.
     */
    @Override
    protected void onDestroy() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
            nativeAd.destroy();
        }
        startActivity(new Intent(this, Home.class));
        HDSupport.accountBalance = 0;
        HDSupport.ratePercall = 0;
        finish();
        super.onDestroy();
    }

    /**
     * Sticky delivery on the main thread means an ad posted before this screen registered arrives
     * on the UI thread as soon as onStart registers it. Removing the sticky event afterwards stops
     * it from coming back on the next onStart. Because onStart runs before onResume, an ad taken
     * here is then destroyed by requestFacebookAd and replaced by a freshly loaded one.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(FacebookAdEventModel facebookAdEventModel) {
        if (facebookAdEventModel != null) {
            nativeAd = facebookAdEventModel.getNativeAd();
            if (nativeAd != null)
                showFacebookAd();
        }
        EventBus.getDefault().removeStickyEvent(facebookAdEventModel);
    }

    private void showFacebookAd() {
        // The ad view is inflated without attaching it (false) and added only after the container
        // is cleared, so the container holds exactly one ad view after each call.
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        adView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.ad_unit, nativeAdContainer, false);
        // One ad at a time: the earlier ad's view goes.
        nativeAdContainer.removeAllViews();
        nativeAdContainer.addView(adView);
        // The choices view goes in at index 0 of the RelativeLayout, beneath the other children,
        // and only when none exists yet for the current ad.
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, nativeAd, true);
            adView.addView(adChoicesView, 0);
        }
        inflateAd(nativeAd, adView,this);
        // Returning false leaves the touch unconsumed, so the ad's own click handling still runs.
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int act = event.getAction();
                if (act == MotionEvent.ACTION_DOWN) {
                    int id = v.getId();
                }
                return false;
            }
        });
    }

    /**
     * Uses the same sticky, main-thread delivery as the ad event. A null model only clears the
     * sticky slot and leaves the texts as they are.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(CallInfoEventModel callInfoEventModel) {
        if (callInfoEventModel != null) {
            showCallDetails(callInfoEventModel);
        }
        EventBus.getDefault().removeStickyEvent(callInfoEventModel);
    }

    @Override
    public void onResume() {
        super.onResume();
        requestFacebookAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isRegistered checks keep register and unregister paired, because EventBus throws
        // when an already registered subscriber is registered again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    private void showCallDetails(CallInfoEventModel model) {
        // Builds two lines; for example, a cost of 0.25 and 3 minutes gives "Last Call cost: 0.25"
        // and then "Duration: 3 min".
        costDurationView.setText("Last Call cost: "+ model.getCallCost()+"\nDuration: "+ model.getDurationInMinute()+" min");
        balanceView.setText("Balance: "+ model.getAccountBalanceAfterCall());
        calledNumberView.setText("Called: "+ model.getCalledNumber());
        flashMessageView.setText(model.getMessage());

    }

    /**
     * Runs on every onResume, so returning to the screen always starts a new load. The new ad is
     * shown only when onAdLoaded reports it.
     */
    private void requestFacebookAd() {
        // The earlier ad is released, and the next ad gets its own ad choices view.
        if (nativeAd != null) {
            nativeAd.destroy();
            adChoicesView = null;
        }
        nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAd.setAdListener(this);
        // MediaCacheFlag.ALL asks the SDK to cache the ad's icon, image and video before
        // onAdLoaded fires.
        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);

    }


    @Override
    public void onError(Ad ad, AdError adError) {
        Log.e("error"," no ad error");
    }

    @Override
    public void onAdLoaded(Ad ad) {

        // The comparison with the current field drops a callback from an ad that requestFacebookAd
        // has already replaced. The old view registration is cleared before showFacebookAd
        // registers the view again.
        if (nativeAd != null && nativeAd == ad) {
            nativeAd.unregisterView();
            showFacebookAd();
        }


    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onLoggingImpression(Ad ad) {

    }

}
