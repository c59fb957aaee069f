/*
 * Runs one picking task chosen by the where extra and hands the choice back through setResult.
 * List modes fetch a JSON array in load, keep the parallel keys and names lists, and read the
 * checked rows in ok. user_select returns a clicked row at once. galery launches the system
 * picker, and copy stores the chosen content in the cache before its path is returned. Every path
 * that ends in a plain finish() leaves the result cancelled.
 */
package com.cybetec.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cybetec.client.manra.Connection;
import com.cybetec.client.new_post.Conteiner.ConType;
import com.cybetec.client.new_post.Conteiner.Container;
import com.cybetec.weapi.config.AppDetailActivity;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

/**
 * Picker started for a result; the "where" extra chooses what is picked:
 * galery (a file, returned as a local path in subject_1), category_select (string_array ids and
 * string_array2 names), user_select (a Profil as JSON in subject_1), new_conteiner (the Container
 * as JSON in subject_1), local_select (string_array country or language keys) and get_url (the
 * URL in subject_1). A cancelled pick returns RESULT_CANCELED.
 */
public class ResultActivity extends AppCompatActivity {
    public static final String TAG = "ResultActivity";
    /**
     * Request code of the system file picker; onActivityResult ignores every other code.
     */
    private static final int PICK_FILE = 1;

    /**
     * The mode from the where extra; null or an unknown value finishes the screen at once.
     */
    private String where;
    /**
     * Sent with every list request through Cook.app.
     */
    private Long appId;
    /**
     * Set only in new_conteiner mode, where ok() writes the checked ids and names back into it.
     */
    private Container container;
    private EditText text;
    private ListView list;
    /**
     * One row each: what the row returns (an id, a key or a Profil JSON) and what it shows.
     */
    private final List<String> keys = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    /**
     * Starts empty and is replaced by the string_array extra: file extensions in galery mode, keys
     * to pre-check in list modes; new_conteiner adds the container's ids to it.
     */
    private ArrayList<String> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        Intent intent = getIntent();
        where = intent.getStringExtra("where");
        // hasExtra is checked because getLongExtra cannot tell a missing extra from a passed 0;
        // without app_id, AppDetailActivity.appId, which Cfg.startAppDetailActivity sets, is used.
        appId = intent.hasExtra("app_id") ? (Long) intent.getLongExtra("app_id", 0) : AppDetailActivity.appId;
        // Replaced only when present, so selected is never null later.
        if (intent.getStringArrayListExtra("string_array") != null) {
            selected = intent.getStringArrayListExtra("string_array");
        }
        TextView title = findViewById(R.id.result_title);
        text = findViewById(R.id.result_text);
        list = findViewById(R.id.result_list);
        Button ok = findViewById(R.id.result_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ok();
            }
        });

        if ("galery".equals(where)) {
            title.setText(R.string.result_galery);
            ok.setVisibility(View.GONE);
            // A recreated activity gets the earlier picker's answer in onActivityResult, so the
            // picker is launched only on the first create.
            if (savedInstanceState == null) {
                pickFile(selected);
            }
        } else if ("category_select".equals(where)) {
            title.setText(R.string.result_category_select);
            // Categories are keyed by their id and shown with multiple choice.
            load(Url.getAllCategory, new RequestParams(), "id");
        } else if ("user_select".equals(where)) {
            title.setText(R.string.result_user_select);
            ok.setVisibility(View.GONE);
            text.setVisibility(View.VISIBLE);
            text.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit reloads the list with the new query.
                    searchUser(s.toString());
                }
            });
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Intent result = new Intent();
                    // The key is the whole user row as JSON, since searchUser loads with no key
                    // field.
                    result.putExtra("subject_1", keys.get(i));
                    finish(result);
                }
            });
            // An empty query fills the list before anything is typed.
            searchUser("");
        } else if ("new_conteiner".equals(where)) {
            Gson gson = new GsonBuilder().setDateFormat("M/d/yy hh:mm a").create();
            String json = intent.getStringExtra("subject_1");
            String viewType = intent.getStringExtra("type_string_2");
            ConType conType = new ConType(this);
            // No JSON means a new container, built by ConType from type_string and type_string_2;
            // otherwise the passed container is edited.
            if (json == null || json.isEmpty()) {
                container = conType.getConfig(intent.getIntExtra("type_string", 0), viewType);
            } else {
                container = gson.fromJson(json, Container.class);
            }
            title.setText(getString(R.string.result_new_conteiner, conType.getName(container.getViewType())));
            // Ids become strings to match keys from optString("id"): a row id of 12 gives "12", so
            // container id 12 starts checked.
            for (Long id : container.getIds()) {
                selected.add("" + id);
            }
            load(Url.getAllCategory, new RequestParams(), "id");
        } else if ("local_select".equals(where)) {
            title.setText(R.string.result_local_select);
            // A subject_1 of 0 loads countries, and any other value loads languages; both are
            // keyed by key.
            load(intent.getIntExtra("subject_1", 0) == 0 ? Url.getCountries : Url.getLanguages, new RequestParams(), "key");
        } else if ("get_url".equals(where)) {
            title.setText(R.string.result_get_url);
            text.setVisibility(View.VISIBLE);
            text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            text.setHint(R.string.result_url_hint);
            list.setVisibility(View.GONE);
        } else {
            // No setResult was called, so the caller receives RESULT_CANCELED.
            finish();
        }
    }

    private void finish(Intent result) {
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * The OK button of the list and URL modes.
     */
    private void ok() {
        Intent result = new Intent();
        if ("get_url".equals(where)) {
            // Trimmed but not checked, so an empty field returns an empty string.
            result.putExtra("subject_1", text.getText().toString().trim());
            finish(result);
            return;
        }
        ArrayList<String> checkedKeys = new ArrayList<>();
        ArrayList<String> checkedNames = new ArrayList<>();
        // keys and list positions line up one to one because both are built from the same
        // response.
        for (int i = 0; i < keys.size(); i++) {
            if (list.isItemChecked(i)) {
                checkedKeys.add(keys.get(i));
                checkedNames.add(names.get(i));
            }
        }
        // Keys here come from the id field and must parse as numbers; Long.parseLong throws on any
        // other text.
        if ("new_conteiner".equals(where)) {
            List<Long> ids = new ArrayList<>();
            for (String key : checkedKeys) {
                ids.add(Long.parseLong(key));
            }
            container.setIds(ids);
            container.setNames(checkedNames);
            result.putExtra("subject_1", new GsonBuilder().setDateFormat("M/d/yy hh:mm a").create().toJson(container));
        } else {
            // Two parallel lists: string_array2 at index i names the key at index i of
            // string_array.
            result.putExtra("string_array", checkedKeys);
            result.putExtra("string_array2", checkedNames);
        }
        finish(result);
    }

    private void searchUser(String query) {
        RequestParams params = new RequestParams();
        params.add("q", query);
        // A null key field makes load return whole rows and show a plain list without checkboxes.
        load(Url.searchUser, params, null);
    }

    /**
     * Fills the list from a JSON array of rows with a "name"; each row returns its keyField value,
     * or the whole row as JSON when keyField is null. Rows listed in "string_array" start checked.
     */
    private void load(String url, RequestParams params, final String keyField) {
        // When offline, only a toast is shown and the list keeps what it had.
        if (!Connection.isConnected(this)) {
            Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
            return;
        }
        Cook.app(appId).get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                // Cleared first so a reload, such as a new search, replaces the rows instead of
                // adding to them.
                keys.clear();
                names.clear();
                for (int i = 0; i < response.length(); i++) {
                    JSONObject row = response.optJSONObject(i);
                    keys.add(keyField == null ? row.toString() : row.optString(keyField));
                    names.add(row.optString("name"));
                }
                // Only keyed lists allow checking; the user search picks by click instead.
                boolean multiple = keyField != null;
                list.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
                list.setAdapter(new ArrayAdapter<>(ResultActivity.this, multiple
                        ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, names));
                // Restores earlier choices: with selected ["3"] and keys ["1","3"], only the
                // second row is checked.
                for (int i = 0; multiple && i < keys.size(); i++) {
                    list.setItemChecked(i, selected.contains(keys.get(i)));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure callbacks show the same toast; this one receives error bodies that
                // parse as a JSON object, the next those that do not.
                Toast.makeText(ResultActivity.this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(ResultActivity.this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Opens the system file picker, limited to the MIME types of the given extensions.
     */
    private void pickFile(List<String> extensions) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        // Any type is the base; EXTRA_MIME_TYPES below narrows it, and when no extension maps to a
        // type every file stays pickable.
        pick.setType("*/*");
        ArrayList<String> types = new ArrayList<>();
        for (String extension : extensions) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            // Fallback for json when the platform map has no type for it.
            if (type == null && extension.equals("json")) type = "application/json";
            // Duplicates are dropped, since two extensions can map to one type, such as jpg and
            // jpeg.
            if (type != null && !types.contains(type)) types.add(type);
        }
        if (!types.isEmpty()) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        }
        startActivityForResult(pick, PICK_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_FILE) return;
        // A cancelled pick, or one without a URI, ends with RESULT_CANCELED.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            finish();
            return;
        }
        try {
            Intent result = new Intent();
            result.putExtra("subject_1", copy(data.getData()));
            finish(result);
        } catch (Exception e) {
            Log.d(TAG, "onActivityResult: " + e.toString());
            Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Copies the picked content into the cache dir, keeping its extension; returns the file path.
     */
    private String copy(Uri uri) throws Exception {
        // The extension comes from the MIME type first, then from the URI's last segment:
        // image/png gives png; an unknown type with a segment report.pdf gives pdf; with neither,
        // the file has no extension.
        String type = getContentResolver().getType(uri);
        String extension = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        String name = uri.getLastPathSegment();
        if (extension == null && name != null && name.lastIndexOf('.') >= 0) {
            extension = name.substring(name.lastIndexOf('.') + 1);
        }
        // A timestamped name in the cache dir keeps repeated picks from overwriting one another,
        // unless two land in the same millisecond.
        File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + (extension == null ? "" : "." + extension));
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            // Copies 8 KiB at a time until read signals the end.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Closing in finally runs even when a read or write throws.
            in.close();
            out.close();
        }
        return file.getAbsolutePath();
    }
}
