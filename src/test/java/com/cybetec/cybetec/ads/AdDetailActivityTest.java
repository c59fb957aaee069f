/*
 * Robolectric tests of AdDetailActivity's three tabs for ad 701: audience, look and budget. setUp
 * signs in, clears the static AdDetailActivity.ad, builds the screen and waits until a loaded ad
 * is set, so each test starts from the server's copy. page selects a tab and waits for a view of
 * that page. picked clicks a view and checks the request code and "where" extra of the activity it
 * starts for a result, which the test then answers with receiveResult. stored reads the ad row
 * back from the Backend database to check what each save sent.
 */
package com.cybetec.cybetec.ads;

import static com.cybetec.testing.Idle.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.cybetec.client.Codes;
import com.cybetec.cybetec.R;
import com.cybetec.testing.Backend;
import com.google.gson.JsonObject;
import com.pavelsikun.vintagechroma.ChromaDialog;
import com.telnenor.view.text.MoneyText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdDetailActivityTest {
    private AdDetailActivity activity;

    @Before
    public void setUp() {
        Backend.signIn(RuntimeEnvironment.getApplication());
        // Static: the ad of the last test's screen would satisfy the wait below before this screen's own load answers.
        AdDetailActivity.ad = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdDetailActivity.class)
                .putExtra("ad_id", 701L).putExtra("user_id", Backend.ADA);
        activity = Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
        // Every test reads fields from the loaded ad, so setUp returns only once the load has
        // answered.
        until(() -> AdDetailActivity.ad != null);
    }

    private static JsonObject stored() {
        // The ad's current row in the backend, read fresh on every call so waits see each new
        // save.
        return Backend.db().get("ads", 701L);
    }

    /**
     * Tab pages are built on selection, so findViewById returns null until that page's view
     * exists.
     */
    private <T extends View> T page(int tab, int id) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        until(() -> activity.findViewById(id) != null);
        return activity.findViewById(id);
    }

    /**
     * Returns the started activity so the caller can answer it with receiveResult; fails if the
     * request code or "where" extra differs.
     */
    private ShadowActivity.IntentForResult picked(int id, int requestCode, String where) {
        activity.findViewById(id).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, pick.requestCode);
        assertEquals(where, pick.intent.getStringExtra("where"));
        return pick;
    }

    @Test
    public void audiencePageLoadsTheAdAndSavesTheCountriesPicked() {
        EditText title = page(0, R.id.title);
        until(() -> "Garden Club spring".equals(title.getText().toString()));
        TextView countries = activity.findViewById(R.id.country_info);
        // The loaded ad targets two countries, DE and TR, as the picker's extras show below.
        assertEquals("2 countries selected", countries.getText().toString());
        assertTrue(((android.widget.CheckBox) activity.findViewById(R.id.g_woman)).isChecked());

        ShadowActivity.IntentForResult pick = picked(R.id.select_country, Codes.LOCAL_SELECT_CON_DETAIL_AD, "local_select");
        // The country picker gets subject_1 0 and the currently chosen codes.
        assertEquals(0, pick.intent.getIntExtra("subject_1", -1));
        assertEquals(Arrays.asList("DE", "TR"), pick.intent.getStringArrayListExtra("string_array"));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("string_array", new ArrayList<>(Arrays.asList("DE", "FR", "TR"))));
        // Returning three codes updates the label and saves, so the stored countries array grows
        // to 3.
        until(() -> "3 countries selected".equals(countries.getText().toString()));
        assertEquals(3, stored().getAsJsonArray("countries").size());
    }

    @Test
    public void lookPageSetsColoursImagesAndLink() throws Exception {
        EditText title1 = page(1, R.id.title_1);
        assertEquals("Grow more", title1.getText().toString());
        EditText text2 = activity.findViewById(R.id.text_2);
        // text_2 is edited before the colour change so the later checks show that typed text
        // survives each save and is stored with it.
        text2.setText("Meet growers at the harbor");

        activity.findViewById(R.id.title_1_color).performClick();
        String tag = activity.getString(R.string.color_change);
        // The colour picker is a ChromaDialog fragment tagged with the color_change string.
        until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        AlertDialog dialog = (AlertDialog) ((ChromaDialog) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ArrayList<View> bars = new ArrayList<>();
        // The seekbar is the second child of the same parent as the "R" label; setting it to 255
        // takes red to its top.
        dialog.getWindow().getDecorView().findViewsWithText(bars, "R", View.FIND_VIEWS_WITH_TEXT);
        ((SeekBar) ((ViewGroup) bars.get(0).getParent()).getChildAt(1)).setProgress(255);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The saved colour string is expected to become #FFFF5E20, and the title's text colour
        // must match it.
        until(() -> "#FFFF5E20".equals(AdDetailActivity.ad.getAdContent().getContent().getText1().getTitleColor()));
        assertEquals(Color.parseColor("#FFFF5E20"), title1.getCurrentTextColor());
        assertEquals("Meet growers at the harbor", text2.getText().toString());

        // A seven-byte temp file with a .png name is picked as the icon; its stored copy is
        // checked to be seven bytes long.
        File png = File.createTempFile("icon", ".png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        ShadowActivity.IntentForResult pick = picked(R.id.ad_icon, Codes.AD_ICON_FROM_DETAIL_AD, "galery");
        // The gallery picker is told which file extensions it may offer: jpeg, jpg and png.
        assertEquals(Arrays.asList("jpeg", "jpg", "png"), pick.intent.getStringArrayListExtra("string_array"));
        // Keeps the current ad object so the wait below can tell when a fresh one has replaced it.
        Object before = AdDetailActivity.ad;
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("subject_1", png.getPath()));
        // Until the screen has taken the upload's save answer too, which would otherwise overwrite the next save's.
        until(() -> AdDetailActivity.ad != before && !"0".equals(stored().getAsJsonObject("ad_content").get("icon").getAsString()));
        JsonObject image = Backend.db().get("images", stored().getAsJsonObject("ad_content").get("icon").getAsLong());
        // Image bytes are stored as Base64; decoding them gives back the seven bytes written.
        assertEquals(7, java.util.Base64.getDecoder().decode(image.get("bytes").getAsString()).length);
        // The icon save must keep the colour and the text_2 change made earlier.
        assertEquals("#FFFF5E20", stored().getAsJsonObject("ad_content").getAsJsonObject("content")
                .getAsJsonObject("text_1").get("title_color").getAsString());
        assertEquals("Meet growers at the harbor", stored().getAsJsonObject("ad_content").getAsJsonObject("content")
                .getAsJsonObject("text_2").get("text").getAsString());

        pick = picked(R.id.add_url, Codes.GET_URL_FROM_DETAIL_AD, "get_url");
        // The URL picker's answer must reach both the stored ad_content url and the action_url
        // label.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("subject_1", "https://garden.example/spring"));
        until(() -> "https://garden.example/spring".equals(stored().getAsJsonObject("ad_content").get("url").getAsString()));
        until(() -> "https://garden.example/spring".equals(((TextView) activity.findViewById(R.id.action_url)).getText().toString()));
    }

    @Test
    public void budgetPageTestsPlacementsAndSavesTheMoney() {
        MoneyText dayLimit = page(2, R.id.day_limit);
        // The loaded day limit shows as 25.00; galery_bit stays disabled while galery_show is off.
        assertEquals("25.00", dayLimit.getText().toString());
        MoneyText galeryBit = activity.findViewById(R.id.galery_bit);
        assertFalse(galeryBit.isEnabled());
        assertTrue(((View) activity.findViewById(R.id.banner_bit)).isEnabled());

        // Each row pairs a preview button's id, kept as a string to fit the array, with the
        // placement expected in the toast "Ad 701 preview: ...".
        String[][] tests = {{"" + R.id.banner_click, "banner"}, {"" + R.id.galery_click, "time line, big"}, {"" + R.id.time_line_click, "time line, small"}};
        for (String[] test : tests) {
            activity.findViewById(Integer.parseInt(test[0])).performClick();
            assertEquals("Ad 701 preview: " + test[1], ShadowToast.getTextOfLatestToast());
        }

        ((Switch) activity.findViewById(R.id.galery_show)).setChecked(true);
        // Turning galery_show on enables its bid field.
        assertTrue(galeryBit.isEnabled());
        dayLimit.setText("30");
        galeryBit.setText("12.5");
        ((TextView) activity.findViewById(R.id.banner_bit)).setText("0.75");
        // Offline nothing is saved, so no confirmation shows.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Toasts are counted before the offline save, so the check after it shows none was added.
        int shown = ShadowToast.shownToastCount();
        activity.findViewById(R.id.save).performClick();
        assertEquals(shown, ShadowToast.shownToastCount());
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.save).performClick();
        // Online, the save shows the saved_ad toast, and the row then holds 30, 0.75, 12.5 and
        // galery_show true.
        until(() -> activity.getString(R.string.saved_ad).equals(ShadowToast.getTextOfLatestToast()));
        until(() -> stored().get("day_limit").getAsDouble() == 30.0);
        assertEquals(0.75, stored().get("banner_bit").getAsDouble(), 0);
        assertEquals(12.5, stored().get("galery_bit").getAsDouble(), 0);
        assertTrue(stored().get("galery_show").getAsBoolean());
    }

    @Test
    public void pagesUsedBeforeTheAdArrivesWaitForIt() {
        // BEN may not edit ADA's ad: this screen's load is refused and its ad stays null.
        Backend.signIn(RuntimeEnvironment.getApplication(), Backend.BEN);
        activity = Robolectric.buildActivity(AdDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), AdDetailActivity.class)
                .putExtra("ad_id", 701L).putExtra("user_id", Backend.BEN)).setup().get();
        // Cleared again after setup, since the screen built in setUp has already put its loaded ad
        // in this static.
        AdDetailActivity.ad = null;
        // With ad null, none of the country, language, colour or preview controls starts an
        // activity or shows a toast.
        page(0, R.id.select_country).performClick();
        activity.findViewById(R.id.select_language).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        page(1, R.id.title_1_color).performClick();
        page(2, R.id.day_limit);
        activity.findViewById(R.id.banner_click).performClick();
        assertEquals(0, ShadowToast.shownToastCount());

        // Signing back in as the default user and calling getAd fills the budget page, already
        // open, with the loaded values: day limit 25.00 and banner bit 0.50.
        Backend.signIn(RuntimeEnvironment.getApplication());
        activity.getAd();
        until(() -> "25.00".equals(((TextView) activity.findViewById(R.id.day_limit)).getText().toString()));
        assertEquals("0.50", ((TextView) activity.findViewById(R.id.banner_bit)).getText().toString());
    }
}
