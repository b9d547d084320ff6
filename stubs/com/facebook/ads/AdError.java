// Stands in for the Facebook Audience Network SDK, which is not served here and is not rebuilt.
// The error an AdListener gets; the stand-in never fails, so none is made here.
package com.facebook.ads;

public class AdError {
}
