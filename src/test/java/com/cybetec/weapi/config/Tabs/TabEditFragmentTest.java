/*
 * Robolectric tests that add and edit each tab type through TabEditFragment inside DialogActivity.
 * The fixture, the admin activity and helpers such as choose, started, action, until and db come
 * from TabsFragmentTest by static import. add opens the type picker and starts the editor from the
 * intent the admin activity launched. picker builds whatever activity the editor started and keeps
 * that intent. back waits for the picker to finish and hands its result to the editor. save sets
 * the name, clicks save, waits for the editor to close and reads the stored row back by name.
 * picker must run before back, because back reuses pickIntent. The assertions read
 * TabEditFragment's static fields, which hold the current editor's views.
 */
package com.cybetec.weapi.config.Tabs;

import static com.cybetec.weapi.config.Tabs.TabsFragmentTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.cybetec.client.ResultActivity;
import com.cybetec.client.new_post.NewPostActivity;
import com.cybetec.testing.Backend;
import com.cybetec.weapi.DialogActivity;
import com.cybetec.weapi.R;
import com.cybetec.weapi.config.AppDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** Adding and editing each tab type through DialogActivity's TabEditFragment and its pickers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TabEditFragmentTest {
    /**
     * The activity whose tab list starts every editor.
     */
    AppDetailActivity admin;
    /**
     * The latest editor built. click, picker and back all act on it, so each call to editor(...)
     * switches them to the new one.
     */
    DialogActivity editor;
    /**
     * Set by picker. back needs the same intent to deliver the result, and tests read its extras
     * to check how the picker was asked for.
     */
    Intent pickIntent;

    @Before
    public void setUp() {
        fixture(3, 10);
        admin = open();
        menu(1, 3);
    }

    DialogActivity editor(Intent intent) {
        // setup drives the activity through its start-up lifecycle, so its fragment views exist
        // before any click.
        editor = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        return editor;
    }

    /** The editor for a new tab of the type-picker row. */
    DialogActivity add(int which) {
        rights();
        // Runs before the click so that started(admin) afterwards returns the editor intent from
        // this click.
        clearStarted(admin);
        TabsFragment.addnewTab.performClick();
        choose(which);
        return editor(started(admin));
    }

    void click(int id) {
        editor.findViewById(id).performClick();
    }

    <T extends Activity> T picker(Class<T> type) {
        pickIntent = started(editor);
        return Robolectric.buildActivity(type, pickIntent).setup().get();
    }

    /** Hands the picker's result back to the editor. */
    void back(Activity picker) {
        // The result is taken only once the picker is finishing, when its result code and intent
        // are final.
        until(picker::isFinishing);
        shadowOf(editor).receiveResult(pickIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static ListView list(Activity picker, int count) {
        ListView list = (ListView) picker.findViewById(R.id.result_list);
        // Waits until the list holds exactly count rows, so rows that load later are in place
        // before any is checked.
        until(() -> list.getCount() == count);
        return list;
    }

    /** Checks the rows of a list picker and confirms. */
    void check(int count, int... rows) {
        ResultActivity picker = picker(ResultActivity.class);
        ListView list = list(picker, count);
        for (int row : rows) list.setItemChecked(row, true);
        picker.findViewById(R.id.result_ok).performClick();
        back(picker);
    }

    /** Saves under the name; the saved tab's row. */
    JsonObject save(String name) {
        TabEditFragment.title.setText(name);
        click(R.id.save);
        // The editor closes only after a save succeeds. named then reads the row from the backend,
        // and it returns null if the save never reached it.
        until(() -> editor.isFinishing());
        return named(name);
    }

    static JsonObject named(String name) {
        // Only this app's tabs are searched, and the first row with a matching name wins.
        for (JsonObject tab : db.where("tabs", "app_id", appId)) {
            if (tab.get("name").getAsString().equals(name)) return tab;
        }
        return null;
    }

    @Test
    public void addsATimeLineWithCategorySortAndFilter() {
        add(0);
        click(R.id.select_category);
        // The category picker lists 2 rows, and checking row 0 gives "Seeds".
        check(2, 0);
        assertEquals("Seeds, ", TabEditFragment.selectted_category.getText().toString());
        click(R.id.popularity_asc);
        click(R.id.check_admin);
        click(R.id.item_filter_switch);
        ((Spinner) editor.findViewById(R.id.item_filter_type)).setSelection(2);
        JsonObject tab = save("Recipes");
        assertEquals(main, tab.get("menu_id").getAsLong());
        assertEquals(1, tab.get("type").getAsInt());
        // Traced: popularity_asc stores sort_by 3, the admin check stores admin true, and spinner
        // position 2 becomes item_types 2. The switch sets item_filter true, and the checked
        // category fills ids and names.
        assertEquals("{\"type\":51,\"admin\":true,\"user\":false,\"sort_by\":3,\"ids\":[" + category + "],\"names\":[\"Seeds\"],"
                + "\"item_types\":2,\"item_filter\":true}", tab.get("content").toString());
        // The admin list must pick up the new tab and reach 4 rows.
        until(() -> TabsFragment.list.size() == 4);
    }

    @Test
    public void aRefusedSaveCanBeTriedAgainWithItsImage() throws Exception {
        add(0);
        File png = File.createTempFile("pick", ".png");
        // The bytes start with the PNG signature and are not a full image.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        TabEditFragment.selectImage(png.getPath());
        JsonObject rights = db.get("tab_rights", appId);
        // Lowering max_tab on the app's tab_rights row makes the next save be refused.
        rights.addProperty("max_tab", 3);
        TabEditFragment.title.setText("Later");
        click(R.id.save);
        until(() -> editor.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the save button is enabled again and the editor stays open.
        assertTrue(editor.findViewById(R.id.save).isEnabled());
        rights.addProperty("max_tab", 10);
        // The second attempt reuses the same editor without picking again. The stored image proves
        // the selection survived the refusal.
        assertTrue(save("Later").has("image"));
    }

    @Test
    public void editingATabStartsFromItsContentAndKeepsItsId() {
        // Editing the first tab must fill the form from its stored content: name, sort and filter.
        action(0, 1);
        editor(started(admin));
        assertEquals("News", TabEditFragment.title.getText().toString());
        assertTrue(((android.widget.RadioButton) editor.findViewById(R.id.popularity_asc)).isChecked());
        assertTrue(TabEditFragment.itemFilter.getSwitch());
        assertEquals(2, TabEditFragment.itemFilter.getSelectedItem());
        // Saving under a new name updates the existing row, because the id stays timeLine.
        assertEquals(timeLine, save("Latest").get("id").getAsLong());
    }

    @Test
    public void addsAPageTabWithANewPost() {
        add(1);
        click(R.id.select_post);
        NewPostActivity post = picker(NewPostActivity.class);
        // A new page post is requested with is_new 55, and an existing one uses 66.
        assertEquals(55, pickIntent.getIntExtra("is_new", 0));
        ((EditText) post.findViewById(R.id.post_title)).setText("Spring swap");
        post.findViewById(R.id.post_save).performClick();
        back(post);
        assertEquals("Spring swap", TabEditFragment.post_title.getText().toString());
        JsonObject content = save("Swap").getAsJsonObject("content");
        // The content keeps only the post's id and title, and the post row itself is created for
        // this app.
        JsonObject row = db.get("posts", content.get("id").getAsLong());
        assertEquals(appId, row.get("app_id").getAsLong());
        assertEquals("Spring swap", content.get("title").getAsString());
    }

    @Test
    public void editsThePostOfAPageTab() {
        action(1, 1);
        editor(started(admin));
        click(R.id.select_post);
        NewPostActivity post = picker(NewPostActivity.class);
        assertEquals(66, pickIntent.getIntExtra("is_new", 0));
        EditText title = (EditText) post.findViewById(R.id.post_title);
        // The post editor loads the existing title asynchronously, so the test waits before
        // replacing it.
        until(() -> title.getText().toString().equals("About the club"));
        title.setText("About us");
        post.findViewById(R.id.post_save).performClick();
        back(post);
        assertEquals("{\"id\":" + TabsFragmentTest.post + ",\"title\":\"About us\"}", save("About").get("content").toString());
        // The edit is written both into the tab content and into the posts row it points to.
        assertEquals("About us", db.get("posts", TabsFragmentTest.post).get("title").getAsString());
    }

    @Test
    public void editsThePersonOfAPersonTab() {
        // Adds a type 6 tab at position 4, so after the refresh it is the fourth row, the one
        // action(3, 1) opens.
        long person = row("tabs", "{app_id:" + appId + ",menu_id:" + main + ",type:6,name:'Founder',position:4,content:{id:11,name:'Ada'}}");
        TabsFragment.refresh(1);
        until(() -> TabsFragment.list.size() == 4);
        action(3, 1);
        editor(started(admin));
        assertEquals("Ada", TabEditFragment.user_name.getText().toString());
        click(R.id.select_user);
        ResultActivity picker = picker(ResultActivity.class);
        // The user picker shows one row, and clicking it selects at once with no confirm button.
        shadowOf(list(picker, 1)).performItemClick(0);
        back(picker);
        assertEquals("Ben", TabEditFragment.user_name.getText().toString());
        JsonObject profil = save("Founder").getAsJsonObject("content");
        assertEquals("Ben", profil.get("name").getAsString());
        // Choosing Ben replaces the whole stored person, avatar included, and not only the name.
        assertEquals(6021, profil.get("avatar").getAsLong());
        // The tab is saved under its old name, and its id is unchanged.
        assertEquals(person, named("Founder").get("id").getAsLong());
    }

    @Test
    public void addsATimeLineContainerAndAnRssContainer() {
        add(2);
        click(R.id.select_container);
        choose(3);
        // Checking row 1 of the 2 picks the second category, Photos, whose id is category + 1.
        check(2, 1);
        // The type_string extra sent to the picker matches the content type stored, 11 here and 31
        // below.
        assertEquals(11, pickIntent.getIntExtra("type_string", 0));
        assertEquals("{\"type\":11,\"view_type\":\"two_grid_title_on\",\"admin\":false,\"user\":false,\"sort_by\":0,\"ids\":["
                + (category + 1) + "],\"names\":[\"Photos\"],\"item_types\":0,\"item_filter\":false}", save("Photos").get("content").toString());

        add(4);
        click(R.id.select_container_menu);
        choose(2);
        // Confirms with nothing checked, yet the container still saves with its view type and type
        // 31.
        check(2);
        assertEquals(31, pickIntent.getIntExtra("type_string", 0));
        JsonObject rss = save("Feeds").getAsJsonObject("content");
        assertEquals("small_conteiner_title_on", rss.get("view_type").getAsString());
        assertEquals(31, rss.get("type").getAsInt());
    }

    @Test
    public void addsAMenuContainerShowingTheTargetMenu() {
        rights();
        clearStarted(admin);
        TabsFragment.addnewTab.performClick();
        choose(3);
        choose(1);
        editor(started(admin));
        click(R.id.save);
        // Saving before a target menu is chosen only shows the toast, and the editor stays open.
        assertEquals(editor.getString(R.string.select_container_menu), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        click(R.id.select_container_menu);
        choose(0);
        // Choosing the first menu row stores the other menu's id and name under type 21.
        assertEquals("{\"type\":21,\"view_type\":\"big_conteiner_title_on\",\"admin\":false,\"user\":false,\"sort_by\":0,\"ids\":["
                + other + "],\"names\":[\"Other\"],\"item_types\":0,\"item_filter\":false}", save("To other").get("content").toString());
    }

    @Test
    public void editingAMenuContainerSavesTheSameTab() {
        // Inserts a menu container as a fourth tab of the main menu, before menu(1, 4) loads it.
        long container = row("tabs", "{app_id:" + appId + ",menu_id:" + main + ",type:3,name:'Boxes',position:4,"
                + "content:{type:21,view_type:'big_conteiner_title_on',ids:[" + other + "],names:['Other']}}");
        menu(1, 4);
        clearStarted(admin);
        action(3, 1);
        choose(1);
        editor(started(admin));
        assertEquals("Boxes", TabEditFragment.title.getText().toString());
        assertEquals(container, save("Crates").get("id").getAsLong());
        // The main menu still has 4 tabs after the save, so editing added no row.
        assertEquals(4, db.where("tabs", "menu_id", main).size());
    }

    @Test
    public void addsASiteWithAnImageFromTheGalery() throws Exception {
        // Cleared first so the wait below sees the field of this test's site fragment and not one
        // left by an earlier test.
        TabSiteFragment.editUrl = null;
        add(5);
        until(() -> TabSiteFragment.editUrl != null);
        TabSiteFragment.editUrl.setText("https://tomato.example");
        // The permissions are granted before the image click, so the picker opens without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.image);
        ResultActivity galery = picker(ResultActivity.class);
        assertEquals("galery", pickIntent.getStringExtra("where"));
        File png = File.createTempFile("pick", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        // The gallery picker has itself started an activity. Its result is faked here with a file
        // Uri of the temporary PNG.
        shadowOf(galery).receiveResult(shadowOf(galery).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        back(galery);
        assertTrue(TabEditFragment.tabImage.endsWith(".png"));
        JsonObject tab = save("Tomatoes");
        assertEquals("{\"url\":\"https://tomato.example\"}", tab.get("content").toString());
        String bytes = db.get("images", tab.get("image").getAsLong()).get("bytes").getAsString();
        // The image row stores the picked file's exact bytes, Base64 encoded.
        assertEquals(Base64.getEncoder().encodeToString(Files.readAllBytes(png.toPath())), bytes);
    }
}
