// Stands in for the Linphone SDK (org.linphone.core): the listener of the core's call events;
// subclasses override what they need.
package org.linphone.core;

public class LinphoneCoreListenerBase {
    public void callState(LinphoneCore lc, LinphoneCall call, LinphoneCall.State state, String message) {
    }
}
