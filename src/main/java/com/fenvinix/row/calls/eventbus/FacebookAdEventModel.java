/*
 * Wraps a Facebook NativeAd so it can be posted as an event.
 */
package com.fenvinix.row.calls.eventbus;

import com.facebook.ads.NativeAd;

public class FacebookAdEventModel {
    private NativeAd nativeAd;

    public FacebookAdEventModel(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
