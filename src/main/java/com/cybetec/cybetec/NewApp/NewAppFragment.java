/*
 * Runs the new-app form: it checks a slug built from the app name and three package fields as the
 * user types, can ask the server whether the slug and the package are free, and finally posts the
 * form to create the app. onCreateView stores every view and the context in static fields, so the
 * static validation, status-icon and network methods all act on the views of the most recently
 * created layout. Text watchers chain the fields: editing the name rewrites the slug, which
 * rewrites the package field c and the shown link, and each change reruns validation, which also
 * resets the matching status icon to grey. The create button reruns all three checks and calls
 * createApp only when none fails. The server reply then either opens the app's detail screen or
 * shows an error in the shared progress dialog.
 */
package com.cybetec.cybetec.NewApp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cybetec.client.Cfg;
import com.cybetec.client.Cook;
import com.cybetec.client.NewClass.App;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.cybetec.R;
import com.cybetec.client.Response;
import com.cybetec.client.manra.Connection;

import cz.msebera.android.httpclient.Header;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewAppFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewAppFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Message codes the server may return when it refuses an app; createAppClient compares the
     * reply against them to choose a localized explanation instead of showing the raw code.
     */
    public static final String INVALID_APP_PACKAGE_NAME = "invalid_app_package_name",
            INVALID_APP_SLUG = "invalid_app_slug";


    public static final String TAG = "NewAppFragment";

    public static Long app_id = 0L;

    public static String type = "all";

    /**
     * Background drawable ids: red marks an invalid field group and blue a valid one. The
     * validators and the server-check callbacks switch between them.
     */
    public static int red = R.drawable.back_error;
    public static int blue = R.drawable.back_accent;

    /**
     * The validators set errorSlug, errorPackage and errorTerms, each true while its input fails,
     * and the create button goes on only when all three are false. createApp reads app_create
     * before it sends anything.
     */
    public static boolean app_create = false, app_build = false, errorSlug, errorPackage, errorTerms;
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    /**
     * Views are kept in static fields so the static helpers and the network callbacks can reach
     * them. Each onCreateView overwrites them, and a callback that arrives later acts on whatever
     * views were stored last.
     */
    public static EditText slug, b, c, name;
    public static TextView a, subdomain;
    public static ProgressBar progress_package_control, progress_slug_control;
    public static ImageView button_check, button_slug_control, button_package_control;
    public static CheckBox check_package, check_terms;
    public static LinearLayout other, linear_id, linear_slug, line_terms;
    public static Button create;

    /**
     * One progress dialog shared by showDialog and dismissDialog, so success, error and wait
     * messages appear in the same window.
     */
    public static ProgressDialog progress = null;
    public static AlertDialog.Builder successDialog = null;

    /**
     * Captured in onCreateView; the static methods use them for strings, dialogs, the connectivity
     * check and finishing the screen.
     */
    public static Context context;
    public static Activity activity;

    public NewAppFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment NewAppFragment.
     */
    public static NewAppFragment newInstance(String param1, String param2) {
        // Stores both strings in the argument bundle under ARG_PARAM1 and ARG_PARAM2, and onCreate
        // reads them back.
        NewAppFragment fragment = new NewAppFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }


    public static NewAppFragment newInstance() {
        return new NewAppFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment comes from the no-argument newInstance, and the two
        // fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_app, container, false);
        context = getContext();
        activity = getActivity();

        // The dialog fields are static and outlive an earlier view, so they are cleared here to
        // make showDialog build a fresh dialog on the new context.
        progress = null;
        successDialog = null;

        button_check = view.findViewById(R.id.button_check);
        button_slug_control = view.findViewById(R.id.button_slug_control);
        button_package_control = view.findViewById(R.id.button_package_control);

        progress_package_control = view.findViewById(R.id.progress_package_control);
        progress_slug_control = view.findViewById(R.id.progress_slug_control);

        other = view.findViewById(R.id.other);
        linear_slug = view.findViewById(R.id.linear_slug);
        linear_id = view.findViewById(R.id.linear_id);
        line_terms = view.findViewById(R.id.line_terms);

        check_package = view.findViewById(R.id.check_package);
        check_terms = view.findViewById(R.id.check_terms);

        create = view.findViewById(R.id.create);

        subdomain = view.findViewById(R.id.subdomain);
        name = view.findViewById(R.id.app_name);
        slug = view.findViewById(R.id.slug);
        a = view.findViewById(R.id.a);
        b = view.findViewById(R.id.b);
        c = view.findViewById(R.id.c);

        // Validating on every toggle colours the terms row at once, not only when the form is
        // submitted.
        check_terms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                errorTermsControl();
            }
        });

        create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are cleared before validation, so createApp sends the request on
                // every click that passes the checks.
                app_create = false;
                app_build = false;

                // All three validators run before the test, so every invalid group is coloured at
                // once, not just the first one found.
                errorPackageControl();
                errorSlugControl();
                errorTermsControl();

                Log.d(TAG, "onClick: " + errorSlug + " " + errorPackage + " " + errorTerms);

                if (!errorSlug && !errorPackage && !errorTerms) {
                    Log.d(TAG, "onClick: if");
                    createApp();
                } else Log.d(TAG, "onClick: else");
            }
        });

        name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the slug from the trimmed name as HTML, so disallowed characters appear
                // as a red question mark; for example "My App!" becomes "my-app" followed by a red
                // "?". Setting the slug text fires the slug watcher, which updates c and the link
                // before this method checks the slug again.
                slug.setText(Html.fromHtml(NewAppFragment.toSlugForDomain(name.getText().toString().trim())), TextView.BufferType.SPANNABLE);
                errorSlugControl();
            }
        });
        slug.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Derives field c from the slug by keeping only a to z; continuing the example,
                // the rendered slug "my-app?" gives "myapp". Setting c fires its own watcher,
                // which runs errorPackageControl.
                c.setText(toSlugForPacgake(slug.getText().toString().trim()));
                // The link text turns every character outside lower-case letters and digits into a
                // dash, so "my-app?" is shown as "my-app-".
                subdomain.setText(context.getString(R.string.app_link, slug.getText().toString().replaceAll("[^a-z0-9]", "-")));
                // Both validators run because c has just changed, and because any edit should drop
                // an earlier server result back to the grey icon.
                errorSlugControl();
                errorPackageControl();
            }
        });
        b.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                errorPackageControl();
            }
        });
        c.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                errorPackageControl();
            }
        });

        // Fills the link text once at start-up, before any watcher has fired.
        subdomain.setText(context.getString(R.string.app_link, slug.getText().toString()));

        button_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the extra package fields unchecks check_package, and checking
                // check_package closes them in its listener below, so the manual fields are
                // visible only while that option is off.
                if (other.getVisibility() == View.GONE) {
                    other.setVisibility(View.VISIBLE);
                    if (check_package.isChecked()) {
                        check_package.setChecked(false);
                    }
                } else other.setVisibility(View.GONE);
            }
        });

        button_slug_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server is asked only after the local rules pass, so a slug that fails the
                // length or character check is never sent.
                errorSlugControl();
                if (!errorSlug) appSlugControl();
            }
        });
        button_package_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate for the package fields: local rules first, then the server check.
                errorPackageControl();
                if (!errorPackage) androidPackageControl();
            }
        });
        check_package.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && other.getVisibility() == View.VISIBLE) {
                    other.setVisibility(View.GONE);
                }
            }
        });


        return view;
    }

    /**
     * Shows the spinner (state 4) and asks the server whether the slug is free. The callback turns
     * the icon green (2) or red (1); a failed or unsent request turns it back to grey (0).
     */
    public static void appSlugControl() {
        // Shows the spinner before the request so it is visible while the callback is pending. The
        // slug is sent untrimmed, as typed.
        slugCont(4);

        RequestParams params = new RequestParams();
        params.add("slug", NewAppFragment.slug.getText().toString());

        appSlugControl(params);
    }

    /**
     * Shows the package spinner and sends a, b and c as typed. The overload below treats the reply
     * as the slug check does, but uses the package icon and linear_id.
     */
    public static void androidPackageControl() {
        packageCont(4);

        RequestParams params = new RequestParams();
        params.add("a", NewAppFragment.a.getText().toString());
        params.add("b", NewAppFragment.b.getText().toString());
        params.add("c", NewAppFragment.c.getText().toString());

        androidPackageControl(params);
    }

    public static void showDialog(String title, String text) {
        // Reuses the current dialog when there is one, so repeated calls only replace its title
        // and message instead of stacking dialogs; show is skipped while it is already visible.
        if (progress == null) progress = new ProgressDialog(context);

        progress.setTitle(title);
        progress.setMessage(text);
        progress.setCancelable(true);
        progress.setProgress(0);

        if (!progress.isShowing()) progress.show();
    }

    /**
     * No dialog is shown here: it opens the detail screen for the returned app and then finishes
     * the host activity, so the filled form is closed.
     */
    public static void successDialog(App data) {
        Cfg.startAppDetailActivity(activity, context, data, null);

        activity.finish();
    }

    /**
     * Nulling the field makes the next showDialog create a new dialog rather than reuse the
     * dismissed one.
     */
    public static void dismissDialog() {
        if (progress != null) progress.dismiss();

        progress = null;
    }

    public static void createApp() {

        Log.d(TAG, "createApp: " + 0);

        // The request is built and sent only while app_create is false; the create button clears
        // it just before calling here.
        if (!app_create) {

            // The wait dialog appears before the request; createAppClient later replaces its text
            // or dismisses it.
            showDialog(context.getString(R.string.app_creating_please_wait), context.getString(R.string.app_creating_info_1));

            Log.d(TAG, "createApp: " + 1);

            RequestParams requestParams = new RequestParams();

            requestParams.add("name", name.getText().toString());
            requestParams.add("slug", slug.getText().toString());
            // Sent as the text "true" or "false".
            requestParams.add("oto_package", check_package.isChecked() + "");
            // The package fields are sent untrimmed. They are sent even when check_package is on,
            // and in that case they have not been validated.
            requestParams.add("a", a.getText().toString());
            requestParams.add("b", b.getText().toString());
            requestParams.add("c", c.getText().toString());

            createAppClient(requestParams);
        }

    }

    public static void errorSlugControl() {
        String str = slug.getText().toString().trim();

        // Bounds are inclusive on the trimmed text, so 5 to 30 characters pass; "ab" fails here,
        // while "my-app" (6) goes on to the character check.
        errorSlug = slug.getText().toString().trim().length() < 5 || slug.getText().toString().trim().length() > 30;

        if (!errorSlug) {
            // Allowed characters are ASCII letters of either case, space, dash and digits; any
            // other character, such as "?" or "_", sets errorSlug. The loop does not stop at the
            // first bad character, but the result is the same.
            char[] valid = "qwertyuopasdfghjklizxcvbnmQWERTYUOPASDFGHJKLIZXCVBNM -0123456789".toCharArray(), chars = str.toCharArray();
            boolean allowed;

            for (char c : chars) {
                allowed = false;
                for (char value : valid) {
                    if (c == value) {
                        allowed = true;
                    }
                }
                if (!allowed) {
                    errorSlug = true;
                }
            }
        }

        if (errorSlug) {
            linear_slug.setBackgroundResource(red);
        } else {
            linear_slug.setBackgroundResource(blue);
        }


        // Every check drops the slug icon back to grey, so a green or red server result does not
        // outlive the text it was computed for.
        slugCont(0);
    }

    /**
     * errorTerms is true exactly while the terms box is unchecked, and the row is coloured to
     * match.
     */
    public static void errorTermsControl() {
        if (check_terms.isChecked()) {
            errorTerms = false;
            line_terms.setBackgroundResource(blue);
        } else {
            errorTerms = true;
            line_terms.setBackgroundResource(red);
        }
    }

    public static void errorPackageControl() {

        // With check_package checked the manual fields are not used, so no rule applies and the
        // row colour is left as it was.
        if (!check_package.isChecked()) {
            // b and c must each have 5 to 10 characters after trimming; b "mycorp" (6) and c
            // "myapp" (5) pass, while c "app" (3) fails. Field a is not checked here.
            errorPackage = b.getText().toString().trim().length() < 5 || b.getText().toString().trim().length() > 10 || c.getText().toString().trim().length() < 5 || c.getText().toString().trim().length() > 10;


            if (!errorPackage) {
                String[] strs = {b.getText().toString().trim(), c.getText().toString().trim()};

                // Only lower-case ASCII letters are accepted in b and c, so digits, dashes and
                // capitals all set errorPackage.
                char[] valid = "qwertyuopasdfghjklizxcvbnm".toCharArray();

                boolean allowed;

                for (String part : strs) {
                    char[] chars = part.toCharArray();
                    for (char c : chars) {
                        allowed = false;
                        for (char value : valid) {
                            if (c == value) {
                                allowed = true;
                            }
                        }
                        if (!allowed) {
                            errorPackage = true;
                        }
                    }
                }
            }

            if (errorPackage) {
                linear_id.setBackgroundResource(red);
            } else {
                linear_id.setBackgroundResource(blue);
            }
        } else errorPackage = false;

        // As with the slug, each check resets the package icon to grey.
        packageCont(0);
    }

    // States: 0 = unchecked (grey), 1 = unavailable (red), 2 = available (green), 4 = checking (progress)
    public static void slugCont(int state) {
        if (state == 0) {
            progress_slug_control.setVisibility(View.GONE);
            button_slug_control.setVisibility(View.VISIBLE);
            button_slug_control.setImageResource(R.drawable.check_grey);
        } else if (state == 1) {
            progress_slug_control.setVisibility(View.GONE);
            button_slug_control.setVisibility(View.VISIBLE);
            button_slug_control.setImageResource(R.drawable.check_red);
        } else if (state == 2) {
            progress_slug_control.setVisibility(View.GONE);
            button_slug_control.setVisibility(View.VISIBLE);
            button_slug_control.setImageResource(R.drawable.check_green);
        }

        // State 4 only swaps the icon for the spinner and leaves the icon image as it was. A value
        // other than 0, 1, 2 or 4 matches no branch and changes nothing.
        if (state == 4) {
            progress_slug_control.setVisibility(View.VISIBLE);
            button_slug_control.setVisibility(View.GONE);
        }
    }

    // Same states as slugCont, for the package control
    public static void packageCont(int state) {
        if (state == 0) {
            progress_package_control.setVisibility(View.GONE);
            button_package_control.setVisibility(View.VISIBLE);
            button_package_control.setImageResource(R.drawable.check_grey);
        } else if (state == 1) {
            progress_package_control.setVisibility(View.GONE);
            button_package_control.setVisibility(View.VISIBLE);
            button_package_control.setImageResource(R.drawable.check_red);
        } else if (state == 2) {
            progress_package_control.setVisibility(View.GONE);
            button_package_control.setVisibility(View.VISIBLE);
            button_package_control.setImageResource(R.drawable.check_green);
        }

        if (state == 4) {
            progress_package_control.setVisibility(View.VISIBLE);
            button_package_control.setVisibility(View.GONE);
        }
    }

    // Spaces become dashes, invalid characters are marked with a red "?" (HTML)
    public static String toSlugForDomain(String str) {
        // Same allowed set as errorSlugControl, so every character that would fail that check is
        // replaced with the red marker.
        char[] valid = "qwertyuopasdfghjklizxcvbnmQWERTYUOPASDFGHJKLIZXCVBNM -0123456789".toCharArray(), chars = str.toCharArray();
        boolean allowed = false;
        String returnString = "";

        for (char c : chars) {
            allowed = false;
            for (char value : valid) {
                if (c == value) {
                    allowed = true;
                }
            }

            if (allowed) {
                // Each space becomes a dash, so "My App" gives "My-App" before lower-casing.
                if (Character.toString(c).equals(" ")) returnString += "-";
                else returnString += c;
            } else returnString += "<font color=\"red\">?</font>";
        }

        // Lower-casing uses a fixed English locale so the result does not depend on the device
        // language. The HTML marker is already lower case and is unaffected, and "My-App" ends as
        // "my-app".
        return returnString.toLowerCase(Locale.ENGLISH);
    }

    public static String toSlugForPacgake(String str) {
        // Keeps only a to z, so capitals and digits are dropped too: "MyApp2" becomes "ypp".
        return str.replaceAll("[^a-z]", "");
    }


    public static void appSlugControl(final RequestParams requestParams) {
        // Cook.onlyWeUser supplies the LoopjPost client used for this GET.
        final LoopjPost loopjPost = Cook.onlyWeUser();
        Log.i(TAG, "slugClientControl url = https://api.appmaker.example/api/appSlugControl?" + requestParams.toString());
        // With no connection no request is made, and the icon goes straight back to grey.
        if (Connection.isConnected(context)) {
            loopjPost.get("https://api.appmaker.example/api/appSlugControl", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, response.toString());
                    try {
                        Log.i(TAG, "onSuccess statusCode = " + statusCode);
                        Log.i(TAG, "onSuccess url = https://api.appmaker.example/api/appSlugControl?" + requestParams.toString());
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // The date pattern only affects how Gson parses date fields of Response;
                        // this callback reads only the success flag.
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonBuilder.create();

                        Response userResponse = gson.fromJson(response.toString(), Response.class);

                        // A true success means the slug is free: blue row and green icon.
                        // Otherwise the row turns red and the icon red.
                        if (userResponse.getSuccess()) {
                            linear_slug.setBackgroundResource(blue);
                            slugCont(2);
                        } else {
                            linear_slug.setBackgroundResource(red);
                            slugCont(1);
                        }

                    } catch (Exception e) {

                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // Both failure overloads reset the icon to grey, which marks the slug as
                    // unchecked rather than refused. Which overload loopj calls depends on whether
                    // the error body parsed as JSON.
                    slugCont(0);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    slugCont(0);
                }
            });
        } else slugCont(0);

    }

    public static void androidPackageControl(final RequestParams requestParams) {
        final LoopjPost loopjPost = Cook.onlyWeUser();
        Log.i(TAG, "idClientControl url = https://api.appmaker.example/api/androidPackageControl?" + requestParams.toString());
        if (Connection.isConnected(context)) {
            loopjPost.get("https://api.appmaker.example/api/androidPackageControl", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    Log.i(TAG, response.toString());
                    try {
                        Log.i(TAG, "onSuccess statusCode = " + statusCode);
                        Log.i(TAG, "onSuccess url = https://api.appmaker.example/api/androidPackageControl?" + requestParams.toString());
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonBuilder.create();

                        Response userResponse = gson.fromJson(response.toString(), Response.class);

                        // Same outcome mapping as the slug check, applied to the package row and
                        // icon.
                        if (userResponse.getSuccess()) {
                            linear_id.setBackgroundResource(blue);
                            packageCont(2);
                        } else {
                            linear_id.setBackgroundResource(red);
                            packageCont(1);
                        }


                    } catch (Exception e) {

                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // A failure leaves the package marked unchecked (grey), as with the slug.
                    packageCont(0);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    packageCont(0);
                }
            });
        } else packageCont(0);

    }

    /**
     * Posts the new-app form. On success the dialog is dismissed and the detail screen opens. On a
     * refusal the error text replaces the progress text, and both availability checks run again so
     * the icons show which value the server rejected. A failed or unsent request shows the error
     * title with a retry hint.
     */
    public static void createAppClient(RequestParams requestParams) {
        final LoopjPost loopjPost = Cook.onlyWeUser();

        if (Connection.isConnected(context)) {

            // Posts the form built by createApp. The dialog shown there stays up until one of the
            // callbacks below changes or dismisses it.
            loopjPost.post("https://api.appmaker.example/api/newApp", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        Log.i(TAG, response.toString());
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonBuilder.create();

                        Response newApp = gson.fromJson(response.toString(), Response.class);

                        // The dialog is dismissed and its field cleared before successDialog
                        // finishes the activity.
                        if (newApp.getSuccess()) {
                            NewAppFragment.dismissDialog();
                            successDialog(newApp.getApp());
                        } else {
                            String message = newApp.getMessage();

                            // Known server codes are mapped to localized strings, and any other
                            // message is shown as the server sent it. A null message throws in
                            // equals and ends in the catch below, which shows the exception text
                            // instead.
                            if (newApp.getMessage().equals(INVALID_APP_PACKAGE_NAME)) {
                                message = context.getString(R.string.invalid_app_package_name);
                            } else if (newApp.getMessage().equals(INVALID_APP_SLUG)) {
                                message = context.getString(R.string.invalid_app_slug);
                            }
                            showDialog(context.getString(R.string.app_creating_error), message);
                            appSlugControl();
                            androidPackageControl();
                        }
                    } catch (Exception e) {
                        // Any exception while parsing or handling the reply is shown in the dialog
                        // as text, so the wait message is replaced by the error.
                        e.printStackTrace();
                        Log.d(TAG, "onSuccess: catch " + e.toString());
                        showDialog(context.getString(R.string.app_creating_error), e.toString());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // loopj calls one of three failure overloads, depending on whether the error
                    // body is a JSON object, plain text or a JSON array. All of them show the same
                    // error title with the retry text.
                    showDialog(context.getString(R.string.app_creating_error), context.getString(R.string.try_again));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Log.d(TAG, "onFailure: ." + responseString);
                    showDialog(context.getString(R.string.app_creating_error), context.getString(R.string.try_again));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    showDialog(context.getString(R.string.app_creating_error), context.getString(R.string.try_again));
                }
            });


        } else showDialog(context.getString(R.string.app_creating_error), context.getString(R.string.try_again));

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is kept only when the host activity implements the interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference on detach stops the fragment from holding the activity
        // afterwards.
        mListener = null;
    }

    /**
     * Interface through which this fragment can communicate
     * interaction events to the hosting activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
