// Stands in for the Linphone SDK (org.linphone.core): the media parameters of a call. The stand-in
// places audio calls only.
package org.linphone.core;

public class LinphoneCallParams {
    private boolean videoEnabled;

    public boolean getVideoEnabled() {
        return videoEnabled;
    }

    LinphoneCallParams copy() {
        LinphoneCallParams copy = new LinphoneCallParams();
        copy.videoEnabled = videoEnabled;
        return copy;
    }
}
