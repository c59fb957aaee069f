/*
 * Tests NotifactionListFragment as the fragment TabActivity shows in tab_frame, against 12 seeded
 * notifications. setUp marks ids 1 to 9 seen and 10 to 12 unseen, signs in, builds the activity,
 * flushes fragment transactions so the fragment can be found, and waits for the first page. The
 * tests read the fragment's fields (loading, page, notifactions, count) to check the list, the
 * unseen count, pages of 10, an empty page ending paging, and a refresh that goes back to the
 * first page and drops answers to older requests.
 */
package com.cybetec.client.notifaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cybetec.client.R;
import com.cybetec.client.explore_apps.ExploreAppsActivityTest;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.client.main_view.activity.TabActivity;
import com.cybetec.client.mini_galery.MiniGaleryActivity;
import com.cybetec.testing.Backend;
import com.cybetec.testing.Idle;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifactionListFragmentTest {
    private TabActivity activity;
    private NotifactionListFragment fragment;

    @Before
    public void setUp() {
        Backend.start();
        // Ada's profile 11 has 12 notifications, the newest three (10 to 12) unseen.
        for (long id = 1; id <= 12; id++) Backend.db().get("notifactions", id).addProperty("show", id < 10);
        Backend.signIn(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        // Without flushing pending transactions, findFragmentById would not yet find the fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        fragment = (NotifactionListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.tab_frame);
        loaded();
    }

    private void loaded() {
        // loading turns false once a page's answer has been handled.
        Idle.until(() -> !fragment.loading);
    }

    private View row(int position) {
        RecyclerView list = fragment.recyclerView;
        list.measure(0, 0);
        // An 8000-pixel height lays out every row of a page, so positions such as 3 have holders.
        list.layout(0, 0, 1000, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheNotificationsAndOpensOne() {
        // The first page holds 10 of the 12 notifications.
        assertEquals(10, fragment.notifactions.size());
        assertEquals(View.VISIBLE, fragment.header.getVisibility());
        assertEquals("3", fragment.count.getText().toString());

        View newest = row(0);
        assertEquals("New comment", text(newest, R.id.title));
        assertEquals("Ben", text(newest, R.id.text));
        // Row 3 is another kind of notification than row 0.
        assertEquals("Friend request", text(row(3), R.id.title));

        // Tapping an unseen one marks it shown and opens the post it is about.
        newest.performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MiniGaleryActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is given the address of the post the notification is about.
        assertTrue(viewer.getStringExtra("subject_1").endsWith("/post/501"));
        // The tap marks notification 12 shown in the table, and the unseen count drops from 3 to
        // 2.
        Idle.until(() -> Backend.db().get("notifactions", 12L).get("show").getAsBoolean()
                && "2".equals(fragment.count.getText().toString()));
    }

    @Test
    public void anEmptyPageEndsPagingUntilARefresh() {
        // refresh(false) appends the next page: 10 plus the remaining 2 gives 12, and page becomes
        // 2.
        fragment.refresh(false);
        loaded();
        assertEquals(12, fragment.notifactions.size());
        assertEquals(2, fragment.page);

        fragment.refresh(false);
        loaded();
        // The next page is empty, which sets page to -1.
        assertEquals(-1, fragment.page);
        fragment.refresh(false);
        // With page at -1, refresh(false) starts no request, so loading stays false.
        assertFalse(fragment.loading);

        // refresh(true) resets paging: the first page is loaded again, giving 10 rows and page 1.
        fragment.refresh(true);
        loaded();
        assertEquals(10, fragment.notifactions.size());
        assertEquals(1, fragment.page);
    }

    @Test
    public void aRefreshShowsItsOwnPagesAndStopsSpinning() throws Exception {
        // Offline: the cleared list shows no rows, and the spinner stops.
        row(0);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network, refresh(true) is expected to clear the list and stop the
        // spinner; the network comes back right after.
        shadowOf(cm).setActiveNetworkInfo(null);
        fragment.mRefreshLayout.setRefreshing(true);
        fragment.refresh(true);
        shadowOf(cm).setActiveNetworkInfo(online);
        assertFalse(fragment.mRefreshLayout.isRefreshing());
        fragment.recyclerView.measure(0, 0);
        fragment.recyclerView.layout(0, 0, 1000, 8000);
        assertEquals(0, fragment.recyclerView.getChildCount());

        // A refresh while page 2 is still out (held back): page 0 shows, and page 2 is dropped.
        fragment.refresh(true);
        loaded();
        fragment.refresh(false);
        loaded();
        CountDownLatch late = new CountDownLatch(1);
        // A local server on a free port (0 picks one) holds every answer until the latch is
        // released, then returns an empty notification list.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", call -> {
            try {
                late.await();
            } catch (InterruptedException e) {
            }
            byte[] page = "{\"notifactions\":[]}".getBytes();
            call.sendResponseHeaders(200, page.length);
            call.getResponseBody().write(page);
            call.close();
        });
        slow.start();
        // Points the API property at the slow server just before the paging request is sent.
        System.setProperty(LoopjPost.API, "http://127.0.0.1:" + slow.getAddress().getPort());
        fragment.refresh(false);
        // Backend.start comes before refresh(true), whose request then gets an answer while the
        // paging request still waits.
        Backend.start();
        fragment.mRefreshLayout.setRefreshing(true);
        fragment.refresh(true);
        // The refresh must end both the loading flag and the spinner on its own answer.
        Idle.until(() -> !fragment.loading && !fragment.mRefreshLayout.isRefreshing());
        late.countDown();
        // Releases the held empty page and lets it arrive; if it were taken, page would turn -1.
        ExploreAppsActivityTest.settle();
        // stop(0) closes the server without waiting for open exchanges.
        slow.stop(0);
        // Still 10 rows and page 1, so the late empty page was dropped.
        assertEquals(10, fragment.notifactions.size());
        assertEquals(1, fragment.page);
    }
}
