package com.cybetec.weapi.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.cybetec.client.Codes;
import com.cybetec.client.ResultActivity;
import com.cybetec.client.we_store.StoreCfg;
import com.cybetec.client.we_store.WeStoreActivity;
import com.cybetec.testing.Backend;
import com.cybetec.testing.Idle;
import com.cybetec.weapi.R;
import com.cybetec.weapi.config.Tabs.TabsFragment;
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

    /** The item view of a list row, bound by the list's own adapter. */
    @SuppressWarnings("unchecked")
    private static View item(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static SeekBar seekBar(View view) {
        if (view instanceof SeekBar) return (SeekBar) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SeekBar found = seekBar(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private ShadowActivity.IntentForResult weStore() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WeStoreActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    @Test
    public void coloursTakeAThemeAndAPickedColourAndSaveOnToTheTabs() {
        final ColorFragment colors = Admin.page(activity, R.string.app_colors);
        Idle.until(() -> colors.list.size() == 9 && colors.themes.size() == 3);
        assertEquals("#689F38", colors.list.get(0).getCode());

        item(colors.themesView, 1).performClick();
        for (int i = 0; i < 9; i++) assertTrue(colors.list.get(i).getCode().startsWith("#"));
        assertEquals("#388E3C", colors.list.get(0).getCode());

        item(colors.recyclerView, 0).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.getString(R.string.primary_color));
        seekBar(picker.getDialog().getWindow().getDecorView()).setProgress(0x12);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("#128E3C", colors.list.get(0).getCode());

        colors.save.performClick();
        Idle.until(() -> Admin.shown(activity) instanceof TabsFragment);
        JsonObject saved = Admin.row("app_colors", Admin.GARDEN);
        assertEquals("#128E3C", saved.get("primary_color").getAsString());
        assertEquals("#FFC107", saved.get("accent").getAsString());
    }

    @Test
    public void groupsAreRenamedMadeDefaultAndCreatedWhileTheRightLasts() {
        final AppGroupFragment groups = Admin.page(activity, R.string.app_groups);
        Idle.until(() -> groups.tabLayout.getTabCount() == 3);
        assertEquals(activity.getString(R.string.new_app_group), groups.tabLayout.getTabAt(2).getText());

        groups.setTab(1);
        View swappers = item(groups.recyclerView, 0);
        swappers.<android.widget.EditText>findViewById(R.id.name).setText("Seed Swap Club");
        swappers.<android.widget.CheckBox>findViewById(R.id.moderation).setChecked(false);
        swappers.findViewById(R.id.save).performClick();
        Idle.until(() -> groups.tabLayout.getTabCount() == 3 && "Seed Swap Club".equals(groups.tabLayout.getTabAt(1).getText()));
        assertFalse(Admin.row("app_groups", 3002).get("moderation").getAsBoolean());

        groups.setTab(1);
        item(groups.recyclerView, 0).findViewById(R.id.set_default).performClick();
        Idle.until(() -> Admin.row("app_groups", 3002).get("is_default").getAsBoolean() && groups.tabLayout.getTabCount() == 3);
        assertFalse(Admin.row("app_groups", 3001).get("is_default").getAsBoolean());

        // two groups and a right to two: the store instead
        groups.setTab(2);
        View form = item(groups.recyclerView, 0);
        assertEquals(View.VISIBLE, form.findViewById(R.id.new_group_line).getVisibility());
        form.<android.widget.EditText>findViewById(R.id.new_name).setText("Tomatoes");
        form.findViewById(R.id.save).performClick();
        Idle.until(() -> activity.getString(R.string.new_group_right_is_none).equals(ShadowToast.getTextOfLatestToast()));
        ShadowActivity.IntentForResult store = weStore();
        assertEquals(StoreCfg.GROUP, store.intent.getIntExtra("item", 0));
        assertEquals(Codes.START_WE_STORE_ACTIVITY_FORM_APP_DETAIL, store.requestCode);

        Admin.row("app_rights", Admin.GARDEN).addProperty("max_group", 3);
        form.findViewById(R.id.save).performClick();
        Idle.until(() -> groups.tabLayout.getTabCount() == 4);
        assertEquals("Tomatoes", groups.tabLayout.getTabAt(2).getText());
    }

    @Test
    public void eachSettingIsSentAs1Or0AndReloaded() {
        final AppSettingsFragment settings = Admin.page(activity, R.string.app_settings);
        Idle.until(() -> settings.forced_login.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, settings.restricted_content.getVisibility());
        assertTrue(settings.category_dialog.isChecked());
        assertFalse(settings.forced_login.isChecked());

        settings.forced_login.performClick();
        Idle.until(() -> settings.appConfig != null && settings.appConfig.getForcedLogin());
        assertTrue(Admin.row("app_configs", Admin.GARDEN).get("forced_login").getAsBoolean());
        assertTrue(settings.forced_login.isChecked());

        settings.forced_login.performClick();
        Idle.until(() -> settings.appConfig != null && !settings.appConfig.getForcedLogin());
        assertFalse(Admin.row("app_configs", Admin.GARDEN).get("forced_login").getAsBoolean());
        assertFalse(settings.forced_login.isChecked());
    }

    @Test
    public void extraApisUploadAGoogleServicesFileForThisPackageAndSaveTheKeys() throws Exception {
        final ExtraApiConfigFragment apis = Admin.page(activity, R.string.extra_apis);
        Idle.until(() -> apis.extraApi != null && apis.appControl != null);
        assertEquals("AIzaGardenClubYoutubeKey01", apis.youtube_api_key.getText().toString());
        assertEquals(View.VISIBLE, apis.manual_firebase.getVisibility());
        assertEquals(View.GONE, apis.manual_youtube.getVisibility());
        assertEquals(View.GONE, apis.manual_google_login.getVisibility());
        apis.manual_firebase.performClick();
        assertEquals(StoreCfg.MANUAL_FIREBASE, weStore().intent.getIntExtra("item", 0));

        apis.upload_firebase.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ResultActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals("file", pick.intent.getStringExtra("type_string"));
        // a file of another app is refused, this app's is taken
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("subject_1",
                AppDetailActivityTest.googleServices("com.example.bikerepair").getPath()));
        assertEquals(activity.getString(R.string.control_firebase_error), apis.control_firebase_info.getText().toString());
        assertFalse(apis.servicesSuc);
        apis.controlFirebase(AppDetailActivityTest.googleServices("com.example.gardenclub").getPath());
        assertTrue(apis.servicesSuc);

        apis.firebase_api_key.setText("AIzaGardenClubFirebaseKey001");
        apis.save.performClick();
        assertTrue("nothing is sent before the full info was read", apis.extraApi != null);
        apis.extra_api_info.performClick();
        apis.save.performClick();
        Idle.until(() -> apis.extraApi != null && apis.extraApi.isExistsGoogleServices());
        JsonObject saved = Admin.row("extra_apis", Admin.GARDEN);
        assertEquals("AIzaGardenClubFirebaseKey001", saved.get("firebase_api_key").getAsString());
        assertTrue(saved.get("google_services").getAsString().contains("com.example.gardenclub"));
        assertEquals(activity.getString(R.string.control_firebase_suc), apis.control_firebase_info.getText().toString());
    }

    @Test
    public void publishShowsTheLinksTogglesAndChecksThePlayListing() {
        final PublishFragment publish = Admin.page(activity, R.string.publish);
        Idle.until(() -> publish.main_line.getVisibility() == View.VISIBLE);
        assertEquals(Backend.start() + "/app/garden-club", publish.appUrl.getText().toString());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.gardenclub", publish.play_store_url.getText().toString());
        publish.appUrl.performClick();
        assertEquals(Backend.start() + "/app/garden-club", shadowOf(activity).getNextStartedActivity().getDataString());

        assertFalse(publish.apk_file_is_public.isChecked());
        publish.apk_file_is_public.performClick();
        Idle.until(() -> publish.main_line.getVisibility() == View.VISIBLE && publish.apk_file_is_public.isChecked());
        assertTrue(Admin.row("app_publish", Admin.GARDEN).get("apk_is_public").getAsBoolean());

        publish.refresh_apk_token.performClick();
        Idle.until(() -> publish.main_line.getVisibility() == View.VISIBLE);
        assertFalse("garden-apk-token".equals(Admin.row("app_publish", Admin.GARDEN).get("apk_token").getAsString()));

        // not listed on Google Play yet
        assertEquals(View.VISIBLE, publish.app_is_in_play_store.getVisibility());
        publish.app_is_in_play_store.performClick();
        Idle.until(() -> activity.getString(R.string.app_not_found_in_play_store).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject listing = new JsonObject();
        listing.addProperty("package_name", "com.example.gardenclub");
        Backend.db().insert("play_listings", listing);
        publish.app_is_in_play_store.performClick();
        Idle.until(() -> publish.new_version_upload_play.getVisibility() == View.VISIBLE);
        assertTrue(Admin.row("apps", Admin.GARDEN).get("in_play_store").getAsBoolean());

        publish.new_version_upload_play.performClick();
        Idle.until(() -> publish.new_version_upload_play.getVisibility() == View.VISIBLE && publish.new_version_upload_play.isChecked());
        assertTrue(Admin.row("app_versions", 5002).get("in_store").getAsBoolean());
    }
}
