/*
 * Turns URLs and launch requests into started activities. showUrl classifies a URL through
 * UrlHelper.urlType and sends it down one path: YouTube links go to MiniGaleryActivity or an
 * external view depending on ApiCfg.useYoutubeApi, post links to TabActivity.showPost, app links
 * to an asynchronous fetch by slug that ends in Cfg.startClientActivity, plain web links to
 * ACTION_VIEW, and any other type to MiniGaleryActivity with the type code. The class also builds
 * FileProvider URIs, checks and launches installed packages, shares text and opens a store
 * listing. Several launchers catch every exception and do nothing, so a failed start is silent.
 */
package com.cybetec.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cybetec.client.NewClass.App;
import com.cybetec.client.helper.UrlHelper;
import com.cybetec.client.main_view.activity.TabActivity;
import com.cybetec.client.manra.Connection;
import com.cybetec.client.manra.LoopjPost;
import com.cybetec.client.mini_galery.MiniGaleryActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;

import org.json.JSONObject;

public class IntentCfg {
    public static final String TAG = "IntentCfg";

    private static final String cybetecPackage = "com.cybetec.cybetec";

    /**
     * The authority must match the provider declared in the manifest. For package
     * "com.example.app" it is "com.example.app.com.cybetec.client.provider". With a mismatch,
     * getUriForFile throws IllegalArgumentException.
     */
    public static Uri genericFileProviderUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.cybetec.client.provider", file);
    }

    /**
     * Reached only from showUrl for type 1001.
     */
    private static void startYoutubeActivity(Context context, String url){
            Log.d(TAG, "startYoutubeActivity: " + url);
            try {
                // When the YouTube option is off the URL goes to startActionView and is opened by
                // whatever app handles it.
                if(ApiCfg.useYoutubeApi()==true) {
                    Intent intent = new Intent(context, MiniGaleryActivity.class);
                    intent.putExtra("subject_1", url);
                    // 1001: YouTube link
                    intent.putExtra("type", 1001);
                    context.startActivity(intent);
                }else{
                    IntentCfg.startActionView(context,url);
                }
            } catch (Exception e) {
        }
    }

    public static void startActionView(Context context, String url){
        Log.d(TAG, "startActionView: "+url);
        try {
            // Any exception, such as no app handling the URL, is swallowed and the caller gets no
            // signal.
            context.startActivity(actionViewIntent(url));
        } catch (Exception e) {
        }
    }

    public static Intent actionViewIntent(String url){
        Log.d(TAG, "actionViewIntent: "+url);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    public static void showUrl(Context context, String url){
        // The null image URL matters only in showUrl's last branch, where it is put as the
        // "image_url" extra.
        showUrl(context, url, null);
    }

    public static void showUrl(Context context, String url, String imageUrl){
        int _type = UrlHelper.urlType(url);
        Log.d(TAG, "showUrl: type "+_type+" url "+url);
        try {
            // 1001 YouTube, 1003 post link, 1004 app link, 1002 plain web link
            if(_type==1001){
                startYoutubeActivity(context, url);
            }else if(_type==1003){
                Long _postId = UrlHelper.getWePostId(url);
                // A post id of 0 opens nothing; a null id throws while unboxing and is swallowed
                // by the outer catch.
                if(_postId!=0){
                    TabActivity.showPost(_postId);
                }
            }else if(_type==1004){
                // The slug is obtained from UrlHelper.getWeAppSlug() without passing this url.
                startAppWithSlug(context, UrlHelper.getWeAppSlug());
            }
            else if(_type==1002){
                startActionView(context, url);
            }else {
                // Every type code not matched above reaches here and travels as the "type" extra
                // together with the URL and the image URL.
                Intent intent = new Intent(context, MiniGaleryActivity.class);
                intent.putExtra("subject_1", url);
                intent.putExtra("type", _type);
                intent.putExtra("image_url", imageUrl);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    public static void startAppWithSlug(final Context context, String slug) {
        LoopjPost loopjPost = Cook.onlyApp();
        RequestParams requestParams = new RequestParams();
        requestParams.add("slug", slug);
        String url = "https://api.example/api/getAppWithSlug";
        Log.i(TAG, "startAppWithSlug "+"onSuccess" + " url = " + url);
        // When there is no connection no request is sent and nothing opens.
        if(Connection.isConnected(context)) {
            // The request is asynchronous, so this method returns before any response arrives.
            loopjPost.get(url, requestParams, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, response.toString());
                    App app;
                    try {
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        // Pattern for date fields in the App JSON: month/day/two-digit year, then
                        // 12-hour time with an AM/PM marker.
                        gsonBuilder.setDateFormat("M/d/yy hh:mm a");
                        Gson gson = gsonBuilder.create();
                        app = gson.fromJson(response.toString(), App.class);
                        if (app != null) {
                            // The static TabActivity.activity is used as the launching activity
                            // and the post-header code is sent, whichever path led here.
                            Cfg.startClientActivity(TabActivity.activity, context, Codes.START_CLIENT_ACTIVITY_FROM_POST_HEADER, app);
                        }
                    } catch (Exception e) {
                        // A parse failure is only logged, and no app is opened.
                        Log.i(TAG, "onSuccess" + " url = " + e.toString());
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // A failed request only reaches the superclass, so the user sees nothing.
                    super.onFailure(statusCode, headers, responseString, throwable);
                }
            });
        }
    }

    public static void startSphereActivity(Context context, Long imageId){
        Log.d(TAG, "startSphereActivity: "+imageId);
        try {
            Intent intent = new Intent(context, SphereActivity.class);
            // The id travels as a Long extra under "image_id".
            intent.putExtra("image_id", imageId);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static boolean appIsInstalled(Context context, String pack) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            // Only NameNotFoundException is caught, so presence is decided by whether this call
            // throws.
            pm.getPackageInfo(pack, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "isInstalledApp: "+e.toString());
            app_installed = false;
        }
        return app_installed ;
    }

    /**
     * Launches the package and returns true. When the package is not installed or has no launcher
     * activity, it starts nothing and returns false.
     */
    public static boolean openAppIsInstalled(Context context, String pack) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(pack, PackageManager.GET_ACTIVITIES);
            Intent launch = pm.getLaunchIntentForPackage(pack);
            if (launch == null) return false;
            context.startActivity(launch);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "isInstalledApp: "+e.toString());
            app_installed = false;
        }
        return app_installed ;
    }

    /**
     * The given activity is finished only after the launch call returns. A missing package or
     * launcher activity leaves it open.
     */
    public static boolean openAppIsInstalled(Activity activity, Context context, String pack) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(pack, PackageManager.GET_ACTIVITIES);
            Intent launch = pm.getLaunchIntentForPackage(pack);
            if (launch == null) return false;
            context.startActivity(launch);
            // finish runs only after startActivity returns; an exception thrown from startActivity
            // other than NameNotFoundException skips it and propagates.
            activity.finish();
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "isInstalledApp: "+e.toString());
            app_installed = false;
        }
        return app_installed ;
    }

    //Fire an intent to start the share
    public static void shareText(Context context, String text) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            // NEW_DOCUMENT lets the share screen open as its own entry among recent tasks.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            sendIntent.setType("text/plain");
            String title = context.getResources().getString(R.string.share);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            Intent chooser = Intent.createChooser(sendIntent, title);
            // The check is made on the send intent, not the chooser, so with no app accepting
            // text/plain nothing starts.
            if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(chooser);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Unlike shareText, this builds the chooser without starting it, without the resolve check and
     * without the new-document flag; the caller must start it.
     */
    public static Intent plainTextIntent(Context context, String text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        String title = context.getResources().getString(R.string.share);
        return Intent.createChooser(sendIntent, title);
    }

    public static void goPlayStore(Context context, String androidPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // No exception is caught here, so a device without a handler for the market scheme throws
        // to the caller.
        intent.setData(Uri.parse("market://details?id=" + androidPackage));
        // NEW_TASK allows a Context that is not an Activity to start this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
