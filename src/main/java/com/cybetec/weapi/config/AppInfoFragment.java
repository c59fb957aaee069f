/*
 * Edits an app's name, slogan, icon and cover. refresh loads the App from the server into app, and
 * setUi fills the fields and runs the checks. The name is checked on every edit, and the save
 * button posts only when the name is valid and an icon exists. Picking an image goes through
 * ResultActivity: addImageDialog records type, onActivityResult passes the file path to
 * uploadImage, and save(false) posts it together with the current texts and then reloads.
 * save(true) moves on to the colors page on success.
 */
package com.cybetec.weapi.config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cybetec.client.Codes;
import com.cybetec.client.Cook;
import com.cybetec.client.ImageUrl;
import com.cybetec.client.NewClass.App;
import com.cybetec.client.ResultActivity;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.client.permis.Permis;
import com.cybetec.weapi.R;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import org.json.JSONObject;

public class AppInfoFragment extends Fragment {
    private static final String TAG = "AppInfoFragment";
    /**
     * Set by errorNameControl. Together with errorIcon, it gates the save button.
     */
    boolean errorName = false;
    /**
     * Set by errorIconControl from the loaded app. A missing cover is marked but does not set this
     * flag.
     */
    boolean errorIcon = false;
    LinearLayout linear_name;
    LinearLayout icon_line, cover_line;
    EditText name, slogan;
    Button save;
    ImageView icon, cover;
    TextView app_id_is, android_package_is;
    /**
     * Stays null until the first refresh succeeds. The save button and the icon check do nothing
     * before then.
     */
    App app = null;
    Context context;
    /**
     * Background resources for the field frames: red marks an invalid value, blue a valid one.
     */
    int red = R.drawable.back_error;
    int blue = R.drawable.back_accent;

    public AppInfoFragment() {
        // Required empty public constructor
    }

    public static AppInfoFragment newInstance() {
        AppInfoFragment fragment = new AppInfoFragment();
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
        View view = inflater.inflate(R.layout.fragment_app_info, container, false);
        context = getContext();
        AppDetailActivity.setHelpUrl("https://www.youtube.com/watch?v=Lk-FWu1Hqik");

        cover = view.findViewById(R.id.app_cover);
        cover_line = view.findViewById(R.id.cover_line);
        icon = view.findViewById(R.id.app_icon);
        icon_line = view.findViewById(R.id.icon_line);

        linear_name = view.findViewById(R.id.linear_name);
        name = view.findViewById(R.id.app_name);
        slogan = view.findViewById(R.id.app_slogan);
        save = view.findViewById(R.id.save_app);
        app_id_is = view.findViewById(R.id.app_id_is);
        android_package_is = view.findViewById(R.id.android_package_is);

        // The picker opens only when Permis.cameraAndFiles returns true.
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permis permis = new Permis(getActivity());
                if (permis.cameraAndFiles())
                    addImageDialog("image");

            }
        });

        cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Permis permis = new Permis(getActivity());
                if (permis.cameraAndFiles())
                    addImageDialog("cover");

            }
        });

        // afterTextChanged also fires for the setText in setUi, so the loaded name is checked at
        // once.
        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                errorNameControl();
            }
        });

        // allError recomputes both flags first, so the decision uses the current text and the
        // loaded icon.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allError();
                if (app != null) {
                    if (!errorName && !errorIcon) {
                        Log.d(TAG, "onClick: " + "if");
                        save(true);
                    } else
                        Log.d(TAG, "onClick: " + "else");
                }
            }
        });

        refresh();
        return view;
    }


    /**
     * type is set when the picker opens and path when it returns. A file is attached only when
     * both are set, and refresh clears both so a later save does not resend the image.
     */
    String path = null, type = null;

    public void uploadImage(String _path) {
        path = _path;
        save(false);
    }

    /**
     * go is true for the save button (advance on success) and false for an image upload (stay and
     * reload).
     */
    public void save(final boolean go) {
        // The button is hidden while the request runs. A failure, no connection and the go=false
        // success path show it again.
        save.setVisibility(View.GONE);
        final RequestParams requestParams = new RequestParams();

        // An invalid typed name is not sent: an image upload keeps the loaded name.
        requestParams.put("name", (errorName && app != null ? app.getName() : name.getText().toString()).trim());
        requestParams.put("slogan", slogan.getText().toString().trim());

        // Both values come only from the picker flow. A plain save with neither set sends just the
        // texts.
        if (path != null && type != null) {
            try {
                // The part name and the file name are both the image type, so an icon arrives as
                // part "image". A file part is opened and closed by the request itself.
                requestParams.put(type, new File(path), null, type);
                Log.d(TAG, "UploadThumb: try");
            } catch (FileNotFoundException e) {
                Log.d(TAG, "UploadThumb: " + "catch 1 " + e.toString());
                // The unreadable path is dropped, so the next save does not try it again.
                path = null;
                save.setVisibility(View.VISIBLE);
                Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                return;
            } catch (NullPointerException e) {
                Log.d(TAG, "UploadThumb: " + "catch 2 " + e.toString());
                return;
            }
        }

        String url = "https://api.appbackend.example/api/setAppName";
        final LoopjPost loopjPost = Cook.onlyWeUser(AppDetailActivity.appId);

        if (Connection.isConnected(context)) {
            loopjPost.post(url, requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        Log.d(TAG, "onSuccess: " + response.toString());
                        Log.d(TAG, "onSuccess: " + "statusCode " + statusCode);

                    } catch (Exception e) {
                    }

                    Toast.makeText(context, context.getString(R.string.saved), Toast.LENGTH_SHORT).show();

                    // Through the save button the user moves on to the colors page. After an
                    // upload the button is restored and refresh shows the server's new image.
                    if (go) {
                        AppDetailActivity.select(context.getString(R.string.app_colors));
                    } else {
                        save.setVisibility(View.VISIBLE);
                        refresh();
                    }

                }

                @Override
                public void onFailure(final int statusCode, final Header[] headers, final Throwable throwable, final JSONObject errorResponse) {
                    save.setVisibility(View.VISIBLE);
                    try {
                        Log.d(TAG, "onFailure: 1 " + errorResponse.toString());
                    } catch (Exception ioe) {
                        ioe.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    save.setVisibility(View.VISIBLE);
                    try {
                        Log.d(TAG, "onFailure: 2 ");
                    } catch (Exception ioe) {
                        ioe.printStackTrace();
                    }
                    System.out.println(responseString);
                }
            });
        } else {
            save.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Clears any pending image choice before loading. On failure app and the fields keep their
     * previous values.
     */
    public void refresh() {
        path = null;
        type = null;
        String url = "https://api.appbackend.example/api/getApp";
        LoopjPost loopjPost = Cook.onlyWeUser(AppDetailActivity.appId);

        if (Connection.isConnected(context)) {
            loopjPost.get(url, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    try {
                        Log.d(TAG, "onSuccess: " + response.toString());
                        Log.d(TAG, "onSuccess: " + "statusCode " + statusCode);

                    } catch (Exception e) {
                    }
                    GsonBuilder builder = new GsonBuilder();
                    builder.setDateFormat("M/d/yy hh:mm a");
                    Gson gson = builder.create();
                    // Replaces the whole App, so the icon check in setUi sees the server's current
                    // icon.
                    app = gson.fromJson(response.toString(), App.class);
                    setUi();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    try {
                        Log.d(TAG, "onFailure: 2 ");
                    } catch (Exception ioe) {
                        ioe.printStackTrace();
                    }
                    System.out.println(responseString);
                }
            });

        }
    }

    /**
     * Glide shows the add drawable while loading and when the icon or cover URL fails. allError
     * then repaints all frames.
     */
    public void setUi() {
        if (app != null) {
            android_package_is.setText(context.getString(R.string.android_package_is, app.getAndroidPackage()));
            app_id_is.setText(context.getString(R.string.app_id_is, String.valueOf(app.getId())));
            name.setText(app.getName());
            slogan.setText(app.getSlogan());
            Log.d(TAG, "setUi: " + ImageUrl.getMiddle(app.getIcon()));
            Glide.with(context).load(ImageUrl.getMiddle(app.getIcon())).fitCenter().placeholder(R.drawable.add).error(R.drawable.add).crossFade().into(icon);
            Glide.with(context).load(ImageUrl.getMiddle(app.getCover())).fitCenter().placeholder(R.drawable.add).error(R.drawable.add).crossFade().into(cover);
            allError();
        }
    }

    /**
     * The passed type becomes the multipart part name in save, "image" for the icon and "cover"
     * for the cover. Only jpeg, jpg and png extensions are passed to the picker.
     */
    public void addImageDialog(String type) {
        this.type = type;
        Intent intent = new Intent(context, ResultActivity.class);
        intent.putExtra("where", "galery");
        ArrayList<String> exs = new ArrayList<String>();
        exs.add("jpeg");
        exs.add("jpg");
        exs.add("png");
        intent.putExtra("type_string", "select");
        intent.putExtra("string_array", exs);
        startActivityForResult(intent, Codes.CHANGE_IMAGE_NEW_APP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + "requestCode " + requestCode);
        // Cancelled results and other request codes are ignored. The chosen file's path comes back
        // under "subject_1".
        if (resultCode == Activity.RESULT_OK && requestCode == Codes.CHANGE_IMAGE_NEW_APP) {
            uploadImage(data.getStringExtra("subject_1"));
        }
    }

    /**
     * The trimmed name must be 5 to 30 characters long, both bounds included, and use only the
     * characters in the set. For example, "My App" passes, "App" is too short, and "Apps!" has a
     * valid length but fails on '!'.
     */
    public void errorNameControl() {
        String input = name.getText().toString().trim();
        errorName = name.getText().toString().trim().length() < 5 || name.getText().toString().trim().length() > 30;
        if (!errorName) {
            char[] chars = "0123456789.,-_qwertyuıopğüasdfghjklşizxcvbnmöçQWERTYUIOPĞÜASDFGHJKLŞİZXCVBNMÖÇ ".toCharArray();
            char[] split = input.toCharArray();
            for (char c : split) {
                // True when the character was found in the allowed set.
                boolean allowed = false;
                for (char d : chars) {
                    if (c == d)
                        allowed = true;
                }
                if (!allowed)
                    errorName = true;
            }
        }
        // An invalid name leaves the subtitle at the loaded name, while a valid one is shown in
        // the subtitle as it is typed.
        if (errorName) {
            linear_name.setBackgroundResource(red);
            // the app may not be loaded yet while the user is typing
            if (app != null)
                AppDetailActivity.setSubtitle(app.getName());
        } else {
            AppDetailActivity.setSubtitle(input);
            linear_name.setBackgroundResource(blue);
        }
    }

    public void allError() {
        errorNameControl();
        errorIconControl();
    }

    /**
     * Based on the loaded app, not on a pending pick, so a newly chosen icon counts only after the
     * upload and refresh.
     */
    public void errorIconControl() {
        if (app != null) {
            errorIcon = app.getIcon() == null;

            if (errorIcon)
                icon_line.setBackgroundResource(red);
            else
                icon_line.setBackgroundResource(blue);

            if (app.getCover() == null)
                cover_line.setBackgroundResource(red);
            else
                cover_line.setBackgroundResource(blue);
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
