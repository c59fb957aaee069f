/*
 * A self-loading row of store apps: the view inflates a header with title, subtitle and a more
 * link, a progress bar and an AppsRecyclerView. Setting a config triggers get(), which requests
 * the app list over HTTP, turns the JSON array into StoreApp objects with Gson and passes them to
 * setApps. setApps hides the progress bar and hands the config and the list to the recycler. A
 * StoreHelper must be supplied through setStoreHelper; it is forwarded to the recycler for row
 * taps and used here for the more link.
 */
package com.cybetec.store;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cybetec.client.Cook;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;

import cz.msebera.android.httpclient.Header;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class AppsLine extends RelativeLayout {
    private static final String TAG = "AppsView";
    TextView title, more, subTitle;
    ProgressBar progress;
    AppsRecyclerView apps;
    private Context context = null;
    AppsLineConfig config = new AppsLineConfig();
    private StoreHelper storeHelper;

    public AppsLine(Context context) {
        super(context);
        init();
    }

    public AppsLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppsLine(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Call this before the more link or any row can be tapped, since both click paths call the
     * helper directly.
     */
    public void setStoreHelper(StoreHelper storeHelper) {
        this.storeHelper = storeHelper;
        this.apps.setStoreHelper(storeHelper);
    }

    /**
     * Shared by all three constructors; apps_line must contain every id looked up here, because
     * progress, more and apps are used later without a null check.
     */
    void init() {
        Log.d(TAG, "init: ");
        context = getContext();
        inflate(context, R.layout.apps_line, this);
        title = findViewById(R.id.title);
        subTitle = findViewById(R.id.sub_title);
        more = findViewById(R.id.more);
        progress = findViewById(R.id.progress);
        apps = findViewById(R.id.apps_recycler_view);
        more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                storeHelper.clickMore(getConfig());
            }
        });
    }

    public void get() {
        LoopjPost post = Cook.dashbord();
        RequestParams params = new RequestParams();
        // When offline no request is sent, so the progress bar keeps showing and the recycler
        // stays hidden.
        if (Connection.isConnected(context)) {
            post.get(StoreUrl.getApps, params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.d(TAG, response.toString());
                    try {
                        GsonBuilder builder = new GsonBuilder();
                        // Same date pattern that ShowAppFragment uses, so date fields in StoreApp
                        // are parsed and written the same way.
                        builder.setDateFormat("M/d/yy hh:mm a");
                        final Gson gson = builder.create();
                        List<StoreApp> list = Arrays.asList(gson.fromJson(response.toString(), StoreApp[].class));
                        setApps(list);
                    } catch (Exception e) {
                        // A body that does not map to StoreApp[] is only logged, and the progress
                        // bar stays up.
                        Log.d(TAG, "onSuccess: catch " + e.toString());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }

    private boolean isDetail() {
        return getConfig().getViewType() == StoreViewType.VERTICAL_DETAIL;
    }

    public void setApps(List<StoreApp> list) {
        progress.setVisibility(GONE);
        apps.setConfig(getConfig());
        apps.set(list);
    }

    public AppsRecyclerView getApps() {
        return apps;
    }

    public AppsLineConfig getConfig() {
        return config;
    }

    /**
     * Replacing the config always starts a new fetch, so each call sends one request when online.
     */
    public void setConfig(AppsLineConfig config) {
        this.config = config;
        get();
    }
}
