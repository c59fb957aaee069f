/*
 * Drives ResultActivity through two of the modes its "where" extra selects and reads back the
 * result it sets with Robolectric's activity shadow. start fills in the component, so each test
 * only supplies extras, and the screen is built through its full lifecycle before the test touches
 * it. setUp signs in before each test so that each screen starts with a session.
 */
package com.cybetec.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cybetec.testing.Backend;
import com.cybetec.testing.Idle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

/** The ResultActivity modes of the ad editor: local_select and get_url (the tabs tests cover the others). */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    @Before
    public void setUp() {
        Backend.signIn(RuntimeEnvironment.getApplication());
    }

    static ResultActivity start(Intent intent) {
        // setClass overwrites whatever component the given intent carried, so the extras alone
        // decide the mode.
        return Robolectric.buildActivity(ResultActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), ResultActivity.class)).setup().get();
    }

    @Test
    public void localSelectReturnsTheCheckedCountryKeys() {
        ResultActivity activity = start(new Intent().putExtra("where", "local_select").putExtra("subject_1", 0)
                .putStringArrayListExtra("string_array", new ArrayList<>(Arrays.asList("TR"))));
        ListView list = (ListView) activity.findViewById(R.id.result_list);
        // The country list fills in asynchronously, so waiting for more than 200 rows ensures the
        // full list is there before it is searched by its display name.
        Idle.until(() -> list.getCount() > 200);
        int germany = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // Rows are matched by their label, not their key, and germany stays -1 if no row
            // carries that label.
            if (list.getItemAtPosition(i).equals("Germany")) germany = i;
        }
        // Checking the row by its position is the only input the screen gets; the key "DE" must
        // come from the screen's own label-to-key mapping.
        list.setItemChecked(germany, true);
        activity.findViewById(R.id.result_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The key passed in ("TR") stays selected and the checked row adds "DE"; comparing with a
        // list also fixes the order in which the keys come back.
        assertEquals(Arrays.asList("DE", "TR"), shadowOf(activity).getResultIntent().getStringArrayListExtra("string_array"));
    }

    @Test
    public void getUrlReturnsTheTypedAddress() {
        ResultActivity activity = start(new Intent().putExtra("where", "get_url"));
        ((EditText) activity.findViewById(R.id.result_text)).setText(" https://shop.example/spring ");
        // The text typed above carries spaces at both ends, so the check below shows the address
        // is returned trimmed under "subject_1".
        activity.findViewById(R.id.result_ok).performClick();
        assertEquals("https://shop.example/spring", shadowOf(activity).getResultIntent().getStringExtra("subject_1"));
    }
}
