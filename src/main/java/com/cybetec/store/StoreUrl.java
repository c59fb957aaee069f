/*
 * Builds the store API addresses; getApps, requested by AppsLine.get, is the base address plus
 * getApps.
 */
package com.cybetec.store;

public class StoreUrl {
    public static final String sub = "api.";
    public static final String mainApiUrl = "https://" + sub + "apps-store.example/store/";
    public static final String api = "store/";
    public static final String getApps = mainApiUrl + "getApps";
}
