/*
 * Robolectric tests of AppStoreActivity's store screens, run against the shared test API server
 * whose "store_apps" table supplies every expected name, info and count. setUp starts that server
 * before building the activity, so the activity's first requests reach it. loadedLines then idles
 * the main looper until each dashboard row has bound its apps. The tests click through rows, the
 * "more" button and ShowAppFragment and read views back by position. Rows are matched to
 * store_apps by index, so a test that inserts a row deletes it again in a finally block.
 */
package com.cybetec.store;

import static com.cybetec.testing.Idle.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cybetec.testing.Backend;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStoreActivityTest {
    /**
     * Built fresh for each test; the fragment checked is whatever its fragment manager currently
     * holds in store_frame.
     */
    private AppStoreActivity activity;

    @Before
    public void setUp() {
        Backend.start();
        // Backend.start must come first because it sets the API property the activity's requests
        // read. setup() runs create, start and resume, so the dashboard fragment is attached
        // before any test looks in store_frame.
        activity = Robolectric.buildActivity(AppStoreActivity.class).setup().get();
    }

    /**
     * Looked up on every call because clicks, "more" and back presses replace the fragment in the
     * frame.
     */
    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.store_frame);
    }

    /** The AppsLine rows of the fragment in store_frame, once every row shows its apps. */
    private AppsLine[] loadedLines() {
        final ViewGroup lines = shown().getView().findViewById(R.id.dashbord_lines);
        // The condition is false while any row has no adapter or no child views, and also while
        // there are no rows at all, so an empty container never counts as loaded. For example,
        // with four rows where the third's adapter is still null, it returns false and the looper
        // is idled again.
        until(() -> {
            for (int i = 0; i < lines.getChildCount(); i++) {
                AppsRecyclerView apps = ((AppsLine) lines.getChildAt(i)).getApps();
                if (apps.getAdapter() == null || apps.getChildCount() == 0) return false;
            }
            return lines.getChildCount() > 0;
        });
        // The rows are copied only after the wait, so the array matches the container at that
        // moment.
        AppsLine[] result = new AppsLine[lines.getChildCount()];
        for (int i = 0; i < result.length; i++) result[i] = (AppsLine) lines.getChildAt(i);
        return result;
    }

    /**
     * Counts the table on each call, so rows inserted during a test are included.
     */
    private int storeSize() {
        return Backend.db().all("store_apps").size();
    }

    @Test
    public void dashboardShowsFourRowsOfTheStoreApps() {
        AppsLine[] lines = loadedLines();
        // The dashboard always has exactly four rows, and each is checked against the whole table
        // below.
        assertEquals(4, lines.length);
        List<JsonObject> store = Backend.db().all("store_apps");
        for (AppsLine line : lines) {
            assertEquals(View.GONE, line.findViewById(R.id.progress).getVisibility());
            // Each row's adapter holds the full store list, not a share of it.
            assertEquals(store.size(), line.getApps().getAdapter().getItemCount());
            View first = line.getApps().getLayoutManager().findViewByPosition(0);
            assertEquals(store.get(0).get("name").getAsString(), ((TextView) first.findViewById(R.id.name)).getText().toString());
        }
    }

    @Test
    public void eachRowUsesTheLayoutItsConfigSays() {
        AppsLine[] lines = loadedLines();
        RecyclerView.LayoutManager horizontal = lines[0].getApps().getLayoutManager();
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) horizontal).getOrientation());
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) lines[1].getApps().getLayoutManager()).getOrientation());
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) lines[2].getApps().getLayoutManager()).getOrientation());
        assertEquals(3, ((GridLayoutManager) lines[3].getApps().getLayoutManager()).getSpanCount());
        // Only the vertical row with detail gets app_view_detail, with the info line.
        TextView info = lines[1].getApps().getLayoutManager().findViewByPosition(0).findViewById(R.id.info);
        assertEquals(Backend.db().all("store_apps").get(0).get("info").getAsString(), info.getText().toString());
        // In rows 0, 2 and 3 the item layout has no info view, so findViewById returns null.
        for (int i : new int[]{0, 2, 3}) {
            assertNull(lines[i].getApps().getLayoutManager().findViewByPosition(0).findViewById(R.id.info));
        }
    }

    @Test
    public void tappedAppOpensShowAppFragment() {
        AppsLine[] lines = loadedLines();
        // Position 1 is clicked, so the page shown must match store_apps row 1 rather than the
        // first row.
        lines[1].getApps().getLayoutManager().findViewByPosition(1).performClick();
        // The replacement happens on the looper, so the wait also needs the new fragment's view to
        // exist before any text is read.
        until(() -> shown() instanceof ShowAppFragment && shown().getView() != null);
        JsonObject app = Backend.db().all("store_apps").get(1);
        View view = shown().getView();
        assertEquals(app.get("name").getAsString(), ((TextView) view.findViewById(R.id.name)).getText().toString());
        assertEquals(app.get("info").getAsString(), ((TextView) view.findViewById(R.id.info)).getText().toString());
        assertEquals(app.get("description").getAsString(), ((TextView) view.findViewById(R.id.description)).getText().toString());
        activity.onBackPressed();
        // Back must return to DashbordFragment, which requires the show page to have been added as
        // a back-stack step.
        until(() -> shown() instanceof DashbordFragment);
    }

    @Test
    public void moreShowsTheRowsFullListAsTheStoreHasItNow() {
        AppsLine[] lines = loadedLines();
        // The row is inserted after the dashboard has loaded, so the full list can only include it
        // if "more" fetches the table again.
        JsonObject added = new Gson().fromJson("{\"name\":\"Added\",\"info\":\"i\",\"description\":\"d\","
                + "\"package\":\"com.example.store.added\",\"version_code\":1}", JsonObject.class);
        Backend.db().insert("store_apps", added);
        try {
            lines[3].findViewById(R.id.more).performClick();
            // A back-stack count of 1 shows that "more" pushed the full-list page on top of the
            // dashboard.
            until(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1 && shown().getView() != null);
            AppsLine[] full = loadedLines();
            assertEquals(1, full.length);
            assertEquals(StoreViewType.GRID, full[0].getConfig().getViewType());
            assertEquals(View.GONE, full[0].findViewById(R.id.more).getVisibility());
            // storeSize now includes the added row, so the count is one more than the dashboard
            // rows showed.
            assertEquals(storeSize(), full[0].getApps().getAdapter().getItemCount());
        } finally {
            // insert put an "id" on the same object, and that id is used here to remove the row.
            // The server is shared by all tests, so leaving the row would change later counts.
            Backend.db().delete("store_apps", added.get("id").getAsLong());
        }
    }

    /** Shows the store app in store_frame as DashbordFragment does, and returns its two buttons. */
    private Button[] show(String json) {
        // commitNow builds the fragment's view synchronously, so no looper wait is needed before
        // reading the buttons.
        StoreApp app = new Gson().fromJson(json, StoreApp.class);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.store_frame, ShowAppFragment.newInstance(app)).commitNow();
        View view = shown().getView();
        return new Button[]{view.findViewById(R.id.button_1), view.findViewById(R.id.button_2)};
    }

    /**
     * Registers a package with Robolectric's package manager so the page sees it as installed,
     * with the given versionCode to compare against the app's "version_code".
     */
    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void showAppButtonsFollowTheInstalledVersion() {
        Button[] notInstalled = show("{\"name\":\"A\",\"package\":\"com.example.a\",\"version_code\":5}");
        assertEquals(activity.getString(R.string.get_on_play_store), notInstalled[0].getText().toString());
        assertEquals(View.GONE, notInstalled[1].getVisibility());
        notInstalled[0].performClick();
        Intent market = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.a", market.getDataString());

        install("com.example.b", 4);
        Button[] older = show("{\"name\":\"B\",\"package\":\"com.example.b\",\"version_code\":5}");
        assertEquals(activity.getString(R.string.open), older[0].getText().toString());
        assertEquals(View.VISIBLE, older[1].getVisibility());
        assertEquals(activity.getString(R.string.update_on_play_store), older[1].getText().toString());

        install("com.example.c", 5);
        Button[] current = show("{\"name\":\"C\",\"package\":\"com.example.c\",\"version_code\":5}");
        assertEquals(activity.getString(R.string.open), current[0].getText().toString());
        assertEquals(View.GONE, current[1].getVisibility());
    }
}
