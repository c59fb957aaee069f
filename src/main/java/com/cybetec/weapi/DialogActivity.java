/*
 * Hosts a single fragment in R.id.dialog_frame, chosen by the "where" extra, and hands a result
 * back to whatever started it. onCreate stores the activity, its launch Intent and its fragment
 * manager in static fields. The static extra readers, setFragment and the ok overloads therefore
 * work only after an instance exists, and they use the values of the most recently created one.
 * Each ok overload puts its values, if any, into that launch Intent, sets RESULT_OK and finishes,
 * so the caller gets back its own extras plus the added ones.
 */
package com.cybetec.weapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cybetec.client.NewClass.User;
import com.cybetec.client.conversations.NewConversationsFragment;
import com.cybetec.client.manra.Shared;
import com.cybetec.weapi.config.Tabs.TabEditFragment;

public class DialogActivity extends AppCompatActivity {
    public static String TAG = "DialogActivity";
    public static Activity activity;
    public static Context context;
    public static Intent intent;
    public static FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        context = this;
        activity = this;
        intent = getIntent();
        fragmentManager = getSupportFragmentManager();
        // Runs first so that Cfg holds the stored user and the session flags before any fragment
        // is built.
        session();

        // A missing "where" comes back as the text "null", which the first branch below handles by
        // finishing.
        type = getStringExtra("where");
        if (type != null) {

            if (type.equals("null")) {
                this.finish();
            } else if (type.equals("select_icon")) {

            } else if (type.equals("select_drawable")) {

            } else if (type.equals("link_edit")) {
                // Absent string extras reach the fragment as the text "null", and absent numbers
                // and booleans as 0 or false, as the readers below return.
                setFragment(TabEditFragment.newInstance(
                        getStringExtra("subject_1"),
                        getIntExtra("subject_2"),
                        getLongExtra("data_id_int"),
                        getBooleanExtra("bool1"),
                        getStringExtra("subject_3"),
                        getStringExtra("subject_4"),
                        getStringExtra("subject_5")));

            } else if (type.equals("image_fragment")) {

            } else if (type.equals("new_conversations")) {
                setFragment(NewConversationsFragment.newInstance(getIntExtra("type_int"), getIntExtra("data_id_int")));

            } else if (type.equals("conversations")) {

            } else if (type.equals("show_image_fragment")) {

            } else if (type.equals("folder_fragment")) {

            }

        } else {
            this.finish();
        }

        android.util.Log.d(TAG, "ok: " + " REQUEST_CODE " + getIntExtra("requestCode"));
    }

    /**
     * Uses the static activity rather than a passed one, and returns the id under
     * "data_id_string".
     */
    public static void ok(String data_id) {
        Intent resultIntent = intent;
        resultIntent.putExtra("data_id_string", data_id);
        activity.setResult(Activity.RESULT_OK, resultIntent);
        activity.finish();
    }

    /**
     * Sets the result on the given activity but still fills the static launch Intent.
     */
    public static void ok(int data_id, Activity activity1) {
        Intent resultIntent = intent;
        resultIntent.putExtra("data_id_int", data_id);
        activity1.setResult(Activity.RESULT_OK, resultIntent);
        activity1.finish();
    }

    public static void ok(String data, Activity activity1) {
        android.util.Log.d(TAG, "ok: " + " REQUEST_CODE " + getIntExtra("requestCode"));

        Intent resultIntent = intent;
        resultIntent.putExtra("subject_1", data);
        activity1.setResult(Activity.RESULT_OK, resultIntent);
        activity1.finish();
    }

    public static void ok(int id, String data, Activity activity1) {
        Intent resultIntent = intent;
        resultIntent.putExtra("subject_1", data);
        resultIntent.putExtra("data_id_int", id);
        activity1.setResult(Activity.RESULT_OK, resultIntent);
        activity1.finish();
    }

    /**
     * Returns the launch Intent unchanged, so the caller receives only the extras it sent.
     */
    public static void ok(Activity activity1) {
        Intent resultIntent = intent;
        activity1.setResult(Activity.RESULT_OK, resultIntent);
        android.util.Log.d(TAG, "ok: " + " REQUEST_CODE " + getIntExtra("requestCode"));

        activity1.finish();
    }

    String type = "null";

    /**
     * Never returns null: an absent key, or a failure such as a null static intent, yields the
     * text "null".
     */
    public static String getStringExtra(String key) {
        String value = "null";
        try {
            value = intent.getStringExtra(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (value == null) {
            value = "null";
        }
        return value;
    }

    /**
     * Yields 0 both for an absent key and when reading fails, so callers cannot tell either case
     * from a real 0.
     */
    public static Integer getIntExtra(String key) {
        int value = 0;
        try {
            value = intent.getIntExtra(key, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    public static Long getLongExtra(String key) {
        Long value = 0L;
        try {
            value = intent.getLongExtra(key, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    public static boolean getBooleanExtra(String key) {
        boolean value = false;
        try {
            value = intent.getBooleanExtra(key, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    /**
     * popBackStack only queues a pop, so the count stays fixed while the loop runs and one pop is
     * queued per entry. The replace itself is not added to the back stack, so the back button does
     * not return to an earlier fragment.
     */
    public static void setFragment(Fragment fragment) {

        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }
        fragmentManager
                .beginTransaction()
                .replace(R.id.dialog_frame, fragment)
                .commit();
    }

    /**
     * Loads the user only when Cfg holds none, parsing the JSON saved under Key.WE_USER with dates
     * read as "M/d/yy hh:mm a". With no user, both flags are cleared; a user whose id is 0 clears
     * only sessionOk; otherwise sessionOk becomes true. Cfg.session is never set to true here.
     */
    public static boolean session() {
        if (Cfg.getUser() == null) {
            String user_string = new Shared(context).getString(Key.WE_USER);
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.setDateFormat("M/d/yy hh:mm a");
            Gson gson = gsonb.create();
            android.util.Log.i(TAG, "session() " + user_string);
            Cfg.setUser(gson.fromJson(user_string, User.class));
        }
        if (Cfg.getUser() == null) {
            Cfg.session = false;
            Cfg.sessionOk = false;
            return false;
        }
        if (Cfg.getUser().getId().equals(0L)) {
            Cfg.sessionOk = false;
            return false;
        }
        Cfg.sessionOk = true;
        return true;
    }
}
