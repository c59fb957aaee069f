/*
 * Robolectric tests of NewAppActivity's app-creation form, driven through the static views and
 * flags imported from NewAppFragment. setUp signs in and builds the activity, which fills those
 * statics. Tests type into the fields, click the check and create buttons, and wait with until for
 * icon changes, the progress dialog or the activity finishing. Server answers come from the
 * Backend helper, whose database is then read to check what was stored. Ui.res and Ui.back
 * identify a drawable by the resource it was created from.
 */
package com.cybetec.cybetec.NewApp;

import static com.cybetec.cybetec.NewApp.NewAppFragment.*;
import static com.cybetec.cybetec.Ui.back;
import static com.cybetec.cybetec.Ui.res;
import static com.cybetec.testing.Idle.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.cybetec.client.manra.LoopjPost;
import com.cybetec.cybetec.R;
import com.cybetec.testing.Backend;
import com.cybetec.weapi.config.AppDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewAppActivityTest {
    private NewAppActivity activity;

    @Before
    public void setUp() {
        Backend.signIn(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(NewAppActivity.class).setup().get();
    }

    @Test
    public void createsTheAppAndOpensItsAdmin() {
        // Typing a name is expected to fill three fields: "Tomato Farm" gives "tomato-farm" in
        // slug, "tomatofarm" in c and "tomato-farm.cybetec.example" in subdomain.
        name.setText("Tomato Farm");
        assertEquals("tomato-farm", slug.getText().toString());
        assertEquals("tomatofarm", c.getText().toString());
        assertEquals("tomato-farm.cybetec.example", subdomain.getText().toString());

        // The slug check asks the server; a free slug turns the button green and gives the slug
        // row the accent background.
        button_slug_control.performClick();
        until(() -> res(button_slug_control.getDrawable()) == R.drawable.check_green);
        assertEquals(R.drawable.back_accent, back(linear_slug));

        // Without the terms box checked, create marks the terms line with the error background and
        // opens no progress dialog.
        create.performClick();
        assertEquals(R.drawable.back_error, back(line_terms));
        assertEquals(null, progress);

        check_terms.setChecked(true);
        create.performClick();
        // On success the activity finishes and starts AppDetailActivity, whose static appId must
        // hold the new app's id.
        until(() -> activity.isFinishing());
        Intent admin = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), admin.getComponent().getClassName());
        JsonObject app = Backend.db().where("apps", "slug", "tomato-farm").get(0);
        assertEquals(app.get("id").getAsLong(), AppDetailActivity.appId.longValue());
        assertEquals("com.cybetec.tomatofarm", app.get("android_package").getAsString());
        assertEquals(Backend.ADA, app.get("user_id").getAsLong());
        // Each of these keys must be present in the stored app row, even where the form sent no
        // value.
        for (String key : new String[]{"name", "slogan", "icon", "cover", "in_play_store", "sponsored", "user_following", "info"}) {
            assertTrue(key, app.has(key));
        }
        // The creator is also given a profil in the new app, with type 1.
        JsonObject profil = Backend.db().where("profils", "app_id", app.get("id").getAsLong()).get(0);
        assertEquals(1, profil.get("type").getAsInt());
    }

    @Test
    public void takenSlugIsRefusedAndBothChecksRerun() {
        name.setText("Garden Club");
        check_terms.setChecked(true);
        create.performClick();
        // The slug from "Garden Club" is refused by the server: the progress message becomes
        // invalid_app_slug and the title app_creating_error.
        until(() -> progress != null && shadowOf(progress).getMessage().toString()
                .equals(activity.getString(R.string.invalid_app_slug)));
        assertEquals(activity.getString(R.string.app_creating_error), shadowOf(progress).getTitle());
        // The refusal also reruns the slug check, which turns red and marks the slug row with the
        // error background.
        until(() -> res(button_slug_control.getDrawable()) == R.drawable.check_red);
        assertEquals(R.drawable.back_error, back(linear_slug));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unsentOrFailedCreateShowsTheError() {
        name.setText("Pepper Farm");
        check_terms.setChecked(true);
        String error = activity.getString(R.string.app_creating_error);
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the create fails before any request, so the error title shows at
        // once without waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        create.performClick();
        assertEquals(error, shadowOf(progress).getTitle().toString());
        shadowOf(cm).setActiveNetworkInfo(online);
        // The stand-in has no endpoint under /down and answers 404.
        System.setProperty(LoopjPost.API, Backend.start() + "/down");
        try {
            create.performClick();
            // The please-wait title shows first, then gives way to the error once the 404 arrives.
            assertEquals(activity.getString(R.string.app_creating_please_wait), shadowOf(progress).getTitle().toString());
            until(() -> error.equals(shadowOf(progress).getTitle().toString()));
        } finally {
            // Called in finally so it runs even when an assertion above fails.
            Backend.start();
        }
        assertEquals(activity.getString(R.string.try_again), shadowOf(progress).getMessage().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void manualPackageIsCheckedLocallyThenByTheServer() {
        // button_check opens the manual package fields and leaves check_package unchecked.
        button_check.performClick();
        assertEquals(View.VISIBLE, other.getVisibility());
        assertFalse(check_package.isChecked());
        // With b at "example", c "garden1" is expected to set errorPackage and "gardenclub" to
        // clear it.
        b.setText("example");
        c.setText("garden1");
        assertTrue(errorPackage);
        c.setText("gardenclub");
        assertFalse(errorPackage);
        assertEquals(R.drawable.back_accent, back(linear_id));
        // The server refuses "gardenclub" (red) and accepts "gardens" (green).
        button_package_control.performClick();
        until(() -> res(button_package_control.getDrawable()) == R.drawable.check_red);
        c.setText("gardens");
        button_package_control.performClick();
        until(() -> res(button_package_control.getDrawable()) == R.drawable.check_green);
        // Each of these values for b is expected to set errorPackage on its own.
        for (String bad : new String[]{"comp", "companyname", "Company"}) {
            b.setText(bad);
            assertTrue(bad, errorPackage);
        }
        // Checking check_package hides the manual fields, and errorPackageControl then reports no
        // error.
        check_package.setChecked(true);
        assertEquals(View.GONE, other.getVisibility());
        errorPackageControl();
        assertFalse(errorPackage);
    }

    @Test
    public void slugRules() {
        // Each case pairs a slug with its expected errorSlug: "abcd" (4 chars), the 31-char value,
        // "my_app" and "  ab  " are errors, while "abcde" (5) and the 30-char value pass.
        String[][] cases = {{"abcd", "true"}, {"abcde", "false"}, {"My App 2", "false"}, {"my_app", "true"},
                {"a23456789012345678901234567890", "false"}, {"a234567890123456789012345678901", "true"}, {"  ab  ", "true"}};
        for (String[] slugCase : cases) {
            slug.setText(slugCase[0]);
            assertEquals(slugCase[0], Boolean.parseBoolean(slugCase[1]), errorSlug);
            // Any edit resets the check icon to grey until the server check runs again.
            assertEquals(R.drawable.check_grey, res(button_slug_control.getDrawable()));
        }
        // "ab" is too short; clicking the check with it must leave the button visible.
        slug.setText("ab");
        button_slug_control.performClick();
        assertEquals(View.VISIBLE, button_slug_control.getVisibility());
        // toSlugForDomain marks a character it rejects with a red "?" in HTML, as "!" in "My App!"
        // shows.
        assertEquals("hi-there", toSlugForDomain("Hi There"));
        assertEquals("my-app<font color=\"red\">?</font>", toSlugForDomain("My App!"));
        // toSlugForPacgake is expected to give "ypp" for "My-App" and "myapp" for "my-app2".
        assertEquals("ypp", toSlugForPacgake("My-App"));
        assertEquals("myapp", toSlugForPacgake("my-app2"));
    }
}
