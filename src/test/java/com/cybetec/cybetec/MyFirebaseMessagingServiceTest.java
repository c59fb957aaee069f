/*
 * Robolectric tests that feed Firebase data payloads to MyFirebaseMessagingService and check the
 * notifications it posts, as read through the shadow of the NotificationManager. setUp signs in
 * against the Backend helper, creates the service, and resets the static MessagesFragment.online
 * and conId, so no test inherits an open conversation from an earlier one. Each test calls push
 * with key/value pairs, which runs onMessageReceived on its own thread and returns when that
 * thread has ended. The test then reads a notification by id and checks its title, text, icon and
 * the ClientActivity intent it opens. Notification ids come from a payload id or from the hashCode
 * of a String or Long id.
 */
package com.cybetec.cybetec;

import static com.cybetec.testing.Idle.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.cybetec.client.conversations.Messages.MessagesFragment;
import com.cybetec.testing.Backend;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    /**
     * JSON profile spliced into the comment and message payloads; the name it carries is what the
     * expected titles and texts are built from.
     */
    private static final String BEN = "{\"name\":\"Ben\",\"avatar\":6021}";
    private final Application app = RuntimeEnvironment.getApplication();
    private MyFirebaseMessagingService service;
    private NotificationManager manager;
    /**
     * Shadow of manager: lists every posted notification and reads one back by its id.
     */
    private ShadowNotificationManager notes;

    @Before
    public void setUp() {
        Backend.signIn(app);
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notes = shadowOf(manager);
        // These statics are shared with MessagesFragment and outlive a test, so a conversation
        // left open by one test would silence notifications for that con id in the next.
        MessagesFragment.online = false;
        MessagesFragment.conId = null;
    }

    /** Delivers the data payload as Firebase does: off the main thread, while the main looper runs for Glide. */
    private void push(String... data) {
        Map<String, String> map = new HashMap<>();
        // Arguments pair up as key, value: ("type", "post", "extra", "{...}") gives {type=post,
        // extra={...}}; an odd count throws ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < data.length; i += 2) map.put(data[i], data[i + 1]);
        final RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com").setMessageId("m1").setData(map).build();
        final Thread thread = new Thread(() -> service.onMessageReceived(message));
        thread.start();
        // Polling until the worker thread dies means every notification it posted is visible to
        // the assertion that follows the call.
        until(() -> !thread.isAlive());
    }

    private static String text(Notification note, String key) {
        // A missing extra throws NullPointerException here, which fails the test instead of
        // comparing null.
        return note.extras.getCharSequence(key).toString();
    }

    private static Intent opens(Notification note) {
        // getSavedIntent returns the Intent the PendingIntent was built from, so its component and
        // extras can be checked.
        return shadowOf(note.contentIntent).getSavedIntent();
    }

    /** The notification's title, text, small icon and the ClientActivity "where" it opens. */
    private static void assertNote(Notification note, String title, String body, int where) {
        assertEquals(title, text(note, Notification.EXTRA_TITLE));
        assertEquals(body, text(note, Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icon, note.icon);
        assertEquals(ClientActivity.class.getName(), opens(note).getComponent().getClassName());
        // A missing "where" extra reads as the default 0, which differs from every expected value
        // used here (1, 2, 3, 5 and 6).
        assertEquals(where, opens(note).getIntExtra("where", 0));
    }

    @Test
    public void likesAndFollowsNeedACountAndAnId() {
        // Each of the first four payloads lacks something: a nonzero count, a post_id, a profil_id
        // for the follow, or a known type, so none of them may post.
        push("type", "new_post_like", "count", "0", "post_id", "501");
        push("type", "new_post_like", "count", "3");
        push("type", "new_profil_follow", "count", "2");
        push("type", "no_such_type", "count", "2", "post_id", "501");
        assertEquals(0, notes.size());

        // image_url points at the helper server's base from Backend.start(), so the large icon
        // asserted below can be fetched from it.
        push("type", "new_post_like", "count", "3", "post_id", "501", "name", "Ben", "image_url", Backend.start() + "/image/small/7");
        // Likes post under the post id, so post_id 501 gives notification id 501.
        Notification like = notes.getNotification(501);
        assertNote(like, "Ben liked your post", "Your post has 3 likes", 1);
        assertEquals(501L, opens(like).getLongExtra("post_id", 0));
        assertNotNull(like.getLargeIcon());

        // No name is sent with this follow, and the expected title uses the anonymous wording; it
        // posts under profil_id 11.
        push("type", "new_profil_follow", "count", "2", "profil_id", "11");
        Notification follow = notes.getNotification(11);
        assertNote(follow, "A secret user followed your profile", "Your profile has 2 followers", 6);
        assertEquals(11L, opens(follow).getLongExtra("profil_id", 0));
    }

    @Test
    public void notificationsAndCommentsSkipTheOpenConversationAndKeepTheirOwnIntents() throws Exception {
        // The expected intent extras map from these keys: app_id 111 to appId, post_id 501,
        // item_id 7 to sub_item_id, and other_id 31.
        String comment = "{\"app_id\":111,\"post_id\":501,\"item_id\":7,\"other_id\":31,\"comment\":{\"text\":\"Nice\",\"profil\":" + BEN + "}}";
        MessagesFragment.online = true;
        // With conversation 301 open, both all_not and new_comment carrying data_id 301 are
        // expected to be dropped.
        MessagesFragment.conId = "301";
        push("type", "all_not", "extra", "4", "data_id", "301");
        push("type", "new_comment", "extra", comment, "data_id", "301");
        assertEquals(0, notes.size());

        push("type", "all_not", "extra", "4", "data_id", "302");
        // A different data_id, 302, is not the open conversation, so this posts under
        // "302".hashCode().
        Notification all = notes.getNotification("302".hashCode());
        assertNote(all, "4 new notifications", "4 new notifications", 2);
        // Left untapped: each later notification still opens its own screen.
        MessagesFragment.online = false;
        // With the conversation closed, the same comment now posts, under "301".hashCode().
        push("type", "new_comment", "extra", comment, "data_id", "301");
        Notification note = notes.getNotification("301".hashCode());
        // The body joins the profil's name and the comment text with a comma and a space.
        assertNote(note, app.getString(R.string.new_comment), "Ben, Nice", 1);
        Intent intent = opens(note);
        assertEquals(111L, intent.getLongExtra("appId", 0));
        assertEquals(501L, intent.getLongExtra("post_id", 0));
        assertEquals(7L, intent.getLongExtra("sub_item_id", 0));
        assertEquals(31L, intent.getLongExtra("other_id", 0));
        assertNotNull(note.getLargeIcon());
        // Moderation notes post under their app_id, 202 here.
        push("type", "moderation", "extra", "{\"app_id\":202}");
        assertEquals(202L, opens(notes.getNotification(202)).getLongExtra("appId", 0));
        assertEquals(2, opens(all).getIntExtra("where", 0));
    }

    @Test
    public void moderationCountDefaultsToZeroAndNeedsTheApp() {
        push("type", "moderation", "extra", "{\"app_id\":111}");
        Notification note = notes.getNotification(111);
        // The payload has no count, so the body reads 0; "where" is 5 for moderation.
        assertNote(note, "Posts waiting for moderation", "0 posts to review", 5);
        assertEquals(111L, opens(note).getLongExtra("appId", 0));
        // Without app_id nothing is posted, so only the note from 111 remains.
        push("type", "moderation", "extra", "{\"count\":3}");
        assertEquals(1, notes.size());
    }

    @Test
    public void postsShowTheirTitleOrACount() {
        // A post notes under its own id, 502, with the app name as title and the post title as
        // text.
        push("type", "post", "extra", "{\"id\":502,\"title\":\"Spring seeds\",\"image_id\":7}");
        assertNote(notes.getNotification(502), "CybeTec", "Spring seeds", 1);
        assertEquals(502L, opens(notes.getNotification(502)).getLongExtra("post_id", 0));
        // all_device without a title expects the count text instead; it posts under id 503.
        push("type", "all_device", "extra", "{\"id\":503}");
        assertNote(notes.getNotification(503), "CybeTec", "1 new notifications", 1);
    }

    @Test
    public void postModerationTellsTheAdminOrTheOwner() {
        // Status 4 expects the admin title and status 1 the go-to-post text; cancelAll between
        // them makes get(0) the second note.
        push("type", "post_moderation", "extra", "{\"id\":503,\"title\":\"Where\",\"status\":4}");
        assertEquals(app.getString(R.string.moderation_post_admin), text(notes.getAllNotifications().get(0), Notification.EXTRA_TITLE));
        manager.cancelAll();
        push("type", "post_moderation", "extra", "{\"id\":503,\"title\":\"Where\",\"status\":1}");
        assertEquals(app.getString(R.string.go_post), text(notes.getAllNotifications().get(0), Notification.EXTRA_TEXT));
    }

    @Test
    public void newVersionDownloadsOnlyWithStoragePermission() {
        String info = "{\"file_name\":\"garden-1.2.apk\",\"app_name\":\"Garden Club\",\"code\":12,\"name\":\"1.2\"}";
        push("type", "new_version_admin_info", "extra", info);
        // Without the storage permissions the version payload posts nothing at all.
        assertEquals(0, notes.size());
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        push("type", "new_version_admin_info", "extra", info);
        // Its notification is posted under the file name at once; the download runs on in an AsyncTask
        // whose end re-posts it. Wait for that end here, or it lands in (and adds a note to) a later test.
        String downloading = app.getString(R.string.downloading, "Garden Club");
        until(() -> {
            Notification note = notes.getNotification("garden-1.2.apk".hashCode());
            return note != null && !downloading.equals(text(note, Notification.EXTRA_TITLE));
        });
    }

    @Test
    public void messagesOfTheOpenConversationJoinItsListInsteadOfNotifying() {
        String message = "{\"id\":3005,\"con_id\":301,\"message\":\"On my way\",\"profil\":" + BEN + "}";
        push("type", "message", "extra", message);
        // Message notes are keyed by Long.valueOf(con_id).hashCode(); for 301 this is 301, since
        // Long.hashCode folds the high 32 bits, which are zero here, into the low ones.
        Notification note = notes.getNotification(Long.valueOf(301).hashCode());
        assertNote(note, "CybeTec Ben", "On my way", 3);
        assertEquals(301L, opens(note).getLongExtra("con_id", 0));
        manager.cancelAll();

        // Opening ClientActivity with the notification's own intent should land on conversation
        // 301 and mark MessagesFragment online.
        ClientActivity client = Robolectric.buildActivity(ClientActivity.class, opens(note)).setup().get();
        // The conversation is expected to load three rows from the backend before the new message
        // is added.
        until(() -> MessagesFragment.online && list(client) != null && list(client).getAdapter().getItemCount() == 3);
        assertEquals("301", MessagesFragment.conId);
        // The message is stored as a backend row, with profil swapped for profil_id 21, so the
        // list's reload after the push finds four rows.
        JsonObject row = JsonParser.parseString(message).getAsJsonObject();
        row.remove("profil");
        row.addProperty("profil_id", 21);
        Backend.db().insert("messages", row);
        // Pushed while its conversation is open, the message joins the list and no notification is
        // posted.
        push("type", "message", "extra", message);
        until(() -> list(client).getAdapter().getItemCount() == 4);
        assertEquals(0, notes.size());
    }

    /**
     * The conversation's RecyclerView, or null until the messages fragment has inflated it.
     */
    private static RecyclerView list(ClientActivity client) {
        return client.findViewById(R.id.message_list);
    }
}
