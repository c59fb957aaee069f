/*
 * Builds DialogActivity in its "new_conversations" mode for a record of type 2 with data id 21,
 * then sends a blank message and a real one. The blank one must leave the screen open and show the
 * try_again toast. The real one must finish the screen and leave, in the backend tables, a
 * conversation for data id 21 and its first message with the typed text trimmed.
 */
package com.cybetec.client.conversations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.cybetec.client.R;
import com.cybetec.testing.Backend;
import com.cybetec.testing.Idle;
import com.cybetec.weapi.DialogActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** DialogActivity "new_conversations": the first message opens a conversation of the user's profile. */
@RunWith(RobolectricTestRunner.class)
public class NewConversationsFragmentTest {

    @Test
    public void aBlankMessageIsRefusedAndSendingOpensTheConversationWithItsFirstMessage() {
        Backend.signIn(RuntimeEnvironment.getApplication());
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, new Intent()
                .putExtra("where", "new_conversations").putExtra("type_int", 2).putExtra("data_id_int", 21)).setup().get();
        ((EditText) activity.findViewById(R.id.conversation_message)).setText("  ");
        activity.findViewById(R.id.conversation_send).performClick();
        // The send button comes back enabled once the refused attempt is over, so the toast is
        // read only after that point.
        Idle.until(() -> activity.findViewById(R.id.conversation_send).isEnabled());
        assertEquals(activity.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.conversation_message)).setText(" Hello Ben ");
        activity.findViewById(R.id.conversation_send).performClick();
        // Sending finishes the activity, so waiting on isFinishing ensures the rows are written
        // before the tables are queried.
        Idle.until(activity::isFinishing);
        List<JsonObject> conversations = Backend.db().where("conversations", "data_id", 21);
        // The newest conversation is taken as the last row that where returns for data_id 21.
        JsonObject conversation = conversations.get(conversations.size() - 1);
        assertEquals(2, conversation.get("type").getAsInt());
        // The conversation must be tied to profile 11 and keep the type given in "type_int".
        assertEquals(11, conversation.get("profil_id").getAsLong());
        // The first message of that conversation is found through its id in the con_id column.
        JsonObject message = Backend.db().where("messages", "con_id", conversation.get("id").getAsLong()).get(0);
        assertEquals("Hello Ben", message.get("message").getAsString());
    }
}
