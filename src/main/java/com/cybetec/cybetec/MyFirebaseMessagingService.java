/*
 * Turns incoming Firebase Cloud Messaging pushes into Android notifications, or into in-app
 * refreshes when MessagesFragment is online on the same conversation. onMessageReceived stores the
 * data map and base context in fields, pulls out type, extra and data_id, and dispatches on type
 * to one handler per kind of push. The like and follow handlers read flat keys through getData;
 * the others use extra, most of them parsing it as JSON with Gson. Handlers that notify may fetch
 * a large icon with Glide, then post a notification whose tap opens ClientActivity with a where
 * code and ids as extras. The fields must be set before any handler runs, which onMessageReceived
 * does first.
 */
package com.cybetec.cybetec;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.cybetec.client.ImageUrl;
import com.cybetec.client.NewClass.WeStoreAppInfo;
import com.cybetec.client.PostClasss.Post;
import com.cybetec.client.conversations.Messages.GetMessage;
import com.cybetec.client.conversations.Messages.MessagesFragment;
import com.cybetec.client.main_view.activity.TabActivity;
import com.cybetec.client.new_post.Send.SendPostNotification;
import com.cybetec.client.notifaction.PostNotifaction;
import com.cybetec.client.permis.Permis;
import com.cybetec.weapi.config.DownloadApkNotifaction;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutionException;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Data map of the push being handled, replaced on each message; getData reads it.
     */
    private Map<String, String> datas;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "onMessageReceived: ");
        // data_id starts as the FCM message id and is replaced only if the payload carries a
        // data_id key; type and extra start empty, so an absent or unknown type matches no branch
        // below.
        String type = "", extra = "", data_id = remoteMessage.getMessageId();
        // Both fields are set before dispatch because the handlers read context and getData reads
        // datas.
        context = getBaseContext();
        datas = remoteMessage.getData();

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                Log.d("MyFirebaseMsgService", "key, " + key + " value " + value);

                // Keys other than type, extra and data_id are matched but ignored here; the like
                // and follow handlers fetch their own keys later through getData.
                if (key.equals("type")) type = value;
                else if (key.equals("extra")) extra = value;
                else if (key.equals("data_id")) data_id = value;
                else if (key.equals("last_id")) {}
                else if (key.equals("title")) {}
                else if (key.equals("message")) {}
                else if (key.equals("data")) {}
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // The notification body is only logged; what is displayed below is driven by the data
            // payload alone.
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Runs for every push whatever its type; a failure is printed and does not stop the
        // dispatch below.
        try {
            TabActivity.refreshUserNotifactions();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Any exception from a handler, such as a NumberFormatException from a bad count or a
        // NullPointerException from a missing JSON field, is printed here, so that handler stops
        // before notifying.
        try {
            if (type.equals("new_comment")) new_comment(data_id, extra);
            else if (type.equals("all_not")) all_not(data_id, extra);
            else if (type.equals("message")) message(extra);
            else if (type.equals("moderation")) moderation(extra);
            else if (type.equals("post") || type.equals("all_device")) post(extra);
            else if (type.equals("post_moderation")) post_moderation(extra);
            else if (type.equals("new_version_admin_info")) new_version_admin_info(extra);
            else if (type.equals("new_post_like")) new_post_like();
            else if (type.equals("new_profil_follow")) new_profil_follow();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Base context captured at the start of onMessageReceived; handlers read it, so it is null
     * until the first push arrives.
     */
    Context context;
    /**
     * Default notification sound, read by the like and follow handlers; the other handlers look it
     * up again into a local of the same name.
     */
    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    /**
     * Scans the stored map linearly and returns the value of the first key equal to name, or null
     * when the map is null, empty or lacks the key; each entry is logged on every call, and
     * callers call it twice per key.
     */
    private String getData(String name) {
        if (datas != null && datas.size() > 0) {
            for (Map.Entry<String, String> entry : datas.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                Log.d("MyFirebaseMsgService", "key, " + key + " value " + value);
                if (key.equals(name))
                    return value;
            }
        }
        return null;
    }

    /**
     * Builds a like notification from the flat keys image_url, name, count and post_id; nothing is
     * shown unless count is nonzero and post_id is present, e.g. count "3" with post_id "42"
     * posts, count "0" does not.
     */
    private void new_post_like() {
        String name = null, image_url = null;
        int count = 0;
        Long post_id = null;

        if (getData("image_url") != null)
            image_url = getData("image_url");

        if (getData("name") != null)
            name = getData("name");

        // A non-numeric count throws NumberFormatException, which ends the handler and is caught
        // in onMessageReceived.
        if (getData("count") != null)
            count = Integer.parseInt(getData("count"));

        if (getData("post_id") != null)
            post_id = Long.parseLong(getData("post_id"));

        if (count != 0 && post_id != null) {
            Bitmap theBitmap = null;
            if (image_url != null) {
                // get() blocks this thread until Glide finishes; on failure the bitmap stays null
                // and the notification simply has no large icon.
                try {
                    theBitmap = Glide.with(context).
                            load(image_url).
                            asBitmap().into(-1, -1).get();
                } catch (final ExecutionException e) {
                    Log.e("MyFirebaseMsgService", e.getMessage());
                } catch (final InterruptedException e) {
                    Log.e("MyFirebaseMsgService", e.getMessage());
                }
            }

            // where 1 is also used by new_comment and post, each adding its own extras; CLEAR_TOP
            // closes activities above an existing ClientActivity in the task instead of stacking
            // another.
            Intent intent = new Intent(context, ClientActivity.class);
            intent.putExtra("where", 1);
            intent.putExtra("post_id", post_id);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The request code is post_id.intValue() while the notification id below is
            // post_id.hashCode(); for ids from 0 to Integer.MAX_VALUE both are equal, e.g. 42 and
            // 42.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, post_id.intValue(), intent, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(context.getString(R.string.new_like_title, String.valueOf(name)))
                    .setContentText(context.getString(R.string.new_like_message, String.valueOf(count)))
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            if (theBitmap != null)
                notificationBuilder.setLargeIcon(theBitmap);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // With the post id as notification id, a later like push for the same post replaces
            // the earlier notification instead of adding one.
            notificationManager.notify(post_id.hashCode() /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Same flow as new_post_like but keyed by profil_id and opening with where 6; the name falls
     * back to the secret_user string when the payload has none.
     */
    private void new_profil_follow() {
        String name = context.getString(R.string.secret_user), image_url = null;
        int count = 0;
        Long profil_id = null;

        if (getData("image_url") != null)
            image_url = getData("image_url");

        if (getData("name") != null)
            name = getData("name");

        if (getData("count") != null)
            count = Integer.parseInt(getData("count"));

        if (getData("profil_id") != null)
            profil_id = Long.parseLong(getData("profil_id"));

        if (count != 0 && profil_id != null) {
            Bitmap theBitmap = null;
            if (image_url != null) {
                try {
                    theBitmap = Glide.with(context).
                            load(image_url).
                            asBitmap().into(-1, -1).get();
                } catch (final ExecutionException e) {
                    Log.e("MyFirebaseMsgService", e.getMessage());
                } catch (final InterruptedException e) {
                    Log.e("MyFirebaseMsgService", e.getMessage());
                }
            }

            Intent intent = new Intent(context, ClientActivity.class);
            intent.putExtra("where", 6);
            intent.putExtra("profil_id", profil_id);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code and notification id both come from profil_id, so follow pushes for one
            // profile replace each other.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, profil_id.intValue(), intent, PendingIntent.FLAG_ONE_SHOT);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(context.getString(R.string.new_profil_follow_title, String.valueOf(name)))
                    .setContentText(context.getString(R.string.new_profil_follow_message, String.valueOf(count)))
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            if (theBitmap != null)
                notificationBuilder.setLargeIcon(theBitmap);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(profil_id.hashCode() /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Shows extra inserted into the new_notifactions string as both title and text, opening
     * ClientActivity with where 2.
     */
    private void all_not(String data_id, String extra) {
        // Skipped only when MessagesFragment is online and its conId equals data_id.
        if (!MessagesFragment.online || !MessagesFragment.conId.equals(data_id)) {
            Intent intent = new Intent(context, ClientActivity.class);
            intent.putExtra("where", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Keyed like the notification, so a still-pending one-shot intent of another
            // notification is not returned in place of this one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, data_id.hashCode(), intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // The info drawable is the fixed large icon for these pushes.
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.info);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setLargeIcon(icon)
                    .setContentTitle(context.getResources().getString(R.string.new_notifactions, extra))
                    .setContentText(context.getResources().getString(R.string.new_notifactions, extra))
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Uses the same data_id.hashCode() as the request code, so repeated pushes with one
            // data_id update a single notification.
            notificationManager.notify(data_id.hashCode() /* ID of notification */, notificationBuilder.build());
        }
    }

    private static class Data {
        @SerializedName("count")
        @Expose
        private Integer count = 0;

        @SerializedName("app_id")
        @Expose
        private Long app_id;

        public Integer getCount() {
            return count;
        }

        public Long getAppId() {
            return app_id;
        }
    }

    /**
     * Parses extra into Data and notifies with the count, opening with where 5 and appId; app_id
     * is both request code and notification id, so a new count for the same app replaces the old
     * notification.
     */
    private void moderation(String extra) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = builder.create();
        // A null or empty extra makes fromJson return null, and the getAppId() calls below then
        // throw.
        Data data = gson.fromJson(extra, Data.class);

        Intent intent = new Intent(context, ClientActivity.class);
        intent.putExtra("where", 5);
        intent.putExtra("appId", data.getAppId());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A missing app_id makes hashCode throw here, before the builder is set up.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, data.getAppId().hashCode(), intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.info);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(icon)
                .setContentTitle(context.getResources().getString(R.string.show_moderation_post_title))
                .setContentText(context.getResources().getString(R.string.show_moderation_post_count, String.valueOf(data.getCount())))
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(data.getAppId().hashCode() /* ID of notification */, notificationBuilder.build());

    }

    /**
     * Unless the conversation with conId data_id is open, posts a comment notification opening
     * with where 1 and the app, post, sub-item and other ids from the payload.
     */
    private void new_comment(String data_id, String extra) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = builder.create();

        // Parsing happens before the online check, so a malformed extra fails even when the
        // notification would be skipped.
        PostNotifaction postNotifaction = gson.fromJson(extra, PostNotifaction.class);

        if (!MessagesFragment.online || !MessagesFragment.conId.equals(data_id)) {
            Intent intent = new Intent(context, ClientActivity.class);
            intent.putExtra("where", 1);
            intent.putExtra("appId", postNotifaction.getAppId());
            intent.putExtra("post_id", postNotifaction.getPostId());
            intent.putExtra("sub_item_id", postNotifaction.getItemId());
            intent.putExtra("other_id", postNotifaction.getOtherId());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, data_id.hashCode(), intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            // The text joins the commenter's name and the comment with a comma, giving "name,
            // text".
            String text = postNotifaction.getComment().getProfil().getName() + ", " + postNotifaction.getComment().getText();

            Bitmap theBitmap = null;

            // The avatar is requested at the middle size; a failed load leaves the bitmap null for
            // the fallback below.
            String img_url = ImageUrl.getImage(postNotifaction.getComment().getProfil().getAvatar(), "middle");
            try {
                theBitmap = Glide.with(context).
                        load(img_url).
                        asBitmap().into(-1, -1).get();
            } catch (final ExecutionException e) {
                Log.e("MyFirebaseMsgService", e.getMessage());
            } catch (final InterruptedException e) {
                Log.e("MyFirebaseMsgService", e.getMessage());
            }
            // Falls back to message_white so this notification always has a large icon.
            if (theBitmap == null)
                theBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.message_white);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setLargeIcon(theBitmap)
                    .setContentTitle(context.getResources().getString(R.string.new_comment))
                    .setContentText(text)
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(data_id.hashCode() /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Parses extra as a GetMessage; if the open conversation is this one only refreshLastMessage
     * is called, otherwise a notification with where 3 and con_id is posted.
     */
    private void message(String extra) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = builder.create();

        GetMessage getMessage = gson.fromJson(extra, GetMessage.class);
        // data_id is the conversation id, not the message id, so all messages of one conversation
        // share one notification and request code.
        Long data_id = getMessage.getConId();
        final String messageBody, last_id = "" + getMessage.getId(), title = "" + getMessage.getProfil().getName();

        messageBody = getMessage.getMessage();
        Log.d("MyFirebaseMsgService", "message: last_id " + last_id + " data_id " + data_id);

        // conId is compared with the id as text, e.g. conversation 17 becomes "17"; a null id
        // becomes "null".
        if (MessagesFragment.online && MessagesFragment.conId.equals(""+data_id)) {
            MessagesFragment.refreshLastMessage(last_id);
        } else {
            Intent intent = new Intent(context, ClientActivity.class);
            intent.putExtra("where", 3);
            intent.putExtra("con_id", getMessage.getConId());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, data_id.hashCode(), intent,
                    PendingIntent.FLAG_ONE_SHOT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Bitmap theBitmap = null;

            String img_url = ImageUrl.getImage(getMessage.getProfil().getAvatar(), "middle");
            try {
                theBitmap = Glide.with(context).
                        load(img_url).
                        asBitmap().into(-1, -1).get();
            } catch (final ExecutionException e) {
                Log.e("MyFirebaseMsgService", e.getMessage());
            } catch (final InterruptedException e) {
                Log.e("MyFirebaseMsgService", e.getMessage());
            }

            if (theBitmap == null)
                theBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.message_white);

            // The title is the app name, a space and the sender's name; the message text is the
            // body.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setLargeIcon(theBitmap)
                    .setContentTitle(context.getResources().getString(R.string.app_name) + " " + title)
                    .setContentText(messageBody)
                    .setSound(defaultSoundUri)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(data_id.hashCode() /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Parses extra as WeStoreAppInfo and starts a download through DownloadApkNotifaction only
     * when Permis.files allows it; any exception is logged here, so none reaches
     * onMessageReceived.
     */
    private void new_version_admin_info(String extra) {
        Log.d("MyFirebaseMsgService", "new_version_admin_info: " + extra);
        try {
            GsonBuilder builder = new GsonBuilder();
            builder.setDateFormat("M/d/yy hh:mm a");
            Gson gson = builder.create();
            WeStoreAppInfo weStoreAppInfo = gson.fromJson(extra, WeStoreAppInfo.class);
            if (Permis.files(getApplicationContext())) {
                DownloadApkNotifaction downloadNotifaction = new DownloadApkNotifaction(getApplicationContext(), weStoreAppInfo, false);
                downloadNotifaction.startDownload();
            } else Log.d("MyFirebaseMsgService", "new_version_admin_info: permis false");
        } catch (Exception ex) {
            Log.d("MyFirebaseMsgService", "new_version_admin_info: " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Handles both post and all_device pushes: parses extra as a Post and notifies with the app
     * name as title.
     */
    private void post(String extra) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = builder.create();

        Post post = gson.fromJson(extra, Post.class);
        Long data_id = post.getId();
        final String messageBody;

        Intent intent = new Intent(context, ClientActivity.class);
        intent.putExtra("where", 1);
        intent.putExtra("post_id", data_id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // notId(ALL_DEVICE) gives a random request code, so each post gets its own PendingIntent
        // even though the notification id below comes from the post id.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notId(ALL_DEVICE), intent,
                PendingIntent.FLAG_ONE_SHOT);

        final String title = context.getResources().getString(R.string.app_name);

        // Without a post title the body is the new_notifactions text filled with "1".
        if (post.getTitle() != null)
            messageBody = post.getTitle();
        else messageBody = context.getResources().getString(R.string.new_notifactions, "1");

        Bitmap theBitmap = null;

        // The post image at middle size becomes the large icon; without an image id or after a
        // failed load the app icon is used instead.
        if (post.getImageId() != null) {
            String img_url = ImageUrl.getImage(post.getImageId(), "middle");
            try {
                theBitmap = Glide.with(context).
                        load(img_url).
                        asBitmap().into(-1, -1).get();
            } catch (final ExecutionException e) {
                Log.e("MyFirebaseMsgService", e.getMessage());
            } catch (final InterruptedException e) {
                Log.e("MyFirebaseMsgService", e.getMessage());
            }
            if (theBitmap == null)
                theBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.icon);
        } else
            theBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.icon);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.icon)
                .setLargeIcon(theBitmap)
                .setContentTitle(title)
                .setContentText(messageBody)
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // With the post id as notification id, a second push for the same post replaces the first.
        notificationManager.notify(data_id.hashCode() /* ID of notification */, notificationBuilder.build());
    }

    private void post_moderation(String extra) {
        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = builder.create();
        Post post = gson.fromJson(extra, Post.class);
        // Status 4 goes through postStatusAdmin and any other status through postStatusOwner; a
        // null status throws here and is caught by onMessageReceived.
        if (post.getStatus().intValue() == 4)
            SendPostNotification.postStatusAdmin(context, post.getTitle(), post.getId(), post.getStatus());
        else SendPostNotification.postStatusOwner(context, post.getTitle(), post.getId(), post.getStatus());
    }

    /**
     * Returns a fresh random int for NEW_COMMENT, MESSAGE and ALL_DEVICE and 0 for any other type
     * such as ALL_NOT; random values may repeat or be negative.
     */
    public int notId(int type) {
        int id = 0;
        if (type == NEW_COMMENT || type == MESSAGE || type == ALL_DEVICE) {
            Random rand = new Random();
            id = rand.nextInt();
        }

        return id;
    }

    /**
     * Type codes accepted by notId; this class passes only ALL_DEVICE.
     */
    final int NEW_COMMENT = 0, ALL_NOT = 1, MESSAGE = 2, ALL_DEVICE = 3;
}
