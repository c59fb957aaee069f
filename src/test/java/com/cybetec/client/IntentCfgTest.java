package com.cybetec.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cybetec.client.helper.UrlHelper;
import com.cybetec.client.main_view.activity.TabActivity;
import com.cybetec.client.mini_galery.MiniGaleryActivity;
import com.cybetec.cybetec.ClientActivity;
import com.cybetec.testing.Backend;
import com.cybetec.testing.Idle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntentCfgTest {

    @Test
    public void linksOpenWhereTheirTypeSays() {
        Backend.start();
        Backend.signIn(RuntimeEnvironment.getApplication());
        TabActivity app = Robolectric.buildActivity(TabActivity.class).setup().get();
        ShadowActivity started = shadowOf(app);

        IntentCfg.showUrl(app, "https://youtu.be/abc123");
        assertEquals("https://youtu.be/abc123", started.getNextStartedActivity().getDataString());

        IntentCfg.showUrl(app, "https://play.google.com/store/apps/details?id=com.example.x");
        assertEquals(Intent.ACTION_VIEW, started.getNextStartedActivity().getAction());

        IntentCfg.showUrl(app, "http://cybetec.appstudio.example/post/42");
        Intent post = started.getNextStartedActivity();
        assertEquals(MiniGaleryActivity.class.getName(), post.getComponent().getClassName());
        assertTrue(post.getStringExtra("subject_1").endsWith("/post/42"));

        IntentCfg.showUrl(app, "https://example.com/a.html", "https://example.com/a.png");
        Intent other = started.getNextStartedActivity();
        assertEquals(MiniGaleryActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(1000, other.getIntExtra("type", 0));
        assertEquals("https://example.com/a.png", other.getStringExtra("image_url"));

        // An app link loads the app by its slug, then opens it in the client screen.
        while (started.getNextStartedActivityForResult() != null) ;
        IntentCfg.showUrl(app, "http://garden-club.appstudio.example/");
        Idle.until(() -> started.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult client = started.getNextStartedActivityForResult();
        assertEquals(ClientActivity.class.getName(), client.intent.getComponent().getClassName());
        assertEquals(201L, client.intent.getLongExtra("app_id", 0));
        assertEquals(Codes.START_CLIENT_ACTIVITY_FROM_POST_HEADER, client.requestCode);
        assertEquals(Long.valueOf(201L), AppCfg.getAppId());
        Cfg.restartApp(app);
        started.getNextStartedActivity();
    }

    @Test
    public void shareOpenAndSphereHelpers() {
        Backend.start();
        TabActivity app = Robolectric.buildActivity(TabActivity.class).setup().get();
        ShadowActivity started = shadowOf(app);

        Intent chooser = IntentCfg.plainTextIntent(app, "look");
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("look", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));

        // With no app to share to, shareText opens nothing.
        IntentCfg.shareText(app, "look");
        assertNull(started.getNextStartedActivity());

        assertFalse(IntentCfg.openAppIsInstalled(app, "com.example.none"));
        assertTrue(IntentCfg.openAppIsInstalled(app, app.getPackageName()));
        assertEquals(ClientActivity.class.getName(), started.getNextStartedActivity().getComponent().getClassName());

        IntentCfg.startSphereActivity(app, 7L);
        Intent sphere = started.getNextStartedActivity();
        assertEquals(SphereActivity.class.getName(), sphere.getComponent().getClassName());
        assertEquals(7L, sphere.getLongExtra("image_id", 0));
    }

    @Test
    public void urlTypeTellsLinksApart() {
        assertEquals(1001, (int) UrlHelper.urlType("https://www.youtube.com/watch?v=abc"));
        assertEquals(1002, (int) UrlHelper.urlType("https://play.google.com/store/apps/details?id=x"));
        assertEquals(1003, (int) UrlHelper.urlType("http://shop.appstudio.example/post/7"));
        assertEquals(Long.valueOf(7L), UrlHelper.getWePostId("http://shop.appstudio.example/post/7"));
        assertEquals(Long.valueOf(0L), UrlHelper.getWePostId("http://shop.appstudio.example/post/latest"));
        assertEquals(1004, (int) UrlHelper.urlType("http://shop.appstudio.example/"));
        assertEquals("shop", UrlHelper.getWeAppSlug());
        assertEquals(1000, (int) UrlHelper.urlType("http://appstudio.example/"));
        assertNull(UrlHelper.getWeAppSlug());
        assertEquals(1000, (int) UrlHelper.urlType("https://example.com/x"));
        assertEquals(1000, (int) UrlHelper.urlType("not a url"));

        assertEquals("abc", UrlHelper.urltoYoutubeVideoId("https://www.youtube.com/watch?v=abc&t=1"));
        assertEquals("https://youtu.be/abc", UrlHelper.youtubeVideoIdtoUrl("https://youtu.be/abc?t=3"));
        assertEquals("http://shop.appstudio.example/", UrlHelper.weStore("shop"));
    }
}
