/*
 * Shows a message box and a send button. A tap posts the trimmed text, with the type and data id
 * from the arguments, to newConversation using the current profile's headers. The button is
 * disabled while the request runs. Either failure callback enables it again and shows a retry
 * toast; success finishes the host activity.
 */
package com.cybetec.client.conversations;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.cybetec.client.Cook;
import com.cybetec.client.R;
import com.cybetec.client.Url;
import com.cybetec.client.manra.Connection;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Starts a conversation: the first message, sent with the conversation type and the id of what it
 * is about (type_int and data_id_int of DialogActivity). Closes the dialog once it is sent.
 */
public class NewConversationsFragment extends Fragment {
    private static final String ARG_TYPE = "type";
    private static final String ARG_DATA_ID = "data_id";

    /**
     * The type and id go into the arguments Bundle, so the fragment can read them again after it
     * is recreated.
     */
    public static NewConversationsFragment newInstance(int type, int dataId) {
        NewConversationsFragment fragment = new NewConversationsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        args.putInt(ARG_DATA_ID, dataId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_conversations, container, false);
        final EditText message = view.findViewById(R.id.conversation_message);
        final Button send = view.findViewById(R.id.conversation_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a toast is shown: the button stays enabled and nothing is
                // sent.
                if (!Connection.isConnected(getContext())) {
                    Toast.makeText(getContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    return;
                }
                // Disabled before the request, so a second tap cannot post the message twice while
                // the first request is running.
                send.setEnabled(false);
                RequestParams params = new RequestParams();
                params.add("type", "" + getArguments().getInt(ARG_TYPE));
                params.add("data_id", "" + getArguments().getInt(ARG_DATA_ID));
                // Trimmed text, which may be empty; it is sent as it is.
                params.add("message", message.getText().toString().trim());
                Cook.profil().post(Url.newConversation, params, new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // The reply can arrive after the fragment has left its activity, so
                        // getActivity may be null here.
                        if (getActivity() != null) getActivity().finish();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // This overload is called for a failure with a JSON error body.
                        failed(send);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        // This overload is called for a failure with a non-JSON body.
                        failed(send);
                    }
                });
            }
        });
        return view;
    }

    private void failed(Button send) {
        send.setEnabled(true);
        if (getContext() != null) {
            Toast.makeText(getContext(), getString(R.string.try_again), Toast.LENGTH_LONG).show();
        }
    }
}
