/*
 * Classifies URL strings into numeric link types and pulls identifiers out of them: YouTube video
 * ids, post ids and an app slug from an appstudio.example subdomain. urlType parses the string,
 * matches the host against fixed YouTube, appstudio.example and Play Store names, and hands
 * appstudio hosts to getWeType. getWeType stores the slug in a static field that getWeAppSlug
 * returns, so the slug is only meaningful right after a urlType or getWeType call, and every such
 * call overwrites it for all callers.
 */
package com.cybetec.client.helper;

import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlHelper {
    private static final String TAG = "Urlhelper";

    /**
     * Exact, case-sensitive host match only, so youtube.com without a www or m prefix is not
     * treated as YouTube.
     */
    public static boolean isYoutube(String host) {
        boolean result = false;
        if (host.equals("www.youtube.com")) {
            result = true;
        } else if (host.equals("youtu.be")) {
            result = true;
        } else if (host.equals("m.youtube.com")) {
            result = true;
        }

        return result;
    }

    /**
     * Accepts the bare appstudio.example host, or a host of three or more labels whose second
     * label is appstudio: shop.appstudio.example gives true, while a.b.appstudio.example gives
     * false because its second label is b.
     */
    public static boolean isCybetec(String host) {
        boolean result = false;
        if (!host.contains("appstudio.example")) {
            Log.d(TAG, "isCybetec: 1");
            result = false;
        }else if (host.equals("appstudio.example")) {
            Log.d(TAG, "isCybetec: 2");

            result = true;
        }else if (host.split("\\.").length >= 3) {
            Log.d(TAG, "isCybetec: 3");

            result = host.split("\\.")[1].equals("appstudio");
        }else {
            Log.d(TAG, "isCybetec: 4");

        }

        return result;
    }

    public static boolean isPlayStore(String host) {
        boolean result = false;
        if (host.equals("play.google.com")) {
            result = true;
        }
        return result;
    }

    /**
     * Accepts either a bare id or a full link, since urltoYoutubeVideoId passes text it cannot
     * match through with only its query parts removed.
     */
    public static String youtubeVideoIdtoUrl(String id){
        return "https://youtu.be/"+urltoYoutubeVideoId(id);
    }

    public static String urltoYoutubeVideoId(String url){
        boolean result = false;
        String type="";
        String id =url;
        String split = "=";
        try {
            type = "https://m.youtube.com/watch?v=";
            if (url.length() >= type.length()) {
                if (url.substring(0, type.length()).equals(type)) {
                    Log.d(TAG, "parse: if type " + type);
                    id =  url.split(split.toString())[1];
                    result =  true;
                    Log.d(TAG, "parse: if id " + id);
                } else {
                    Log.d(TAG, "parse: else type " + type);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "parse: catch type " + type +" "+e.toString());
            result =  false;

            e.printStackTrace();
        }

        if (result) {
            id =  parserYoutubeId(id);

        } else {
            try {
                type = "https://www.youtube.com/watch?v=";
                if (url.length() >= type.length()) {
                    if (url.substring(0, type.length()).equals(type)) {
                        Log.d(TAG, "parse: if type " + type);
                        id =  url.split(split.toString())[1];
                        result =  true;
                        Log.d(TAG, "parse: if id " + id);
                    } else {
                        Log.d(TAG, "parse: else type " + type);
                    }
                }
            } catch (Exception e) {
                Log.d(TAG, "parse: catch type " + type +" "+e.toString());
                result =  false;

                e.printStackTrace();
            }

            if (result) {

                id =  parserYoutubeId(id);
            } else {
                try {
                    type = "https://youtu.be/";
                    if (url.length() >= type.length()) {
                        if (url.substring(0, type.length()).equals(type)) {
                            Log.d(TAG, "parse: if type " + type);
                            id =  url.split(type.toString())[1];
                            result =  true;
                            Log.d(TAG, "parse: if id " + id);
                        } else {
                            Log.d(TAG, "parse: else type " + type);
                        }
                    }
                } catch (Exception e) {
                    Log.d(TAG, "parse: catch type " + type +" "+e.toString());
                    result =  false;

                    e.printStackTrace();
                }

                if (result) {

                    id = parserYoutubeId(id);
                }else {
                    // Nothing matched, so the whole input is trimmed as is; a bare id such as abc
                    // comes back unchanged.
                    id = parserYoutubeId(url);
                }
            }
        }


        return id;


    }

    private static String parserYoutubeId(String url){
        Log.d(TAG, "parserYoutubeId: url :"+url);
        String id = url;
        try {
            // A string made only of '?' splits into an empty array, so the length check keeps
            // index 0 from throwing; otherwise everything from the first '?' on is dropped.
            if (url.split("\\?").length != 0){
                id = url.split("\\?")[0];
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "parserYoutubeId: catch 1 :"+e.toString());

        }

        Log.d(TAG, "parserYoutubeId: id 2 :"+id);
        try {
            if (id.split("\\&").length != 0){
                id = id.split("\\&")[0];
            }


        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "parserYoutubeId: catch 2 :"+e.toString());

        }


        Log.d(TAG, "parserYoutubeId: id last :"+id);
        return  id;
    }

    private static String appSlug = null;

    // 1000 other, 1001 YouTube, 1002 Play Store, 1003 post, 1004 store
    public static Integer urlType(String u) {

        // A null or malformed string, or any other failure, maps to 1000 rather than throwing.
        try {
            Log.d(TAG, "url: " + u);
            URL url;

            try {
                url = new URL(u);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return 1000;
            } catch (Exception e) {
                e.printStackTrace();
                return 1000;
            }

            String host = url.getHost();
            Log.d(TAG, "urlType: " + host);
            if (isYoutube(host)) {
                return 1001;
            } else if (isCybetec(host)) {
                return getWeType(url);
            } else if (isPlayStore(host)) {
                return 1002;
            } else {
                return 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 1000;
        }
    }

    public static int getWeType(URL url) {
        String path = url.getPath();
        String host = url.getHost();
        int result = 1000;
        appSlug = null;
        Log.d(TAG, "getWeType: " + path);
        // An empty path splits into one empty string, so index 1 throws and the catch absorbs it;
        // the path "/" splits into an empty array and skips the check.
        if (path.split("/").length > 0) {
            Log.d(TAG, "getWeType: 1");
            try {
                if (path.split("/")[1].equals("post")) {
                    Log.d(TAG, "getWeType: 2");
                    return 1003;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        String apps[] = host.split("\\.");
        Log.d(TAG, "getWeType: apps.length "+apps.length);
        if (apps.length > 2 && apps[1].equals("appstudio")) {
            Log.d(TAG, "getWeType: appstudio 1004");

            result = 1004;
            appSlug = apps[0];
            Log.d(TAG, "getWeType: slug" + appSlug);
        }
        return result;
    }

    public static Long getWePostId(String u) {

        URL url;

        try {
            url = new URL(u);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return (long) 0;
        } catch (Exception e) {
            e.printStackTrace();
            return (long) 0;
        }
        String path = url.getPath();
        Long result = (long) 0;

        Log.d(TAG, "getWePostId: path " + path);
        // For "/post/42", index 2 is "42", giving 42. Shorter paths, malformed URLs and ids that
        // are not a number give 0.
        if (path.split("/").length >= 3) {
            Log.d(TAG, "getWePost: postId" + path.split("/")[2]);

            try {
                // The first segment is not checked, so /anything/7 also gives 7.
                result = Long.parseLong(path.split("/")[2]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Returns the slug from the latest getWeType call, or null if that call found none.
     */
    public static String getWeAppSlug() {
        return appSlug;
    }



    public static String getPlayUrl(String _package) {
        return "https://play.google.com/store/apps/details?id=" + _package;
    }

    public static String weStore(String slug) {
        return "http://"+slug + ".appstudio.example/";
    }

}
