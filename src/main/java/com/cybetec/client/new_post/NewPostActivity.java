package com.cybetec.client.new_post;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cybetec.client.Cook;
import com.cybetec.client.R;
import com.cybetec.client.Url;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.new_post.Send.SendPostNotification;
import com.cybetec.weapi.config.AppDetailActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Writes a post of an app: a new one ("is_new" 55) or the one "postId" names ("is_new" 66). On
 * save it returns RESULT_OK with "post_id" (text) and the title in "subject_1". The app is the
 * "app_id" extra, else the app being edited in AppDetailActivity. SendPostNotification shows the
 * sending, and on success links to the saved post.
 */
public class NewPostActivity extends AppCompatActivity {
    private static final int EDIT = 66;

    private Long appId;
    private long postId = 0;
    private EditText title;
    private EditText text;
    private Button save;
    private final SendPostNotification sending = new SendPostNotification();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_post);
        setTitle(R.string.new_post_title);
        Intent intent = getIntent();
        appId = intent.hasExtra("app_id") ? (Long) intent.getLongExtra("app_id", 0) : AppDetailActivity.appId;
        if (intent.getIntExtra("is_new", 55) == EDIT) {
            postId = intent.getLongExtra("postId", 0);
        }
        title = findViewById(R.id.post_title);
        text = findViewById(R.id.post_text);
        save = findViewById(R.id.post_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                save();
            }
        });
        if (postId != 0) {
            load();
        }
    }

    private boolean online() {
        if (Connection.isConnected(this)) return true;
        Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
        return false;
    }

    private void load() {
        if (!online()) return;
        RequestParams params = new RequestParams();
        params.add("post_id", "" + postId);
        Cook.app(appId).get(Url.getPostSingular, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                title.setText(response.optString("title"));
                text.setText(response.optString("text"));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(NewPostActivity.this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void save() {
        final String postTitle = title.getText().toString().trim();
        if (postTitle.isEmpty()) {
            Toast.makeText(this, getString(R.string.post_title_empty), Toast.LENGTH_LONG).show();
            return;
        }
        if (!online()) return;
        save.setEnabled(false);
        SendPostNotification.notify(this, postTitle, postId, 1);
        RequestParams params = new RequestParams();
        params.add("post_id", "" + postId);
        params.add("title", postTitle);
        params.add("text", text.getText().toString());
        Cook.app(appId).post(Url.postCreate, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                SendPostNotification.postId = response.optLong("id");
                sending.progressFinish(postTitle, true, true);
                Intent result = new Intent();
                result.putExtra("post_id", "" + response.optLong("id"));
                result.putExtra("subject_1", response.optString("title"));
                setResult(Activity.RESULT_OK, result);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                failed();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                failed();
            }
        });
    }

    private void failed() {
        sending.progressFinish(null, false, false);
        save.setEnabled(true);
        Toast.makeText(this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
    }
}
