/*
 * Checks that Status.statusToMessage turns a status of type 2 into a message of type 5. The
 * message keeps the status id, author and content and takes the given chat id. A status of type 7
 * yields null.
 */
package com.devlomi.fireapp.model.realms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StatusTest {

    @Test
    public void statusBecomesTheMessageAReplyQuotes() {
        Status video = new Status("s1", "author", 1000L, "thumb", null, "videos/s1.mp4", 2);
        Message quoted = Status.statusToMessage(video, "chat1");
        assertEquals(5, quoted.getType());
        assertEquals("s1", quoted.getMessageId());
        assertEquals("author", quoted.getSenderId());
        assertEquals("chat1", quoted.getChatId());
        assertEquals("videos/s1.mp4", quoted.getContent());

        assertNull(Status.statusToMessage(new Status("s2", "author", 1000L, null, null, "x", 7), "chat1"));
    }
}
