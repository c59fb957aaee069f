/*
 * Lets a signed-in user attach the post given by the post_id extra to one of their apps, under one
 * of that app's profiles. onCreate checks the sessions and the id, requests the user's apps with
 * their profiles, and opens the explore screen, whose result picks the matching tab. notif turns
 * each app into a JSON string and builds one tab per app; each tab's fragment lists the app's
 * profiles, and a profile's button posts the three ids, then closes this screen and opens the
 * client screen. The static postId, context and activity fields carry this activity's state into
 * the static fragment, adapter and request method.
 */
package com.cybetec.cybetec.add_app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cybetec.client.Cfg;
import com.cybetec.client.Codes;
import com.cybetec.client.Cook;
import com.cybetec.client.ImageUrl;
import com.cybetec.client.NewClass.App;
import com.cybetec.client.NewClass.Profil;
import com.cybetec.client.NewClass.ProfilType;
import com.cybetec.client.Response;
import com.cybetec.client.explore_apps.ExploreAppsActivity;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.cybetec.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddAppActivity extends AppCompatActivity {
    public static final String TAG = "AddAppActivity";
    /**
     * Set in onCreate from the intent and read by the static postAddApp; being static, it holds
     * the value from the most recent onCreate.
     */
    public static Long postId;
    /**
     * Set in onCreate, together with activity, so the static fragment, adapter and network
     * callbacks can reach the current screen.
     */
    public static Context context;
    public static Activity activity;
    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Starts empty and is replaced by the parsed server reply; the pager adapter reads its size
     * and names for the tab count and titles.
     */
    List<App> addApps = new ArrayList<>();
    /**
     * JSON form of the app at the same index in addApps, rebuilt by notif, so each fragment gets
     * its app as a string argument.
     */
    List<String> addAppsString = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_app);

        context = this;
        activity = this;

        // Gathers both checks below so the toast and restart run once, whichever check fails.
        boolean is_finish = false;

        // 0 is what getLongExtra returns when the extra is absent, and the check below treats it
        // as no post.
        postId = getIntent().getLongExtra("post_id", 0);

        if (!Cfg.profilSession(context) || !Cfg.userSession(context)) {
            is_finish = true;
        }
        if (postId == 0) {
            is_finish = true;
        }

        // On failure the app restarts through Cfg and no request is sent.
        if (is_finish) {
            Toast.makeText(context, context.getString(R.string.invalid_login), Toast.LENGTH_SHORT).show();
            Cfg.restartApp(activity);
        } else {

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // The request is asynchronous, so the explore screen below opens before any tab
            // exists; a result that arrives before notif has run meets an empty addApps and
            // selectApp returns without change.
            getUserAppsWithProfiles();

            // onActivityResult handles a RESULT_OK reply to request code
            // Codes.EXPLORE_APPS_FROM_CFG.
            Cfg.startExploreActivity(activity, ExploreAppsActivity.ADD_POST);
        }
    }

    /**
     * Moves the pager to the tab whose app id equals appId, or leaves it when the list is empty or
     * nothing matches. With app ids [7, 12, 30] and appId 12, the loop stops at index 1 and tab 1
     * is shown.
     */
    public void selectApp(Long appId) {
        if (addApps == null || addApps.size() == 0) {
            return;
        }

        int currentTab = -1;

        for (int i = 0; i < addApps.size(); i++) {
            // Ids are compared through their string form, so equal values match even when the Long
            // objects differ, e.g. 1000L and 1000L. A null appId would throw here.
            if (addApps.get(i).getId().toString().equals(appId.toString())) {
                currentTab = i;
                break;
            }
        }

        // -1 means no app matched, so the current tab stays as it is.
        if (currentTab != -1) {
            mViewPager.setCurrentItem(currentTab);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Exceptions from the base class are printed and swallowed so the tab selection below
        // still runs.
        try {
            super.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Log.d(TAG, "onActivityResult: " + requestCode);
            // Only a successful reply to the explore request is used; other request codes are
            // logged and otherwise ignored.
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == Codes.EXPLORE_APPS_FROM_CFG) {
                    try {
                        // The picked app arrives as JSON in the app_data extra and is parsed with
                        // the date pattern used throughout this class; a missing extra or parse
                        // error is caught and logged below.
                        final GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        final Gson gson = gsonBuilder.create();
                        App app = gson.fromJson(data.getStringExtra("app_data"), App.class);
                        selectApp(app.getId());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(TAG, "onActivityResult: NEW_POST_FROM_TAB_ACTIVITY catch " + e.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the tabs from addApps. It refreshes the JSON strings first, because the adapter
     * reads addAppsString by position, then gives the pager a new adapter and links the tab strip
     * to it.
     */
    public void notif() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        final Gson gson = gsonBuilder.create();

        // Cleared first so repeated calls do not append duplicates, keeping index i of both lists
        // on the same app.
        addAppsString.clear();
        for (int i = 0; i < addApps.size(); i++) {
            addAppsString.add(gson.toJson(addApps.get(i)));
        }

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // The pager is looked up here rather than in onCreate, so mViewPager stays null until the
        // first successful load.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Creates one tab per pager page, titled by getPageTitle.
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Fetches the user's apps, each with its profiles, as a JSON array and hands them to notif.
     */
    public void getUserAppsWithProfiles() {
        LoopjPost loopjPost = Cook.dashbord();
        Log.i(TAG, "getUserAppsWithProfiles url = https://api.example-studio.example/api/getUserAppsWithProfiles");

        // The request is only sent when Connection.isConnected returns true. Otherwise no tabs are
        // ever built.
        if (Connection.isConnected(context)) {
            loopjPost.get("https://api.example-studio.example/api/getUserAppsWithProfiles", new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    // Only the JSONArray overload of onSuccess is overridden, so a reply whose
                    // body is a JSON object goes to the base handler's object overload and builds
                    // no tabs.
                    super.onSuccess(statusCode, headers, response);

                    Log.i(TAG, response.toString());
                    try {

                        Log.i(TAG, "onSuccess url = https://api.example-studio.example/api/getUserAppsWithProfiles?" + response.toString());

                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        final Gson gson = gsonBuilder.create();

                        // Arrays.asList returns a fixed-size list backed by the array, so add or
                        // remove on addApps throws UnsupportedOperationException. Any parse
                        // failure is logged and told to the user in the catch below, and leaves
                        // the pager unbuilt.
                        addApps = Arrays.asList(gson.fromJson(response.toString(), App[].class));

                        notif();

                    } catch (Exception e) {
                        Log.i(TAG, "getUserAppsWithProfiles: catch " + e.toString());
                        Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }

    /**
     * Static so profile rows can call it without an activity instance. Sends post_id from the
     * static postId, the app's id and the chosen profile id as form fields, each Long turned into
     * its decimal text by string joining, e.g. 42 becomes "42".
     */
    public static void postAddApp(final App app, Long profilId) {
        LoopjPost loopjPost = Cook.profil();

        RequestParams requestParams = new RequestParams();

        requestParams.add("post_id", postId + "");
        requestParams.add("app_id", app.getId() + "");
        requestParams.add("profil_id", "" + profilId);

        Log.i(TAG, "onSuccess url = https://api.example-studio.example/api/postAddApp?" + requestParams.toString());

        // When there is no connection nothing is sent and no message is shown.
        if (Connection.isConnected(context)) {
            loopjPost.post("https://api.example-studio.example/api/postAddApp", requestParams, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    Log.i(TAG, response.toString());

                    try {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        final Gson gson = gsonBuilder.create();
                        // If the reply does not parse as Response, the catch below skips the toast
                        // and navigation and this screen stays open.
                        Response addResponse = gson.fromJson(response.toString(), Response.class);

                        Toast.makeText(context, context.getString(R.string.added_post), Toast.LENGTH_SHORT).show();

                        // The add screen is closed and the client screen is opened for the same
                        // app the post was added to.
                        activity.finish();
                        Cfg.startClientActivity(activity, context, Codes.START_CLIENT_ACTIVITY_FROM_ADD_APP, app);

                    } catch (Exception e) {

                        Log.i(TAG, "onSuccess url = " + e.toString());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }

    /**
     * Maps pager positions to apps: count and titles come from addApps, each page's fragment from
     * the string at the same index in addAppsString, so both lists must have the same length.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its fragment manager holds no fragment for
            // the position, so each page is created once from its app string.
            return PlaceholderFragment.newInstance(addAppsString.get(position));
        }

        @Override
        public int getCount() {
            return addApps.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return addApps.get(position).getName();
        }
    }

    /**
     * One tab's content: the app's name and round icon above a list of its profiles. Being static,
     * it reaches the activity only through the static context and activity fields.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ADD_APP = "add_app";
        App addApp;
        ImageView app_icon;
        TextView app_name;
        RecyclerView recyclerView;
        LinearLayout select_profil_line;
        Button select_profil;
        ProfilAdapter profilAdapter;

        public PlaceholderFragment() {
        }

        /**
         * Stores the app's JSON in the arguments Bundle, which the system keeps when it recreates
         * the fragment, so onCreateView can rebuild addApp from it.
         */
        public static PlaceholderFragment newInstance(String add_app) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putString(ADD_APP, add_app);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_add_app, container, false);

            final GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.setDateFormat("M/d/yy hh:mm a");
            final Gson gson = gsonBuilder.create();
            // getProfils must return a list, not null, or the size check below throws.
            addApp = gson.fromJson(getArguments().getString(ADD_APP), App.class);

            app_icon = rootView.findViewById(R.id.app_icon);
            app_name = rootView.findViewById(R.id.app_name);
            recyclerView = rootView.findViewById(R.id.profil_list);
            select_profil_line = rootView.findViewById(R.id.select_profil_line);
            select_profil = rootView.findViewById(R.id.select_profil);

            // An app with no profiles shows a button that closes this screen and opens the client
            // screen for the app; otherwise that line is hidden and the profile list is used.
            if(addApp.getProfils().size()==0) {
                select_profil_line.setVisibility(View.VISIBLE);
                select_profil.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                        Cfg.startClientActivity(activity, context, Codes.START_CLIENT_ACTIVITY_FROM_ADD_APP, addApp);
                    }
                });
            }
            else {
                select_profil_line.setVisibility(View.GONE);
            }

            // The adapter is set even for an empty profile list, which then shows no rows.
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            profilAdapter = new ProfilAdapter(addApp.getProfils(), context, addApp);
            recyclerView.setAdapter(profilAdapter);

            app_name.setText(addApp.getName());
            // Requests the "middle" image variant through ImageUrl, showing the person drawable
            // while loading and on error, cropped to a circle.
            Glide.with(context)
                    .load(ImageUrl.getImage(addApp.getIcon(), "middle"))
                    .placeholder(R.drawable.person_black)
                    .error(R.drawable.person_black)
                    .centerCrop()
                    .crossFade()
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(app_icon);
            return rootView;
        }
    }

    /**
     * Shows one row per profile with name, slogan, type label and avatar; each row's button adds
     * the post to this adapter's app under that row's profile.
     */
    public static class ProfilAdapter extends RecyclerView.Adapter<ProfilAdapter.ViewHolder> {

        public List<Profil> mValues;
        App app;
        private final Context context;

        public ProfilAdapter(List<Profil> items, Context _context, App _app) {
            mValues = items;
            context = _context;
            app = _app;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.add_app_activity_profil_view, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Final so the click listener below sends the id of the profile bound to this row.
            final Profil data = mValues.get(position);

            holder.user_name.setText(data.getName());
            holder.user_slogan.setText(data.getSlogan());
            // getProfilType's result is passed to getString, so it is a string resource id,
            // resolved here to text.
            holder.user_type.setText(context.getString(ProfilType.getProfilType(data)));
            Glide.with(context)
                    .load(ImageUrl.getImage(data.getAvatar(), "middle"))
                    .centerCrop()
                    .placeholder(R.drawable.trans_16_16)
                    .error(R.drawable.error_avatar).centerCrop()
                    .crossFade()
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(holder.user_icon);

            // A new listener is set on every bind, replacing the one left from the recycled row's
            // previous profile.
            holder.add_app.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postAddApp(app, data.getId());
                }
            });
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Finds the row's views once when the row is created, so binding does not search the
         * layout each time.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView user_slogan;
            public final TextView user_name;
            public final TextView user_type;
            public final ImageView user_icon;
            public final Button add_app;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                user_slogan = view.findViewById(R.id.user_slogan);
                user_name = view.findViewById(R.id.user_name);
                user_type = view.findViewById(R.id.user_type);
                user_icon = view.findViewById(R.id.user_icon);
                add_app = view.findViewById(R.id.add_app);
            }
        }
    }
}
