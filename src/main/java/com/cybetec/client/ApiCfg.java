package com.cybetec.client;

/**
 * Which outside APIs the app uses.
 */
public class ApiCfg {
    /**
     * YouTube links play in MiniGaleryActivity only with a YouTube API key; none is set here, so
     * they open with ACTION_VIEW.
     */
    private static boolean youtubeApi = false;

    public static boolean useYoutubeApi() {
        return youtubeApi;
    }
}
