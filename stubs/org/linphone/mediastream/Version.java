// Stands in for the Linphone SDK's platform checks (org.linphone.mediastream.Version): answers from
// Build.VERSION and the processor count.
package org.linphone.mediastream;

import android.os.Build;

public final class Version {
    private Version() {
    }

    public static boolean sdkStrictlyBelow(int sdk) {
        return Build.VERSION.SDK_INT < sdk;
    }

    /** More than one processor counts as fast. */
    public static boolean hasFastCpu() {
        return Runtime.getRuntime().availableProcessors() > 1;
    }
}
