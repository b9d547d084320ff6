// Stands in for the Linphone SDK's logger (org.linphone.mediastream.Log): joins its arguments, space
// apart, into one line and writes it to android.util.Log; a Throwable among them adds its stack trace.
package org.linphone.mediastream;

public final class Log {
    private static final String TAG = "Linphone";

    private Log() {
    }

    public static void e(Object... objects) {
        android.util.Log.e(TAG, message(objects), throwable(objects));
    }

    public static void d(Object... objects) {
        android.util.Log.d(TAG, message(objects), throwable(objects));
    }

    private static String message(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            if (!(o instanceof Throwable)) {
                sb.append(sb.length() > 0 ? " " : "").append(o);
            }
        }
        return sb.toString();
    }

    private static Throwable throwable(Object... objects) {
        for (Object o : objects) {
            if (o instanceof Throwable) {
                return (Throwable) o;
            }
        }
        return null;
    }
}
