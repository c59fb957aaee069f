/*
 * Loads and shows the messages of one conversation in a RecyclerView, and keeps them current while
 * the screen is visible. newInstance puts the conversation id in the arguments, and onCreate reads
 * it back. onCreateView binds an adapter to the shared messages list and makes the first full
 * load. onResume and onPause set and clear the static fields that the push service checks.
 * refreshLastMessage reaches the visible instance on the main thread to fetch only newer messages.
 * Both loads go through get, which either replaces the list or appends to it.
 */
package com.cybetec.client.conversations.Messages;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cybetec.client.Cook;
import com.cybetec.client.R;
import com.cybetec.client.Url;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

/**
 * The messages of one conversation (getMessages), oldest first. While it is shown, online is true
 * and conId holds the conversation id as text, so the push service adds a new message of this
 * conversation through refreshLastMessage instead of posting a notification.
 */
public class MessagesFragment extends Fragment {
    public static final String TAG = "MessagesFragment";
    private static final String CON_ID = "con_id";

    /**
     * Static, so it outlives any one instance; onResume sets it and onPause clears it.
     */
    public static boolean online = false;
    public static String conId;
    /**
     * The fragment on screen, which refreshLastMessage asks for the newer messages.
     */
    private static MessagesFragment shown;

    /**
     * Read from the arguments in onCreate; Bundle.getLong gives 0 when the key is absent.
     */
    Long conversationId;
    Context context;
    RecyclerView recyclerView;
    TextView empty;
    MessageAdapter adapter;
    /**
     * The adapter holds this very list, so the clear and add calls in get are what it shows after
     * notifyDataSetChanged; assigning a new list here would leave the adapter on the old one.
     */
    List<GetMessage> messages = new ArrayList<>();

    public MessagesFragment() {
    }

    public static MessagesFragment newInstance(Long conId) {
        MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        // conId must not be null, because it is unboxed to a long here.
        args.putLong(CON_ID, conId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationId = getArguments().getLong(CON_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);
        context = getContext();

        recyclerView = view.findViewById(R.id.message_list);
        empty = view.findViewById(R.id.messages_empty);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MessageAdapter(messages);
        recyclerView.setAdapter(adapter);

        // Runs on every view creation, so coming back to the fragment reloads the whole
        // conversation.
        getMessages();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        shown = this;
        // conversationId as text, so a missing argument gives "0".
        conId = String.valueOf(conversationId);
        online = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        online = false;
        // Clears shown only if it is still this instance, so an older fragment pausing after a
        // newer one resumed does not detach the newer one.
        if (shown == this) shown = null;
    }

    /**
     * Called by the push service (off the main thread) when a message of the conversation on screen
     * arrives; the fragment then asks for every message newer than the last one it shows.
     */
    public static void refreshLastMessage(final String lastId) {
        // Posted to the main looper because the list and views may only be changed there. shown is
        // read when the task runs, so if the fragment paused in between, nothing happens.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shown != null) shown.getLastMessages(lastId);
            }
        });
    }

    public void getMessages() {
        RequestParams params = new RequestParams();
        params.add("con_id", "" + conversationId);
        get(Url.getMessages, params, false);
    }

    public void getLastMessages(String lastId) {
        // The push gives the id as text, so ids are compared as strings; a match means no request
        // is needed.
        for (GetMessage message : messages) {
            // This message is already on screen.
            if (String.valueOf(message.getId()).equals(lastId)) return;
        }
        RequestParams params = new RequestParams();
        params.add("con_id", "" + conversationId);
        // The list is oldest first, so the last entry is the newest: with ids 4, 7, 9 the server
        // is asked for messages after 9, and with an empty list for those after 0.
        params.add("last_id", "" + (messages.isEmpty() ? 0 : messages.get(messages.size() - 1).getId()));
        get(Url.getLastMessages, params, true);
    }

    /**
     * Loads a JSON array of GetMessage: with add, the messages not yet shown are appended;
     * otherwise they replace the list.
     */
    private void get(final String url, RequestParams params, final boolean add) {
        LoopjPost client = Cook.profil();
        Log.i(TAG, "get url = " + url + "?" + params.toString());
        // Offline, nothing is sent and the list and empty view stay as they were; the log line
        // above still runs.
        if (!Connection.isConnected(context)) return;
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                try {
                    Gson gson = new GsonBuilder().setDateFormat("M/d/yy hh:mm a").create();
                    // Only a JSON array reply reaches this overload of onSuccess.
                    List<GetMessage> list = Arrays.asList(gson.fromJson(response.toString(), GetMessage[].class));
                    // A full load clears first, so the list mirrors the server's answer.
                    if (!add) messages.clear();
                    for (GetMessage message : list) {
                        // When appending, ids already present are skipped, so overlapping
                        // refreshes add no duplicates: list 4, 7, 9 and reply 9, 10 adds only 10.
                        if (!add || !has(message.getId())) messages.add(message);
                    }
                    adapter.notifyDataSetChanged();
                    empty.setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
                    // Keeps the newest message, at the bottom, in view.
                    if (!messages.isEmpty()) recyclerView.scrollToPosition(messages.size() - 1);
                } catch (Exception e) {
                    Log.i(TAG, "onSuccess catch = " + e.toString());
                }
            }
        });
    }

    /**
     * A linear scan over the shown list, run once per received message when appending.
     */
    private boolean has(Long id) {
        for (GetMessage message : messages) {
            if (message.getId().equals(id)) return true;
        }
        return false;
    }

    public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
        private final List<GetMessage> mValues;

        public MessageAdapter(List<GetMessage> items) {
            mValues = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.messages_view, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            GetMessage data = mValues.get(position);
            // The sender name is blank when a message has no profile.
            holder.name.setText(data.getProfil() == null ? "" : data.getProfil().getName());
            holder.text.setText(data.getMessage());
        }

        @Override
        public int getItemCount() {
            return mValues.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView name;
            public final TextView text;

            public ViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.message_name);
                text = view.findViewById(R.id.message_text);
            }
        }
    }
}
