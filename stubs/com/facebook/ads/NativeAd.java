// Stands in for the Facebook Audience Network SDK, which is not served here and is not rebuilt.
// A native ad for a placement. No ad is served here and nothing goes to a network: loadAd
// reports the ad loaded to its listener, with empty texts, no icon and no call to action, so
// the app's own display code runs.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {

    public enum MediaCacheFlag { NONE, ICON, IMAGE, VIDEO, ALL }

    /** An ad image; no ad served here has one. */
    public static class Image {
    }

    private final Context context;
    private final String placementId;
    private AdListener adListener;
    private View registeredView;
    private View.OnTouchListener touchListener;

    public NativeAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(MediaCacheFlag mediaCacheFlag) {
        if (adListener != null) {
            adListener.onAdLoaded(this);
        }
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdTitle() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getAdBody() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public Image getAdIcon() {
        return null;
    }

    // Nothing is downloaded here: the view is left without an image.
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        imageView.setImageDrawable(null);
    }

    public void registerViewForInteraction(View view) {
        registeredView = view;
        if (touchListener != null) {
            view.setOnTouchListener(touchListener);
        }
    }

    public void setOnTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
        if (registeredView != null) {
            registeredView.setOnTouchListener(touchListener);
        }
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnTouchListener(null);
            registeredView = null;
        }
    }

    public void destroy() {
        unregisterView();
        adListener = null;
    }
}
