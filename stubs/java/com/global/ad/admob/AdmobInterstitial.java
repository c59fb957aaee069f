/* Stand-in for the AdMob interstitial wrapper (com.global.ad.admob.AdmobInterstitial): shows no ad, it only logs the request. */
package com.global.ad.admob;

import android.content.Context;
import android.util.Log;

public class AdmobInterstitial {
    private static final String TAG = "AdmobInterstitial";
    private final Context context;
    private String adId;

    public AdmobInterstitial(Context context) {
        this.context = context;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void showAd() {
        Log.d(TAG, "showAd: no ad service in this build, unit " + adId + " on " + context);
    }
}
