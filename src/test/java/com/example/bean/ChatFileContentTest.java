/*
 * Builds Chat rows whose content is an OfflineFileMessageContent turned into JSON by toString,
 * then checks that initPicInfo reads the picture's width and height back from that text. Content
 * that cannot be read leaves the parsed object null and the size at zero instead of throwing.
 */
package com.example.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A picture or file message keeps its file description as JSON in Chats.content. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatFileContentTest {

    /**
     * Every Chat constructor argument is fixed except the content and the message type; both tests
     * pass type 3 for a picture message.
     */
    private static Chat chat(String content, int messageType) {
        return new Chat("m1", 0, "bob@203.0.113.10", "bob@203.0.113.10", "alice@203.0.113.10",
                content, 0, 5222, 1000L, messageType, 0);
    }

    @Test
    public void pictureMessageReadsItsSizeFromTheContent() {
        OfflineFileMessageContent sent = new OfflineFileMessageContent("photo.jpg", "jpg", 2048);
        sent.setWidth(640);
        sent.setHeight(480);
        Chat chat = chat(sent.toString(), 3);

        // initPicInfo must run before the size getters, because width and height come from parsing
        // the content, not from the constructor.
        chat.initPicInfo();
        assertEquals(640, chat.getPicWidth());
        assertEquals(480, chat.getPicHeight());
        assertEquals(2048, chat.getOfflineFileMessageContent().getSize());
        assertEquals("photo.jpg", OfflineFileMessageContent.getFileSaveName(chat.getContent()));
    }

    @Test
    public void unreadableContentLeavesThePictureSizeAtZero() {
        // Content that is not JSON: parsing yields no content object and the width stays 0 rather
        // than failing.
        Chat chat = chat("not json", 3);

        chat.initPicInfo();
        assertNull(chat.getOfflineFileMessageContent());
        assertEquals(0, chat.getPicWidth());
        // An empty content string gives null as the save name.
        assertNull(OfflineFileMessageContent.getFileSaveName(""));
    }
}
