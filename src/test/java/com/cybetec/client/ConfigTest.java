package com.cybetec.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyCodeHasItsOwnNumber() throws Exception {
        java.util.Map<Integer, String> seen = new java.util.HashMap<>();
        for (java.lang.reflect.Field code : Codes.class.getFields()) {
            String other = seen.put(code.getInt(null), code.getName());
            assertEquals(code.getName() + " repeats " + other, null, other);
        }
    }

    @Test
    public void adTypesDecideEachPlacement() {
        AdCfg.banner_type = 0;
        AdCfg.line_type = 1;
        AdCfg.galery_type = AdCfg.container_type = 2;
        assertFalse(AdCfg.isBanner());
        assertTrue(AdCfg.isLine());
        assertFalse(AdCfg.isGalery() || AdCfg.isContainer());
        AdCfg.admobGalery = AdCfg.admobLine = "unit";
        assertTrue(AdCfg.isGalery() && AdCfg.isContainer());
        AdCfg.banner_type = 7;
        assertFalse(AdCfg.isBanner());
        AdCfg.banner_type = AdCfg.line_type = AdCfg.galery_type = AdCfg.container_type = 0;
        AdCfg.admobGalery = AdCfg.admobLine = null;
    }

    private static String adsShown() {
        StringBuilder shown = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdmobInterstitial")) {
            if (item.msg.startsWith("showAd:")) shown.append('x');
        }
        return shown.toString();
    }

    @Test
    public void interstitialShowsOnceEveryCount() {
        AdCfg.showInterstitial(context);
        AdCfg.admobInterstitial = "unit";
        AdCfg.setInterstitialCount(3);
        StringBuilder calls = new StringBuilder();
        for (int call = 1; call <= 7; call++) {
            String before = adsShown();
            AdCfg.showInterstitialCount(context);
            calls.append(adsShown().equals(before) ? '-' : 'x');
        }
        assertEquals("-x--x--", calls.toString());
        AppCfg.setAdShow(false);
        AdCfg.showInterstitial(context);
        assertEquals("xx", adsShown());
        AppCfg.setAdShow(true);
        AdCfg.admobInterstitial = null;
        AdCfg.setInterstitialCount(8);
    }

    @Test
    public void appIdentityAndDevice() {
        AppCfg.setAppId(201L);
        assertFalse(AppCfg.isOriginApp());
        assertTrue(AppCfg.isOriginApp(201L));
        AppCfg.setAppId(AppFinalCfg.getAppId());
        assertTrue(AppCfg.isOriginApp());

        // DeviceCfg reads the id through Settings.System, which a device redirects to Secure.
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        DeviceCfg.setDeviceId(null);
        assertEquals("device-1", DeviceCfg.getDeviceId(context));
        ShadowBuild.setModel("Pixel 3");
        assertEquals("Pixel 3", DeviceCfg.getDeviceName(context));
        Settings.Secure.putString(context.getContentResolver(), "bluetooth_name", "Ada's phone");
        assertEquals("Pixel 3 - Ada's phone", DeviceCfg.getDeviceName(context));
    }
}
