// Stands in for Firebase Cloud Messaging (FirebaseMessagingService), which can't be had here:
// the host delivers a push by calling onMessageReceived, and a new token by calling onNewToken,
// on the created service.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
