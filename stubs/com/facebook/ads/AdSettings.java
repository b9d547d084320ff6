// Stands in for the Facebook Audience Network SDK, which is not served here and is not rebuilt.
// Video autoplay settings: autoplay on, except on a mobile network.
package com.facebook.ads;

public class AdSettings {

    private static boolean videoAutoplay = true;
    private static boolean videoAutoplayOnMobile = false;

    public static boolean isVideoAutoplay() {
        return videoAutoplay;
    }

    public static boolean isVideoAutoplayOnMobile() {
        return videoAutoplayOnMobile;
    }
}
