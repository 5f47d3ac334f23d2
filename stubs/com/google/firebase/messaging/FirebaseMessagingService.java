/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (firebase-messaging, not used
 * here): the service the app declares for com.google.firebase.MESSAGING_EVENT. A push reaches it as an
 * Intent with that action (or com.google.android.c2dm.intent.RECEIVE) whose extras are the message;
 * action com.google.firebase.messaging.NEW_TOKEN with extra "token" reports a new token.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(@NonNull RemoteMessage message) {
    }

    public void onNewToken(@NonNull String token) {
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.google.firebase.messaging.NEW_TOKEN".equals(action)) {
                String token = intent.getStringExtra("token");
                if (token != null) onNewToken(token);
            } else if ("com.google.firebase.MESSAGING_EVENT".equals(action)
                    || "com.google.android.c2dm.intent.RECEIVE".equals(action)) {
                Bundle extras = intent.getExtras();
                onMessageReceived(new RemoteMessage(extras != null ? extras : new Bundle()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
