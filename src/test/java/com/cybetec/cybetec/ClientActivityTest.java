/*
 * Tests ClientActivity as the launcher screen and router of the app. It shows the notification
 * list and unread counts in the action-bar subtitle, its menu starts the other screens, and the
 * "where" extra of an incoming intent picks the screen or fragment to show. The helpers start the
 * activity, take the next started intent from the shadow, click a menu item and check the
 * component started for a result, and flush fragment transactions before reading tab_frame.
 */
package com.cybetec.cybetec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.cybetec.client.Codes;
import com.cybetec.client.NewClass.App;
import com.cybetec.client.conversations.Messages.MessagesFragment;
import com.cybetec.client.explore_apps.ExploreAppsActivity;
import com.cybetec.client.explore_apps.FollowAppActivity;
import com.cybetec.client.main_view.activity.TabActivity;
import com.cybetec.client.mini_galery.MiniGaleryActivity;
import com.cybetec.client.notifaction.NotifactionListFragment;
import com.cybetec.cybetec.NewApp.NewAppActivity;
import com.cybetec.store.AppStoreActivity;
import com.cybetec.testing.Backend;
import com.cybetec.testing.Idle;
import com.cybetec.weapi.config.AppDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ClientActivityTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.signIn(RuntimeEnvironment.getApplication());
    }

    private ClientActivity start(Intent intent) {
        return Robolectric.buildActivity(ClientActivity.class, intent).setup().get();
    }

    private static String next(ShadowActivity shadow) {
        // Reads the class name of the intent the activity started, as recorded on its shadow.
        return shadow.getNextStartedActivity().getComponent().getClassName();
    }

    private static ShadowActivity.IntentForResult click(ShadowActivity shadow, int item, Class<?> screen) {
        shadow.clickMenuItem(item);
        // Menu items start their screens for a result, so the intent is read with its request
        // code.
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private Fragment shown(ClientActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        // Pending transactions are flushed first, otherwise a fragment just replaced may not be
        // found.
        return activity.getSupportFragmentManager().findFragmentById(R.id.tab_frame);
    }

    @Test
    public void launcherShowsTheNotificationsAndTheCounts() {
        // The package's launch intent must name ClientActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.cybetec.cybetec");
        assertEquals(ClientActivity.class.getName(), launch.getComponent().getClassName());

        // Ada (profile 11) has read every message but the one Ben writes in a new conversation of theirs.
        for (JsonObject message : Backend.db().all("messages")) message.add("read_by", JsonParser.parseString("[11]"));
        // A new id from the table serves as the conversation id for the two messages added next.
        long conId = Backend.db().newId();
        Backend.db().insert("messages", JsonParser.parseString("{con_id:" + conId + ",profil_id:11,message:'Seeds?'}").getAsJsonObject());
        // Only the message from profile 21 is unread for profile 11, so the subtitle should count
        // 1 message.
        Backend.db().insert("messages", JsonParser.parseString("{con_id:" + conId + ",profil_id:21,message:'Tomorrow'}").getAsJsonObject());

        final ClientActivity activity = start(launch);
        Fragment fragment = shown(activity);
        assertTrue(fragment instanceof NotifactionListFragment);
        RecyclerView list = fragment.getView().findViewById(R.id.notifaction_list);
        // The subtitle is null until the counts arrive, so the wait covers both it and the list
        // rows.
        Idle.until(() -> list.getAdapter().getItemCount() > 0 && subtitle(activity) != null);
        assertTrue(subtitle(activity).endsWith("notifications, 1 messages"));

        // Reading the conversation leaves no unread message.
        final ClientActivity conversation = start(new Intent().putExtra("where", 3).putExtra("con_id", conId));
        // Both messages of the conversation must be listed before the counts are refreshed.
        Idle.until(() -> subtitle(conversation) != null && ((RecyclerView) conversation.findViewById(R.id.message_list)).getAdapter().getItemCount() == 2);
        // refreshUserNotifactions is static and the count is read from the conversation screen's
        // subtitle.
        TabActivity.refreshUserNotifactions();
        // Once read, the conversation leaves 0 unread messages.
        Idle.until(() -> subtitle(conversation).endsWith("notifications, 0 messages"));
    }

    private static String subtitle(ClientActivity activity) {
        CharSequence subtitle = activity.getSupportActionBar().getSubtitle();
        // A missing subtitle stays null so that wait conditions can test for it.
        return subtitle == null ? null : subtitle.toString();
    }

    @Test
    public void menuReachesEveryScreen() {
        ClientActivity activity = start(new Intent());
        ShadowActivity shadow = shadowOf(activity);

        // Each menu item must start its screen: explore with EXPLORE in "subject_1", follow with
        // request code FOLLOW_APPS_FROM_CFG, and the user's own apps with OWNER_APP.
        assertEquals(ExploreAppsActivity.EXPLORE, click(shadow, R.id.menu_explore_apps, ExploreAppsActivity.class).intent.getIntExtra("subject_1", 0));
        assertEquals(Codes.FOLLOW_APPS_FROM_CFG, click(shadow, R.id.menu_follow_apps, FollowAppActivity.class).requestCode);
        Intent mine = click(shadow, R.id.menu_my_apps, ExploreAppsActivity.class).intent;
        assertEquals(ExploreAppsActivity.OWNER_APP, mine.getIntExtra("subject_1", 0));

        // The own app chosen there opens in the app admin.
        Robolectric.buildActivity(ExploreAppsActivity.class, mine).setup();
        // ok is given app 201 from the apps table, and the data returned comes from the static
        // ExploreAppsActivity.intent.
        ExploreAppsActivity.ok(new Gson().fromJson(Backend.db().get("apps", 201L), App.class));
        // Delivering that result to ClientActivity must open AppDetailActivity for app 201.
        shadow.receiveResult(mine, Activity.RESULT_OK, ExploreAppsActivity.intent);
        assertEquals(AppDetailActivity.class.getName(), next(shadow));
        // AppDetailActivity.appId is static and must be set to the chosen app.
        assertEquals(Long.valueOf(201L), AppDetailActivity.appId);

        click(shadow, R.id.menu_new_app, NewAppActivity.class);
        click(shadow, R.id.menu_app_store, AppStoreActivity.class);
    }

    @Test
    public void pushWhereOpensItsScreen() {
        // The controller is kept so a new intent can be delivered to the same activity at the end.
        ActivityController<ClientActivity> controller = Robolectric.buildActivity(ClientActivity.class,
                new Intent().putExtra("where", 3).putExtra("con_id", 77L)).setup();
        ClientActivity conversation = controller.get();
        // "where" 3 shows MessagesFragment in tab_frame.
        assertTrue(shown(conversation) instanceof MessagesFragment);

        ClientActivity post = start(new Intent().putExtra("where", 1).putExtra("post_id", 501L));
        // The viewer is built from the intent the post screen started and must load the post
        // address ending in /post/501.
        MiniGaleryActivity viewer = Robolectric.buildActivity(MiniGaleryActivity.class,
                shadowOf(post).getNextStartedActivity()).setup().get();
        assertTrue(shadowOf((WebView) viewer.findViewById(R.id.mini_galery_web)).getLastLoadedUrl().endsWith("/post/501"));

        // "where" 5 uses the key "appId" and must open AppDetailActivity for that app.
        ClientActivity moderation = start(new Intent().putExtra("where", 5).putExtra("appId", 201L));
        assertEquals(AppDetailActivity.class.getName(), next(shadowOf(moderation)));
        assertEquals(Long.valueOf(201L), AppDetailActivity.appId);

        // 2 brings the notifications back over a conversation shown before.
        controller.newIntent(new Intent().putExtra("where", 2));
        assertTrue(shown(conversation) instanceof NotifactionListFragment);
    }
}
