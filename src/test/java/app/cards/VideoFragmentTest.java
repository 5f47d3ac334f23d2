/*
 * Robolectric test of VideoFragment built for a chat message with a local path and a duration; the
 * host only has to implement VideoHost, with empty callbacks. The page shows the stored duration
 * text as soon as it is attached; a tap on the play button, once the main looper has run, points
 * the VideoView at the local path and hides the thumbnail.
 */
package app.cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import s4.VideoHost;

/** A chat-video page as the media pager opens it: duration label, then play on the button. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    public static class Host extends FragmentActivity implements VideoHost {
        @Override public void onControlsShown() { }
        @Override public void onControlsHidden() { }
    }

    @Test
    public void showsTheTotalTimeThenPlaysTheLocalFile() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        Message message = new Message();
        message.setLocalPath("/sdcard/clip.mp4");
        // The label must equal this stored duration string exactly.
        message.setMediaDuration("01:05");
        VideoFragment page = VideoFragment.newInstance(host, message);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        View root = page.requireView();
        assertEquals("01:05", page.durationText.getText().toString());

        root.findViewById(R.id.btnPlay).performClick();
        // Queued main-looper work runs before the VideoView's URI is read.
        shadowOf(Looper.getMainLooper()).idle();
        VideoView video = root.findViewById(R.id.videoView);
        assertEquals("/sdcard/clip.mp4", shadowOf(video).getVideoURIString());
        assertEquals(View.GONE, root.findViewById(R.id.thumbnail).getVisibility());
    }
}
