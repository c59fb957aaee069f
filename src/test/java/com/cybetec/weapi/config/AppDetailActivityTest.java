/*
 * Robolectric tests of AppDetailActivity for the GARDEN app. One test covers the tabs, the help
 * menu and result routing, the others the AppInfoFragment page: loading, icon upload, save and
 * name validation. Admin.setUp snapshots the tables before each test and Admin.tearDown restores
 * them, so edits made through the pages or the live rows do not leak into other tests. Each step
 * that depends on a server answer waits with Idle.until before asserting.
 */
package com.cybetec.weapi.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.cybetec.client.Codes;
import com.cybetec.client.ResultActivity;
import com.cybetec.testing.Idle;
import com.cybetec.weapi.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppDetailActivityTest {

    @Before
    public void setUp() {
        Admin.setUp();
    }

    @After
    public void tearDown() {
        Admin.tearDown();
    }

    @Test
    public void opensOnTheAppWithOnePagePerTitleItsHelpAndItsResults() throws Exception {
        AppDetailActivity activity = Admin.open(Admin.GARDEN);
        // Opening sets the static appId and the subtitle to the app's name, builds eight tabs and
        // starts on AppInfoFragment.
        assertEquals(Long.valueOf(Admin.GARDEN), AppDetailActivity.appId);
        assertEquals("Garden Club", activity.getSupportActionBar().getSubtitle());
        assertEquals(8, ((TabLayout) activity.findViewById(R.id.app_detail_tabs)).getTabCount());
        assertTrue(Admin.shown(activity) instanceof AppInfoFragment);
        int[] titles = {R.string.app_groups, R.string.app_settings, R.string.extra_apis, R.string.build, R.string.publish};
        Class<?>[] pages = {AppGroupFragment.class, AppSettingsFragment.class, ExtraApiConfigFragment.class,
                BuildFragment.class, PublishFragment.class};
        // Each title selects its matching page class.
        for (int i = 0; i < titles.length; i++) {
            assertEquals(pages[i], Admin.page(activity, titles[i]).getClass());
        }
        RoboMenu menu = new RoboMenu(activity);
        // The menu is created once and prepared again after each page change, since the help item
        // depends on the page shown.
        activity.onCreateOptionsMenu(menu);
        Admin.page(activity, R.string.build);
        activity.onPrepareOptionsMenu(menu);
        // On the build page, help starts a view intent for that page's video.
        activity.onOptionsItemSelected(menu.findItem(R.id.action_help));
        assertEquals("https://www.youtube.com/watch?v=Il21gA1cMd0", shadowOf(activity).getNextStartedActivity().getDataString());
        Admin.page(activity, R.string.app_settings);
        activity.onPrepareOptionsMenu(menu);
        // The settings page hides the help item.
        assertFalse(menu.findItem(R.id.action_help).isVisible());

        // an activity result goes on to the shown page
        final ExtraApiConfigFragment page = Admin.page(activity, R.string.extra_apis);
        // The page must have loaded before the result comes back. The activity hands the result to
        // the shown page, and a file for this app's own package gives the success text.
        Idle.until(() -> page.extraApi != null);
        activity.startActivityForResult(new Intent(activity, ResultActivity.class), Codes.START_GALERY_FROM_EXTRA_API_CONFIG);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("subject_1", Admin.googleServices("com.example.gardenclub")));
        assertEquals(activity.getString(R.string.control_firebase_suc), page.control_firebase_info.getText().toString());
    }

    @Test
    public void appInfoLoadsUploadsAnIconAndSavesOnToTheColours() throws Exception {
        Admin.grantFiles();
        AppDetailActivity activity = Admin.open(Admin.GARDEN);
        final AppInfoFragment info = (AppInfoFragment) Admin.shown(activity);
        // The page's fields are only filled once the server answer has been parsed into info.app.
        Idle.until(() -> info.app != null);
        assertEquals("Garden Club", info.name.getText().toString());
        // android_package_is is filled from the app row's package.
        assertEquals(activity.getString(R.string.android_package_is, "com.example.gardenclub"), info.android_package_is.getText().toString());

        // the icon: a file the user chooses, uploaded at once
        info.icon.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ResultActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Clicking the icon opens ResultActivity in "galery" mode for a result.
        assertEquals("galery", pick.intent.getStringExtra("where"));
        // The old icon id is kept so the wait below can see the upload replace it.
        long icon = Admin.row("apps", Admin.GARDEN).get("icon").getAsLong();
        // "My App!" is a name the validator rejects (see the next test), typed in before the
        // upload.
        info.name.setText("My App!");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("subject_1", Admin.file(".png", "PNG")));
        // The upload ends when the app has a new icon id and the save button is shown again. The
        // new id is already stored in the row at that point.
        Idle.until(() -> info.app.getIcon() != icon && info.save.getVisibility() == View.VISIBLE);
        assertEquals(info.app.getIcon(), (Long) Admin.row("apps", Admin.GARDEN).get("icon").getAsLong());
        // the invalid typed name went with it unsaved
        assertEquals("Garden Club", Admin.row("apps", Admin.GARDEN).get("name").getAsString());

        info.slogan.setText("Seeds and more");
        // A valid save moves on to ColorFragment, shows the saved toast and stores the slogan.
        info.save.performClick();
        Idle.until(() -> Admin.shown(activity) instanceof ColorFragment);
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        assertEquals("Seeds and more", Admin.row("apps", Admin.GARDEN).get("slogan").getAsString());
    }

    @Test
    public void theNameMustBe5To30AllowedCharactersAndTheIconIsRequired() {
        AppDetailActivity activity = Admin.open(Admin.GARDEN);
        final AppInfoFragment info = (AppInfoFragment) Admin.shown(activity);
        Idle.until(() -> info.app != null);
        // All four names are rejected: "App" is 3 characters, "My App!" has a disallowed "!", the
        // alphabet string is 31 characters, and the last is mostly spaces around "ab".
        for (String name : new String[]{"App", "My App!", "abcdefghijklmnopqrstuvwxyzabcde", "     ab    "}) {
            info.name.setText(name);
            assertTrue(name, info.errorName);
        }
        // Non-ASCII letters, spaces, an underscore and a digit are accepted within the length, and
        // the subtitle follows the typed name.
        info.name.setText("Bahçe Kulübü_2");
        assertFalse(info.errorName);
        assertEquals("Bahçe Kulübü_2", activity.getSupportActionBar().getSubtitle());

        // without an icon, or with a bad name, save sends nothing
        info.app.setIcon(null);
        info.save.performClick();
        assertTrue(info.errorIcon);
        assertEquals(View.VISIBLE, info.save.getVisibility());
        info.app.setIcon(5201L);
        info.name.setText("App");
        // With a rejected name, the button stays visible and the row's name does not change.
        info.save.performClick();
        assertEquals(View.VISIBLE, info.save.getVisibility());
        assertEquals("Garden Club", Admin.row("apps", Admin.GARDEN).get("name").getAsString());

        // offline, a valid save gives the button back to try again
        info.name.setText("Garden Club");
        // Clearing the active network makes the page offline, so the valid save leaves the button
        // visible for another try.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        info.save.performClick();
        assertEquals(View.VISIBLE, info.save.getVisibility());
    }
}
