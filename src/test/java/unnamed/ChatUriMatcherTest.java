package unnamed;

import static org.junit.Assert.assertEquals;

import android.content.UriMatcher;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatUriMatcherTest {

    private static int match(String path) {
        return ChatUriMatcher.uriMatcher.match(Uri.parse("content://com.example.securechat.provider/" + path));
    }

    @Test
    public void specificPathsWinOverWildcards() {
        assertEquals(24, match("LyncServerConversation/conversationId/7"));
        assertEquals(7, match("LyncServerConversation/abc"));
        assertEquals(29, match("Contact/presence"));
        assertEquals(13, match("Contact/sip:someone"));
        assertEquals(21, match("conversationViewItemData/3/sip:x"));
    }

    @Test
    public void numericSegmentsAcceptDigitsOnly() {
        assertEquals(19, match("Message/12"));
        assertEquals(UriMatcher.NO_MATCH, match("Conversation/abc"));
        assertEquals(UriMatcher.NO_MATCH, ChatUriMatcher.uriMatcher.match(Uri.parse("content://other.authority/Message")));
    }
}
