/*
 * Downloads an APK for a WeStoreAppInfo on a background thread while a notification tracks its
 * state, then offers share, open-link and install actions. A caller constructs it, optionally with
 * a toast, and then calls startDownload. That call posts an indeterminate notification, clears the
 * old file and runs the task on the app's URL. doInBackground copies the response into `temp`, and
 * onPostExecute calls downloaded(), which decides success by whether `temp` exists and re-posts
 * the notification under the same id. An AsyncTask runs only once, so each instance can download
 * only once.
 */
package com.cybetec.weapi.config;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.cybetec.client.IntentCfg;
import com.cybetec.client.NewClass.WeStoreAppInfo;
import com.cybetec.client.R;
import com.cybetec.client.file.FileCfg;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadApkNotifaction extends AsyncTask<String, String, String> {

    /**
     * The APK file name; its hashCode is the notification id, so two downloads with the same file
     * name share one notification.
     */
    private String NOTIFICATION_TAG;
    private NotificationCompat.Builder builder = null;
    private Resources res = null;
    private Context context = null;
    private WeStoreAppInfo weStoreAppInfo = null;
    private static final String TAG = "DownloadApkNotifaction";
    /**
     * Together with downloadedFailed this picks the notification wording: neither flag means
     * downloading, this flag alone means done, and downloadedFailed means the failure message.
     */
    private boolean downloaded = false;
    private boolean downloadedFailed = false;
    /**
     * Destination file, assigned in startDownload before the task runs.
     */
    private File temp;

    public DownloadApkNotifaction(Context _context, WeStoreAppInfo _weStoreAppInfo, boolean toast) {
        downloaded = false;
        context = _context;
        weStoreAppInfo = _weStoreAppInfo;
        res = context.getResources();
        NOTIFICATION_TAG = weStoreAppInfo.getFileName();
        if (toast) {
            Toast.makeText(context, context.getString(R.string.downloading, weStoreAppInfo.getAppName()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The builder must exist before notify, which reads it. Progress (0, 0, true) shows an
     * indeterminate bar, and setDefaults(0) keeps the first post silent.
     */
    public void startDownload() {
        Bitmap picture = BitmapFactory.decodeResource(res, R.drawable.we_icon);
        builder = new NotificationCompat.Builder(context)
                .setDefaults(0)
                .setProgress(0, 0, true)
                .setSmallIcon(R.drawable.we_icon)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setLargeIcon(picture)
                .setAutoCancel(true);
        notify(context);

        temp = new FileCfg(context).newApkFolder(weStoreAppInfo.getFileName());
        // Removing a leftover file means the existence check in downloaded() reflects only this
        // run.
        if (temp.exists()) {
            temp.delete();
        }

        Log.d(TAG, "DownloadFile:  weStoreAppInfo.getUrl() " + weStoreAppInfo.getUrl());
        Log.d(TAG, "DownloadFile:  weStoreAppInfo.getFileName() " + weStoreAppInfo.getFileName());
        Log.d(TAG, "DownloadFile:  temp.toString() " + temp.toString());

        // Runs last, because doInBackground writes to temp.
        execute(weStoreAppInfo.getUrl());
    }


    /**
     * Refreshes the title and text from the state flags before posting, so every post matches the
     * current state.
     */
    private void notify(final Context context) {

        setTitle();
        setText();

        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NOTIFICATION_TAG.hashCode(), builder.build());
    }


    public void cancel(final Context context) {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NOTIFICATION_TAG.hashCode());
    }

    private void setTitle() {
        String text = null;
        if (!downloadedFailed) {
            if (downloaded) {
                text = res.getString(R.string.downloaded, weStoreAppInfo.getAppName());
            } else {
                text = res.getString(R.string.downloading, weStoreAppInfo.getAppName());
            }
        } else {
            // A failed download shows the app's code in the title, not its name.
            text = res.getString(R.string.downloading_apk_failed_message, String.valueOf(weStoreAppInfo.getCode()));
        }
        this.builder.setContentTitle(text);
        this.builder.setTicker(text);
    }

    private void setText() {
        String text = null;
        if (!downloadedFailed) {
            if (downloaded) {
                // The finished text names the file, while the in-progress text combines the name
                // and code.
                text = res.getString(R.string.downloaded, weStoreAppInfo.getFileName());
            } else {
                text = res.getString(R.string.downloading, weStoreAppInfo.getName() + " " + weStoreAppInfo.getCode());
            }
        } else {
            text = res.getString(R.string.downloading_apk_failed_message, String.valueOf(weStoreAppInfo.getCode()));
        }
        this.builder.setContentText(text);
        this.builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
    }

    private void downloaded() {
        // Success depends only on the file existing; doInBackground deletes it on any error.
        downloadedFailed = !temp.exists();
        downloaded = true;
        builder.setDefaults(NotificationCompat.DEFAULT_ALL);
        // Removes the progress bar, while DEFAULT_ALL makes the final post use the default sound,
        // vibration and lights.
        builder.setProgress(0, 0, false);
        if (!downloadedFailed) {
            Log.d(TAG, "downloaded: no failed");
            this.builder.addAction(R.drawable.open_folder, res.getString(R.string.share_apk), PendingIntent.getActivity(context, NOTIFICATION_TAG.hashCode(), shareApk(), PendingIntent.FLAG_UPDATE_CURRENT));
            this.builder.addAction(R.drawable.share_white, res.getString(R.string.share_apk_url), PendingIntent.getActivity(context, 0, IntentCfg.actionViewIntent(weStoreAppInfo.getApkFileUrl()), PendingIntent.FLAG_UPDATE_CURRENT));

            Intent intent = setupApk();
            // The install action is added only when setupApk could build its intent.
            if (intent != null) {
                this.builder.addAction(R.drawable.setup_apk, res.getString(R.string.setup_apk), PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
            }
        } else {
            Log.d(TAG, "downloaded: failed");
        }
        notify(context);
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    /**
     * Reads the content length from one connection, then streams the body through url.openStream
     * into temp and publishes the percentage done. For example, 512 KB of a 2048 KB file gives
     * 524288 * 100 / 2097152 = 25. It always returns null.
     */
    @Override
    protected String doInBackground(String... f_url) {
        int count;
        try {
            URL url = new URL(f_url[0]);
            URLConnection conection = url.openConnection();
            conection.connect();
            // getting file length
            int lenghtOfFile = conection.getContentLength();

            // input stream to read file - with 8k buffer
            // Output stream to write file
            // Both streams are closed when the copy ends or fails
            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream output = new FileOutputStream(temp)) {

                byte data[] = new byte[1024];

                // total is a long so that total * 100 does not overflow: a 30 MB file gives about
                // 3.1 billion, which is past the int maximum.
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();
            }

        } catch (Exception e) {
            Log.e("Error: ", String.valueOf(e.getMessage()));
            // A partial file must not be taken for a finished download
            temp.delete();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(String... progress) {

    }

    /**
     * Runs on the main thread after doInBackground, whether or not the copy succeeded.
     */
    @Override
    protected void onPostExecute(String file_url) {
        Log.d(TAG, "onPostExecute: temp " + temp.toString());
        downloaded();
    }

    /**
     * Shares the APK through a content URI with a read grant, inside a chooser titled with the
     * file path.
     */
    private Intent shareApk() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        Uri apkUri = IntentCfg.genericFileProviderUri(context, temp);
        share.putExtra(Intent.EXTRA_STREAM, apkUri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.setType("file/*");
        return Intent.createChooser(share, temp.getPath());

    }

    private Intent setupApk() {

        Log.d(TAG, "setupApk: path " + temp.getPath());
        Intent install = null;
        try {
            String type = "application/vnd.android.package-archive";
            install = new Intent(android.content.Intent.ACTION_VIEW);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri apkUri = IntentCfg.genericFileProviderUri(context, temp);
                install.putExtra(Intent.EXTRA_STREAM, apkUri);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(apkUri, type);
            } else {
                install.setDataAndType(Uri.fromFile(temp), type);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Returning null makes downloaded() leave out the install action.
            install = null;
        }
        return install;
    }
}
