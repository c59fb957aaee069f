/*
 * Shows the build status of the app in AppDetailActivity.appId and lets the user request a new
 * build or download an APK. versionControl posts for the status, Gson parses it into the shared
 * appControl field, and setUi draws every view from that field, blanking them while it is null.
 * newAppVersion, run from the version_new button, checks the file permission and the remaining
 * build count. With rights left it posts a build request and reloads through versionControl, and
 * with none it opens the store screen. appControl doubles as the busy flag: it is nulled while a
 * request is pending, so both action buttons stay hidden.
 */
package com.cybetec.weapi.config;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.cybetec.client.Cfg;
import com.cybetec.client.Codes;
import com.cybetec.client.Cook;
import com.cybetec.client.NewClass.AppControl;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.client.permis.Permis;
import com.cybetec.client.we_store.StoreCfg;
import com.cybetec.weapi.R;
import com.cybetec.weapi.VersionHelper;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class BuildFragment extends Fragment {

    private static final String TAG = "BuildFragment";
    Button version_new , download_apk;
    TextView status,version_code,version_name ,server_info,build_right ;
    Context context;
    Activity activity ;
    /**
     * Last status parsed by versionControl. It is null while loading or while a build request is
     * pending, and setUi then hides both buttons and clears the texts.
     */
    AppControl appControl = null;
    public BuildFragment() {
        // Required empty public constructor
    }
    public static BuildFragment newInstance() {
        BuildFragment fragment = new BuildFragment();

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

        View view = inflater.inflate(R.layout.fragment_build, container, false);
        context = getContext();
        // Kept for the store launch in newAppVersion when no build rights are left.
        activity = getActivity();
        AppDetailActivity.setHelpUrl ("https://www.youtube.com/watch?v=Il21gA1cMd0");

        version_new = view.findViewById(R.id.version_new);
        download_apk = view.findViewById(R.id.download_apk);
        status = view.findViewById(R.id.status);
        version_code = view.findViewById(R.id.version_code);
        version_name = view.findViewById(R.id.version_name);
        server_info = view.findViewById(R.id.server_info);
        build_right = view.findViewById(R.id.build_right);



        // This listener is set only once. Whether the button can be tapped is governed only by the
        // visibility that setUi gives it.
        version_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newAppVersion();
            }
        });
        versionControl();
        // versionControl has just nulled appControl and its response comes later, so this call
        // shows the blank state.
        setUi();
        return view;
    }
    public void  setUi(){
        // Both buttons are hidden first and shown again only by the branches below that qualify,
        // so no state from an earlier draw carries over.
        version_new.setVisibility(View.GONE);
        download_apk.setVisibility(View.GONE);
        if (appControl == null){
            build_right.setVisibility(View.GONE);
            server_info.setText("");
            version_code.setText("");
            version_name.setText("");
            status.setText("");
            Log.d(TAG, "setUi: null");
        }
        else {
            Log.d(TAG, "setUi: not null");
            if (appControl.getAppRight() == null){
                build_right.setVisibility(View.GONE);
            }else {
                build_right.setVisibility(View.VISIBLE);
                // Remaining builds are the maximum minus those used. For example, getMaxAndBuild 5
                // and getNowAndBuild 3 show 2.
                build_right.setText(context.getString(R.string.build_right,String.valueOf(appControl.getAppRight().getMaxAndBuild() - appControl.getAppRight().getNowAndBuild())));
            }
            // A negative average total time leaves server_info empty, and zero or more fills the
            // build_estimated_time text.
            if (appControl.getAvarageTotalTime() < 0){
                server_info.setText("");
            }else {
                server_info.setText(context.getString(R.string.build_estimated_time, "" + appControl.getAvarageTotalTime()));
            }
            if (appControl.getGetANewVersion()){
                version_new.setVisibility(View.VISIBLE);
            }else {
                version_new.setVisibility(View.GONE);
            }
            // getAppVersion is dereferenced without a check, so the parsed status must contain it.
            // A NullPointerException here, when setUi runs from versionControl, is caught by the
            // try in its onSuccess.
            version_code.setText(context.getString(R.string.version_code, ""+appControl.getAppVersion().getCode()));
            version_name.setText(context.getString(R.string.version_name, "" + appControl.getAppVersion().getName()));
            status.setTextColor(VersionHelper.getColor(appControl.getAppVersion().getStatu()));
            // The ids are compared by their toString text. When they match, the status text is
            // shown; otherwise build_required gets the last id first and the current version id
            // second.
            if (appControl.getAppVersion().getVersionId().toString().equals(appControl.getLastVersionId().toString())){
                status.setText(VersionHelper.getText(context,appControl.getAppVersion().getStatu()));
            }else {
                status.setText(context.getString(R.string.build_required , appControl.getLastVersionId().toString() , appControl.getAppVersion().getVersionId().toString()));

            }

            // download_apk appears only when getWeStoreAppInfo is non-null, and it is labelled
            // with that info's getCode value.
            if (appControl.getWeStoreAppInfo() != null){
                download_apk.setText(context.getString(R.string.download_apk , String.valueOf(appControl.getWeStoreAppInfo().getCode())));
                download_apk.setVisibility(View.VISIBLE);
                download_apk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Permis permis =  new Permis(getActivity());
                        // The download starts only when Permis.files() returns true, and otherwise
                        // the tap does nothing further here.
                        if (permis.files()) {
                            // appControl is read when the button is tapped, not when it was drawn.
                            // The button is hidden whenever the field is null, so a visible button
                            // always has data behind it.
                            DownloadApkNotifaction downloadNotifaction = new DownloadApkNotifaction(context, appControl.getWeStoreAppInfo(), true);
                            downloadNotifaction.startDownload();
                        }
                    }
                });
            }else {
                download_apk.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Blanks the UI, then reloads the status. A Gson or setUi exception is logged, and leaves the
     * screen empty or half-filled.
     */
    public void versionControl(){
        appControl = null;
        setUi();
        LoopjPost loopjPost = Cook.onlyWeUser(AppDetailActivity.appId);
        // When offline, appControl stays null and the screen stays blank.
        if (Connection.isConnected(context)){
            loopjPost.post("https://api.app-builder.example/api/versionControl" ,new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG,response.toString());
                    try {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Same Date pattern as the config parse in AppSettingsFragment.
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonBuilder.create();
                        appControl = gson.fromJson(response.toString(), AppControl.class);
                        setUi();
                    }catch (Exception e){
                        Log.e(TAG, "versionControl", e);
                    }


                }

                // Both failure paths only call the library defaults, so appControl stays null and
                // the screen stays blank until versionControl runs again.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }
    /**
     * Nothing happens unless Permis.files() returns true, and the permission is checked before any
     * rights test.
     */
    public void newAppVersion(){
        Permis permis =  new Permis(getActivity());
        if (permis.files()) {
            // With no status, or no rights data, a tap only reloads the status instead of
            // requesting a build.
            if (appControl == null) {
                versionControl();
            }else if (appControl.getAppRight() == null){
                versionControl();
            } else if (appControl.getAppRight().getMaxAndBuild() - appControl.getAppRight().getNowAndBuild() > 0) {
                // Nulling appControl hides version_new, so the button cannot send a second request
                // before versionControl reloads. A failed request, or no connection, puts the
                // loaded data back.
                final AppControl loaded = appControl;
                appControl = null;
                setUi();
                LoopjPost loopjPost = Cook.onlyWeUser(AppDetailActivity.appId);
                if (Connection.isConnected(context)) {
                    // The toast is shown only when a connection is present, just before the
                    // request goes out.
                    Toast.makeText(context, context.getString(R.string.new_build_info), Toast.LENGTH_SHORT).show();
                    loopjPost.post("https://api.app-builder.example/api/newAppVersion", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            Log.i(TAG, response.toString());
                            // The build response is only logged. The screen is rebuilt from a
                            // fresh status request, which nulls appControl again first.
                            versionControl();

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            // Restoring the earlier status redraws it, including version_new, so
                            // the user can try again.
                            appControl = loaded;
                            setUi();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            appControl = loaded;
                            setUi();
                        }
                    });
                } else {
                    appControl = loaded;
                    setUi();
                }
            } else {
                // No build rights left: open the store to get more
                Cfg.startWeStoreActivity(activity,context,AppDetailActivity.appId,StoreCfg.WHERE_APP,StoreCfg.BUILD_ANDROID,Codes.START_WE_STORE_ACTIVITY_FROM_BUILD);
            }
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
