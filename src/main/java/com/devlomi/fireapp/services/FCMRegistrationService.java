/*
 * Saves the push token on devices without JobScheduler jobs (before Android O), where
 * ServiceLauncher.saveFcmToken and MainActivity start it; SaveTokenJob does the same work on newer
 * devices. The token comes in the "fcm-token" extra (absent: the current token is used). The
 * service stops itself when the upload ends, or at once when the token is already saved.
 */
package com.devlomi.fireapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.media.AppPrefs;
import app.media.TokenUploader;

public class FCMRegistrationService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = intent == null ? null : intent.getStringExtra("fcm-token");
        if (AppPrefs.shouldSkipTokenSave()) {
            stopSelf(startId);
        } else {
            new TokenUploader(success -> stopSelf(startId)).uploadToken(token);
        }
        // A service killed before the upload ended gets its intent again.
        return START_REDELIVER_INTENT;
    }
}
