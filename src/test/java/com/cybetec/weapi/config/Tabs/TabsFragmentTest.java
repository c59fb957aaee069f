/*
 * Drives TabsFragment inside AppDetailActivity under Robolectric against the in-memory Db that
 * Backend serves. fixture copies seed app 201 into a new app with a system header menu, a "Main"
 * menu holding three tabs and an empty "Other" menu, and open() signs in and shows the tabs page.
 * Each test then clicks the fragment's static views and checks both the shown list and the Db
 * rows. Every wait goes through until(), because results appear only after main-looper work has
 * run. fixture rewrites the static ids before each test.
 */
package com.cybetec.weapi.config.Tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cybetec.client.NewClass.App;
import com.cybetec.client.we_store.StoreCfg;
import com.cybetec.stub.server.Db;
import com.cybetec.testing.Backend;
import com.cybetec.weapi.R;
import com.cybetec.weapi.config.AppDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The tabs page of AppDetailActivity, against a fresh app of ADA on the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TabsFragmentTest {
    static Db db;
    /**
     * Ids of the rows fixture inserts. They are static so the static helpers and lambdas can read
     * them, and each setUp assigns them again.
     */
    static long appId, header, main, other, timeLine, page, site, image, category, post;
    AppDetailActivity activity;

    /**
     * Gson's JsonParser.parseString parses leniently, so single quotes and unquoted keys work;
     * returns the id found in the row that insert hands back.
     */
    static long row(String table, String json) {
        return db.insert(table, JsonParser.parseString(json).getAsJsonObject()).get("id").getAsLong();
    }

    /** An app with a system menu, "Main" (a time line, a page and a site tab) and "Other". */
    static void fixture(int maxMenu, int maxTab) {
        db = Backend.db();
        // deepCopy plus removing id makes insert add a new app, so the tests change a copy and not
        // row 201.
        JsonObject app = db.get("apps", 201L).deepCopy();
        app.remove("id");
        appId = db.insert("apps", app).get("id").getAsLong();
        // The rights row takes the app's id as its own id, which is how a later test reaches it
        // with db.get("tab_rights", appId).
        row("tab_rights", "{id:" + appId + ",max_menu:" + maxMenu + ",max_tab:" + maxTab + "}");
        header = row("menus", "{app_id:" + appId + ",name:'header_tab',system:true}");
        main = row("menus", "{app_id:" + appId + ",name:'Main',system:false}");
        other = row("menus", "{app_id:" + appId + ",name:'Other',system:false}");
        image = row("images", "{user_id:1}");
        category = row("categories", "{app_id:" + appId + ",name:'Seeds'}");
        row("categories", "{app_id:" + appId + ",name:'Photos'}");
        row("profils", "{user_id:2,app_id:" + appId + ",name:'Ben',slogan:null,avatar:6021,type:0}");
        // Positions 1 to 3 give the list order News, About, Web that the row indexes in the tests
        // rely on.
        timeLine = row("tabs", "{app_id:" + appId + ",menu_id:" + main + ",type:1,name:'News',image:" + image + ",position:1,"
                + "content:{type:51,sort_by:3,ids:[7301],names:['Seeds'],admin:true,item_types:2,item_filter:true}}");
        post = row("posts", "{app_id:" + appId + ",user_id:1,title:'About the club',text:'Every Saturday'}");
        page = row("tabs", "{app_id:" + appId + ",menu_id:" + main + ",type:5,name:'About',image:null,position:2,"
                + "content:{id:" + post + ",title:'About the club'}}");
        site = row("tabs", "{app_id:" + appId + ",menu_id:" + main + ",type:7,name:'Web',image:null,position:3,"
                + "content:{url:'https://garden.example'}}");
        // AppDetailActivity's static fields are set here, before open() builds the activity.
        AppDetailActivity.appId = appId;
        AppDetailActivity.app = new Gson().fromJson(db.get("apps", appId), App.class);
    }

    /** Opens the app's admin on its tabs page and waits for the first menu's tabs. */
    static AppDetailActivity open() {
        Backend.signIn(RuntimeEnvironment.getApplication());
        AppDetailActivity activity = Robolectric.buildActivity(AppDetailActivity.class).setup().get();
        AppDetailActivity.select(activity.getString(R.string.tabs));
        // Three tabs are header, Main and Other; a non-null appRight means the rights fetch has
        // finished, which the add buttons wait for.
        until(() -> TabsFragment.tabLayout != null && TabsFragment.tabLayout.getTabCount() == 3 && TabsFragment.appRight != null);
        return activity;
    }

    /** Selects the menu at position and waits until its tabs are listed. */
    static void menu(int position, int tabs) {
        // Selecting an already selected tab fires no selection change, so refresh reloads that
        // menu instead.
        if (TabsFragment.tabLayout.getTabAt(position).isSelected()) {
            TabsFragment.refresh(position);
        } else {
            TabsFragment.tabLayout.getTabAt(position).select();
        }
        Long menuId = TabsFragment.appmenus.get(position).getId();
        // Checking every tab's menu id stops the wait from passing on the previous menu's list
        // when both lists have the same size. The adapter count makes it wait for the view as well
        // as the data.
        until(() -> TabsFragment.list.size() == tabs && TabsFragment.mDragListView.getAdapter().getItemCount() == tabs
                && TabsFragment.list.stream().allMatch(tab -> menuId.equals(tab.getMenuId())));
    }

    /** Runs the main looper, its clock moving on (for layout and delays), until the condition holds. */
    static void until(java.util.concurrent.Callable<Boolean> condition) {
        // Each poll first lets 20 ms of looper time pass, so posted and delayed runnables run, and
        // only then tests the condition.
        com.cybetec.testing.Idle.until(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return condition.call();
        });
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void choose(int which) {
        // Clicks the item at index which in the latest dialog's list.
        shadowOf(dialog().getListView()).performItemClick(which);
    }

    static View row(int position) {
        // The row view at an adapter position, or null while that row is not laid out.
        return TabsFragment.mDragListView.getRecyclerView().getLayoutManager().findViewByPosition(position);
    }

    /** The row's action menu (0 main tab, 1 edit, 2 move, 3 delete). */
    static void action(int position, int which) {
        // Waits until the row exists and its title matches list, so the click lands on a row bound
        // to the current data and not on one left over from before a reload.
        until(() -> row(position) != null && TabsFragment.list.get(position).getName()
                .equals(((TextView) row(position).findViewById(R.id.title)).getText().toString()));
        row(position).performClick();
        choose(which);
    }

    static Intent started(android.app.Activity activity) {
        // Removes and returns the next queued started intent, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void clearStarted(android.app.Activity activity) {
        // Drains the queue, so the next started() returns an intent from the action under test.
        while (started(activity) != null) {
        }
    }

    static <T extends View> T first(View view, Class<T> type) {
        // Depth-first search: view itself if it matches, else the first match among its
        // descendants in child order, else null.
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = first(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    static void rights() {
        // Clearing appRight first lets the wait tell the new fetch from the old value, so a
        // changed tab_rights row takes effect.
        TabsFragment.appRight = null;
        TabsFragment.getAppRight();
        until(() -> TabsFragment.appRight != null);
    }

    static JsonObject tab(long id) {
        return db.get("tabs", id);
    }

    @Before
    public void setUp() {
        // max_menu 3 and max_tab 10; the add-menu test fills the menu quota, and another test
        // lowers max_tab.
        fixture(3, 10);
        activity = open();
    }

    @Test
    public void listsMenusWithCountsAndTheSelectedMenusTabs() {
        // The header menu has no tabs, hence (0); Main counts its three. Delete stays hidden while
        // the system header menu is selected.
        assertEquals(activity.getString(R.string.header_tab) + " (0)", TabsFragment.tabLayout.getTabAt(0).getText());
        assertEquals("Main (3)", TabsFragment.tabLayout.getTabAt(1).getText());
        assertEquals(View.GONE, TabsFragment.delete.getVisibility());
        menu(1, 3);
        assertEquals(View.VISIBLE, TabsFragment.delete.getVisibility());
        // Row 2 is the type 7 tab, whose url line shows the site string.
        View row = TabsFragment.mDragListView.getRecyclerView().getLayoutManager().findViewByPosition(2);
        assertEquals("Web", ((TextView) row.findViewById(R.id.title)).getText());
        assertEquals(activity.getString(R.string.site), ((TextView) row.findViewById(R.id.url)).getText());
    }

    @Test
    public void addButtonsFetchRightsThenOpenTheirDialogOrTheStore() {
        // With no rights loaded, the first click only starts fetching them and shows no dialog.
        TabsFragment.appRight = null;
        TabsFragment.addNewMenu.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        until(() -> TabsFragment.appRight != null);
        TabsFragment.addNewMenu.performClick();
        // The surrounding spaces are trimmed, as the tab text "Recipes (0)" shows.
        first(dialog().getWindow().getDecorView(), EditText.class).setText(" Recipes ");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> TabsFragment.tabLayout.getTabCount() == 4 && TabsFragment.appRight != null);
        assertEquals("Recipes (0)", TabsFragment.tabLayout.getTabAt(3).getText());
        assertEquals(0, TabsFragment.appRight.getNowMenu());
        // Recipes makes three non-system menus against max_menu 3, so the next click opens
        // WeStoreActivity asking for a MENU item.
        clearStarted(activity);
        TabsFragment.addNewMenu.performClick();
        Intent store = started(activity);
        assertEquals("com.cybetec.client.we_store.WeStoreActivity", store.getComponent().getClassName());
        assertEquals(StoreCfg.MENU, store.getIntExtra("item", 0));

        // Lowering max_tab to 3, the number of tabs the fixture made, sends the add-tab button to
        // the store for a TAB item once rights are fetched again.
        db.get("tab_rights", appId).addProperty("max_tab", 3);
        rights();
        TabsFragment.addnewTab.performClick();
        assertEquals(StoreCfg.TAB, started(activity).getIntExtra("item", 0));
    }

    @Test
    public void pullToRefreshReloadsTheShownMenu() throws Exception {
        menu(1, 3);
        // Inserted straight into the Db, so only a reload can show it.
        row("tabs", "{app_id:" + appId + ",menu_id:" + main + ",type:7,name:'Shop',position:4,content:{url:'https://shop.example'}}");
        // The refresh listener sits in a private field; calling its onRefresh directly plays the
        // part of a pull gesture.
        Field field = android.support.v4.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) field.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        until(() -> TabsFragment.list.size() == 4);
        assertEquals("Shop", TabsFragment.list.get(3).getName());
    }

    @Test
    public void anAdminWhoIsNotTheOwnerEditsTheTabs() {
        // A second profile of user 2, with type 2, then signed in as that user; the test passes
        // when rights and Main's three tabs load for them.
        row("profils", "{user_id:2,app_id:" + appId + ",name:'Ben',type:2}");
        Backend.signIn(RuntimeEnvironment.getApplication(), Backend.BEN);
        rights();
        menu(1, 3);
    }

    @Test
    public void deletesAMenuThatIsNotASystemMenu() {
        // Other has no tabs; deleting it leaves header and Main.
        menu(2, 0);
        TabsFragment.delete.performClick();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> TabsFragment.tabLayout.getTabCount() == 2);
        assertNull(db.get("menus", other));
    }

    @Test
    public void draggingSavesTheNewPositions() throws Exception {
        menu(1, 3);
        // DragListView keeps its drag listener in a private field, read by reflection to replay a
        // drag without touch events.
        Field field = DragListView.class.getDeclaredField("mDragListListener");
        field.setAccessible(true);
        DragListView.DragListListener listener = (DragListView.DragListListener) field.get(TabsFragment.mDragListView);
        listener.onItemDragStarted(0);
        // Dragging News from row 0 to row 2 leaves positions News 3, About 1, Web 2 in the Db.
        listener.onItemDragEnded(0, 2);
        until(() -> tab(timeLine).get("position").getAsInt() == 3);
        assertEquals(1, tab(page).get("position").getAsInt());
        assertEquals(2, tab(site).get("position").getAsInt());
        assertEquals("About", TabsFragment.list.get(0).getName());
    }

    @Test
    public void rowActionsSetMainTabMoveAndDelete() {
        menu(1, 3);
        // Row 1, About, becomes the main tab.
        action(1, 0);
        until(() -> tab(page).has("main") && tab(page).get("main").getAsBoolean());
        // Moves News. Choice 1 is Other, as the wait checks, and News becomes Other's first tab at
        // position 1.
        action(0, 2);
        choose(1);
        until(() -> tab(timeLine).get("menu_id").getAsLong() == other && TabsFragment.list.size() == 2);
        assertEquals(1, tab(timeLine).get("position").getAsInt());
        // Main now lists About and Web, so row 1 deletes Web.
        action(1, 3);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> tab(site) == null && TabsFragment.list.size() == 1);

        // Deleting News from Other also removes its image row.
        menu(2, 1);
        action(0, 3);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> tab(timeLine) == null && db.get("images", image) == null);
    }

    @Test
    public void moveSendsTheContentOfTheTabsType() {
        // Four header tabs of types 1, 7, 5 and 2 with no content, at positions 1 to 4.
        long[] tabs = new long[4];
        int[] types = {1, 7, 5, 2};
        for (int i = 0; i < 4; i++) {
            tabs[i] = row("tabs", "{app_id:" + appId + ",menu_id:" + header + ",type:" + types[i] + ",name:'T" + i + "',position:" + (i + 1) + "}");
        }
        menu(0, 4);
        for (int i = 0; i < 4; i++) {
            // Each round moves the current first row to choice 0, which is Main per the assert
            // below, so the tabs go in the order T0 to T3.
            action(0, 2);
            choose(0);
            // A local copy, so the lambda captures an effectively final value.
            int left = 3 - i;
            until(() -> TabsFragment.list.size() == left);
        }
        assertEquals(main, tab(tabs[0]).get("menu_id").getAsLong());
        // The content each move sent depends on the type: sort_by for 1, {} for 7, {"id":0} for 5,
        // and none for 2.
        assertTrue(tab(tabs[0]).getAsJsonObject("content").has("sort_by"));
        assertEquals("{}", tab(tabs[1]).get("content").toString());
        assertEquals("{\"id\":0}", tab(tabs[2]).get("content").toString());
        assertTrue(!tab(tabs[3]).has("content"));
    }

    @Test
    public void openAppAndNewPostStartTheClient() {
        clearStarted(activity);
        TabsFragment.openApp.performClick();
        Intent client = started(activity);
        assertEquals("com.cybetec.cybetec.ClientActivity", client.getComponent().getClassName());
        assertEquals(appId, client.getLongExtra("app_id", 0));
        // New post queues two starts, NewPostActivity and then ClientActivity, read back in that
        // order.
        TabsFragment.newPost.performClick();
        assertEquals("com.cybetec.client.new_post.NewPostActivity", started(activity).getComponent().getClassName());
        assertEquals("com.cybetec.cybetec.ClientActivity", started(activity).getComponent().getClassName());
    }
}
