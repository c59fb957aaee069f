/*
 * Checks the shared request plumbing against a local HTTP server started by Backend. With no
 * active network, deleting an image and opening an app by slug send nothing. The cybetec.api
 * system property rewrites request URLs onto that server's base. Each Cook variant's requests tell
 * the server a different mix of user id, profile id and app id. Answers come back on the paused
 * main looper, so Idle.until runs it until the expected state appears.
 */
package com.cybetec.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cybetec.client.main_view.activity.TabActivity;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.stub.server.CoreEndpoints;
import com.cybetec.testing.Backend;
import com.cybetec.testing.Idle;
import com.google.gson.JsonObject;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

import cz.msebera.android.httpclient.Header;

/**
 * The shared plumbing: requests tell the server who asks, and are not sent offline.
 */
@RunWith(RobolectricTestRunner.class)
public class PlumbingTest {
    private Application context;

    @Before
    public void setUp() {
        Backend.start();
        context = RuntimeEnvironment.getApplication();
        Backend.signIn(context);
        TabActivity.activity = null;
        // Static: a test class that opened another app in the client leaves it current.
        AppCfg.setAppId(AppFinalCfg.getAppId());
    }

    @Test
    public void offlineNothingIsSent() throws Exception {
        // A one-byte image owned by ADA gives a row whose deletion the test can observe in the
        // server's tables.
        long image = CoreEndpoints.saveImage(Backend.db(), new byte[]{1}, Backend.db().get("users", Backend.ADA));
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored at the end of this test.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the app see itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        ImageUrl.deleteImage(context, image);
        IntentCfg.startAppWithSlug(context, "garden-club");
        // When nothing should happen there is no event to wait for, so the looper runs for a fixed
        // half second. That gives a request sent anyway time to reach the server.
        long end = System.currentTimeMillis() + 500;
        Idle.until(() -> System.currentTimeMillis() > end);
        assertNotNull(Backend.db().get("images", image));
        assertNull(shadowOf(context).peekNextStartedActivity());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, the same call does delete the row, which shows the offline result came from
        // the network check.
        ImageUrl.deleteImage(context, image);
        Idle.until(() -> Backend.db().get("images", image) == null);
    }

    @Test
    public void theSettingPointsEveryUrlAtTheStandIn() {
        // This is the value Backend.start set. The finally block restores it for later tests.
        String api = System.getProperty(LoopjPost.API);
        try {
            // With the property set, the host is replaced and the path and query are kept, so the
            // URL ending in /api/getApp?id=5 becomes api followed by /api/getApp?id=5.
            assertEquals(api + "/api/getApp?id=5", LoopjPost.url("https://apihost.service.example/api/getApp?id=5"));
            assertEquals(api + "/image/middle/5", ImageUrl.getMiddle(5L));
            System.clearProperty(LoopjPost.API);
            assertEquals("https://apihost.service.example/api/getApp?id=5", LoopjPost.url("https://apihost.service.example/api/getApp?id=5"));
            assertEquals(ImageUrl.mainImageUrl + "small/5", ImageUrl.getImage(5L, "small"));
        } finally {
            System.setProperty(LoopjPost.API, api);
        }
    }

    @Test
    public void eachCookTellsWhoAsks() {
        // The reply has the form "user profil app", built from the request headers. An absent
        // value concatenates as "null".
        Backend.on("/test/whoAsks", call -> {
            JsonObject user = call.userOrNull();
            JsonObject who = new JsonObject();
            who.addProperty("who", (user == null ? null : user.get("id")) + " " + call.profilId() + " " + call.appId());
            return who;
        });
        Map<String, LoopjPost> cooks = new LinkedHashMap<>();
        cooks.put("1 null null", Cook.onlyWeUser());
        cooks.put("1 null 201", Cook.onlyWeUser(201L));
        cooks.put("1 null 111", Cook.onlyUser());
        cooks.put("null null 111", Cook.onlyApp());
        cooks.put("1 null 202", Cook.app(202L));
        cooks.put("1 11 111", Cook.profil());
        cooks.put("1 null 111 ", Cook.dashbord());
        final Map<String, String> answers = new LinkedHashMap<>();
        for (final Map.Entry<String, LoopjPost> cook : cooks.entrySet()) {
            cook.getValue().get("https://apihost.service.example/test/whoAsks", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    answers.put(cook.getKey(), response.optString("who"));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failure is recorded as text so that a wrong status shows up in the
                    // assertion instead of as a timeout.
                    answers.put(cook.getKey(), "failed " + statusCode);
                }
            });
        }
        Idle.until(() -> answers.size() == cooks.size());
        for (String expected : cooks.keySet()) assertEquals(expected.trim(), answers.get(expected));
    }
}
