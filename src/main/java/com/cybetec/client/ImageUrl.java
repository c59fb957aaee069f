package com.cybetec.client;

import android.content.Context;
import android.util.Log;

import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Server image id to URL, in the sizes "small", "middle" and "large".
 */
public class ImageUrl {
    private static final String TAG = "ImageUrl";
    public static final String mainImageUrl = "https://" + Url.sub + "service.example/image/";

    /**
     * The URL of the image in the given size; null for a null id (Glide then shows its error image).
     */
    public static String getImage(Object id, String size) {
        if (id == null) return null;
        return LoopjPost.url(mainImageUrl + size + "/" + id);
    }

    public static String getMiddle(Long id) {
        return getImage(id, "middle");
    }

    /**
     * Asks the server to delete the image; nothing is sent while offline and the answer is only
     * logged.
     */
    public static void deleteImage(Context context, Long id) {
        if (!Connection.isConnected(context)) return;
        RequestParams params = new RequestParams();
        params.add("image_id", "" + id);
        Cook.onlyWeUser().post(Url.mainApiUrl + "deleteImage", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, org.json.JSONObject response) {
                Log.i(TAG, "deleteImage " + response);
            }
        });
    }
}
