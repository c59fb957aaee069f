/*
 * Checks the notices SendPostNotification posts, read from Robolectric's notification manager
 * shadow under the id SendPostNotification.number. One test walks a post through notify, two
 * progress calls and two progressFinish calls, checking title, text, progress maximum and the tap
 * intent; the other checks the owner and admin moderation notices. Each check reads whichever
 * notification is present under that id after the call.
 */
package com.cybetec.client.new_post.Send;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.cybetec.client.main_view.activity.TabActivity;
import com.cybetec.cybetec.ClientActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SendPostNotificationTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

    private Notification shown() {
        // Returns the notification under the fixed id, or null once it has been removed.
        return notifications.getNotification(SendPostNotification.number);
    }

    private String text(String key) {
        // String.valueOf turns a missing extra into the text "null" instead of failing.
        return String.valueOf(shown().extras.getCharSequence(key));
    }

    private static Intent opens(Notification notification) {
        // The saved intent is the one wrapped in the notification's contentIntent.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void publishingShowsPendingProgressAndTheLink() {
        // The 3 becomes the progress maximum checked below, and 77 the post id in the tap intent.
        SendPostNotification.notify(context, "My trip", 77L, 3);
        assertEquals("My trip (CybeTec)", text(Notification.EXTRA_TITLE));
        assertEquals("Your post waits to be sent…", text(Notification.EXTRA_TEXT));

        // The first call only measures the time; the next one updates the bar.
        SendPostNotification send = new SendPostNotification();
        // The first call only measures time, so the second is what updates the bar.
        send.progress(1, "My trip");
        send.progress(1, "My trip");
        // The update is handled on the main looper, so it is run before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sending your post…", text(Notification.EXTRA_TEXT));
        assertEquals(3, shown().extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        // A successful finish shows the published text and a tap intent to the post.
        send.progressFinish("My trip", true, false);
        assertEquals("Your post is published. Tap to see it.", text(Notification.EXTRA_TEXT));
        Intent post = opens(shown());
        assertEquals(TabActivity.class.getName(), post.getComponent().getClassName());
        // The tap intent opens TabActivity with "where" 1 and the post id given to notify.
        assertEquals(1, post.getIntExtra("where", 0));
        assertEquals(77L, post.getLongExtra("post_id", 0));

        send.progressFinish("x", false, false);
        // An unsuccessful finish removes the notification, leaving nothing under the id.
        assertNull(shown());
    }

    @Test
    public void moderationNoticesOpenThePost() {
        SendPostNotification.postStatusOwner(context, "Hello", 5L, 4);
        assertEquals("Your post waits for moderation.", text(Notification.EXTRA_TEXT));
        Intent post = opens(shown());
        // The owner's notice opens ClientActivity with the post id.
        assertEquals(ClientActivity.class.getName(), post.getComponent().getClassName());
        assertEquals(5L, post.getLongExtra("post_id", 0));

        SendPostNotification.postStatusAdmin(context, null, 6L, 4);
        assertEquals("A post waits for your moderation", text(Notification.EXTRA_TITLE));
        // With a null title, the admin notice shows the fallback text.
        assertEquals("New post (CybeTec)", text(Notification.EXTRA_TEXT));
    }
}
