package com.cybetec.weapi.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;

import com.cybetec.client.Codes;
import com.cybetec.client.file.FileCfg;
import com.cybetec.client.hashtag.ColorHelper;
import com.cybetec.client.we_store.StoreCfg;
import com.cybetec.client.we_store.WeStoreActivity;
import com.cybetec.testing.Backend;
import com.cybetec.testing.Idle;
import com.cybetec.weapi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class BuildFragmentTest {

    @Before
    public void setUp() {
        Admin.setUp();
        Admin.grantFiles();
    }

    @After
    public void tearDown() {
        Admin.tearDown();
    }

    private static BuildFragment build(AppDetailActivity activity) {
        final BuildFragment build = Admin.page(activity, R.string.build);
        Idle.until(() -> build.appControl != null);
        return build;
    }

    @Test
    public void aNewBuildIsQueuedWhileBuildsAreLeft() {
        AppDetailActivity activity = Admin.open(Admin.GARDEN);
        final BuildFragment build = build(activity);
        assertEquals(activity.getString(R.string.build_required, "41", "40"), build.status.getText().toString());
        assertEquals(ColorHelper.accent, build.status.getCurrentTextColor());
        assertEquals(activity.getString(R.string.build_right, "2"), build.build_right.getText().toString());

        build.version_new.performClick();
        assertEquals(activity.getString(R.string.new_build_info), ShadowToast.getTextOfLatestToast());
        Idle.until(() -> build.appControl != null && build.appControl.getAppVersion().getStatu() == 0);
        assertEquals(activity.getString(R.string.build_pending), build.status.getText().toString());
        assertEquals(activity.getString(R.string.build_right, "1"), build.build_right.getText().toString());
        assertEquals(View.GONE, build.version_new.getVisibility());
        assertEquals(2, Admin.row("app_rights", Admin.GARDEN).get("now_and_build").getAsInt());
    }

    @Test
    public void withNoBuildsLeftTheWeStoreOpensInstead() {
        AppDetailActivity activity = Admin.open(Admin.CYBETEC);
        BuildFragment build = build(activity);
        assertEquals(activity.getString(R.string.build_published), build.status.getText().toString());
        assertEquals(activity.getString(R.string.build_right, "0"), build.build_right.getText().toString());
        int versions = Backend.db().table("app_versions").size();
        build.version_new.performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WeStoreActivity.class.getName(), store.intent.getComponent().getClassName());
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
        Idle.until(() -> shadowOf(manager).getAllNotifications().size() == 1
                && shadowOf(manager).getAllNotifications().get(0).actions != null);
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.downloaded, "Garden Club"), done.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, done.actions.length);
        assertEquals(activity.getString(R.string.setup_apk), done.actions[2].title.toString());

        File apk = new FileCfg(activity).newApkFolder("garden-club-3.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertTrue(new String(zip.getInputStream(zip.getEntry("META-INF/app.txt")).readAllBytes(), "UTF-8")
                    .startsWith("com.example.gardenclub 1.3"));
        }
    }
}
