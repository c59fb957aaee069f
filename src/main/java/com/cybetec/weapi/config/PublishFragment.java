/*
 * Shows an app's publishing links (app page, APK file, Play listing), lets the user open or share
 * them, and lets them change APK visibility, the Play version flag and the APK token. onCreateView
 * binds the views and listeners, calls set() to render from appControl, which is still null at
 * that point so everything stays hidden, and then calls get() to fetch the configuration. get()
 * parses the response into appControl and calls set() again, which fills the panel through storeUi
 * and controlUi. Every change goes through editAppConfig, which clears appControl and re-renders
 * before posting, then reloads with get() on success.
 */
package com.cybetec.weapi.config;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cybetec.client.Cook;
import com.cybetec.client.IntentCfg;
import com.cybetec.client.NewClass.AppControl;
import com.cybetec.client.NewClass.WeStoreAppInfo;
import com.cybetec.client.helper.UrlHelper;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.weapi.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class PublishFragment extends Fragment {
    Context context;
    LinearLayout main_line;
    TextView play_store_url,error,play_info;
    TextView appUrl, apk_file_url, storeUrl;
    FloatingActionButton apk_file_url_share, url_share, store_share,play_store_url_share;
    Button app_is_in_play_store;
    Button refresh_apk_token;
    CheckBox new_version_upload_play, apk_file_is_public;
    final String TAG = "PuplishFragment";

    public PublishFragment() {
        // Required empty public constructor
    }

    /**
     * Last parsed configuration; null means nothing is loaded yet or an edit has just been sent,
     * and set() then keeps both the panel and the error text hidden.
     */
    AppControl appControl=null;
    /**
     * Derived from appControl inside set(); the click listeners read it when tapped, so they
     * always use whatever set() stored last.
     */
    WeStoreAppInfo weStoreAppInfo=null;

    public static PublishFragment newInstance() {
        PublishFragment fragment = new PublishFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_publish, container, false);
        context = getContext();
        main_line = view.findViewById(R.id.main_line);
        play_store_url = view.findViewById(R.id.play_store_url);
        error = view.findViewById(R.id.error);
        play_info = view.findViewById(R.id.play_info);
        appUrl = view.findViewById(R.id.app_url);
        apk_file_url = view.findViewById(R.id.apk_file_url);
        storeUrl = view.findViewById(R.id.store_url);
        apk_file_url_share = view.findViewById(R.id.apk_file_url_share);
        url_share = view.findViewById(R.id.url_share);
        store_share = view.findViewById(R.id.store_share);
        play_store_url_share = view.findViewById(R.id.play_store_url_share);
        app_is_in_play_store = view.findViewById(R.id.app_is_in_play_store);
        refresh_apk_token = view.findViewById(R.id.refresh_apk_token);
        new_version_upload_play = view.findViewById(R.id.new_version_upload_play);
        apk_file_is_public = view.findViewById(R.id.apk_file_is_public);
        // Each share or open listener looks up its link at click time rather than when it is
        // bound, so a later get() changes what is shared without rebinding.
        store_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(weStoreAppInfo.getStoreUrl());
            }
        });
        url_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(weStoreAppInfo.getAppUrl());
            }
        });
        apk_file_url_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(weStoreAppInfo.getApkFileUrl());
            }
        });
        appUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentCfg.startActionView(context, weStoreAppInfo.getAppUrl());
            }
        });
        apk_file_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentCfg.startActionView(context, weStoreAppInfo.getApkFileUrl());
            }
        });
        storeUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentCfg.startActionView(context, weStoreAppInfo.getStoreUrl());
            }
        });
        play_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentCfg.startActionView(context, "https://support.google.com/googleplay/android-developer/");
            }
        });

        // The Play link is rebuilt from appControl's package name on every tap.
        play_store_url_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(getPlayUrl());
            }
        });
        play_store_url.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentCfg.startActionView(context,getPlayUrl());
            }
        });
        refresh_apk_token.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key name is sent as its own value, since this action carries no other data.
                editAppConfig("refresh_file_token", "refresh_file_token");
            }
        });
        // A CheckBox has already toggled when its click listener runs, so isChecked() gives the
        // new state, which is sent as 1 or 0.
        new_version_upload_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAppConfig("set_version_in_play_store", new_version_upload_play.isChecked() ? 1 : 0);
            }
        });
        apk_file_is_public.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editAppConfig("apk_file_is_public", apk_file_is_public.isChecked() ? 1 : 0);
            }
        });

        set();
        get();
        return view;
    }

    /**
     * Needs a non-null appControl; it is called from controlUi and from the Play link listeners.
     */
    String getPlayUrl(){
        return UrlHelper.getPlayUrl(appControl.getPackageName());
    }

    public void share(String url) {
        IntentCfg.shareText(context, url);
    }

    /**
     * Hides both the error text and the main panel first, so each call leaves at most one of them
     * visible.
     */
    public void set() {
        error.setVisibility(View.GONE);
        main_line.setVisibility(View.GONE);
        // Reached on the first render and right after any edit; clearing weStoreAppInfo keeps the
        // listeners from using the previous app's links.
        if (appControl == null) {
            Log.d(TAG, "set: 1");
            weStoreAppInfo=null;

        } else {
            Log.d(TAG, "set: 2");
            weStoreAppInfo =appControl.getWeStoreAppInfo();
            // The configuration loaded but carries no store info: only the error text is shown,
            // and storeUi and controlUi are skipped, so their views keep their earlier state.
            if (weStoreAppInfo==null){
                Log.d(TAG, "set: 3");
                error.setVisibility(View.VISIBLE);
            }else {
                Log.d(TAG, "set: 4");
                main_line.setVisibility(View.VISIBLE);
                storeUi();
                controlUi();
            }
        }
    }

    /**
     * Sets which store views are visible and what they show from weStoreAppInfo.
     */
    public void storeUi() {
        if (weStoreAppInfo ==null){
            store_share.setVisibility(View.GONE);
            appUrl.setVisibility(View.GONE);
            url_share.setVisibility(View.GONE);
            storeUrl.setVisibility(View.GONE);
            apk_file_is_public.setVisibility(View.GONE);
        }else {
            apk_file_is_public.setVisibility(View.VISIBLE);
            appUrl.setVisibility(View.VISIBLE);
            url_share.setVisibility(View.VISIBLE);
            store_share.setVisibility(View.GONE);
            storeUrl.setVisibility(View.GONE);

            apk_file_is_public.setChecked(weStoreAppInfo.isApkIsPublic());
            appUrl.setText(weStoreAppInfo.getAppUrl());
            apk_file_url.setText(weStoreAppInfo.getApkFileUrl());
        }

    }

    /**
     * Shows either the "in Play store" button or the version checkbox, depending on whether the
     * app is already listed.
     */
    public void controlUi() {
        if (appControl == null) {
            app_is_in_play_store.setVisibility(View.GONE);
            new_version_upload_play.setVisibility(View.GONE);
        } else {
            play_store_url.setText(getPlayUrl());

            // If reading the store or version info throws, both Play controls are hidden and the
            // rest of the panel still shows.
            try {
                if (appControl.getAppStore().inPlayStore()) {
                    app_is_in_play_store.setVisibility(View.GONE);
                    new_version_upload_play.setVisibility(View.VISIBLE);
                    new_version_upload_play.setChecked(appControl.getAppVersion().getInStore());
                } else {
                    app_is_in_play_store.setVisibility(View.VISIBLE);
                    new_version_upload_play.setVisibility(View.GONE);

                    // The listener is bound again on each render of this branch, and each binding
                    // replaces the one before.
                    app_is_in_play_store.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            playStoreControl();
                        }
                    });

                }

            } catch (Exception e) {
                new_version_upload_play.setVisibility(View.GONE);
                app_is_in_play_store.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks for the app's public Play listing page. Nothing is requested when there is no
     * connection.
     */
    public void playStoreControl() {
        String url = "https://play.google.com/store/apps/details?id=" + appControl.getPackageName();
        LoopjPost loopj = new LoopjPost();
        if (Connection.isConnected(context)) {
            // The listing page is not a JSON object, so the response may arrive through either
            // String callback; both pass the HTTP status on to setInPlayStore.
            loopj.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    super.onSuccess(statusCode, headers, responseString);
                    Log.d(TAG, "playStoreControl onSuccess: statusCode " + statusCode);
                    setInPlayStore(statusCode);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.d(TAG, "playStoreControl onFailure: statusCode " + statusCode);
                    setInPlayStore(statusCode);
                }
            });

        }

    }

    /**
     * Only status 200 counts as found. Any other status just shows a toast and changes nothing.
     */
    public void setInPlayStore(int statusCode) {
        if (statusCode != 200) {
            Toast.makeText(context, context.getString(R.string.app_not_found_in_play_store), Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(context, context.getString(R.string.app_found_in_play_store), Toast.LENGTH_SHORT).show();
            // Clears appControl and re-renders so the panel hides before the flag is posted;
            // editAppConfig repeats the same clearing.
            appControl = null;
            set();
            editAppConfig("set_in_play_store", "set_in_play_store");
        }

    }

    /**
     * Posts a single key/value change to the backend. It hides the panel first, and the panel
     * comes back when the get() that follows a JSON success re-renders it.
     */
    public void editAppConfig(String key, Object value) {
        appControl = null;
        set();

        // The client comes from Cook.onlyWeUser for the app id held statically by
        // AppDetailActivity, and the same call is used in get().
        LoopjPost loopj = Cook.onlyWeUser(AppDetailActivity.appId);

        RequestParams params = new RequestParams();
        // value is a String for the action keys, or 0/1 from the two checkboxes.
        params.put(key, value);
        if (Connection.isConnected(context)) {
            loopj.post("https://backend.example/api/editAppConfig", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, response.toString());
                    get();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    System.out.println(responseString);
                }
            });
        }
    }

    /**
     * Fetches the app's configuration, and only a JSON-object success is handled.
     */
    public void get() {

        LoopjPost loopj = Cook.onlyWeUser(AppDetailActivity.appId);
        if (Connection.isConnected(context)) {
            loopj.get("https://backend.example/api/versionControl", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, response.toString());
                    try {
                        final GsonBuilder gsonBuilder = new GsonBuilder();
                        // The pattern reads Date fields as month/day, a two-digit year, and
                        // 12-hour time with an AM/PM marker.
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        final Gson gson = gsonBuilder.create();
                        // If parsing throws, appControl keeps its previous value, and the catch
                        // below still calls set() to redraw from it.
                        appControl = gson.fromJson(response.toString(), AppControl.class);
                        set();
                    }catch (Exception e){
                        set();
                        Log.d(TAG, "onSuccess: ");
                    }

                }
            });
        }
    }
}
