/*
 * Shows a paged, searchable list of apps the user can follow; tapping a row follows that app, and
 * once enough apps are followed the screen can finish with RESULT_OK. first() and refresh() reset
 * the list through setAdapter(true), then getUserApps() stores the query and search() fetches a
 * page. The server's answer is parsed into followApp and appended to appList, a list the adapter
 * shares by reference. Binding a row near the end calls nextPage(), which asks for the next page.
 * A tap removes the row locally, raises the follow count, posts the follow and then searches
 * again.
 */
package com.cybetec.client.explore_apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;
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
import com.cybetec.client.Cfg;
import com.cybetec.client.Cook;
import com.cybetec.client.ImageUrl;
import com.cybetec.client.NewClass.App;
import com.cybetec.client.R;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FollowAppActivity extends AppCompatActivity {

    final String TAG = FollowAppActivity.class.getSimpleName();

    /**
     * The last parsed server answer; it stays null until a page parses, and while null okButton()
     * hides the button.
     */
    FollowApp followApp;
    Button ok;
    Context context;
    /**
     * Static so that the static ok() can finish this screen; set in onCreate, cleared in onDestroy.
     */
    public static Activity activity;
    /**
     * The launching intent, handed back unchanged as the result by ok().
     */
    public static Intent intent;
    EditText explore_search;
    ImageView explore_search_button;
    RecyclerView recyclerView;
    RelativeLayout explore_suggestion_view;
    TextView explore_suggestion_info;
    /**
     * Zero-based page index sent with each search; setAdapter(true) sets it to 0 and nextPage()
     * increments it.
     */
    int page;
    /**
     * The current query, kept so that nextPage() fetches later pages of the same search.
     */
    String q = "";
    AppListAdapter appListAdapter = null;
    /**
     * The same object is held by the adapter, so appends made in search() show after a notify;
     * setAdapter(true) swaps in a new list, and search() compares identities against it to spot
     * stale answers.
     */
    List<App> appList = new ArrayList<App>();
    /**
     * nextPage turns false once a page returns fewer than 10 apps; isLoading is true while a fetch
     * is outstanding and blocks paging.
     */
    boolean nextPage = true, isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_follow_apps);

        context = this;
        activity = this;
        intent = getIntent();

        ok = findViewById(R.id.ok);
        recyclerView = findViewById(R.id.explore_apps);

        explore_suggestion_view = findViewById(R.id.explore_suggestion_view);
        explore_suggestion_info = findViewById(R.id.explore_suggestion_info);
        explore_search = findViewById(R.id.explore_search);
        explore_search_button = findViewById(R.id.explore_search_button);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        explore_search_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh(v, explore_search.getText().toString());
            }
        });
        explore_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter from a hardware key (its key-down only) or the IME Done action both run
                // the search; returning false leaves the default editor handling in place.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE)
                    refresh(v, explore_search.getText().toString());
                return false;
            }
        });

        // Loads the unfiltered list with an empty query.
        first();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the statics only while they still point at this instance, so a newer instance
        // that registered before this one was destroyed keeps its references.
        if (activity == this) {
            activity = null;
            intent = null;
        }
    }

    public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

        /**
         * Holds whatever list it was built with, the shared appList, so rows removed here also
         * leave the activity's list and change the ids sent by later searches.
         */
        List<App> list = new ArrayList<App>();
        Context context;
        Activity activity;

        public AppListAdapter(List<App> _list, Context _context, Activity _activity) {
            list = _list;
            context = _context;
            activity = _activity;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_app_view, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final App data = list.get(position);

            holder.name.setText(data.getName());
            // The following label is hidden on every row of this screen.
            holder.user_following.setVisibility(View.INVISIBLE);
            if (data.getInPlayStore())
                holder.get_in_play_store.setVisibility(View.VISIBLE);
            else
                holder.get_in_play_store.setVisibility(View.GONE);

            if (data.getSlogan() == null)
                holder.statu.setVisibility(View.GONE);
            else {
                holder.statu.setVisibility(View.VISIBLE);
                holder.statu.setText(data.getSlogan());
            }

            // The sponsored highlight and green background apply only to apps the user does not
            // already follow.
            if (data.getSponsored() && !data.getUserFollowing()) {
                holder.app_is_sponsored.setVisibility(View.VISIBLE);
                holder.mView.setBackgroundResource(R.drawable.back_buying_green);
            } else {
                holder.app_is_sponsored.setVisibility(View.INVISIBLE);
                holder.mView.setBackgroundResource(R.drawable.frame_accent);
            }

            // Joins the four counters from getInfo() with string resources, for example "12 users,
            // <followers text>, 3 posts, 4 comments ".
            holder.user_count.setText(
                    data.getInfo().getUserCount() + " " + context.getString(R.string.users)
                            + ", " + context.getString(R.string.user_follower_count, String.valueOf(data.getInfo().getFollowerCount()))
                            + ", " + data.getInfo().getPostCount() + " " + context.getString(R.string.posts)
                            + ", " + data.getInfo().getCommentCount() + " " + context.getString(R.string.comments) + " "
            );

            // The icon is loaded only when the app has one; otherwise the view drops the image
            // it last showed and shows the placeholder.
            if (data.getIcon() != null)
                Glide.with(context)
                        .load(ImageUrl.getMiddle(data.getIcon()))
                        .placeholder(R.drawable.add)
                        .error(R.drawable.add)
                        .crossFade()
                        .into(holder.icon);
            else {
                // Cancels any pending Glide load for this recycled view, so an earlier app's icon
                // cannot arrive after the placeholder is set.
                Glide.clear(holder.icon);
                holder.icon.setImageResource(R.drawable.add);
            }

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a live session can follow. The row is removed and the follow count
                    // raised before the server answers.
                    if (Cfg.userSession) {
                        list.remove(position);
                        notifyDataSetChanged();
                        setUserFollowApp(data.getId());
                        data.setUserFollowing(!data.getUserFollowing());
                    } else
                        Toast.makeText(context, context.getString(R.string.no_session), Toast.LENGTH_SHORT).show();
                }
            });

            holder.get_in_play_store.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Cfg.goPlayStore(activity, data.getAndroidPackage());
                }
            });

            // Binding any of the last three rows asks for more; with 10 rows, positions 7 to 9
            // call nextPage(), which ignores the call while a fetch is running or the last page
            // was short.
            if (position >= (list.size() - 3))
                nextPage();
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final View mView;
            public final TextView name, user_count, statu, app_is_sponsored, user_following;
            public final ImageView icon, get_in_play_store;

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
            }
        }

        /**
         * The count and button are updated locally first, so they change even when offline, in
         * which case no request is sent. Once the post ends, whatever its outcome, search() runs
         * again with the current query, page and id list.
         */
        public void setUserFollowApp(Long app_id) {
            followApp.setFollowCount(followApp.getFollowCount() + 1);
            okButton();

            LoopjPost loopjPost = Cook.onlyUser();
            RequestParams requestParams = new RequestParams();
            requestParams.put("app_id", app_id);

            if (Connection.isConnected(context)) {
                loopjPost.post("https://backend.example/api/setUserFollowApp", requestParams, new JsonHttpResponseHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        search();
                    }
                });
            }

        }
    }

    /**
     * Copies the response's follow count into Cfg.userFollowingCount and compares it with
     * Cfg.minFollowingCount; for example, with a minimum of 5 and 3 followed, the red button asks
     * for 2 more.
     */
    public void okButton() {
        if (followApp == null)
            ok.setVisibility(View.GONE);
        else {
            Cfg.userFollowingCount = followApp.getFollowCount();
            ok.setVisibility(View.VISIBLE);
            if (followApp.getFollowCount() >= Cfg.minFollowingCount) {
                ok.setBackgroundResource(R.drawable.button_back_green);
                ok.setText(context.getString(R.string.resume));
                // The finishing listener is attached only in this green branch.
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ok();
                    }
                });
            } else {
                ok.setBackgroundResource(R.drawable.button_back_red);
                ok.setText(context.getString(R.string.should_follow_app, String.valueOf(Cfg.minFollowingCount - Cfg.userFollowingCount)));
            }
        }
    }

    /**
     * Resets to an empty list and page 0, shows the list view, then fetches with no query.
     */
    public void first() {
        setAdapter(true);
        suggestion(false);

        Log.d(TAG, "fisrt: ");
        getUserApps("");
    }

    /**
     * The list is cleared even for a blank query, but only a non-blank query hides the keyboard
     * and fetches, so a blank search leaves the list empty.
     */
    public void refresh(View v, String q) {
        setAdapter(true);

        if (q.trim().length() != 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            getUserApps(q);
        }
    }

    public void suggestion(boolean visible) {
        // Called after every parsed page, so the button always reflects the latest followApp.
        okButton();

        if (visible == true) {

            String message = context.getString(R.string.searched_applications_not_found_on_follower_apps);

            explore_suggestion_view.setVisibility(View.VISIBLE);

            explore_suggestion_info.setText(message);

            recyclerView.setVisibility(View.GONE);

        } else {

            explore_suggestion_view.setVisibility(View.GONE);

            recyclerView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Relies on the static activity set in onCreate, so it must run while an instance exists that
     * has not been destroyed.
     */
    public static void ok() {
        activity.setResult(RESULT_OK, intent);
        activity.finish();
    }

    public void getUserApps(String _q) {
        q = _q;
        search();
    }

    /**
     * Builds a comma-separated list of shown app ids, for example 4, 7 and 9 give "4,7,9". The
     * check on the length removes the trailing comma; an empty list yields "".
     */
    public String getIds() {
        String ids = "";
        for (int i = 0; i < appList.size(); i++)
            ids += appList.get(i).getId() + ",";

        if (ids.length() > 1)
            ids = ids.substring(0, ids.length() - 1);

        return ids;
    }

    /**
     * Sends the stored query, page and shown ids. When there is no connection it does nothing, and
     * isLoading keeps its previous value.
     */
    public void search() {
        LoopjPost loopjPost = Cook.onlyUser();
        RequestParams requestParams = new RequestParams();
        requestParams.put("q", q);
        requestParams.put("page", page);
        requestParams.put("ids", getIds());
        if (Connection.isConnected(context)) {
            // Blocks nextPage() until this request ends. A clear (a new search) replaces appList,
            // so an answer that comes back after it is stale and dropped.
            isLoading = true;
            final List<App> requestList = appList;
            loopjPost.get("https://backend.example/api/getFollowApps", requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, response.toString());
                    if (requestList != appList)
                        return;
                    try {
                        Log.i(TAG, "onSuccess " + response.toString());
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Pattern Gson uses for any Date fields in the answer.
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonBuilder.create();
                        followApp = gson.fromJson(response.toString(), FollowApp.class);
                        // Appends rather than replaces, so each page adds to the rows already
                        // shown.
                        appList.addAll(followApp.getAppList());

                        // A page of fewer than 10 is taken as the last; for example, 7 results
                        // stop further paging, and 10 keep it open.
                        if (followApp.getAppList().size() < 10)
                            nextPage = false;
                        else
                            nextPage = true;

                        Log.d(TAG, "onSuccess: " + appList.size());
                        isLoading = false;
                        // Reuses the adapter and notifies it, or builds a new adapter if a clear
                        // had dropped the old one.
                        setAdapter(false);
                        // An empty total list swaps the list view for the not-found message.
                        suggestion(appList.size() == 0 ? true : false);

                    } catch (Exception ex) {
                        // A parse failure only releases the loading flag, leaving the list,
                        // followApp and nextPage as they were.
                        isLoading = false;
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    if (requestList == appList)
                        isLoading = false;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    if (requestList == appList)
                        isLoading = false;
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    // onFinish runs after every outcome, including stale and failed answers.
                    explore_search.setVisibility(View.VISIBLE);

                }
            });
        }
    }

    public void nextPage() {
        Log.d(TAG, "nextPage: isLoading=" + isLoading + " nextPage=" + nextPage);
        // Only one fetch at a time, and none after a short page.
        if (isLoading == false && nextPage) {
            page++;
            getUserApps(q);
        }
    }

    /**
     * A clear resets the page, empties the old list and assigns a fresh one, so any fetch still in
     * flight becomes stale, then binds a new adapter to the new list. Without a clear, the
     * existing adapter is only notified.
     */
    public void setAdapter(boolean clear) {
        Log.d(TAG, "setAdapter: clear=" + clear);
        if (clear) {
            appListAdapter = null;
            page = 0;
            appList.clear();
            appList = new ArrayList<App>();
        }
        if (appListAdapter == null) {
            appListAdapter = new AppListAdapter(appList, context, activity);
            recyclerView.setAdapter(appListAdapter);
        } else
            appListAdapter.notifyDataSetChanged();

    }

}
