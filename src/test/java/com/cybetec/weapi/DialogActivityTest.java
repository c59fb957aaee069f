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
import com.cybetec.weapi.config.Tabs.TabEditFragment;
import com.cybetec.weapi.fire_base_class.FireBaseControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {

    @Before
    public void setUp() {
        Backend.signIn(RuntimeEnvironment.getApplication());
        Cfg.setUser(null);
    }

    private static DialogActivity open(Intent intent) {
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    private static Fragment shown(DialogActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.dialog_frame);
    }

    @Test
    public void hostsTheFragmentItsWhereNamesForTheStoredUser() {
        DialogActivity conversation = open(new Intent().putExtra("where", "new_conversations")
                .putExtra("type_int", 2).putExtra("data_id_int", 7));
        assertTrue(shown(conversation) instanceof NewConversationsFragment);
        assertTrue(Cfg.sessionOk);
        assertEquals(Long.valueOf(Backend.ADA), Cfg.getUser().getId());

        DialogActivity tab = open(new Intent().putExtra("where", "link_edit").putExtra("subject_1", "5")
                .putExtra("subject_2", 1).putExtra("subject_3", "[]").putExtra("data_id_int", 0L).putExtra("bool1", true));
        assertTrue(shown(tab) instanceof TabEditFragment);

        assertTrue(open(new Intent()).isFinishing());
    }

    @Test
    public void okReturnsResultOkWithTheLaunchExtrasAndTheAnswer() {
        DialogActivity activity = open(new Intent().putExtra("where", "new_conversations").putExtra("requestCode", 106));
        DialogActivity.ok("picked", activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("picked", result.getStringExtra("subject_1"));
        assertEquals(106, result.getIntExtra("requestCode", 0));
        DialogActivity.ok(9, "x", activity);
        assertEquals(9, shadowOf(activity).getResultIntent().getIntExtra("data_id_int", 0));
    }

    @Test
    public void noStoredUserIsNoSession() {
        Backend.signOut(RuntimeEnvironment.getApplication());
        open(new Intent().putExtra("where", "null"));
        assertFalse(DialogActivity.session());
        assertFalse(Cfg.sessionOk);
    }

    @Test
    public void cfgFormatsMoneyAndMakesTheFolders() throws Exception {
        assertEquals("$ 1.234,50", Cfg.getMoney("1234.5"));
        assertEquals("$ 12,00", Cfg.getMoney("12"));
        File temp = new File(Cfg.getJpegTemp(false));
        assertTrue(temp.createNewFile());
        assertEquals(temp.getPath(), Cfg.getJpegTemp(true));
        assertFalse(temp.exists());
        assertTrue(new File(Cfg.getTicketsFolder("42")).isDirectory());
    }

    @Test
    public void permisAsksForWhatIsNotGrantedAndAnswersWhatIs() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Permis permis = new Permis(activity);
        assertFalse(permis.cameraAndFiles());
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length == 3);
        assertFalse(Permis.files(activity));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(permis.files());
        assertTrue(Permis.files(activity));
        assertFalse(permis.cameraAndFiles());
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void googleServicesMustHaveAClientForThePackage() throws Exception {
        FireBaseControl control = new FireBaseControl(RuntimeEnvironment.getApplication());
        String client = "{\"client\":[{\"client_info\":{\"android_client_info\":{\"package_name\":\"com.example.other\"}}},"
                + "{\"client_info\":{\"android_client_info\":{\"package_name\":\"com.example.gardenclub\"}}}]}";
        assertTrue(control.control(file(client), "com.example.gardenclub"));
        assertFalse(control.control(file(client), "com.example.GardenClub"));
        assertFalse(control.control(file("{\"client\":[{\"client_info\":{}}]}"), "com.example.gardenclub"));
        assertFalse(control.control(file("{\"project_info\":{}}"), "com.example.gardenclub"));
        assertFalse(control.control(file("not json ["), "com.example.gardenclub"));
        assertFalse(control.control("/no/such/google-services.json", "com.example.gardenclub"));
    }

    private static String file(String text) throws Exception {
        File file = File.createTempFile("google-services", ".json");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file.getPath();
    }
}
