/*
 * Shows seven app-settings checkboxes and keeps them in step with a remote config that is read and
 * written over HTTP for the app in AppDetailActivity.appId. onCreateView binds the boxes and calls
 * refresh, whose GET response Gson parses into the shared appConfig field. setUi then draws every
 * box from that field, hiding them all while it is null. Each tap goes through the listener set by
 * click to save, which posts one key with 1 or 0 and, on success, calls refresh again, so the
 * boxes are redrawn from a fresh read rather than from the local toggle. The null state of
 * appConfig serves as the busy flag between these steps.
 */
package com.cybetec.weapi.config;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cybetec.client.AppConfig;
import com.cybetec.client.Cook;
import com.cybetec.client.NewClass.ProfilType;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.weapi.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class AppSettingsFragment extends Fragment {
    private static final String TAG = "AppSettingsFragment";

    /**
     * Bound in onCreateView, and setUi dereferences each one, so setUi must not run before the
     * view is created.
     */
    CheckBox forced_login , restricted_content , category_dialog,suggestion_show,footer_show,menus_show,ad_show;
    Context context ;
    /**
     * Last config parsed by refresh. It is null before the first load and while a save is pending,
     * and setUi hides every box in that state.
     */
    AppConfig appConfig = null;
    public AppSettingsFragment() {
        // Required empty public constructor
    }
    public static AppSettingsFragment newInstance() {
        AppSettingsFragment fragment = new AppSettingsFragment();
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

        View view = inflater.inflate(R.layout.fragment_app_settings, container, false);
        // Kept for the Connection.isConnected checks in save and refresh.
        context = getContext();
        // This screen sets no help URL, unlike BuildFragment, which sets one.
        AppDetailActivity.setHelpUrl (null);
        forced_login = view.findViewById(R.id.forced_login);
        restricted_content = view.findViewById(R.id.restricted_content);
        suggestion_show = view.findViewById(R.id.suggestion_show);
        category_dialog = view.findViewById(R.id.category_dialog);
        footer_show = view.findViewById(R.id.footer_show);
        menus_show = view.findViewById(R.id.menus_show);
        ad_show = view.findViewById(R.id.ad_show);
        // Starts the asynchronous load, and the boxes keep their layout state until the response
        // reaches setUi.
        refresh();


        return view;
    }
    /**
     * setOnClickListener replaces any earlier listener, so calling this on every setUi pass leaves
     * one listener per box instead of stacking them.
     */
    public void click(final CheckBox checkBox , final String key){
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state when onClick runs, so ticking a box sends
                // 1 and unticking it sends 0.
                AppSettingsFragment.this.save(key,checkBox.isChecked() ? 1:0);
            }
        });
    }
    /**
     * Clearing appConfig hides every box until a fresh config arrives, which blocks further
     * toggles while this request is pending. A successful save brings the boxes back through
     * refresh; a failed one, or no connection, puts the loaded config back.
     */
    public void save(final String key,final Object value){
        final AppConfig loaded = appConfig;
        appConfig = null;
        setUi();
        RequestParams requestParams = new RequestParams();
        // Only the toggled key is sent, for example ad_show with value 1 after ad_show is ticked.
        requestParams.put(key,value);
        String url = "https://api.app-builder.example/api/editAppConfig";
        LoopjPost loopjPost = Cook.onlyWeUser(AppDetailActivity.appId);
        if (Connection.isConnected(context)){
            loopjPost.post(url,requestParams , new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        Log.d(TAG , "onSuccess: " + response.toString());
                        Log.d(TAG, "onSuccess: statusCode "+ statusCode);
                    }catch (Exception e){}
                    // The response body is not read. The new state comes from a second GET, and if
                    // that GET fails, appConfig stays null and the boxes stay hidden until a later
                    // refresh succeeds.
                    refresh();
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    try {
                        // errorResponse can be null, in which case toString throws and the catch
                        // only prints the trace before the restore below.
                        Log.d(TAG , "onFailure: 1 " + errorResponse.toString());
                    }catch (Exception e){e.printStackTrace();}
                    appConfig = loaded;
                    setUi();
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    try {
                        Log.d(TAG , "onFailure: 2 ");
                    }catch (Exception e){e.printStackTrace();}
                    System.out.println(responseString);
                    appConfig = loaded;
                    setUi();
                }
            });
        } else {
            appConfig = loaded;
            setUi();
        }
    }
    /**
     * Fetches the config, parses it into AppConfig and rebuilds the checkboxes. Nothing is
     * requested when Connection.isConnected returns false.
     */
    public void refresh(){
        String url = "https://api.app-builder.example/api/getAppConfig";
        LoopjPost loopjPost = Cook.onlyWeUser(AppDetailActivity.appId);
        // When offline, nothing is requested and appConfig and the boxes keep whatever state they
        // already have.
        if (Connection.isConnected(context)){
            loopjPost.get(url , new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        Log.d(TAG , "onSuccess: " + response.toString());
                        Log.d(TAG, "onSuccess: statusCode "+ statusCode);
                    }catch (Exception e){}
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    // Pattern for any Date fields: numeric month and day, two-digit year, 12-hour
                    // clock and an AM/PM marker.
                    gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                    Gson gson = gsonBuilder.create();

                    // Replaces the whole field in one step, with Gson filling AppConfig from the
                    // response's JSON keys.
                    appConfig = gson.fromJson(response.toString(),AppConfig.class);
                    setUi();
                }
                // Only the String-body failure is overridden, so a JSON error body falls to the
                // library's default handler, and in either case appConfig is left unchanged.
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    try {
                        Log.d(TAG , "onFailure: 2 ");
                    }catch (Exception e){e.printStackTrace();}
                    System.out.println(responseString);
                }
            });
        }
    }
    /**
     * Redraws from appConfig and re-binds the listeners on each call. The boxes are ticked with
     * setChecked, which does not fire onClick, so drawing never triggers a save.
     */
    public void setUi(){
        if (appConfig == null ){
            forced_login.setVisibility(View.GONE);
            restricted_content.setVisibility(View.GONE);
            category_dialog.setVisibility(View.GONE);
            suggestion_show.setVisibility(View.GONE);
            footer_show.setVisibility(View.GONE);
            menus_show.setVisibility(View.GONE);
            ad_show.setVisibility(View.GONE);
        }else {
            forced_login.setVisibility(View.VISIBLE);
            category_dialog.setVisibility(View.VISIBLE);
            suggestion_show.setVisibility(View.VISIBLE);
            footer_show.setVisibility(View.VISIBLE);
            menus_show.setVisibility(View.VISIBLE);
            ad_show.setVisibility(View.VISIBLE);
            // restricted_content is shown and bound only for the main admin. For anyone else this
            // branch skips it, so it keeps the GONE set by any earlier null pass.
            if (ProfilType.isMainAdmin()){
                restricted_content.setVisibility(View.VISIBLE);
                restricted_content.setChecked(appConfig.getRestrictedContent());
                click(restricted_content,"restricted_content");
            }
            forced_login.setChecked(appConfig.getForcedLogin());
            category_dialog.setChecked(appConfig.getCategoryDialog());
            suggestion_show.setChecked(appConfig.getSuggestionShow());
            footer_show.setChecked(appConfig.getFooterShow());
            menus_show.setChecked(appConfig.getMenusShow());
            ad_show.setChecked(appConfig.getAdShow());
            click(forced_login,"forced_login");
            click(category_dialog,"category_dialog");
            click(suggestion_show,"suggestion_show");
            click(footer_show,"footer_show");
            click(menus_show,"menus_show");
            click(ad_show,"ad_show");
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
