/*
 * Shows the groups of the current app as tabs and lets the user edit, create or make one the
 * default. getAppGroups fetches the list, notif appends a local entry for creating a group and
 * builds one tab per entry, and selecting a tab gives that single group to the RecyclerView
 * through AppGroupAdapter. Tab position i always maps to appGroups.get(i), so the list and the
 * tabs are emptied together by clearAll before every refill. The write calls newAppGroup,
 * setDefaultAppGroup and setAppGroup each post to the server and then call getAppGroups, so the
 * screen is always redrawn from the server's data rather than patched locally.
 */
package com.cybetec.weapi.config;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cybetec.client.Cfg;
import com.cybetec.client.Class.AppGroup;
import com.cybetec.client.Codes;
import com.cybetec.client.Cook;
import com.cybetec.client.Response;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.client.we_store.StoreCfg;
import com.cybetec.weapi.R;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppGroupFragment extends Fragment {
    String TAG = "AppGroupFragment";
    Context context;


    /**
     * Indexed the same way as the tabs; after a load, the last entry is the local create-new group
     * added by notif.
     */
    List<AppGroup> appGroups = new ArrayList<>();
    TabLayout tabLayout;
    RecyclerView recyclerView;
    public AppGroupFragment() {
        // Required empty public constructor
    }

    public static AppGroupFragment newInstance() {
        AppGroupFragment fragment = new AppGroupFragment();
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
        View view = inflater.inflate(R.layout.fragment_app_group, container, false);
        context = getContext();
        tabLayout = view.findViewById(R.id.group_tab);
        recyclerView = view.findViewById(R.id.container);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Reselecting also calls setTab, which binds a fresh adapter from the stored group, so
        // text typed but not saved is replaced by the stored values.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                setTab(tab.getPosition());
            }
        });
        // Starts with no tabs and a hidden list until the request answers; getAppGroups clears
        // again itself.
        clearAll();
        getAppGroups();
        return view;
    }

    /**
     * i must be a valid index into appGroups; the adapter receives just that one group.
     */
    public void setTab(int i){
        recyclerView.setAdapter(new AppGroupAdapter(appGroups.get(i)));
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the list as well, so a stale group editor is never shown while the new data is
     * loading.
     */
    public void clearAll(){
        appGroups.clear();
        tabLayout.removeAllTabs();
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Runs after appGroups holds the server's groups, e.g. two groups give three tabs, with
     * positions 0 and 1 real and position 2 the create-new entry.
     */
    public void notif(){
        appGroups.add(new AppGroup(getString(R.string.new_app_group)));
        for (int i = 0; i < appGroups.size(); i++) {
            // Tabs are added in list order, which is what keeps tab position and list index equal.
            tabLayout.addTab(tabLayout.newTab().setText(appGroups.get(i).getName()));
        }
        // Tab 0 always exists because of the appended entry. Selected and reselected both call
        // setTab, so tab 0 is shown whether or not adding it already selected it.
        tabLayout.getTabAt(0).select();
    }

    /**
     * Without a connection nothing is requested, and the screen stays cleared. On failure the list
     * also stays empty, since the failure handler only calls super.
     */
    public void getAppGroups(){
        LoopjPost loopjPost = Cook.onlyWeUser(AppDetailActivity.appId);
        clearAll();
        String url = "https://api.appbackend.example/api/getAppGroups";


            if (Connection.isConnected(context)) {
                loopjPost.get(url, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            Log.i(TAG, response.toString());
                            GsonBuilder builder = new GsonBuilder();
                            // The same date pattern is used when reading groups and when sending
                            // them in setAppGroup, so dates round-trip in one format.
                            builder.setDateFormat("M/d/yy hh:mm a");
                            Gson gson = builder.create();
                            // The response is a JSON array, parsed into an array and wrapped.
                            // addAll below copies the elements into the fragment's own list.
                            List<AppGroup> list = Arrays.asList(gson.fromJson(response.toString(), AppGroup[].class));
                            // Cleared again here: of two overlapping reloads, the later answer
                            // replaces the earlier one instead of being appended to it.
                            clearAll();
                            appGroups.addAll(list);
                            notif();
                        } catch (Exception e) {
                            e.printStackTrace();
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
     * The name is sent as typed, with no trimming or client-side check. There is no failure
     * handler, so a failed request changes nothing on screen.
     */
    public void newAppGroup(String name){
        LoopjPost loopjPost = Cook.onlyWeUser(AppDetailActivity.appId);
        String url = "https://api.appbackend.example/api/newAppGroup";
        RequestParams requestParams = new RequestParams();
        requestParams.put("name", name);

        if (Connection.isConnected(context)) {
            loopjPost.post(url, requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    GsonBuilder builder = new GsonBuilder();
                    builder.setDateFormat("M/d/yy hh:mm a");
                    Gson gson = builder.create();
                    Response res = gson.fromJson(response.toString(), Response.class);
                    // A reply whose success flag is false shows a message and opens the store
                    // screen for groups instead of reloading.
                    if (!res.getSuccess()){
                        Toast.makeText(context, context.getString(com.cybetec.client.R.string.new_group_right_is_none), Toast.LENGTH_SHORT).show();
                        Cfg.startWeStoreActivity(getActivity(), context, AppDetailActivity.appId, StoreCfg.WHERE_APP , StoreCfg.GROUP, Codes.START_WE_STORE_ACTIVITY_FORM_APP_DETAIL);
                    }
                    else {
                        getAppGroups();
                    }
                }
            });
        }

    }

    /**
     * The screen is cleared at once. onFinish runs after both success and failure, so the groups
     * are reloaded either way. Without a connection it stays cleared.
     */
    public void setDefaultAppGroup(Long id){
        LoopjPost loopjPost = Cook.onlyWeUser(AppDetailActivity.appId);
        clearAll();
        String url = "https://api.appbackend.example/api/setDefaultAppGroup";
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", id);

        clearAll();
        if (Connection.isConnected(context)) {
            loopjPost.post(url, requestParams, new JsonHttpResponseHandler() {


                @Override
                public void onFinish() {
                    super.onFinish();
                    getAppGroups();
                }
            });
        }
    }

    /**
     * The whole group, including the edits copied in by the save button, is sent as one JSON
     * string in the "text" parameter.
     */
    public void setAppGroup(AppGroup appGroup){
        LoopjPost loopjPost = Cook.onlyWeUser(AppDetailActivity.appId);
        clearAll();
        String url = "https://api.appbackend.example/api/setAppGroup";
        RequestParams requestParams = new RequestParams();

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat("M/d/yy hh:mm a");
        Gson gson = builder.create();
        requestParams.put("text", gson.toJson(appGroup));

        clearAll();
        if (Connection.isConnected(context)) {
            loopjPost.post(url, requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onFinish() {
                    super.onFinish();
                    getAppGroups();
                }
            });
        }
    }

    /**
     * Always holds exactly one group, so getItemCount is 1 and position is always 0.
     */
    public class AppGroupAdapter extends RecyclerView.Adapter<AppGroupAdapter.ViewHolder> {
        List<AppGroup> list = new ArrayList<>();

        public AppGroupAdapter(AppGroup appGroup) {
            list.add(appGroup);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.app_group_view, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final AppGroup data = list.get(position);

            // A group with no app id is the local create-new entry. Server groups are shown with
            // the edit section instead.
            boolean is_new = false;
            if (data.getAppId() == null)
                is_new = true;

            if (is_new){
                holder.new_group_line.setVisibility(View.VISIBLE);
                holder.config_line.setVisibility(View.GONE);
            }else {
                holder.new_group_line.setVisibility(View.GONE);
                holder.config_line.setVisibility(View.VISIBLE);
            }

            if (!is_new){
                holder.name.setText(data.getName());
                holder.user_count.setText(data.getUserCount() + " " + getString(R.string.users));
                holder.moderation.setChecked(data.isModeration());

                // The default group gets no button; the others get a button that asks the server
                // to make them the default.
                if (data.isDefault())
                    holder.set_default.setVisibility(View.GONE);
                else {
                    holder.set_default.setVisibility(View.VISIBLE);
                    holder.set_default.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setDefaultAppGroup(data.getId());
                        }
                    });
                }


                holder.save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edits are written into the same AppGroup object held in appGroups
                        // before it is sent. The reload then replaces the whole list.
                        data.setName(holder.name.getText().toString());
                        data.setModeration(holder.moderation.isChecked());
                        setAppGroup(data);
                    }
                });
            }
            else {

                holder.save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newAppGroup(holder.new_name.getText().toString());
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Every row has both the edit section and the create section; onBindViewHolder only
         * switches which one is visible.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final LinearLayout config_line;
            public final LinearLayout new_group_line;
            public final EditText new_name;
            public final EditText name;
            public final Button save;
            public final CheckBox moderation;
            public final TextView user_count;
            public final Button set_default;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                config_line = view.findViewById(R.id.config_line);
                new_group_line = view.findViewById(R.id.new_group_line);
                new_name = view.findViewById(R.id.new_name);
                name = view.findViewById(R.id.name);
                save = view.findViewById(R.id.save);
                moderation = view.findViewById(R.id.moderation);
                user_count = view.findViewById(R.id.user_count);
                set_default = view.findViewById(R.id.set_default);
            }
        }
    }
}
