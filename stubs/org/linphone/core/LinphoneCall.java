// Stands in for the Linphone SDK (org.linphone.core): one call of the SIP core. It runs from the
// invite until it is terminated; its duration is the time in between.
package org.linphone.core;

import android.os.SystemClock;

public class LinphoneCall {
    public enum State { OutgoingInit, CallEnd, Error, CallReleased }

    private final LinphoneAddress remoteAddress;
    private final long startTime = SystemClock.elapsedRealtime();
    private long endTime = -1;
    LinphoneCallParams params = new LinphoneCallParams();

    LinphoneCall(LinphoneAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    public LinphoneAddress getRemoteAddress() {
        return remoteAddress;
    }

    void end() {
        endTime = SystemClock.elapsedRealtime();
    }

    /** Whole seconds the call has been running, frozen when it ends. */
    public int getDuration() {
        long end = endTime < 0 ? SystemClock.elapsedRealtime() : endTime;
        return (int) ((end - startTime) / 1000);
    }

    /** The camera sends only in a call with video. */
    public boolean cameraEnabled() {
        return params.getVideoEnabled();
    }

    public LinphoneCallParams getCurrentParamsCopy() {
        return params.copy();
    }
}
