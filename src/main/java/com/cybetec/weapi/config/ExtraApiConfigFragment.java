/*
 * Screen for viewing and saving four API keys and an optional services JSON file for the app
 * identified by AppDetailActivity.appId. On view creation it binds widgets, shows the info text
 * and calls getAppExtraApi, which also calls appControl. The two asynchronous requests fill the
 * appControl and extraApi fields, and each response calls setUi, which redraws everything from
 * whatever those two fields hold at that moment. Saving is allowed only after the full info text
 * has been shown; setAppExtraApi posts the trimmed field values, adds the file when
 * controlFirebase has accepted one, and then reloads. A picked file comes back through
 * onActivityResult into controlFirebase, whose servicesPath and servicesSuc are read by the next
 * save and by setUi.
 */
package com.cybetec.weapi.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cybetec.client.Cfg;
import com.cybetec.client.Codes;
import com.cybetec.client.Cook;
import com.cybetec.client.ExtraApi;
import com.cybetec.client.NewClass.AppControl;
import com.cybetec.client.ResultActivity;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.client.permis.Permis;
import com.cybetec.client.we_store.StoreCfg;
import com.cybetec.weapi.R;
import com.cybetec.weapi.fire_base_class.FireBaseControl;

import cz.msebera.android.httpclient.Header;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class ExtraApiConfigFragment extends Fragment {
    private static final String TAG = "ExtraApiConfigFragment";
    Context context;
    Activity activity;
    RelativeLayout extra_api_config;
    EditText firebase_api_key;
    EditText youtube_api_key;
    EditText google_auth_key;
    EditText google_maps_api_key;
    TextView extra_api_info;
    TextView control_firebase_info;
    LinearLayout control_firebase;
    Button upload_firebase;
    Button save;
    /**
     * Loaded key set; null before the first response and while a save runs, and setUi hides the
     * whole config panel whenever it is null.
     */
    ExtraApi extraApi = null;
    Button manual_firebase;
    Button manual_google_login;
    Button manual_youtube;
    /**
     * Set together by controlFirebase: path and flag are both set on a passed check and both
     * cleared on a failed one.
     */
    String servicesPath = null;
    boolean servicesSuc = false;
    /**
     * Rights returned by the versionControl request; while null, setSellButtons leaves all three
     * manual buttons hidden.
     */
    AppControl appControl = null;
    /**
     * Becomes true the first time the full info text is shown and is not reset anywhere here, so
     * one expansion unlocks saving for the fragment's lifetime.
     */
    boolean showFull = false;
    boolean shortInfo = true;

    public static ExtraApiConfigFragment newInstance(){
        ExtraApiConfigFragment fragment = new ExtraApiConfigFragment();
        return fragment;
    }
    public ExtraApiConfigFragment() {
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
        View view = inflater.inflate(R.layout.fragment_extra_api_config, container, false);
        context = getContext();
        activity = getActivity();
        extra_api_config = view.findViewById(R.id.extra_api_config);
        firebase_api_key = view.findViewById(R.id.firebase_api_key);
        youtube_api_key = view.findViewById(R.id.youtube_api_key);
        google_auth_key = view.findViewById(R.id.google_auth_key);
        google_maps_api_key = view.findViewById(R.id.google_maps_api_key);
        extra_api_info = view.findViewById(R.id.extra_api_info);
        control_firebase_info = view.findViewById(R.id.control_firebase_info);
        control_firebase = view.findViewById(R.id.control_firebase);
        upload_firebase = view.findViewById(R.id.upload_firebase);
        save = view.findViewById(R.id.save_extra_api);

        manual_firebase = view.findViewById(R.id.manual_firebase);
        manual_google_login = view.findViewById(R.id.manual_google_login);
        manual_youtube = view.findViewById(R.id.manual_youtube);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the user has opened the full info text, tapping save only shows the
                // read-more hint as a toast.
                if (showFull) {
                    setAppExtraApi();
                }else {
                    Toast.makeText(context, Html.fromHtml("<font color=\"red\">" + context.getString(R.string.extra_api_info_read_more) +"</font>"), Toast.LENGTH_SHORT).show();
                }
            }
        });
        extra_api_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips between the short and full info text.
                shortInfo = shortInfo ? false : true;
                showInfo();
            }
        });

        // setUi runs right away with both fields still null, so the panel stays invisible until
        // getAppExtraApi's response arrives.
        showInfo();
        getAppExtraApi();
        setUi();
        return view;
    }

    public void showInfo(){
        if (shortInfo){
            // The short text goes through Html.fromHtml so the read-more part can be coloured red;
            // the full text is set as plain text.
            String text = context.getString(R.string.extra_api_info_short) + "\n" + "<font color=\"red\">" + context.getString(R.string.extra_api_info_read_more) + "</font>";
            extra_api_info.setText(Html.fromHtml(text));
        }else {
            showFull = true;
            extra_api_info.setText(context.getString(R.string.extra_api_info_short) + "\n" + context.getString(R.string.extra_api_info_full));
        }
    }

    /**
     * Clears the old rights and redraws first, so manual buttons stay hidden until fresh rights
     * arrive; offline, no request is made and appControl stays null.
     */
    public void appControl(){
        appControl = null;
        setUi();
        LoopjPost loopjPost = Cook.onlyWeUser(AppDetailActivity.appId);
        if (Connection.isConnected(context)) {
            loopjPost.post("https://backend.example/api/versionControl", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, response.toString());

                    try {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonBuilder.create();
                        // A parse failure is swallowed, leaving appControl null and the manual
                        // buttons hidden.
                        appControl = gson.fromJson(response.toString(), AppControl.class);
                        setUi();
                    }catch (Exception e){

                    }
                }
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
    public void getAppExtraApi(){
        // Rights and keys are fetched as two independent requests; setUi shows the manual buttons
        // only after both have arrived, in either order.
        appControl();
        LoopjPost loopjPost = Cook.app(AppDetailActivity.appId);
        if (Connection.isConnected(context)) {
            loopjPost.get("https://backend.example/api/getAppExtraApi", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // The response holds API keys, so only the status is logged
                    Log.i(TAG, "getAppExtraApi onSuccess status = " + statusCode);
                    try {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonBuilder.create();
                        // On a parse failure extraApi keeps its previous value, which is null
                        // after a save.
                        extraApi = gson.fromJson(response.toString(), ExtraApi.class);
                        setUi();
                    }catch (Exception e){
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "refreshMenus onFailure url = https://backend.example/api/getAppExtraApi");
                    Log.i(TAG, "refreshMenus onFailure " + throwable.toString());
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.i(TAG, "refreshMenus onFailure url = https://backend.example/api/getAppExtraApi");
                    Log.i(TAG, "refreshMenus onFailure " + throwable.toString());
                }
            });
        }
    }
    public void setAppExtraApi(){
        // Nulling extraApi and redrawing hides the panel until the reload started by a successful
        // save brings it back.
        extraApi = null;
        setUi();
        LoopjPost loopjPost = Cook.app(AppDetailActivity.appId);
        // Runs before the fields are read, so any value under 15 characters after trimming is
        // posted as an empty string.
        errorControl();
        RequestParams requestParams = new RequestParams();
        requestParams.put("firebase_api_key", firebase_api_key.getText().toString());
        requestParams.put("youtube_api_key", youtube_api_key.getText().toString());
        requestParams.put("google_auth_key", google_auth_key.getText().toString());
        requestParams.put("google_maps_api_key", google_maps_api_key.getText().toString());
        // The file is attached only with a passed check and a Firebase key longer than 20
        // characters; since controlFirebase empties that field, a key must be typed again after
        // picking a file, and a 18-character key, for example, survives errorControl but sends no
        // file.
        if (firebase_api_key.getText().toString().length() > 20  && servicesPath != null && servicesSuc){
            try {
                InputStream is = new FileInputStream(servicesPath);
                requestParams.put("file", is, "file");
            } catch(FileNotFoundException e) {
                // A vanished file is only logged; the keys are still posted without it.
                Log.d(TAG, "setAppExtraApi: cacth " + e.toString());
            }
        }
        if (Connection.isConnected(context)) {
            loopjPost.post("https://backend.example/api/setAppExtraApi", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Reloads keys and rights so the screen shows what the server stored.
                    getAppExtraApi();
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Log.i(TAG, "refreshMenus onFailure " + throwable.toString());

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.i(TAG, "refreshMenus onFailure " + throwable.toString());
                    System.out.println(responseString);
                }
            });
        }
    }
    public void setUi(){
        // Both Google fields start disabled on every redraw and are re-enabled only below when a
        // services file exists.
        firebase_api_key.setEnabled(false);
        google_auth_key.setEnabled(false);
        setSellButtons();
        if (extraApi == null) {
            extra_api_config.setVisibility(View.INVISIBLE);
        }else {
            extra_api_config.setVisibility(View.VISIBLE);
            // After a new services file has passed controlFirebase, the loaded Firebase and auth
            // keys belong to the old file and are not put back.
            if (!servicesSuc) firebase_api_key.setText(extraApi.getFirebaseApiKey());
            youtube_api_key.setText(extraApi.getYoutubeApiKey());
            if (!servicesSuc) google_auth_key.setText(extraApi.getGoogleAuthKey());
            google_maps_api_key.setText(extraApi.getGoogleMapApiKey());
            // Loaded values shorter than 15 characters are shown as empty fields.
            errorControl();
            // The listener is replaced on every redraw; the picker asks ResultActivity for one
            // file with the json extension, and the result returns to onActivityResult.
            upload_firebase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Permis permis = new Permis(getActivity());
                    if (permis.cameraAndFiles()) {
                        Intent intent = new Intent(context, ResultActivity.class);
                        intent.putExtra("where", "galery");
                        ArrayList<String> exs = new ArrayList<>();
                        exs.add("json");
                        intent.putExtra("type_string", "file");
                        intent.putExtra("string_array", exs);
                        intent.putExtra("limit", 1);
                        startActivityForResult(intent, Codes.START_GALERY_FROM_EXTRA_API_CONFIG);
                    }
                }
            });

            if (extraApi.isExistsGoogleServices()){
                control_firebase_info.setText(context.getString(R.string.control_firebase_suc));
                firebase_api_key.setEnabled(true);
                google_auth_key.setEnabled(true);
                upload_firebase.setText(context.getString(R.string.change_and_upload_firebase));
            }else {
                upload_firebase.setText(context.getString(R.string.upload_firebase_file));
                // Without a services file, the Firebase and auth fields are emptied, so whatever
                // the server sent for them is not shown.
                firebase_api_key.setText("");
                google_auth_key.setText("");
                control_firebase_info.setText(context.getString(R.string.control_firebase_info));
            }
        }
    }
    /**
     * All three store buttons start hidden; each becomes visible only when both rights and keys
     * are loaded, its key or file is absent, and the matching right counter is 0 or below.
     */
    public  void setSellButtons(){

        manual_firebase.setVisibility(View.GONE);
        manual_youtube.setVisibility(View.GONE);
        manual_google_login.setVisibility(View.GONE);

        if (appControl == null || extraApi == null) {

        }else {
            if (extraApi.isExistsGoogleServices()){
                manual_firebase.setVisibility(View.GONE);
            }else if (appControl.getAppRight().getManualFirebase() > 0){
                manual_firebase.setVisibility(View.GONE);
            }else {
                manual_firebase.setVisibility(View.VISIBLE);
            }
            // Only null counts as missing here, so an empty-string key still hides the button;
            // with a null key, getManualYoutube() of 0 shows the button and 1 hides it.
            if (extraApi.getYoutubeApiKey() != null){
                manual_youtube.setVisibility(View.GONE);
            }else if (appControl.getAppRight().getManualYoutube() > 0){
                manual_youtube.setVisibility(View.GONE);
            }else {
                manual_youtube.setVisibility(View.VISIBLE);
            }

            if (extraApi.getGoogleAuthKey() != null){
                manual_google_login.setVisibility(View.GONE);
            }else if (appControl.getAppRight().getManualGoogleLogin() > 0){
                manual_google_login.setVisibility(View.GONE);
            }else {
                manual_google_login.setVisibility(View.VISIBLE);
            }

            manual_firebase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goStore(StoreCfg.MANUAL_FIREBASE);
                }
            });
            manual_youtube.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goStore(StoreCfg.MANUAL_YOUTUBE);
                }
            });
            manual_google_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goStore(StoreCfg.MANUAL_GOOGLE_LOGIN);
                }
            });
            }
    }

    public void goStore(int type){
        // Opens the store for the given manual type; the request code identifies this screen as
        // the caller.
        Cfg.startWeStoreActivity(activity, context, AppDetailActivity.appId, StoreCfg.WHERE_APP, type, Codes.START_WE_STORE_ACTIVITY_FROM_APIS);
    }
    public void errorControl(){
        // Applies the same 15-character rule to all four key fields.
        editText(firebase_api_key);
        editText(youtube_api_key);
        editText(google_auth_key);
        editText(google_maps_api_key);
    }
    // Values shorter than 15 characters are treated as invalid and cleared
    public void editText(EditText editText){
        // Trimming comes first, so "  abc  " becomes "abc" (3 characters) and is cleared, while a
        // trimmed 15-character key is written back unchanged.
        String text = editText.getText().toString().trim();
        if (text.length() < 15) text = "";
        editText.setText(text);
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public void onDetach() {
        super.onDetach();
    }
    /**
     * Any exception from FireBaseControl counts as a failed check. On success, the path is kept
     * for the next save and the Firebase and auth fields are emptied; setUi no longer refills them
     * with the loaded keys. On failure, the stored path is dropped.
     */
    public void controlFirebase(String path){
        // The services file is checked against the app's Android package name.
        String packageName = AppDetailActivity.app.getAndroidPackage();
        boolean suc = false;
        try {
            suc = new FireBaseControl(context).control(path, packageName);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The flag is set before redrawing so setUi enables the Google fields and relabels the
        // upload button; if extraApi is null the panel simply stays hidden.
        if (extraApi != null) extraApi.setExistsGoogleServices(suc);
        // setUi runs while servicesSuc still holds its old value, so on a first success it refills
        // the two Google fields from extraApi; the clears below empty them again.
        setUi();
        if (suc){
            control_firebase_info.setText(context.getString(R.string.control_firebase_suc));
            servicesSuc = true;
            servicesPath = path;
            firebase_api_key.setText("");
            google_auth_key.setText("");
        }else {
            control_firebase_info.setText(context.getString(R.string.control_firebase_error));
            servicesPath = null;
            servicesSuc = false;
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the rights, so the manual buttons update after returning from the
        // store.
        appControl();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: requestCode " + requestCode);
        // Only a successful pick from the file picker is handled; its path arrives in the
        // "subject_1" extra.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == Codes.START_GALERY_FROM_EXTRA_API_CONFIG) {
                controlFirebase(data.getStringExtra("subject_1"));
            }
        }
    }
}
