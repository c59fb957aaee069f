/*
 * Exercises ExploreAppsActivity in the modes chosen by its "subject_1" extra: explore (search,
 * follow, open), the new-post picker reached from ClientActivity's menu, and the chooser of the
 * user's own apps. The helpers wait on the activity's isLoading flag and its search field, and
 * force a RecyclerView layout so that row holders exist. Tests that seed rows into Backend.db()
 * delete them again so that counts stay fixed for the other tests. Later tests hold the backend's
 * lock or add rows to check that stale answers and failures do not leave a load stuck and that
 * paging stops on a short page.
 */
package com.cybetec.client.explore_apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybetec.client.Cfg;
import com.cybetec.client.NewClass.App;
import com.cybetec.client.R;
import com.cybetec.client.new_post.NewPostActivity;
import com.cybetec.client.new_post.Send.SendPostNotification;
import com.cybetec.cybetec.ClientActivity;
import com.cybetec.cybetec.Ui;
import com.cybetec.testing.Backend;
import com.cybetec.testing.Idle;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExploreAppsActivityTest {

    @Before
    public void setUp() {
        Backend.start();
        Backend.signIn(RuntimeEnvironment.getApplication());
    }

    private ExploreAppsActivity start(int mode) {
        // The mode goes in as "subject_1", and start blocks until the first answer has been
        // handled.
        ExploreAppsActivity activity = Robolectric.buildActivity(ExploreAppsActivity.class,
                new Intent().putExtra("subject_1", mode)).setup().get();
        loaded(activity);
        return activity;
    }

    /** Runs until the answer is in (the search field shows once a request ends). */
    private static void loaded(final ExploreAppsActivity activity) {
        // isLoading alone is false before the first request starts, so the visible search field is
        // what shows that a request has ended.
        Idle.until(() -> !activity.isLoading && activity.explore_search.getVisibility() == View.VISIBLE);
    }

    private static void search(ExploreAppsActivity activity, String q) {
        // Searching sets the field and taps the button rather than calling a method, so the
        // activity's own click handling starts the request.
        activity.explore_search.setText(q);
        activity.explore_search_button.performClick();
        loaded(activity);
    }

    private static View row(ExploreAppsActivity activity, int position) {
        RecyclerView list = activity.recyclerView;
        // Without a measure and layout pass the RecyclerView has no children, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(0, 0);
        // A 4000-pixel height leaves room to lay out the first several rows at once.
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void exploreSearchesFollowsAndOpensApps() {
        ExploreAppsActivity activity = start(ExploreAppsActivity.EXPLORE);
        assertEquals("Explore apps", activity.getSupportActionBar().getTitle());

        // Its posts are counted from the tables: one of its own and one added to it.
        JsonObject own = Backend.db().insert("posts", JsonParser.parseString("{app_id:202,user_id:2,title:'Chain care'}").getAsJsonObject());
        // The app_posts row links a post with id 7401 to app 202 under profile 22 and counts as
        // one more post of app 202.
        JsonObject added = Backend.db().insert("app_posts", JsonParser.parseString("{post_id:7401,app_id:202,profil_id:22}").getAsJsonObject());
        search(activity, "bike");
        // The seeded rows are deleted once the search has run; the counts shown were already taken
        // from the answer.
        Backend.db().delete("posts", own.get("id").getAsLong());
        Backend.db().delete("app_posts", added.get("id").getAsLong());
        assertEquals(1, activity.appList.size());
        View row = row(activity, 0);
        assertEquals("Bike Repair", ((TextView) row.findViewById(R.id.name)).getText());
        // Expect 0 followers and 2 posts, the app's own post plus the one added to it.
        assertTrue(((TextView) row.findViewById(R.id.user_count)).getText().toString().contains("0 followers, 2 posts"));

        // Follow, then unfollow: the server keeps each state.
        final TextView follow = row.findViewById(R.id.user_following);
        // The label flips at once on the click, while the stored follow row appears only when the
        // request is answered, hence the wait that follows.
        follow.performClick();
        assertEquals("Following", follow.getText());
        Idle.until(() -> Backend.db().where("follows", "app_id", 202).size() == 1);
        follow.performClick();
        assertEquals("Follow", follow.getText());
        // Unfollowing must remove the row again, leaving no follow for app 202.
        Idle.until(() -> Backend.db().where("follows", "app_id", 202).isEmpty());

        // No session: the no_session toast and no follow.
        Backend.signOut(activity);
        // With the session ended, the click must show the sign-in toast.
        follow.performClick();
        assertEquals("Please sign in first.", ShadowToast.getTextOfLatestToast());
        // The session is restored so the later searches run signed in.
        Backend.signIn(activity);

        // A blank query clears the list without asking; none found shows the suggestion.
        search(activity, " ");
        // A query of only a space must leave the list empty.
        assertEquals(0, activity.recyclerView.getAdapter().getItemCount());
        search(activity, "no such app");
        // The suggestion repeats the query inside typographic quotes.
        assertEquals("No app found for “no such app”. Tap here to make it yourself.", activity.explore_suggestion_info.getText().toString());

        // A row opens the app in the client screen.
        search(activity, "bike");
        row(activity, 0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClientActivity.class.getName(), opened.getComponent().getClassName());
        // The client screen receives the app's id as the long extra "app_id".
        assertEquals(202L, opened.getLongExtra("app_id", 0));
        // Opening a row also finishes the explore screen.
        assertTrue(activity.isFinishing());
        Cfg.restartApp(activity);
    }

    @Test
    public void newPostFromTheMenuGoesToAFollowedAppAndEndsAsItsLink() {
        // Signs in as Backend.BEN, who follows exactly one app (the picker below lists one row).
        Backend.signIn(RuntimeEnvironment.getApplication(), Backend.BEN);
        ClientActivity client = Robolectric.buildActivity(ClientActivity.class, new Intent()).setup().get();
        shadowOf(client).clickMenuItem(R.id.menu_new_post);
        // The menu starts the picker for a result, and that intent is fed to a new
        // ExploreAppsActivity so the mode comes from ClientActivity.
        Intent pick = shadowOf(client).getNextStartedActivityForResult().intent;
        ExploreAppsActivity activity = Robolectric.buildActivity(ExploreAppsActivity.class, pick).setup().get();
        loaded(activity);
        assertEquals("New post", activity.getSupportActionBar().getTitle());
        assertEquals(1, activity.appList.size());
        row(activity, 0).performClick();
        // Choosing a row leaves two started intents on the client's shadow: one for
        // NewPostActivity, which is built here, and one for ClientActivity.
        NewPostActivity write = Robolectric.buildActivity(NewPostActivity.class, shadowOf(client).getNextStartedActivity()).setup().get();
        assertEquals(ClientActivity.class.getName(), shadowOf(client).getNextStartedActivity().getComponent().getClassName());
        ((TextView) write.findViewById(R.id.post_title)).setText("Flat tyre tips");
        write.findViewById(R.id.post_save).performClick();
        // Right after saving, the notification shows the waiting text, before the post has been
        // sent.
        assertEquals("Your post waits to be sent…", String.valueOf(sending().extras.getCharSequence(Notification.EXTRA_TEXT)));
        Idle.until(write::isFinishing);
        JsonObject post = Backend.db().where("posts", "title", "Flat tyre tips").get(0);
        // The post is stored under app 111, the only app Backend.BEN follows, and owned by that
        // user.
        assertEquals(111L, post.get("app_id").getAsLong());
        assertEquals(Backend.BEN, post.get("user_id").getAsLong());
        // The notification's tap intent carries the id of the post just stored.
        assertEquals(post.get("id").getAsLong(), shadowOf(sending().contentIntent).getSavedIntent().getLongExtra("post_id", 0));
    }

    private static Notification sending() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted under the fixed id SendPostNotification.number.
        return shadowOf(manager).getNotification(SendPostNotification.number);
    }

    @Test
    public void ownAppsReturnTheChosenApp() {
        ExploreAppsActivity activity = start(ExploreAppsActivity.OWNER_APP);
        // Every listed app must have user_id 1 in the apps table.
        for (App app : activity.appList) assertEquals(1L, Backend.db().get("apps", app.getId()).get("user_id").getAsLong());
        row(activity, 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the chosen app as JSON under "app_data", decoded here with Gson.
        App chosen = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("app_data"), App.class);
        assertEquals(activity.appList.get(0).getId(), chosen.getId());
    }

    /** Runs on a while, so that every answer still out comes in. */
    public static void settle() {
        // The deadline is wall-clock time, 500 ms ahead; Idle keeps running until it passes, so
        // late answers are delivered in the meantime.
        long end = System.currentTimeMillis() + 500;
        Idle.until(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void onlyTheLatestAnswerCountsAndAFailureEndsTheLoad() {
        // A search while the first page is still out (the stand-in waits) lists only its apps.
        ExploreAppsActivity activity;
        // While this thread holds the monitor of Backend.db(), the first-page request and the
        // search are both sent and left unanswered until the block ends.
        synchronized (Backend.db()) {
            activity = Robolectric.buildActivity(ExploreAppsActivity.class).setup().get();
            activity.explore_search.setText("bike");
            activity.explore_search_button.performClick();
        }
        loaded(activity);
        // settle lets the older answer arrive as well, so a single listed app shows that the first
        // page was dropped.
        settle();
        assertEquals(1, activity.appList.size());

        // A row bound again to an app without an icon drops the icon it showed.
        JsonObject pump = Backend.db().insert("apps", JsonParser.parseString("{name:'Bike Pump'}").getAsJsonObject());
        search(activity, "bike");
        Backend.db().delete("apps", pump.get("id").getAsLong());
        // iconless is the position of the app without an icon: if appList.get(0) has none it is 0
        // and the other row is 1; otherwise it is 1 and the other row is 0.
        int iconless = activity.appList.get(0).getIcon() == null ? 0 : 1;
        View other = row(activity, 1 - iconless);
        ImageView icon = other.findViewById(R.id.icon);
        // The row that belongs to the app with an icon gets a stale image so the rebind can be
        // seen to replace it.
        icon.setImageResource(R.drawable.person_black);
        // Binding that holder to the iconless position must set the add drawable rather than keep
        // the old image.
        activity.appListAdapter.bindViewHolder((ExploreAppsActivity.AppListAdapter.ViewHolder) activity.recyclerView.getChildViewHolder(other), iconless);
        assertEquals(R.drawable.add, Ui.res(icon.getDrawable()));

        // A refused page (the session ended) ends the load, so paging goes on afterwards.
        ExploreAppsActivity own = start(ExploreAppsActivity.OWNER_APP);
        // Ending the session makes the next page request refused.
        Backend.signOut(own);
        own.explore_search.setText("garden");
        own.explore_search_button.performClick();
        // The load must end even though the request failed, otherwise isLoading would stay true
        // and block paging.
        Idle.until(() -> !own.isLoading);
        // The session is signed back in for whatever runs next.
        Backend.signIn(own);
    }

    @Test
    public void aShortPageEndsPaging() {
        List<Long> ids = new ArrayList<>();
        // Twelve matching apps with one page holding 10 give one full page and one short page.
        for (int i = 0; i < 12; i++) {
            JsonObject app = new JsonObject();
            app.addProperty("name", "Pager " + i);
            ids.add(Backend.db().insert("apps", app).get("id").getAsLong());
        }
        ExploreAppsActivity activity = start(ExploreAppsActivity.EXPLORE);
        search(activity, "pager");
        // The first page is full (10 apps), so nextPage stays true.
        assertEquals(10, activity.appList.size());
        assertTrue(activity.nextPage);

        activity.nextPage();
        loaded(activity);
        // The second page brings the other 2; being shorter than 10, it turns nextPage false.
        assertEquals(12, activity.appList.size());
        assertFalse(activity.nextPage);

        // With nextPage false this call starts nothing: page stays at 1 and isLoading stays false.
        activity.nextPage();
        assertEquals(1, activity.page);
        assertFalse(activity.isLoading);
        // The twelve apps are removed so the other tests' searches are unaffected.
        for (Long id : ids) Backend.db().delete("apps", id);
    }
}
