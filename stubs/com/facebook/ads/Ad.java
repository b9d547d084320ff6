// Stands in for the Facebook Audience Network SDK, which is not served here and is not rebuilt.
// An ad that a listener is told about.
package com.facebook.ads;

public interface Ad {
}
