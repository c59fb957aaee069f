/*
 * Holds ad settings in static fields that other code sets and reads: per-placement type codes,
 * AdMob unit ids and repeat counts. The is... checks turn a type code and an id into a show or
 * hide decision. The interstitial methods show an ad only when AppCfg.isAdShow() is true and an
 * interstitial id is set. showInterstitialCount keeps one shared counter across all of its
 * callers.
 */
package com.cybetec.client;

import android.content.Context;
import android.util.Log;

import com.global.ad.admob.AdmobInterstitial;

/**
 * Ad placement configuration: type 0 hides the ad, 1 shows it,
 * 2 shows it only when an AdMob unit id is set.
 */

public class AdCfg {
    private static final String TAG = "AdmobInterstitial";

    public static int banner_type = 0;
    public static int line_type = 0;
    public static int galery_type = 0;
    public static int container_type = 0;

    public static String admobBanner = null;
    public static String admobLine = null;
    public static String admobGalery = null;
    public static String admobInterstitial = null;

    public static int time_line_ad_count = 8;
    public static int comment_ad_count = 8;
    public static int galery_ad_count = 8;

    private static int interstitial_count = 8;
    /**
     * Starts one below the count, so the first qualifying call shows nothing and the second call
     * shows an ad.
     */
    private static int interstitialLoop = interstitial_count-1;

    /**
     * Resets the counter along with the count, so the next ad comes on the second qualifying call;
     * a count of zero makes the modulo in showInterstitialCount throw ArithmeticException.
     */
    public static void setInterstitialCount(int _interstitial_count) {
        interstitial_count = _interstitial_count;
        interstitialLoop = interstitial_count-1;
    }

    /**
     * Any type code other than 0, 1 or 2 falls through to false.
     */
    public static boolean isLine(){
        if (line_type==2) {
            if (admobLine!=null) {
                return true;
            } else {
                return false;
            }
        } else if (line_type==1) {
            return true;
        } else if (line_type==0){
            return false;
        }
        return false;
    }

    public static boolean isContainer(){
        if (container_type==2) {
            if (admobLine!=null) {
                return true;
            } else {
                return false;
            }
        } else if (container_type==1) {
            return true;
        } else if (container_type==0){
            return false;
        }
        return false;
    }


    public static boolean isBanner(){
        if (banner_type==2) {
            if (admobBanner!=null) {
                return true;
            } else {
                return false;
            }
        } else if (banner_type==1) {
            return true;
        } else if (banner_type==0){
            return false;
        }
        return false;
    }

    public static boolean isGalery(){
        if (galery_type==2) {
            if (admobGalery!=null) {
                return true;
            } else {
                return false;
            }
        } else if (galery_type==1) {
            return true;
        } else if (galery_type==0){
            return false;
        }
        return false;
    }

    public static boolean isInterstitial(){
        if (admobInterstitial==null) {
            Log.d(TAG,"isInterstitial: null");
        }
        return admobInterstitial!=null;
    }

    /**
     * Creates a new AdmobInterstitial with the stored unit id on each call.
     */
    public static void showInterstitial(Context context){
        if (AppCfg.isAdShow() && isInterstitial()) {
            AdmobInterstitial ad = new AdmobInterstitial(context);
            ad.setAdId(admobInterstitial);
            ad.showAd();
        }
    }

    // Shows an interstitial once every interstitial_count calls
    public static void showInterstitialCount(Context context){
        if (AppCfg.isAdShow() && isInterstitial()) {
            // With count 8 the counter starts at 7: call 1 moves it to 8, call 2 sees 8%8==0,
            // shows an ad and moves to 9, and calls 3 to 9 climb to 16. Call 10 then shows again,
            // so ads land on calls 2, 10 and 18; calls made while ads are off do not advance the
            // counter.
            if (interstitialLoop%interstitial_count==0) {
                interstitialLoop = interstitial_count;
                showInterstitial(context);
            }
            interstitialLoop++;
            Log.d(TAG,"showInterstitialCount: "+interstitialLoop);
        }
    }

}
