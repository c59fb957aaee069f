/*
 * Shows and updates system notifications about publishing a post. The static notify posts a silent
 * pending notice and stores the context, builder, manager, notification id and post id in static
 * fields. The instance methods progress and progressFinish reuse that builder and id to turn the
 * same notice into a progress bar and then into a link to the post, or remove it, so notify must
 * run first. postStatusOwner and postStatusAdmin post separate alerts that open the post through
 * TabActivity. They overwrite the same static fields, so calling one between notify and
 * progressFinish sends the later updates to the new notice.
 */
package com.cybetec.client.new_post.Send;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.cybetec.client.R;
import com.cybetec.client.main_view.activity.TabActivity;

import java.util.Date;
import java.util.Random;

public class SendPostNotification {

    private static final String TAG = "SendPostSync";

    private static final String NOTIFICATION_TAG = "SendPost";

    /**
     * The static methods set these shared fields and progress and progressFinish read them, so
     * they always describe the most recently posted notice.
     */
    public static NotificationManager mNotificationManager;

    public static NotificationCompat.Builder builder;

    public static Context context;

    public static Resources res;

    public static Long postId;

    /**
     * Notification id, drawn from 0 to 554 for each new notice and reused as the PendingIntent
     * request code.
     */
    public static int number;

    public static int count;

    /**
     * Progress step shown so far, out of count.
     */
    public static int now_count;

    /**
     * Milliseconds that progress waits between two visible updates.
     */
    static int standbyTime;

    /**
     * startTime starts at 0, so the first progress call sets elapsedTime to the current epoch time
     * and the next call passes the wait check.
     */
    long startTime;

    long elapsedTime = 0;

    /**
     * setDefaults(0) keeps this pending notice silent, and it has no content intent; only
     * progressFinish adds one.
     */
    public static void notify(Context _context, String title, Long _postId, int _count) {

        context = _context;

        postId = _postId;

        Random r = new Random();

        number = r.nextInt(555);

        count = _count;

        now_count = 0;

        if (count <= 5) {

            standbyTime = 500;

        } else if (count > 5 && count <= 10) {

            standbyTime = 2 * 1000;

        } else if (count > 10) {

            standbyTime = 3 * 1000;
        } else {
            standbyTime = 2000;
        }

        standbyTime = 5 * 60 * 1000;

        mNotificationManager = (NotificationManager)
                context.getSystemService(context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context)
                .setDefaults(0)
                .setSmallIcon(R.drawable.post_send_friend)
                .setContentTitle(getTitle(title))
                .setContentText(context.getString(R.string.publishing_post_pending))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setTicker(getTitle(title))
                .setAutoCancel(true)
                .setOngoing(false);

        mNotificationManager.notify(number, builder.build());


    }

    /**
     * Builds an alert for the post's owner with all defaults (sound, vibration, lights), titled
     * with the post title, whose tap opens the post.
     */
    public static void postStatusOwner(Context _context, String title, Long _postId, int postStatus) {
        context = _context;

        postId = _postId;

        Random r = new Random();

        number = r.nextInt(555);

        Intent intent = null;
        // getLaunchIntentForPackage gives the app's launcher intent, or null when there is none;
        // on null or on an exception the code falls back to an intent for TabActivity.
        try {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (intent == null) {
            intent = new Intent(context, TabActivity.class);
        }
        // The extras where = 1 and post_id tell the opened activity which post to show; CLEAR_TOP
        // closes activities above an existing instance instead of stacking another.
        intent.putExtra("where", 1);
        intent.putExtra("post_id", postId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using number as the request code keeps this PendingIntent apart from those built for
        // other ids, so extras from another notice are not reused; FLAG_ONE_SHOT lets it fire
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, number, intent, PendingIntent.FLAG_ONE_SHOT);

        String message = context.getString(R.string.go_post);

        // Status 4 switches the text to the moderation message; every other status keeps go_post.
        if (postStatus == 4) {
            message = context.getString(R.string.go_post_moderation);
        }

        mNotificationManager = (NotificationManager)
                context.getSystemService(context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.post_send_friend)
                .setContentTitle(getTitle(title))
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setTicker(getTitle(title))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(false);

        mNotificationManager.notify(number, builder.build());

    }

    /**
     * Works like postStatusOwner but for a moderator: the moderation message is the title and the
     * post title is the body, and postStatus does not change the text.
     */
    public static void postStatusAdmin(Context _context, String title, Long _postId, int postStatus) {
        context = _context;

        postId = _postId;

        Random r = new Random();

        number = r.nextInt(555);

        Intent intent = null;
        try {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (intent == null) {
            intent = new Intent(context, TabActivity.class);
        }
        intent.putExtra("where", 1);
        intent.putExtra("post_id", postId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, number, intent, PendingIntent.FLAG_ONE_SHOT);

        String message = context.getString(R.string.moderation_post_admin);

        mNotificationManager = (NotificationManager)
                context.getSystemService(context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.post_send_friend)
                .setContentTitle(message)
                .setContentText(getTitle(title))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setTicker(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setOngoing(false);

        mNotificationManager.notify(number, builder.build());

    }

    /**
     * Called with the number of items sent so far. It updates the notice only when elapsedTime
     * exceeds standbyTime; otherwise it only measures the time since the last update, so most
     * calls change nothing visible.
     */
    public void progress(int _now_count, final String title) {

        now_count = _now_count;

        Log.d(TAG, "progress: count " + count + " now_count " + now_count);

        if (elapsedTime > standbyTime) {

            // The update is posted to the main looper, so it runs on the UI thread; it reads
            // now_count when it runs, and a later call may already have changed it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Advances one step past the reported count, capped at count: with count 4 and
                    // a report of 2, the bar is set to 3 of 4. Because indeterminate is true, the
                    // bar animates without showing that ratio.
                    if (now_count < count) {
                        now_count++;
                        builder.setProgress(count, now_count, true);
                        builder.setContentTitle(getTitle(title));
                        builder.setContentText(context.getString(R.string.publishing_post));

                        builder.setDefaults(0);

                        builder.setAutoCancel(true);
                        builder.setOngoing(false);

                        mNotificationManager.notify(number, builder.build());

                        // Restarting the clock makes the next update wait a full standbyTime
                        // again.
                        startTime = System.currentTimeMillis();
                        elapsedTime = 0;

                    }
                }

            });

        } else {

            elapsedTime = (new Date()).getTime() - startTime;

        }

    }

    /**
     * A title that is null or shorter than 3 characters becomes the new_post string, and the app
     * name is always appended in parentheses, so "Hi" yields the new_post text plus " (app name)".
     * It reads the static context, so notify or one of the status methods must have run first.
     */
    public static String getTitle(String original) {

        String title = original;

        if (title == null) {
            title = context.getResources().getString(R.string.new_post);
        } else if (title.length() < 3) {
            title = context.getResources().getString(R.string.new_post);
        }

        return title + " (" + context.getString(R.string.app_name) + ")";
    }

    /**
     * Success turns the same notification into a tappable link to the post and removes the bar
     * with setProgress(0, 0, false); failure cancels it. sound selects all defaults (DEFAULT_ALL) or
     * none (0).
     */
    public void progressFinish(String title, boolean success, boolean sound) {

        if (success) {
            // Unlike the status alerts, the tap always targets TabActivity directly and reuses
            // number as the request code.
            Intent intent = new Intent(context, TabActivity.class);
            intent.putExtra("where", 1);
            intent.putExtra("post_id", postId);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, number, intent, PendingIntent.FLAG_ONE_SHOT);

            if (sound) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            } else {
                builder.setDefaults(0);
            }

            builder.setContentTitle(getTitle(title));
            builder.setContentText(context.getString(R.string.go_post));
            builder.setProgress(0, 0, false);

            builder.setAutoCancel(true);
            builder.setOngoing(false);

            builder.setContentIntent(pendingIntent);

            mNotificationManager.notify(number, builder.build());
        } else {

            mNotificationManager.cancel(number);

        }

    }

    /**
     * Posts under the fixed tag with id 0, so each call replaces the previous one. Before ECLAIR,
     * where tagged notify does not exist, the tag's hash code serves as the id.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(Context context, Notification notification) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        } else {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }


    /**
     * Removes only the notice posted under NOTIFICATION_TAG by the private notify; notices posted
     * with a random number and no tag stay.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(Context context) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
            nm.cancel(NOTIFICATION_TAG, 0);
        } else {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }

}
