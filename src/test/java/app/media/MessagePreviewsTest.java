/*
 * Checks how MessagePreviews turns a message type into plain preview text or into display text,
 * which carries an emoji prefix when the flag is true. It also checks the icon resource for a type
 * (-1 when there is none) and the label for a type; a text message displays its own content.
 */
package app.media;

import static org.junit.Assert.assertEquals;

import com.devlomi.fireapp.R;
import com.devlomi.fireapp.model.realms.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagePreviewsTest {

    @Test
    public void previewTextAndIcons() {
        Message photo = new Message();
        photo.setType(4);
        assertEquals("Photo", MessagePreviews.getPreviewText(photo));
        assertEquals("📷 Photo", MessagePreviews.getDisplayText(photo, true));
        Message file = new Message();
        file.setType(14);
        assertEquals("📄 File", MessagePreviews.getDisplayText(file, true));
        Message text = new Message();
        text.setType(3);
        text.setContent("hey");
        assertEquals("hey", MessagePreviews.getDisplayText(text, true));
        // The icon lookup takes a bare type number, not a message: 2 and 12 have icons, 33 has
        // none.
        assertEquals(R.drawable.ic_photo, MessagePreviews.getMessageIconRes(2));
        assertEquals(R.drawable.ic_voice, MessagePreviews.getMessageIconRes(12));
        assertEquals(-1, MessagePreviews.getMessageIconRes(33));
        assertEquals("Sticker", MessagePreviews.getTypeLabel(34));
    }
}
