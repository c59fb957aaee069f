/*
 * Robolectric tests of DialogActivity, which hosts the fragment its "where" extra names for the
 * stored user and returns answers to its caller. The file also tests the Cfg money and folder
 * helpers and how Permis asks for permissions. setUp signs in ADA through Backend, which writes
 * the user to shared preferences, and then clears the in-memory user, so the activity has to load
 * the session from storage itself.
 */
package com.cybetec.weapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cybetec.client.conversations.NewConversationsFragment;
import com.cybetec.client.permis.Permis;
import com.cybetec.testing.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Before
    public void setUp() {
        Backend.signIn(RuntimeEnvironment.getApplication());
        // Clearing the user after sign-in means the later check of Cfg.getUser() proves that the
        // activity read it back from preferences.
        Cfg.setUser(null);
    }

    private static DialogActivity open(Intent intent) {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // The fragment added in onCreate is only in dialog_frame once pending transactions have
        // run.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    private static Fragment shown(DialogActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.dialog_frame);
    }

    @Test
    public void hostsTheFragmentItsWhereNamesForTheStoredUser() {
        // "new_conversations" selects NewConversationsFragment. Opening it restores the session,
        // which the asserts read as sessionOk and ADA's id.
        DialogActivity conversation = open(new Intent().putExtra("where", "new_conversations")
                .putExtra("type_int", 2).putExtra("data_id_int", 7));
        assertTrue(shown(conversation) instanceof NewConversationsFragment);
        assertTrue(Cfg.sessionOk);
        assertEquals(Long.valueOf(Backend.ADA), Cfg.getUser().getId());

        // An intent without a "where" extra makes the activity finish immediately.
        assertTrue(open(new Intent()).isFinishing());
        Backend.signOut(RuntimeEnvironment.getApplication());
        Cfg.setUser(null);
        // With the stored user removed and the in-memory user cleared, session() reports false.
        assertFalse(DialogActivity.session());
    }

    @Test
    public void okReturnsResultOkWithTheLaunchExtrasAndTheAnswer() {
        DialogActivity activity = open(new Intent().putExtra("where", "new_conversations").putExtra("requestCode", 106));
        // ok finishes with RESULT_OK, puts the answer under "subject_1" and copies the
        // "requestCode" launch extra, 106 here, into the result.
        DialogActivity.ok("picked", activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("picked", result.getStringExtra("subject_1"));
        assertEquals(106, result.getIntExtra("requestCode", 0));
    }

    @Test
    public void cfgFormatsMoneyAndMakesTheFolders() throws Exception {
        // "1234.5" becomes "$ 1.234,50": a dot groups thousands, a comma separates the decimals,
        // and two decimals are always shown.
        assertEquals("$ 1.234,50", Cfg.getMoney("1234.5"));
        File temp = new File(Cfg.getJpegTemp(false));
        // The file is created at the path that the call with false returns. The call with true
        // returns the same path and the file no longer exists afterwards.
        assertTrue(temp.createNewFile());
        assertEquals(temp.getPath(), Cfg.getJpegTemp(true));
        assertFalse(temp.exists());
        // Asking for a tickets folder leaves that directory in place.
        assertTrue(new File(Cfg.getTicketsFolder("42")).isDirectory());
    }

    @Test
    public void permisAsksOnlyForWhatIsNotGranted() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Permis permis = new Permis(activity);
        assertFalse(permis.cameraAndFiles());
        // With nothing granted, one request asks for all three permissions.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(permis.cameraAndFiles());
        // After the two storage permissions are granted, only the camera is requested.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
