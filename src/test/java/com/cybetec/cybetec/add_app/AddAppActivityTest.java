/*
 * Robolectric tests for AddAppActivity, which adds the post named in its post_id extra to an app
 * under one of the user's profiles there. start builds the activity from that extra. The first
 * test follows the whole path: the activity opens ExploreAppsActivity for a result, lists apps as
 * tabs, moves to the tab of the app returned, and shows that tab's profils. A profile's add button
 * then stores the post and returns to ClientActivity. The second test checks that a missing
 * session or a zero post id sends the user back to ClientActivity.
 */
package com.cybetec.cybetec.add_app;

import static com.cybetec.testing.Idle.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cybetec.client.Codes;
import com.cybetec.client.explore_apps.ExploreAppsActivity;
import com.cybetec.cybetec.ClientActivity;
import com.cybetec.cybetec.R;
import com.cybetec.testing.Backend;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddAppActivityTest {

    private static AddAppActivity start(long postId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAppActivity.class).putExtra("post_id", postId);
        // setup() runs the whole create-start-resume sequence, so any redirect in onCreate has
        // already happened when this returns.
        return Robolectric.buildActivity(AddAppActivity.class, intent).setup().get();
    }

    @Test
    public void addsThePostUnderAProfileOfTheAppPickedInExplore() {
        Backend.signIn(RuntimeEnvironment.getApplication());
        AddAppActivity activity = start(7401L);
        // On start the screen is expected to open ExploreAppsActivity for a result, with the
        // ADD_POST subject and the EXPLORE_APPS_FROM_CFG request code.
        ShadowActivity.IntentForResult explore = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ExploreAppsActivity.class.getName(), explore.intent.getComponent().getClassName());
        assertEquals(ExploreAppsActivity.ADD_POST, explore.intent.getIntExtra("subject_1", 0));
        assertEquals(Codes.EXPLORE_APPS_FROM_CFG, explore.requestCode);

        final TabLayout tabs = activity.findViewById(R.id.tabs);
        // Tabs fill from a server load; the tab at app 111's index in addApps is the one expected
        // to show its name.
        until(() -> tabs.getTabCount() >= 2);
        int cybetec = -1;
        for (int i = 0; i < activity.addApps.size(); i++) if (activity.addApps.get(i).getId() == 111L) cybetec = i;
        assertEquals("CybeTec", tabs.getTabAt(cybetec).getText().toString());

        // The result carries the picked app as app_data JSON, and the pager should move to that
        // app's tab.
        shadowOf(activity).receiveResult(explore.intent, Activity.RESULT_OK,
                new Intent().putExtra("app_data", "{\"id\":111,\"name\":\"CybeTec\"}"));
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(cybetec, pager.getCurrentItem());

        // FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and
        // position, which is how the current tab's fragment is found.
        String tag = "android:switcher:" + R.id.container + ":" + cybetec;
        // Waits until the tab's fragment exists and its profile list has at least one row.
        until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((RecyclerView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView()
                .findViewById(R.id.profil_list)).getChildCount() > 0);
        RecyclerView profils = activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.profil_list);
        // The first row is expected to be the signed-in user's main-admin profile; its add_app
        // button adds the post.
        assertEquals("Ada", ((TextView) profils.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        assertEquals(activity.getString(R.string.profil_type_main_admin),
                ((TextView) profils.getChildAt(0).findViewById(R.id.user_type)).getText().toString());
        profils.getChildAt(0).findViewById(R.id.add_app).performClick();

        // After the add, the screen finishes with the added_post toast and opens ClientActivity
        // for app 111.
        until(activity::isFinishing);
        assertEquals(activity.getString(R.string.added_post), ShadowToast.getTextOfLatestToast());
        Intent client = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClientActivity.class.getName(), client.getComponent().getClassName());
        assertEquals(111L, client.getLongExtra("app_id", 0));
        // The backend must now hold an app_posts row for post 7401 under profil 11 of app 111.
        List<JsonObject> added = Backend.db().where("app_posts", "post_id", 7401);
        assertEquals(11L, added.get(0).get("profil_id").getAsLong());
        assertEquals(111L, added.get(0).get("app_id").getAsLong());
    }

    @Test
    public void withoutSessionOrPostItRestartsTheApp() {
        Backend.signOut(RuntimeEnvironment.getApplication());
        AddAppActivity activity = start(7401L);
        // Signed out, the screen shows invalid_login and restarts ClientActivity.
        assertEquals(activity.getString(R.string.invalid_login), ShadowToast.getTextOfLatestToast());
        assertEquals(ClientActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        Backend.signIn(RuntimeEnvironment.getApplication());
        // A post id of 0 restarts ClientActivity and starts nothing else.
        activity = start(0L);
        assertEquals(ClientActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
