// Stands in for the Facebook Audience Network SDK, which is not served here and is not rebuilt.
// The media area of a native ad; usable in a layout. Nothing is played here.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    private MediaViewListener listener;
    private boolean autoplay;
    private boolean autoplayOnMobile;
    private NativeAd nativeAd;

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(MediaViewListener listener) {
        this.listener = listener;
    }

    public void setAutoplay(boolean autoplay) {
        this.autoplay = autoplay;
    }

    public void setAutoplayOnMobile(boolean autoplayOnMobile) {
        this.autoplayOnMobile = autoplayOnMobile;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
