/*
 * Shows a paged, searchable list of apps fetched from a remote endpoint, in one of five modes read
 * from the launching intent's "subject_1" extra. first and refresh reset the list through
 * setAdapter(true) and then call getUserApps. getUserApps sends the query, mode, page number and
 * the ids already loaded, and appends each returned page to appList, the list the adapter also
 * holds. Binding a row near the end calls nextPage, which requests the following page unless a
 * load is running or the last page was short. A row tap, depending on mode, starts a new post,
 * returns the app to the caller through the static ok, or opens the app.
 */
package com.cybetec.client.explore_apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cybetec.client.AppFinalCfg;
import com.cybetec.client.Cfg;
import com.cybetec.client.Codes;
import com.cybetec.client.Cook;
import com.cybetec.client.ImageUrl;
import com.cybetec.client.IntentCfg;
import com.cybetec.client.NewClass.App;
import com.cybetec.client.R;
import com.cybetec.client.main_view.activity.TabActivity;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreAppsActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read by the static ok, so both refer to the most recently created
     * instance of this screen.
     */
    public static Activity activity;
    public static Intent intent;

    Context context;
    RecyclerView recyclerView;

    /**
     * Mode values held in type. The mode picks the action bar title, the not-found banner and what
     * a row tap does, and it is sent to the server as "type".
     */
    public static int FOLLOWING_APPS = 1;
    public static int NEW_POST = 2;
    public static int EXPLORE = 3;
    public static int ADD_POST = 4;
    public static int OWNER_APP = 5;

    RelativeLayout explore_suggestion_view;
    TextView explore_suggestion_info;

    /**
     * page is the zero-based page index sent with each request; setAdapter(true) resets it to 0
     * and nextPage increments it. q is the query of the last request, which nextPage reuses so
     * later pages keep the same search.
     */
    int page, type;
    String q;

    final String TAG = "ExploreAppsActivity";
    /**
     * appList is the same object the adapter renders, so adding to it and notifying the adapter
     * updates the rows. A clear replaces it with a new object, which is how late answers for an
     * older list are recognised.
     */
    AppListAdapter appListAdapter=null;
    List<App> appList = new ArrayList<App>();
    /**
     * nextPage turns false once a page returns fewer than 10 apps, and isLoading is true while a
     * request is outstanding; together they gate nextPage().
     */
    boolean nextPage=true, isLoading=false;

    EditText explore_search;
    ImageView explore_search_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explore_apps);
        context = this;
        activity = this;
        intent = getIntent();
        recyclerView = findViewById(R.id.explore_apps);

        explore_suggestion_view = findViewById(R.id.explore_suggestion_view);
        explore_suggestion_info = findViewById(R.id.explore_suggestion_info);

        explore_search = findViewById(R.id.explore_search);
        explore_search_button = findViewById(R.id.explore_search_button);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Tapping the search button runs the same path as pressing Enter or Done in the field.
        explore_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(v, explore_search.getText().toString());
            }
        });

        explore_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Enter arrives with a KeyEvent, but IME actions can pass a null event, so the
                // null check comes first. Only Enter's key-down searches, not its key-up.
                // Returning false lets the default editor handling still run.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    refresh(v, explore_search.getText().toString());
                }
                return false;
            }
        });

        // With no "subject_1" extra the screen opens in EXPLORE mode.
        first(intent.getIntExtra("subject_1", EXPLORE));
    }

    /**
     * Clears the list and page before setting type, so the first request already carries the new
     * mode. It also hides the not-found banner. The suggestion handlers call this to switch the
     * same screen to EXPLORE without restarting it.
     */
    public void first(int newType){
        setAdapter(true);
        type = newType;
        suggestion(false);

        Log.d(TAG, "fisrt: "+type);

        // A type outside the five modes leaves the title empty.
        String title = "";
        if(type == EXPLORE){
            title = context.getString(R.string.explore_apps);
        } else if(type == FOLLOWING_APPS){
            title = context.getString(R.string.user_following_apps);
        } else if(type == NEW_POST){
            title = context.getString(R.string.new_post);
        }else if(type == ADD_POST){
            title = context.getString(R.string.add_app_title);
        }else if(type == OWNER_APP){
            title = context.getString(R.string.my_apps);
        }

        // getSupportActionBar returns null when the theme has no action bar; the resulting
        // exception is caught so loading still goes ahead.
        try {
            getSupportActionBar().setTitle(title);
        }catch(Exception e){
            e.printStackTrace();
        }

        // The empty query also replaces q, so pages loaded after this are unfiltered.
        getUserApps("");
    }

    /**
     * The list and page are cleared even for a blank query, but a request is sent and the keyboard
     * hidden only when the trimmed text is non-empty. A blank search therefore leaves an empty
     * list and no banner.
     */
    public void refresh(View v, String q){
        Log.d(TAG, "refresh: ");
        setAdapter(true);

        if(q.trim().length() != 0){
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            getUserApps(q);
        }
    }

    /**
     * With clear=true the adapter is dropped, page is reset to 0 and appList is swapped for a new
     * object, so an answer for the previous list fails the identity check in getUserApps. A fresh
     * adapter is then built on the new list. With clear=false the existing adapter, which shares
     * appList, is only notified.
     */
    public void setAdapter(boolean clear){
        Log.d(TAG, "setAdapter: clear="+clear);
        if(clear) {
            appListAdapter = null;
            page = 0;
            appList.clear();
            appList = new ArrayList<App>();
        }

        if(appListAdapter==null){
            appListAdapter = new AppListAdapter(appList, context, activity);
            recyclerView.setAdapter(appListAdapter);
        }else{
            appListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * show=true swaps the list for a banner whose text and tap action depend on type. EXPLORE
     * offers to create a new app by closing this screen and starting the new-app screen.
     * FOLLOWING_APPS, NEW_POST and ADD_POST switch to EXPLORE through first. OWNER_APP gets an
     * empty message, and its click listener is left unchanged.
     */
    public void suggestion(boolean show){
        if (show) {
            String message  = "";
            if(type==EXPLORE){
                message = context.getString(R.string.searched_applications_not_found, explore_search.getText().toString());
                explore_suggestion_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                        Cfg.startNewAppActivity(activity);
                    }
                });
            }else if(type==FOLLOWING_APPS){
                message = context.getString(R.string.searched_follow_applications_not_found);
                explore_suggestion_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        first(EXPLORE);
                    }
                });
            }else if(type==NEW_POST) {
                message = context.getString(R.string.searched_follow_applications_not_found);
                explore_suggestion_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        first(EXPLORE);
                    }
                });
            }else if(type==ADD_POST) {
                message = context.getString(R.string.searched_follow_applications_not_found);
                explore_suggestion_view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        first(EXPLORE);
                    }
                });
            }
            explore_suggestion_view.setVisibility(View.VISIBLE);
            explore_suggestion_info.setText(message);
            recyclerView.setVisibility(View.GONE);
        } else {
            explore_suggestion_view.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the app into the launching intent as JSON under "app_data", using the date format that
     * parses server answers, then sets RESULT_OK and closes the screen. Being static, it acts on
     * the static activity field.
     */
    public static void ok(App data){
        Intent result = intent;
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
        result.putExtra("app_data", gsonBuilder.create().toJson(data));
        activity.setResult(RESULT_OK, result);
        activity.finish();
    }

    /**
     * Example: page 0 returns 10 apps, so nextPage stays true. Binding row 7 (10 - 3) then moves
     * page to 1 and requests it with the same q. A later bind during that request does nothing
     * because isLoading is true.
     */
    public void nextPage(){
        Log.d(TAG, "nextPage: isLoading="+isLoading+" nextPage="+nextPage);
        if((!isLoading) && nextPage) {
            page++;
            getUserApps(q);
        }
    }

    /**
     * Renders App rows from the list it is given, which is the activity's appList. It calls back
     * into the activity for paging, the mode checks and ok.
     */
    public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
        List<App> list= new ArrayList<App>();
        /**
         * Looks up a row's subviews once per inflated row, so binding only sets their contents.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView name;
            public final TextView user_count;
            public final TextView statu;
            public final TextView app_is_sponsored;
            public final TextView user_following;
            public final ImageView icon;
            public final ImageView get_in_play_store;
            public final ImageView share;

            public ViewHolder(View view) {
                super(view);
                mView = view;

                name = view.findViewById(R.id.name);
                user_count = view.findViewById(R.id.user_count);
                statu = view.findViewById(R.id.statu);
                app_is_sponsored = view.findViewById(R.id.app_is_sponsored);
                user_following = view.findViewById(R.id.user_following);
                icon = view.findViewById(R.id.icon);
                get_in_play_store = view.findViewById(R.id.get_in_play_store);
                share = view.findViewById(R.id.share);
            }
        }
        Context context;
        Activity activity;

        public AppListAdapter(List<App> items, Context ctx, Activity act) {
            list = items;
            context = ctx;
            activity = act;
        }

        @Override
        public AppListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.horizontal_app_view, parent, false);
            return new AppListAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AppListAdapter.ViewHolder holder, int position) {
            // Every visibility and background is set in both branches, because recycled rows keep
            // whatever the previous item set.
            final App data = list.get(position);

            holder.name.setText(data.getName());
            if(data.getInPlayStore()) holder.get_in_play_store.setVisibility(View.VISIBLE);
            else holder.get_in_play_store.setVisibility(View.GONE);
            if(data.getSlogan() == null){
                holder.statu.setVisibility(View.GONE);
            }else{
                holder.statu.setVisibility(View.VISIBLE);
                holder.statu.setText(data.getSlogan());
            }

            // The sponsored badge and green background appear only while the user does not follow
            // the app. The badge is INVISIBLE rather than GONE, so it keeps its space in the
            // layout.
            if(data.getSponsored() && !data.getUserFollowing()){
                holder.app_is_sponsored.setVisibility(View.VISIBLE);
                holder.mView.setBackgroundResource(R.drawable.back_buying_green);
            }else{
                holder.app_is_sponsored.setVisibility(View.INVISIBLE);
                holder.mView.setBackgroundResource(R.drawable.frame_accent);
            }

            // Example: 12 users, 3 posts and 5 comments give "12 <users>, <follower text>, 3
            // <posts>, 5 <comments> ", where the follower text comes from a formatted string
            // resource.
            holder.user_count.setText(data.getInfo().getUserCount()+" "+context.getString(R.string.users)+", "+context.getString(R.string.user_follower_count, String.valueOf(data.getInfo().getFollowerCount()))+", "+data.getInfo().getPostCount()+" "+context.getString(R.string.posts)+", "+data.getInfo().getCommentCount()+" "+context.getString(R.string.comments)+" ");

            // Glide is called only when the app has an icon. Without one, the row drops the
            // icon it last showed and shows the placeholder.
            if(data.getIcon() != null) {
                Glide.with(context).load(ImageUrl.getMiddle(data.getIcon()))
                        .placeholder(R.drawable.add)
                        .error(R.drawable.add)
                        .crossFade()
                        .into(holder.icon);
            }else{
                Glide.clear(holder.icon);
                holder.icon.setImageResource(R.drawable.add);
            }

            // Following needs a session and a connection. The request is sent, then the flag is
            // flipped and the button redrawn at once without waiting for a reply.
            follow(holder.user_following, data.getUserFollowing());
            holder.user_following.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(Cfg.userSession==true) {
                        if(!Connection.isConnected(context)) return;
                        setUserFollowApp(data.getId());
                        data.setUserFollowing((data.getUserFollowing()) ? false : true);
                        follow(holder.user_following, data.getUserFollowing());
                    }else{
                        Toast.makeText(context, context.getString(R.string.no_session), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // The action depends on mode. NEW_POST closes this screen and starts a post for the
            // app through TabActivity.activity, while ADD_POST and OWNER_APP return the app
            // through ok. In the other modes the app's package is opened, and only if
            // openAppIsInstalled returns false is this screen closed and the client screen for the
            // app started.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.d(TAG, "onClick: type=="+type);
                    if(type == NEW_POST){
                        activity.finish();
                        Cfg.startClientActivityWithNewPost(TabActivity.activity, context, data);
                    }else if(type == ADD_POST){
                        ok(data);
                    }else if(type == OWNER_APP){
                        ok(data);
                    }else if(!Cfg.isCybetec(context) || !AppFinalCfg.isOriginApp(data.getId())) {
                        if (!IntentCfg.openAppIsInstalled(activity, context, data.getAndroidPackage())) {
                            activity.finish();
                            Cfg.startClientActivity(activity, context, Codes.START_CLIENT_ACTIVITY_FROM_EXPLORE_APP_ADAPTER, data);
                        }
                    }else{
                        // Reached only when this build is Cybetec and the tapped app is its
                        // origin app, so it restarts instead of opening itself.
                        activity.finish();
                        Cfg.restartApp(context);
                    }
                }
            });

            holder.get_in_play_store.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Cfg.goPlayStore(activity, data.getAndroidPackage());
                }
            });

            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shared text is a link built from the app's slug as a subdomain.
                    IntentCfg.shareText(context, "http://"+data.getSlug()+".appsite.example");
                }
            });
            // Load the next page when close to the end of the list
            if (position >= list.size() - 3) {
                nextPage();
            }
        }

        /**
         * Followed apps get a grey button with normal text; unfollowed ones get the accent frame
         * with bold text, so the call to action stands out.
         */
        public void follow(final TextView user_following, final boolean follow){
            if(follow) {
                user_following.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.back_grey));
                user_following.setTextColor(context.getResources().getColor(R.color.colorGrey));
                user_following.setText(context.getString(R.string.follow_user_public_true));
                user_following.setTypeface(null, Typeface.NORMAL);
            }else{
                user_following.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.frame_accent));
                user_following.setTextColor(context.getResources().getColor(R.color.clientColorAccent));
                user_following.setText(context.getString(R.string.follow_user_public_false));
                user_following.setTypeface(null, Typeface.BOLD);
            }
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * The same request is sent for both follow and unfollow, carrying only the app id. Its
         * response handler is empty, so the reply is ignored.
         */
        public void setUserFollowApp(Long app_id){

            LoopjPost loopjPost = Cook.onlyUser();
            RequestParams params = new RequestParams();
            params.put("app_id", app_id);

            if(Connection.isConnected(context)) {
                loopjPost.post("https://api.appsite.example/api/setUserFollowApp", params, new JsonHttpResponseHandler() {});
            }
        }

    }

    /**
     * Example: ids 4, 9 and 15 give "4,9,15". A single id 7 gives "7," of length 2, which the
     * check trims to "7". An empty list gives "".
     */
    public String getIds(){
        String ids = "";
        for(int i=0;i<appList.size();i++){
            ids +=appList.get(i).getId()+",";
        }
        if(ids.length()>1) ids = ids.substring(0, ids.length()-1);
        return ids;
    }

    /**
     * Stores q first, so nextPage repeats the search. Every request carries the mode, the page
     * index and the ids already shown.
     */
    public void getUserApps(String q){
        this.q = q;
        LoopjPost loopjPost = Cook.onlyUser();
        loopjPost.setSubTag(TAG);

        RequestParams params = new RequestParams();
        params.put("q", this.q);
        params.put("type", type);
        params.put("page", page);
        params.put("ids", getIds());

        if(Connection.isConnected(context)) {

            // isLoading is set only when a request is actually sent. Without a connection nothing
            // changes. A clear (a new search or mode) replaces appList, so an answer that comes
            // back after it is stale and dropped.
            isLoading = true;
            final List<App> requestList = appList;
            loopjPost.get("https://api.appsite.example/api/getExploreApps", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, response.toString());
                    if (requestList != appList) return;
                    try {
                        Log.i(TAG, "onSuccess " + response.toString());
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonBuilder.create();
                        // The answer is a JSON array of apps. Gson reads it with the same date
                        // format that ok writes.
                        List<App> pageApps = Arrays.asList(gson.fromJson(response.toString(), App[].class));
                        appList.addAll(pageApps);

                        // A page of fewer than 10 apps is taken as the last one, so paging stops
                        // until the next clear.
                        if (pageApps.size() < 10) nextPage = false;
                        else nextPage = true;

                        Log.d(TAG, "onSuccess: "+appList.size());
                        isLoading = false;
                        setAdapter(false);
                        // The banner appears only when the whole list is still empty after a load.
                        // A later empty page therefore never hides rows already shown.
                        suggestion(appList.size() == 0);

                    } catch (Exception ex) {
                        isLoading = false;
                    }
                }

                // The two onFailure overloads handle JSON and plain-text error bodies. Each clears
                // isLoading only if the list was not replaced, because after a clear the flag
                // belongs to the newer request.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (requestList == appList) isLoading = false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (requestList == appList) isLoading = false;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs after success, failure and stale answers alike, so the search field is
                    // shown after every request.
                    explore_search.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
