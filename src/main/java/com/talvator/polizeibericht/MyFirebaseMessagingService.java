/*
 * Receives push messages and keeps only data messages whose payload has a `key_fcm_url` entry.
 * Those messages are handed to `Utils.storeFCMPayload`. New tokens are not handled.
 */
package com.talvator.polizeibericht;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(@NonNull String token) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            String sUrl = remoteMessage.getData().get("key_fcm_url");
            if (sUrl != null) {
                new Utils(getApplicationContext()).storeFCMPayload(remoteMessage);
            }
        }
    }
}
