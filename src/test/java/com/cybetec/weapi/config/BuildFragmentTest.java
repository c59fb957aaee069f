/*
 * Robolectric tests for the build page of AppDetailActivity and for DownloadApkNotifaction. Each
 * page test opens a fixture app through Admin and waits until the BuildFragment has its
 * appControl. It then clicks the build or download button and checks labels, toasts, started
 * activities, notifications and backend rows. The download tests skip the page. They build a
 * WeStoreAppInfo from JSON and start the download directly, then wait on the notification whose id
 * is the file name's hashCode.
 */
package com.cybetec.weapi.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.cybetec.client.Codes;
import com.cybetec.client.NewClass.WeStoreAppInfo;
import com.cybetec.client.file.FileCfg;
import com.cybetec.client.hashtag.ColorHelper;
import com.cybetec.client.we_store.StoreCfg;
import com.cybetec.client.we_store.WeStoreActivity;
import com.cybetec.testing.Backend;
import com.cybetec.testing.Idle;
import com.cybetec.weapi.R;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class BuildFragmentTest {

    @Before
    public void setUp() throws Exception {
        Admin.setUp();
        Admin.grantFiles();
        // FileProvider keeps the storage roots it read first; each test has its own storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // getDeclaredField reaches a private static field, so it must be made accessible before
        // get(null) can read the map from no instance.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void tearDown() {
        Admin.tearDown();
    }

    /**
     * Returns only once appControl is non-null, so every assertion after it reads fields that were
     * filled from loaded data.
     */
    private static BuildFragment build(AppDetailActivity activity) {
        final BuildFragment build = Admin.page(activity, R.string.build);
        Idle.until(() -> build.appControl != null);
        return build;
    }

    @Test
    public void aNewBuildIsQueuedWhileBuildsAreLeft() {
        // GARDEN is set up needing a build from 40 to 41, with 2 builds left.
        AppDetailActivity activity = Admin.open(Admin.GARDEN);
        final BuildFragment build = build(activity);
        assertEquals(activity.getString(R.string.build_required, "41", "40"), build.status.getText().toString());
        assertEquals(ColorHelper.accent, build.status.getCurrentTextColor());
        assertEquals(activity.getString(R.string.build_right, "2"), build.build_right.getText().toString());

        // offline nothing is sent and the page comes back
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored at the end of the offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network the click must queue nothing, and the button stays visible.
        build.version_new.performClick();
        assertEquals(View.VISIBLE, build.version_new.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);

        build.version_new.performClick();
        assertEquals(activity.getString(R.string.new_build_info), ShadowToast.getTextOfLatestToast());
        // Status 0 is the value the test waits for as the queued state, and the status text then
        // reads build_pending.
        Idle.until(() -> build.appControl != null && build.appControl.getAppVersion().getStatu() == 0);
        assertEquals(activity.getString(R.string.build_pending), build.status.getText().toString());
        assertEquals(activity.getString(R.string.build_right, "1"), build.build_right.getText().toString());
        assertEquals(View.GONE, build.version_new.getVisibility());
        // After queueing, the now_and_build column of the app's app_rights row in the backend is
        // 2.
        assertEquals(2, Admin.row("app_rights", Admin.GARDEN).get("now_and_build").getAsInt());
    }

    @Test
    public void withNoBuildsLeftTheWeStoreOpensInstead() {
        // CYBETEC shows a published build and 0 builds left, so the click takes the store path.
        AppDetailActivity activity = Admin.open(Admin.CYBETEC);
        BuildFragment build = build(activity);
        assertEquals(activity.getString(R.string.build_published), build.status.getText().toString());
        assertEquals(activity.getString(R.string.build_right, "0"), build.build_right.getText().toString());
        // Counted before the click so the last assertion proves no version row was added.
        int versions = Backend.db().table("app_versions").size();
        build.version_new.performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WeStoreActivity.class.getName(), store.intent.getComponent().getClassName());
        // The store is opened for result on the Android build item, with the request code that
        // marks it as started from this page.
        assertEquals(StoreCfg.BUILD_ANDROID, store.intent.getIntExtra("item", 0));
        assertEquals(Codes.START_WE_STORE_ACTIVITY_FROM_BUILD, store.requestCode);
        assertEquals(versions, Backend.db().table("app_versions").size());
    }

    @Test
    public void downloadApkSavesTheFileAndNotifiesWithShareOpenAndInstall() throws Exception {
        AppDetailActivity activity = Admin.open(Admin.GARDEN);
        BuildFragment build = build(activity);
        assertEquals(activity.getString(R.string.download_apk, "3"), build.download_apk.getText().toString());

        build.download_apk.performClick();
        assertEquals(activity.getString(R.string.downloading, "Garden Club"), ShadowToast.getTextOfLatestToast());
        final NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the finished notification is waited for. Besides being the single one, it must have
        // its actions set.
        Idle.until(() -> shadowOf(manager).getAllNotifications().size() == 1
                && shadowOf(manager).getAllNotifications().get(0).actions != null);
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.downloaded, "Garden Club"), done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, done.actions.length);
        assertEquals(activity.getString(R.string.setup_apk), done.actions[2].title.toString());

        // The saved APK must be a real zip archive, and its META-INF/app.txt entry names the
        // package and version.
        File apk = new FileCfg(activity).newApkFolder("garden-club-3.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(new String(zip.getInputStream(zip.getEntry("META-INF/app.txt")).readAllBytes(), "UTF-8")
                    .startsWith("com.example.gardenclub 1.3"));
        }
    }

    /** Downloads url to file, as a push of a new build does. */
    private static void download(String file, int code, String url) {
        // Gson's fromJson parses leniently, so the unquoted keys and single quotes are accepted. A
        // file name or url containing a quote would break this JSON. app_name is "App " plus the
        // code, the name the notification titles repeat.
        WeStoreAppInfo info = new Gson().fromJson("{file_name:'" + file + "',app_name:'App " + code + "',name:'App',code:" + code
                + ",url:'" + url + "',apk_file_url:'" + url + "'}", WeStoreAppInfo.class);
        new DownloadApkNotifaction(Admin.context(), info, false).startDownload();
    }

    /** The notification of file's download once it has ended. */
    private static Notification ended(String file, int code) {
        NotificationManager manager = (NotificationManager) Admin.context().getSystemService(Context.NOTIFICATION_SERVICE);
        String downloading = Admin.context().getString(R.string.downloading, "App " + code);
        // The notification id is the file name's hashCode. The wait ends once that notification
        // exists and its title is no longer the downloading one, whether it ended in success or
        // failure.
        Idle.until(() -> shadowOf(manager).getNotification(file.hashCode()) != null
                && !downloading.equals(shadowOf(manager).getNotification(file.hashCode()).extras.getString(Notification.EXTRA_TITLE)));
        return shadowOf(manager).getNotification(file.hashCode());
    }

    @Test
    public void aFailedDownloadIsToldAsFailedAndLeavesNoFile() throws Exception {
        Context context = Admin.context();
        // A stale file of the same name is written first, so the test can show that a failed
        // download removes it.
        File old = new FileCfg(context).newApkFolder("old.apk");
        Files.write(old.toPath(), new byte[]{1, 2, 3});
        // Port 1 on loopback is expected to refuse the connection, so the download fails at once.
        download("old.apk", 1, "http://127.0.0.1:1/old.apk");
        assertEquals(context.getString(R.string.downloading_apk_failed_message, "1"), ended("old.apk", 1).extras.getString(Notification.EXTRA_TITLE));
        assertFalse(old.exists());

        // A server that sends the start of a chunked body, then hangs up
        try (ServerSocket server = new ServerSocket(0)) {
            // Serves each connection until accept throws, which happens when the server socket
            // closes at the end of the try block. That ends the thread.
            new Thread(() -> {
                while (true) {
                    try (Socket socket = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                        // Skips the request headers up to the blank line. A null line throws, is
                        // caught below, and ends the thread.
                        while (!in.readLine().isEmpty()) {
                        }
                        // The chunk header 400 is hex and promises 1024 bytes, but only 100 are
                        // sent before the socket closes. The client therefore sees the body cut
                        // short.
                        socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n" + "x".repeat(100)).getBytes());
                    } catch (Exception e) {
                        return;
                    }
                }
            }).start();
            download("cut.apk", 2, "http://127.0.0.1:" + server.getLocalPort() + "/cut.apk");
            assertEquals(context.getString(R.string.downloading_apk_failed_message, "2"), ended("cut.apk", 2).extras.getString(Notification.EXTRA_TITLE));
        }
        // Even a download that received some bytes leaves no file behind.
        assertFalse(new FileCfg(context).newApkFolder("cut.apk").exists());
    }

    @Test
    public void twoDownloadsKeepTheirOwnNotificationAndFile() {
        // Both files come from the test backend's /apk/ route. The Garden one carries a token
        // query, which must not leak into the saved file name.
        String apk = Backend.start() + "/apk/";
        download("cybetec-7.apk", 7, apk + "cybetec-7.apk");
        download("garden-club-3.apk", 3, apk + "garden-club-3.apk?token=garden-apk-token");
        Context context = Admin.context();
        // Garden is checked first even though it was started second, so neither wait depends on
        // the order of completion.
        assertEquals(context.getString(R.string.downloaded, "App 3"), ended("garden-club-3.apk", 3).extras.getString(Notification.EXTRA_TITLE));
        Notification first = ended("cybetec-7.apk", 7);
        assertEquals(context.getString(R.string.downloaded, "App 7"), first.extras.getString(Notification.EXTRA_TITLE));
        // The first action is the share action, and its saved intent's title ends with this
        // download's own file. That shows the two notifications did not mix up their files.
        Intent share = shadowOf(first.actions[0].actionIntent).getSavedIntent();
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TITLE).toString().endsWith("/cybetec-7.apk"));
    }
}
