/*
 * Checks FollowAppActivity, where the signed-in user follows apps until Cfg.minFollowingCount is
 * reached. follow searches, taps the first row and checks that the row leaves the list; follows
 * reads the follows table for a user and an app. One test repeats the stale-answer and failure
 * checks of ExploreAppsActivityTest against this screen. The other sets the minimum to two above
 * the current count, follows two apps and checks the button text and the stored count after each.
 */
package com.cybetec.client.explore_apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.cybetec.client.Cfg;
import com.cybetec.client.NewClass.App;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.testing.Backend;
import com.cybetec.testing.Idle;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FollowAppActivityTest {

    private static void loaded(final FollowAppActivity activity) {
        // loaded also waits for followApp, whose getFollowCount gives the count the button text is
        // built from.
        Idle.until(() -> !activity.isLoading && activity.followApp != null);
    }

    /** Searches q (under 10 apps: no next page), then taps row 0, which follows it and leaves. */
    private static Long follow(FollowAppActivity activity, String q) {
        activity.explore_search.setText(q);
        activity.explore_search_button.performClick();
        loaded(activity);
        RecyclerView list = activity.recyclerView;
        // Measure and layout give the RecyclerView children so the first row has a holder to
        // click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        App app = activity.appList.get(0);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A tapped app is removed from the list at once, before the server answers.
        assertFalse(activity.appList.contains(app));
        return app.getId();
    }

    private static boolean follows(long user, Long app) {
        // Compares each of the user's follow rows by app_id; app is unboxed for the == comparison.
        return Backend.db().where("follows", "user_id", user).stream().anyMatch(row -> row.get("app_id").getAsLong() == app);
    }

    @Test
    public void onlyTheLatestAnswerCountsAndAFailureEndsTheLoad() {
        Backend.start();
        Backend.signIn(RuntimeEnvironment.getApplication(), Backend.BEN);
        // A search while the first page is still out (the stand-in waits) lists only its apps.
        FollowAppActivity activity;
        // Holding the monitor of Backend.db() keeps both the first-page request and the search
        // pending until the block ends.
        synchronized (Backend.db()) {
            activity = Robolectric.buildActivity(FollowAppActivity.class).setup().get();
            activity.explore_search.setText("bike");
            activity.explore_search_button.performClick();
        }
        loaded(activity);
        // settle lets the older answer come in too, so exactly one listed app shows it was
        // dropped.
        ExploreAppsActivityTest.settle();
        assertEquals(1, activity.appList.size());

        // A page that fails (404) ends the load, so paging goes on afterwards.
        System.setProperty(LoopjPost.API, Backend.start() + "/down");
        try {
            activity.explore_search.setText("garden");
            activity.explore_search_button.performClick();
            // The load must end after the failure, so isLoading turns false.
            Idle.until(() -> !activity.isLoading);
        } finally {
            // Runs Backend.start again even when the wait above fails.
            Backend.start();
        }
    }

    @Test
    public void followingEnoughAppsOpensTheGate() {
        Backend.start();
        Backend.signIn(RuntimeEnvironment.getApplication(), Backend.BEN);
        int before = Backend.db().where("follows", "user_id", Backend.BEN).size();
        // The minimum is set two above the current count, so the button asks for 2 more.
        Cfg.minFollowingCount = before + 2;
        FollowAppActivity activity = Robolectric.buildActivity(FollowAppActivity.class).setup().get();
        loaded(activity);
        for (App app : activity.appList) assertFalse(follows(Backend.BEN, app.getId()));
        assertEquals(before, activity.followApp.getFollowCount());
        assertEquals("Follow 2 more apps to continue", activity.ok.getText());

        Long first = follow(activity, "garden");
        // The button text drops to 1 right after the tap, before the server has stored the follow.
        assertEquals("Follow 1 more apps to continue", activity.ok.getText());
        // Waits until the follow is stored and the refreshed count has risen by one, so the next
        // search starts after that load.
        Idle.until(() -> follows(Backend.BEN, first) && !activity.isLoading && activity.followApp.getFollowCount() == before + 1);

        Long second = follow(activity, "bike");
        // With two follows made the minimum is reached and the button reads "Continue".
        assertEquals("Continue", activity.ok.getText());
        Idle.until(() -> follows(Backend.BEN, second));
        Idle.until(() -> !activity.isLoading && activity.followApp.getFollowCount() == before + 2);

        // Tapping it now ends the screen with RESULT_OK.
        activity.ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        for (JsonObject row : Backend.db().where("follows", "user_id", Backend.BEN)) {
            long app = row.get("app_id").getAsLong();
            // Only the two follows made here are deleted; the follows the user had before remain.
            if (app == first || app == second) Backend.db().delete("follows", row.get("id").getAsLong());
        }
    }
}
