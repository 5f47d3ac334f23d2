/*
 * Saves this device's push token for the signed-in user: fcmTokens/<uid> gets the token (the
 * address pushes are sent to) and deviceIds/<uid> this device's Android id (the device the account
 * is active on; a push "logout" naming another device id signs the other devices out). Both are
 * written in one update, and the device is subscribed to the topic of the uid (where comments on
 * the user's videos are pushed). A null token means "the current one": it is asked from
 * FirebaseMessaging first. On success the token-saved flag is set, so the token jobs skip until a
 * new token arrives. The callback hears once whether the upload succeeded.
 */
package app.media;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import app.firebase.sync.CurrentUser;
import com.devlomi.fireapp.utils.DeviceId;

public class TokenUploader {

    public interface TokenUploadCallback {
        void onComplete(boolean success);
    }

    private final TokenUploadCallback callback;

    public TokenUploader(TokenUploadCallback callback) {
        this.callback = callback;
    }

    public void uploadToken(String token) {
        // Signed out there is no uid to save the token under; the job retries later.
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            callback.onComplete(false);
            return;
        }
        if (token != null) {
            saveToken(token);
            return;
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful() && task.getResult() != null) {
                saveToken(task.getResult());
            } else {
                callback.onComplete(false);
            }
        });
    }

    private void saveToken(String token) {
        String uid = CurrentUser.getCurrentUid();
        FirebaseMessaging.getInstance().subscribeToTopic(uid);
        Map<String, Object> update = new HashMap<>();
        update.put("fcmTokens/" + uid, token);
        update.put("deviceIds/" + uid, DeviceId.INSTANCE.getAndroidId());
        ContentLimits.databaseRef.updateChildren(update).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                AppPrefs.setTokenNeedsUpdate(true);
            }
            callback.onComplete(task.isSuccessful());
        });
    }
}
