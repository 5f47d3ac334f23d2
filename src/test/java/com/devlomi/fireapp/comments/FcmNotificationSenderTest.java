/*
 * Sends a comment notification through FcmNotificationSender to a topic the test has just
 * subscribed to. It waits for the push to arrive as a started messaging service, then checks the
 * data fields it carries.
 */
package com.devlomi.fireapp.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FcmNotificationSenderTest {

    @Test
    public void commentPushReachesTheVideoOwnersMessagingService() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The sender addresses /topics/owner1, so this device subscribes to owner1 before sending.
        FirebaseMessaging.getInstance().subscribeToTopic("owner1");
        new FcmNotificationSender("/topics/owner1", "'nice one'", "Ann commented on your video.",
                activity, activity, "video1", "comment1", "videos", "https://img/ann").sendNotification();

        // Delivery is asynchronous, so the loop idles the main looper and polls for a started
        // service. It tries up to 250 times with 20 ms sleeps, about five seconds in all, before
        // the assert gives up.
        Intent started = null;
        for (int i = 0; i < 250 && started == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(activity.getApplication()).getNextStartedService();
            if (started == null) Thread.sleep(20);
        }
        assertNotNull(started);
        assertEquals("com.devlomi.fireapp.services.MyFCMService", started.getComponent().getClassName());
        // RemoteMessage is rebuilt from the service intent's extras to read the data map. The
        // title and description land in title_t and desc_t, beside the ids given to the
        // constructor.
        Map<String, String> data = new RemoteMessage(started.getExtras()).getData();
        assertEquals("'nice one'", data.get("title_t"));
        assertEquals("Ann commented on your video.", data.get("desc_t"));
        assertEquals("video1", data.get("videoId"));
        assertEquals("comment1", data.get("commentId"));
        assertEquals("videos", data.get("commentParent"));
    }
}
