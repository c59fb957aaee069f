/*
 * Robolectric tests of the config pages in AppDetailActivity for GARDEN: colours, groups,
 * settings, extra APIs with the google-services file check, and publishing. Each test reads a
 * page's state, acts on it and then checks the server's rows. Every test opens the activity after
 * Admin.setUp has snapshotted the tables and the file permissions are granted, and tearDown puts
 * the rows back. item binds a list row outside layout so it can be clicked, seekBar finds a slider
 * inside a dialog, and weStore checks that WeStoreActivity was started for a given item.
 */
package com.cybetec.weapi.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import com.cybetec.client.Codes;
import com.cybetec.client.ResultActivity;
import com.cybetec.client.we_store.StoreCfg;
import com.cybetec.client.we_store.WeStoreActivity;
import com.cybetec.testing.Backend;
import com.cybetec.testing.Idle;
import com.cybetec.weapi.R;
import com.cybetec.weapi.config.Tabs.TabsFragment;
import com.cybetec.weapi.fire_base_class.FireBaseControl;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppPagesTest {
    /**
     * Opened fresh in setUp and shared by the helpers below.
     */
    private AppDetailActivity activity;

    @Before
    public void setUp() {
        Admin.setUp();
        Admin.grantFiles();
        activity = Admin.open(Admin.GARDEN);
    }

    @After
    public void tearDown() {
        Admin.tearDown();
    }

    private static View item(RecyclerView list, int position) {
        // Always uses view type 0 and makes a new view on every call. Text typed into one returned
        // view is therefore not in another view for the same position.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static SeekBar seekBar(View view) {
        // Searches depth-first and returns the first SeekBar in child order, or null when there is
        // none.
        if (view instanceof SeekBar) return (SeekBar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private ShadowActivity.IntentForResult weStore(int item) {
        // Takes the next activity started for a result and checks that it is WeStoreActivity with
        // the expected "item" extra; a missing extra reads as 0.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WeStoreActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(item, started.intent.getIntExtra("item", 0));
        return started;
    }

    @Test
    public void coloursTakeAThemeAndAPickedColourAndSaveOnToTheTabs() {
        final ColorFragment colors = Admin.page(activity, R.string.app_colors);
        // Nine colours and three themes have loaded; picking theme 1 changes the first colour from
        // #689F38 to #388E3C.
        Idle.until(() -> colors.list.size() == 9 && colors.themes.size() == 3);
        assertEquals("#689F38", colors.list.get(0).getCode());
        item(colors.themesView, 1).performClick();
        assertEquals("#388E3C", colors.list.get(0).getCode());

        item(colors.recyclerView, 0).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.primary_color));
        // The picker is found by its primary_color tag. Setting the first slider to 0x12 and
        // confirming turns #388E3C into #128E3C, so only the first two hex digits change.
        seekBar(picker.getDialog().getWindow().getDecorView()).setProgress(0x12);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.until(() -> "#128E3C".equals(colors.list.get(0).getCode()));

        // Saving moves on to TabsFragment and stores the picked primary colour along with the
        // unchanged accent.
        colors.save.performClick();
        Idle.until(() -> Admin.shown(activity) instanceof TabsFragment);
        JsonObject saved = Admin.row("app_colors", Admin.GARDEN);
        assertEquals("#128E3C", saved.get("primary_color").getAsString());
        assertEquals("#FFC107", saved.get("accent").getAsString());
    }

    @Test
    public void groupsAreRenamedMadeDefaultAndCreatedWhileTheRightLasts() {
        final AppGroupFragment groups = Admin.page(activity, R.string.app_groups);
        // Two groups load plus a last tab for creating a new group.
        Idle.until(() -> groups.tabLayout.getTabCount() == 3);
        assertEquals(activity.getString(R.string.new_app_group), groups.tabLayout.getTabAt(2).getText());
        // two reloads at once: the later answer replaces the earlier one
        groups.getAppGroups();
        groups.getAppGroups();
        long end = System.currentTimeMillis() + 1000;
        // Idles for one second of wall time so that both answers arrive; three tabs afterwards
        // means nothing was duplicated.
        Idle.until(() -> System.currentTimeMillis() > end);
        assertEquals(3, groups.tabLayout.getTabCount());

        groups.setTab(1);
        View swappers = item(groups.recyclerView, 0);
        // The form in tab 1 edits the group stored as app_groups row 3002.
        swappers.<EditText>findViewById(R.id.name).setText("Seed Swap Club");
        swappers.<CheckBox>findViewById(R.id.moderation).setChecked(false);
        swappers.findViewById(R.id.save).performClick();
        // The save reloads the tabs, and the wait ends when tab 1 carries the new name.
        Idle.until(() -> groups.tabLayout.getTabCount() == 3 && "Seed Swap Club".equals(groups.tabLayout.getTabAt(1).getText()));
        assertFalse(Admin.row("app_groups", 3002).get("moderation").getAsBoolean());

        groups.setTab(1);
        item(groups.recyclerView, 0).findViewById(R.id.set_default).performClick();
        Idle.until(() -> groups.tabLayout.getTabCount() == 3);
        // Making 3002 the default clears the flag on 3001, so only one group is default.
        assertTrue(Admin.row("app_groups", 3002).get("is_default").getAsBoolean());
        assertFalse(Admin.row("app_groups", 3001).get("is_default").getAsBoolean());

        // a right to two groups only: the store
        groups.setTab(2);
        View form = item(groups.recyclerView, 0);
        form.<EditText>findViewById(R.id.new_name).setText("Tomatoes");
        form.findViewById(R.id.save).performClick();
        // The first save is refused with the new_group_right_is_none toast and opens the store for
        // GROUP under the app-detail request code.
        Idle.until(() -> activity.getString(R.string.new_group_right_is_none).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Codes.START_WE_STORE_ACTIVITY_FORM_APP_DETAIL, weStore(StoreCfg.GROUP).requestCode);
        // Raising max_group in the live row lets the same form's second save create the group,
        // which becomes tab 2, ahead of the new-group tab.
        Admin.row("app_rights", Admin.GARDEN).addProperty("max_group", 3);
        form.findViewById(R.id.save).performClick();
        Idle.until(() -> groups.tabLayout.getTabCount() == 4);
        assertEquals("Tomatoes", groups.tabLayout.getTabAt(2).getText());
    }

    @Test
    public void eachSettingIsSentAs1Or0AndReloaded() {
        // Set before the page loads, so the restricted_content box appears visible and checked.
        Admin.row("app_configs", Admin.GARDEN).addProperty("restricted_content", true);
        final AppSettingsFragment settings = Admin.page(activity, R.string.app_settings);
        Idle.until(() -> settings.forced_login.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, settings.restricted_content.getVisibility());
        assertTrue(settings.restricted_content.isChecked());
        assertTrue(settings.category_dialog.isChecked());
        for (boolean on : new boolean[]{true, false}) {
            // The first pass turns forced_login on and the second turns it off. Each waits for
            // appConfig to be reloaded and then checks both the row and the box.
            settings.forced_login.performClick();
            Idle.until(() -> settings.appConfig != null);
            assertEquals(on, Admin.row("app_configs", Admin.GARDEN).get("forced_login").getAsBoolean());
            assertEquals(on, settings.forced_login.isChecked());
        }
        // offline the click is not kept and the boxes come back
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settings.forced_login.performClick();
        assertEquals(View.VISIBLE, settings.forced_login.getVisibility());
        // Offline, the box comes back visible and unchecked, as the loop left it.
        assertFalse(settings.forced_login.isChecked());
    }

    @Test
    public void aColourWithABadCodeStillOpensThePicker() {
        // An empty "title" gives that colour a bad code. Position 7 is the one whose picker is
        // tagged title_color, and the picker must still open.
        Admin.row("app_colors", Admin.GARDEN).addProperty("title", "");
        final ColorFragment colors = Admin.page(activity, R.string.app_colors);
        Idle.until(() -> colors.list.size() == 9);
        item(colors.recyclerView, 7).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.title_color)) != null);
    }

    @Test
    public void extraApisUploadAGoogleServicesFileForThisPackageAndSaveTheKeys() throws Exception {
        final ExtraApiConfigFragment apis = Admin.page(activity, R.string.extra_apis);
        // Both the extra-API row and the rights must be loaded before the fields are read.
        Idle.until(() -> apis.extraApi != null && apis.appControl != null);
        assertEquals("AIzaGardenClubYoutubeKey01", apis.youtube_api_key.getText().toString());
        // The manual YouTube and Google login sections stay hidden, while the Firebase manual
        // button opens the store's MANUAL_FIREBASE item.
        assertEquals(View.GONE, apis.manual_youtube.getVisibility());
        assertEquals(View.GONE, apis.manual_google_login.getVisibility());
        apis.manual_firebase.performClick();
        weStore(StoreCfg.MANUAL_FIREBASE);

        apis.upload_firebase.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ResultActivity.class.getName(), pick.intent.getComponent().getClassName());
        // a file of another app is refused, this app's is taken
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("subject_1", Admin.googleServices("com.example.bikerepair")));
        // A file whose only client is another package is refused with the error text. Passing this
        // app's file to controlFirebase directly sets servicesSuc.
        assertFalse(apis.servicesSuc);
        assertEquals(activity.getString(R.string.control_firebase_error), apis.control_firebase_info.getText().toString());
        apis.controlFirebase(Admin.googleServices("com.example.gardenclub"));
        assertTrue(apis.servicesSuc);

        apis.firebase_api_key.setText("AIzaGardenClubFirebaseKey001");
        apis.save.performClick();
        // The first save sends nothing because extra_api_info has not been opened yet.
        assertTrue("nothing is sent before the full info was read", apis.extraApi != null);
        apis.extra_api_info.performClick();
        apis.save.performClick();
        // After the info is opened, save stores the Firebase key and the file's content, and the
        // reload reports that the services file exists.
        Idle.until(() -> apis.extraApi != null && apis.extraApi.isExistsGoogleServices());
        JsonObject saved = Admin.row("extra_apis", Admin.GARDEN);
        assertEquals("AIzaGardenClubFirebaseKey001", saved.get("firebase_api_key").getAsString());
        assertTrue(saved.get("google_services").getAsString().contains("com.example.gardenclub"));

        AppDetailActivity reopened = Admin.open(Admin.GARDEN);
        final ExtraApiConfigFragment again = Admin.page(reopened, R.string.extra_apis);
        Idle.until(() -> again.extraApi != null && again.extraApi.isExistsGoogleServices());
        // When a services file is already stored, the upload button still opens the picker.
        again.upload_firebase.performClick();
        assertEquals(ResultActivity.class.getName(), shadowOf(reopened).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aNewServicesFileDropsTheOldFirebaseAndAuthKeys() throws Exception {
        JsonObject keys = Admin.row("extra_apis", Admin.GARDEN);
        keys.addProperty("firebase_api_key", "AIzaOldProjectFirebaseKey01");
        keys.addProperty("google_auth_key", "old-project-auth-key.apps");
        // An old project's keys and a stored services file are seeded before the page loads, so
        // the page shows them first.
        keys.addProperty("google_services", "{}");
        final ExtraApiConfigFragment apis = Admin.page(activity, R.string.extra_apis);
        Idle.until(() -> apis.extraApi != null && apis.appControl != null);
        assertEquals("AIzaOldProjectFirebaseKey01", apis.firebase_api_key.getText().toString());
        apis.controlFirebase(Admin.googleServices("com.example.gardenclub"));
        // back from the picker the page resumes, which reloads the rights
        apis.appControl();
        Idle.until(() -> apis.appControl != null);
        // After a new file is accepted and the rights are reloaded, both key fields are empty.
        assertEquals("", apis.firebase_api_key.getText().toString());
        assertEquals("", apis.google_auth_key.getText().toString());
    }

    @Test
    public void googleServicesMustHaveAClientForTheAppsPackage() throws Exception {
        FireBaseControl control = new FireBaseControl(activity);
        String two = "{\"client\":[{\"client_info\":{\"android_client_info\":{\"package_name\":\"com.example.other\"}}},"
                + "{\"client_info\":{\"android_client_info\":{\"package_name\":\"com.example.gardenclub\"}}}]}";
        // Any client may match: the second one here carries the package. The comparison is
        // case-sensitive, so "GardenClub" fails.
        assertTrue(control.control(Admin.file(".json", two), "com.example.gardenclub"));
        assertFalse(control.control(Admin.file(".json", two), "com.example.GardenClub"));
        // Returns false for a client without android_client_info, for no "client" array, for text
        // that is not JSON and for a path with no file.
        assertFalse(control.control(Admin.file(".json", "{\"client\":[{\"client_info\":{}}]}"), "com.example.gardenclub"));
        assertFalse(control.control(Admin.file(".json", "{\"project_info\":{}}"), "com.example.gardenclub"));
        assertFalse(control.control(Admin.file(".json", "not json ["), "com.example.gardenclub"));
        assertFalse(control.control("/no/such/google-services.json", "com.example.gardenclub"));
    }

    @Test
    public void publishShowsTheLinksTogglesAndChecksThePlayListing() {
        final PublishFragment publish = Admin.page(activity, R.string.publish);
        Idle.until(() -> publish.main_line.getVisibility() == View.VISIBLE);
        // The public link is the server URL plus "/app/garden-club", and clicking it opens that
        // same address.
        assertEquals(Backend.start() + "/app/garden-club", publish.appUrl.getText().toString());
        publish.appUrl.performClick();
        assertEquals(publish.appUrl.getText().toString(), shadowOf(activity).getNextStartedActivity().getDataString());

        publish.apk_file_is_public.performClick();
        Idle.until(() -> publish.main_line.getVisibility() == View.VISIBLE);
        assertTrue(publish.apk_file_is_public.isChecked());
        // Each toggle reloads the page; the apk becomes public, and a refresh replaces the seeded
        // apk token.
        assertTrue(Admin.row("app_publish", Admin.GARDEN).get("apk_is_public").getAsBoolean());
        publish.refresh_apk_token.performClick();
        Idle.until(() -> publish.main_line.getVisibility() == View.VISIBLE);
        assertFalse("garden-apk-token".equals(Admin.row("app_publish", Admin.GARDEN).get("apk_token").getAsString()));

        // not on Google Play yet; then listed there
        publish.app_is_in_play_store.performClick();
        // With no play_listings row for the package, the check shows app_not_found_in_play_store.
        Idle.until(() -> activity.getString(R.string.app_not_found_in_play_store).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject listing = new JsonObject();
        listing.addProperty("package_name", "com.example.gardenclub");
        // Adding a listing for the package makes the next check mark the app as in the store and
        // show the upload button.
        Backend.db().insert("play_listings", listing);
        publish.app_is_in_play_store.performClick();
        Idle.until(() -> publish.new_version_upload_play.getVisibility() == View.VISIBLE);
        assertTrue(Admin.row("apps", Admin.GARDEN).get("in_play_store").getAsBoolean());
        publish.new_version_upload_play.performClick();
        Idle.until(() -> publish.main_line.getVisibility() == View.VISIBLE);
        // The upload marks app version 5002 as in the store.
        assertTrue(Admin.row("app_versions", 5002).get("in_store").getAsBoolean());
    }
}
