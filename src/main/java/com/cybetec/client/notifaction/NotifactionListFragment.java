/*
 * Shows the user's notifications in a swipe-to-refresh RecyclerView, loading them page by page
 * from the API and parsing each JSON page with Gson into UserNotifactions. onCreateView wires the
 * views and makes the first load. The adapter's bind asks for the next page as rows near the end
 * are shown, and a swipe or a successful setShow reloads from page 0. The fragment and the adapter
 * share one list, notifactions, which is changed in place and then redrawn by notifyAdaper.
 * Tapping an item marks it shown on the server when needed and hands its JSON to
 * TabActivity.goExtra.
 */
package com.cybetec.client.notifaction;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.telnenor.view.MySwipeRefreshLayout;
import com.cybetec.client.Cfg;
import com.cybetec.client.Cook;
import com.cybetec.client.ImageUrl;
import com.cybetec.client.R;
import com.cybetec.client.UserNotifactions;
import com.cybetec.client.dummy.DummyContent;
import com.cybetec.client.main_view.activity.TabActivity;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.json.JSONObject;

/**
 * Pages notifications from the server into one list. page counts up from 0, and -1 means an empty
 * page came back and paging stops. loading allows only one page request at a time; a refresh
 * goes out anyway.
 */
public class NotifactionListFragment extends Fragment {

    /**
     * Static so that goUp can scroll without an instance; it holds the list from the most recently
     * created view.
     */
    public static RecyclerView recyclerView;

    private OnListFragmentInteractionListener mListener;

    NotifactionAdapter adapter;

    final String TAG = "NotifactionListFragment";

    Context context;

    int page = 0;

    boolean loading = false;

    /**
     * Only read in onCreateView, so it stays false and the first load appends page 0 without
     * clearing.
     */
    boolean refresh;

    /**
     * This is the same object the adapter keeps as mValues. Replacing it with a new list would
     * leave the adapter showing the old one, so only clear it or add to it.
     */
    List<Notifaction> notifactions = new ArrayList<Notifaction>();

    MySwipeRefreshLayout mRefreshLayout;

    LinearLayout header;
    TextView count;
    Button other;
    ImageView icon;

    public NotifactionListFragment() {
    }

    public static NotifactionListFragment newInstance() {

        return new NotifactionListFragment();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Log.d(TAG, "onCreate: " + getArguments().toString());

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_notifaction_list, container, false);

        TabActivity.expand();

        context = getContext();

        // Set the adapter

        recyclerView = view.findViewById(R.id.notifaction_list);
        mRefreshLayout = view.findViewById(R.id.swipe_refresh_layout_item);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        adapter = new NotifactionAdapter(notifactions);
        recyclerView.setAdapter(adapter);

        header = view.findViewById(R.id.header);
        icon = view.findViewById(R.id.icon);
        other = view.findViewById(R.id.other);
        count = view.findViewById(R.id.count);

        // The header stays hidden until a page reports a notification count.
        header(0);

        refresh(refresh);

        mRefreshLayout.setScrollingView(recyclerView);

        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.clientColorAccent));

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The reload is posted 5 ms later instead of running inside the listener callback.
                mRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh(true);
                    }
                }, 5);

            }
        });

        return view;
    }

    /**
     * A size of 0 hides the header. Any other size shows it as text, loads the avatar from
     * Cfg.getProfil() cropped to a circle, and makes the other button call
     * TabActivity.goProfilChange(true); header(3) shows "3".
     */
    public void header(int size) {
        Log.d(TAG, "header: " + size);
        if (size == 0) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
            count.setText(String.valueOf(size));

            Glide.with(context)
                    .load(ImageUrl.getMiddle(Cfg.getProfil().getAvatar()))
                    .placeholder(R.drawable.person_black)
                    .error(R.drawable.person_black)
                    .centerCrop()
                    .crossFade()
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(icon);

            other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TabActivity.goProfilChange(true);
                }
            });
        }
    }

    /**
     * Tells the server that notification id was seen. On success it refreshes the count in
     * TabActivity and reloads the list from page 0 so the item's new state shows. A failure or
     * being offline leaves everything as it was.
     */
    public void setShow(Long id) {

        RequestParams params = new RequestParams();

        params.add("id", "" + id);

        LoopjPost client = Cook.profil();
        Log.i(TAG, "setShow url = http://api.example/api/setNotifactionShow?" + params.toString());

        if (Connection.isConnected(context)) {

            client.get("http://api.example/api/setNotifactionShow", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    TabActivity.refreshUserNotifactions();
                    refresh(true);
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

    /**
     * Needs onCreateView to have run, since it uses the static recyclerView.
     */
    public static void goUp() {
        recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Setting page to 0 also lifts the -1 end mark, so the next load starts from the first page.
     */
    public void allClear() {
        if (notifactions != null) {
            notifactions.clear();
        }
        page = 0;
    }

    /**
     * A refresh clears the list at once and asks for page 0 even while another request is in
     * flight; an older page that then comes back out of step is dropped. Page -1 stops further
     * loads until a refresh resets it.
     */
    public void refresh(boolean is_refresh) {

        if (is_refresh) {
            allClear();
            notifyAdaper();
        }

        // With page 2 and a load in flight, a plain call does nothing, while a refresh (page reset
        // to 0) still goes out; with page -1, a plain call does nothing.
        if (page != -1 && (!loading || is_refresh)) {
            loading = true;
            getNotifactions(page, is_refresh);
        }

        Log.d(TAG, "refresh: page" + page);

    }

    public void notifyAdaper() {
        Log.d(TAG, "notifyCommentAdaper: " + notifactions.size());
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches one page. Every outcome except a stale page clears loading, and for a refresh, a
     * failure or being offline also stops the swipe spinner.
     */
    public void getNotifactions(final int requestedPage, final boolean is_refresh) {

        RequestParams params = new RequestParams();

        params.add("page", "" + requestedPage);

        LoopjPost client = Cook.profil();
        Log.i(TAG, "getPostComments url = http://api.example/api/getAllNotifactions?" + params.toString());

        if (Connection.isConnected(context)) {

            client.get("http://api.example/api/getAllNotifactions", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, response.toString());

                    // A page other than the next one (asked for before a refresh reset the count)
                    // is stale; the newer request releases loading.
                    if (!is_refresh && requestedPage != page) {
                        return;
                    }

                    try {
                        if (is_refresh) {
                            // Clearing again here drops any items that a matching non-refresh page
                            // appended after the refresh began, so the list restarts from this
                            // response.
                            allClear();

                            mRefreshLayout.setRefreshing(false);

                        }

                        GsonBuilder builder = new GsonBuilder();
                        // Dates are parsed as month/day/two-digit year with 12-hour time and an
                        // AM/PM marker; the click handler serializes with the same pattern.
                        builder.setDateFormat("M/d/yy hh:mm a");
                        final Gson gson = builder.create();
                        UserNotifactions userNotifactions = gson.fromJson(response.toString(), UserNotifactions.class);

                        // Page 0 always sets the header, even hiding it at count 0, while later
                        // pages update it only with a positive count, so a later page reporting 0
                        // does not hide it.
                        if (requestedPage == 0 || userNotifactions.getNotifactionCount() > 0) {
                            header(userNotifactions.getNotifactionCount());
                        }

                        notifactions.addAll(userNotifactions.getNotifactions());

                        // An empty page marks the end of the list
                        if (userNotifactions.getNotifactions().size() == 0) {
                            page = -1;
                        } else {
                            // With 20 items on page 0, page becomes 1 and the next plain load asks
                            // for page 1.
                            page++;
                        }

                        notifyAdaper();

                        loading = false;

                    } catch (Exception e) {
                        // A parse error releases loading but leaves page unchanged, so the next
                        // load asks for the same page again.
                        loading = false;
                        Log.i(TAG, "onSuccess catch = " + e.toString());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    loading = false;
                    if (is_refresh) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    loading = false;
                    if (is_refresh) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            });

        } else {
            // Offline, no request is sent, so loading is cleared at once to allow a later try.
            loading = false;
            if (is_refresh) {
                mRefreshLayout.setRefreshing(false);
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mListener is kept only when the host activity implements the interface; otherwise it
        // stays null.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnListFragmentInteractionListener {

        void onListFragmentInteraction(DummyContent.DummyItem item);
    }

    /**
     * Binds each Notifaction to a row. As an inner class, it reads the fragment's context and
     * calls refresh and setShow directly.
     */
    public class NotifactionAdapter extends RecyclerView.Adapter<NotifactionAdapter.ViewHolder> {

        final String TAG = "PostRecyclerViewAdapter";

        /**
         * Shares the fragment's notifactions list, so clearing or adding there shows here after
         * notifyDataSetChanged.
         */
        private final List<Notifaction> mValues;

        public NotifactionAdapter(List<Notifaction> items) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_notifaction_view, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {

            final Notifaction data = mValues.get(position);

            // Items with getShow() false get the trans background, and shown ones get the
            // post_line colour.
            if (!data.getShow()) {
                holder.notifaction.setBackgroundColor(context.getResources().getColor(R.color.trans));
            } else {
                holder.notifaction.setBackgroundColor(context.getResources().getColor(R.color.post_line));
            }

            String image_url = "";
            String title = "";
            String text = "";
            String date = "";

            // Type 1 fills the row only when the post notification is also of type 1, and then
            // shows the commenter. Types 2 and 3 show the sender's profile with the friend-request
            // or accepted text, and type 5 shows the author of a shared post. Any other type binds
            // empty strings.
            if (data.getType() == 1) {
                if (data.getPostNotifaction() != null) {
                    if (data.getPostNotifaction().getType() == 1) {
                        image_url = ImageUrl.getImage(data.getPostNotifaction().getComment().getProfil().getAvatar(), "middle");
                        title = context.getResources().getString(R.string.new_comment);
                        text = data.getPostNotifaction().getComment().getProfil().getName();
                        date = data.getPostNotifaction().getComment().getCreatedAt();
                        holder.type.setImageResource(R.drawable.post_comment);
                    }
                }
            } else if (data.getType() == 2 || data.getType() == 3) {
                image_url = ImageUrl.getImage(data.getProfil().getAvatar(), "middle");

                if (data.getType() == 2) {
                    title = context.getResources().getString(R.string.friend_request);
                } else if (data.getType() == 3) {
                    title = context.getResources().getString(R.string.friendship_accept);
                }

                text = data.getProfil().getName();
                date = data.getUpdatedAt();
                holder.type.setImageResource(R.drawable.person_black);
            } else if (data.getType() == 5) {
                image_url = ImageUrl.getImage(data.getPost().getHeader().getProfil().getAvatar(), "middle");
                title = context.getResources().getString(R.string.friend_share_new_post);
                text = data.getPost().getHeader().getProfil().getName();
                date = data.getUpdatedAt();
                holder.type.setImageResource(R.drawable.person_black);
            }

            Glide.with(context)
                    .load(image_url)
                    .placeholder(R.drawable.person_black)
                    .error(R.drawable.person_black)
                    .centerCrop()
                    .crossFade()
                    .bitmapTransform(new CropCircleTransformation(context))
                    .into(holder.icon);

            holder.title.setText(title);
            holder.text.setText(text);
            holder.date.setText(date);

            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The server is told only about items not yet shown; the detail screen opens
                    // either way.
                    if (!data.getShow()) {
                        setShow(data.getId());
                    }

                    // Serializing with the same date pattern used for parsing keeps dates in one
                    // form in notifaction_data.
                    GsonBuilder builder = new GsonBuilder();
                    builder.setDateFormat("M/d/yy hh:mm a");
                    final Gson gson = builder.create();
                    TabActivity.goExtra("notifaction_data", gson.toJson(data));
                }
            });

            // Load the next page when nearing the end of the list
            if (position > mValues.size() - 3) {
                // With 20 items, binding position 18 or 19 calls this; loading and the -1 end mark
                // keep it from stacking requests or loading past the end.
                refresh(false);
            }
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        /**
         * Holds the row's views, looked up once when the row is inflated.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public final View mView;

            public final RelativeLayout notifaction;

            public final ImageView icon;
            public final ImageView type;
            public final TextView title;
            public final TextView text;
            public final TextView date;

            public ViewHolder(View view) {
                super(view);
                mView = view;
                notifaction = view.findViewById(R.id.notifaction_view);
                icon = view.findViewById(R.id.icon);
                type = view.findViewById(R.id.type);
                title = view.findViewById(R.id.title);
                text = view.findViewById(R.id.text);
                date = view.findViewById(R.id.date);
            }
        }
    }
}
