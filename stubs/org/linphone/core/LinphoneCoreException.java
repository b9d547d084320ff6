// Stands in for the Linphone SDK (org.linphone.core): the checked error of the SIP core's calls.
package org.linphone.core;

public class LinphoneCoreException extends Exception {
    public LinphoneCoreException(String message) {
        super(message);
    }
}
