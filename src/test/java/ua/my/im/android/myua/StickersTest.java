/*
 * Exercises the chat's sticker panel in both directions. A Peer sends a sticker message of kind 7,
 * whose payload is a name in double brackets, and the chat row must draw it as an image. A sticker
 * picked in the panel must reach that Peer as a kind 7 message. A second test edits the message
 * field through the panel's emoji and backspace keys and checks that Back hides the panel before
 * it closes the chat.
 */
package ua.my.im.android.myua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;

import java.util.ArrayList;

import ua.my.im.android.myua.helpers.PreferenceHelper;
import ua.my.im.android.myua.objects.roster.MessageReceived;
import ua.my.im.android.myua.screens.activities.MainNavigatorActivity;
import ua.my.im.android.myua.screens.activities.MessagingActivity;

/** Stickers and emoji from the chat's sticker panel; received stickers show their image. */
public class StickersTest extends AppHarness {

    @Test
    public void receivedStickerShowsItsImageAndAPickedStickerReachesThePeer() throws Exception {
        // The peer's socket is open from the start, so the sticker picked later lands in its
        // received list.
        Peer peer = new Peer(server, "+380511000201", "Dmytro").connect();
        MainNavigatorActivity main = signUp("511000202", "Sofia");
        // Sent over HTTP before the chat opens, so it is already in the chat's history.
        peer.post(message(1, PreferenceHelper.getIdUser().id, 7, "[[bright_square]]"));
        MessagingActivity chat = openChat(main, "Dmytro");

        RecyclerView list = (RecyclerView) chat.findViewById(R.id.list_messages);
        // Row 0 may not be bound yet and its image loads later, so the poll waits for both the row
        // and a bitmap 128 wide.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && stickerShown(list.findViewHolderForAdapterPosition(0).itemView) == 128);

        click(chat, R.id.sticker_button);
        View panel = chat.findViewById(R.id.frame);
        assertTrue(panel.isShown());
        // Panel keys may be added after the panel opens, so the sticker key is awaited by its
        // content description before it is clicked.
        waitUntil(() -> key(panel, "[[shapes_circle]]", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION) != null);
        key(panel, "[[shapes_circle]]", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION).performClick();

        // Polls the peer's received pushes, up to 300 rounds, for a kind 7 message.
        MessageReceived received = peer.await(MessageReceived.class, m -> m.message.kind == 7);
        assertEquals("[[shapes_circle]]", received.message.payload);
    }

    @Test
    public void emojiGoesIntoTheTextBackspaceRemovesItAndBackClosesThePanel() throws Exception {
        // This peer never connects, because it only needs to exist as the other side of the chat.
        Peer peer = new Peer(server, "+380511000203", "Nazar");
        MainNavigatorActivity main = signUp("511000204", "Zoriana");
        MessagingActivity chat = startChatWith(main, peer);
        EditText text = (EditText) chat.findViewById(R.id.edit_text_send_message);
        type(chat, R.id.edit_text_send_message, "Hi ");
        // The cursor goes to the end so that the emoji is inserted after "Hi ".
        text.setSelection(text.length());

        click(chat, R.id.sticker_button);
        View panel = chat.findViewById(R.id.frame);
        // Emoji keys are found by their text; this one is a surrogate pair, two chars in the
        // field.
        key(panel, "\uD83D\uDE00", View.FIND_VIEWS_WITH_TEXT).performClick();
        assertEquals("Hi \uD83D\uDE00", text.getText().toString());
        // One press on this key removes both chars of the emoji, leaving "Hi ".
        key(panel, "\u232B", View.FIND_VIEWS_WITH_TEXT).performClick();
        assertEquals("Hi ", text.getText().toString());

        // Back closes the open panel first, and only then the chat.
        chat.onBackPressed();
        assertFalse(panel.isShown());
        assertFalse(chat.isFinishing());
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
    }

    /** The width of the sticker image the chat row shows, or 0. */
    private static int stickerShown(View row) {
        // Returns 0 while the image is hidden or not yet a bitmap, so polling continues while the
        // sticker loads.
        ImageView image = (ImageView) row.findViewById(R.id.chat_item_sticker);
        return image.isShown() && image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : 0;
    }

    /** The panel's key with this text or content description, or null. */
    private static View key(View panel, String text, int by) {
        ArrayList<View> found = new ArrayList<>();
        // The flag chooses whether text or content description is matched, and the first match
        // found is used.
        panel.findViewsWithText(found, text, by);
        return found.isEmpty() ? null : found.get(0);
    }
}
