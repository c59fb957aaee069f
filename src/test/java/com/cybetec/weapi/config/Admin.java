/*
 * Shared helpers for the config tests. setUp signs in ADA, who administers both apps used, and
 * deep-copies the listed tables of the test API server. tearDown writes those copies back in
 * place, so edits and inserts made during a test are undone. open builds AppDetailActivity from
 * the exact intent the program's Cfg.startAppDetailActivity produces. page selects a tab by its
 * title string, as the pages do. file and googleServices write temporary files whose paths stand
 * for a picker's result.
 */
package com.cybetec.weapi.config;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.cybetec.client.Cfg;
import com.cybetec.client.NewClass.App;
import com.cybetec.testing.Backend;
import com.cybetec.weapi.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Opens the admin pages as the program does, against the API stand-in; puts back the rows tests change. */
final class Admin {
    /**
     * Ids of the two seeded apps ADA administers; most tests use GARDEN.
     */
    static final long GARDEN = 201L;
    static final long CYBETEC = 111L;
    /**
     * Only these tables are snapshotted and restored.
     */
    private static final String[] TABLES = {"apps", "images", "app_colors", "app_configs", "app_groups",
            "app_rights", "app_versions", "app_publish", "extra_apis", "play_listings"};
    /**
     * Maps each table name to an id-ordered copy of its rows. It is static and cleared on every
     * setUp, so it holds one snapshot at a time.
     */
    private static final Map<String, TreeMap<Long, JsonObject>> saved = new HashMap<>();

    private Admin() {
    }

    static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs in ADA (admin of 111 and 201) and remembers the rows the tests may change. */
    static void setUp() {
        Backend.signIn(context());
        saved.clear();
        // Under the lock the stand-in answers under: a request still running must not change a table meanwhile.
        synchronized (Backend.db()) {
            for (String table : TABLES) {
                TreeMap<Long, JsonObject> copy = new TreeMap<>();
                // Rows are deep-copied because tests edit live rows with addProperty, and a
                // shallow copy would take those edits with it.
                for (Map.Entry<Long, JsonObject> row : Backend.db().table(table).entrySet()) copy.put(row.getKey(), row.getValue().deepCopy());
                saved.put(table, copy);
            }
        }
    }

    static void tearDown() {
        synchronized (Backend.db()) {
            for (Map.Entry<String, TreeMap<Long, JsonObject>> table : saved.entrySet()) {
                // Clearing and refilling the same map changes the table in place, which also
                // removes rows inserted during the test.
                Backend.db().table(table.getKey()).clear();
                Backend.db().table(table.getKey()).putAll(table.getValue());
            }
        }
    }

    /**
     * Tests call addProperty on the returned object to change what the server answers next.
     */
    static JsonObject row(String table, long id) {
        return Backend.db().get(table, id);
    }

    static void grantFiles() {
        // Grants the same three permissions that Permis.cameraAndFiles checks, so picking files
        // does not stop at a request.
        shadowOf(context()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opened as the program opens it: Cfg.startAppDetailActivity with the app's row. */
    static AppDetailActivity open(long appId) {
        // The row is parsed into App, Cfg builds and starts the intent, and the shadow application
        // hands that intent back. As a result, the activity gets the same extras the program would
        // send.
        App app = new Gson().fromJson(row("apps", appId), App.class);
        Cfg.startAppDetailActivity(null, context(), app, null);
        Intent intent = shadowOf(context()).getNextStartedActivity();
        return Robolectric.buildActivity(AppDetailActivity.class, intent).setup().get();
    }

    static Fragment shown(AppDetailActivity activity) {
        // Pages are switched through fragment transactions, so they are flushed before the frame
        // is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.app_detail_frame);
    }

    /** Selects the page by its title, as the pages themselves do. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T page(AppDetailActivity activity, int title) {
        // The cast is unchecked, so a title whose page is not T only fails with a
        // ClassCastException at the caller's assignment.
        AppDetailActivity.select(activity.getString(title));
        return (T) shown(activity);
    }

    static String file(String suffix, String text) throws Exception {
        File file = File.createTempFile("picked", suffix);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Written as UTF-8; the returned path is what a picker passes back under "subject_1".
            out.write(text.getBytes("UTF-8"));
        }
        return file.getPath();
    }

    static String googleServices(String androidPackage) throws Exception {
        // This is the smallest google-services JSON the checks use: one client carrying the given
        // package_name and one api key.
        return file(".json", "{\"project_info\":{},\"client\":[{\"client_info\":{\"android_client_info\":{\"package_name\":\""
                + androidPackage + "\"}},\"api_key\":[{\"current_key\":\"AIzaKey\"}]}]}");
    }
}
