package com.cybetec.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Test
    public void adTypesDecideEachPlacement() {
        try {
            AdCfg.banner_type = 0;
            AdCfg.line_type = 1;
            AdCfg.galery_type = 2;
            AdCfg.container_type = 2;
            assertFalse(AdCfg.isBanner());
            assertTrue(AdCfg.isLine());
            assertFalse(AdCfg.isGalery());
            assertFalse(AdCfg.isContainer());
            AdCfg.admobGalery = "galery-unit";
            AdCfg.admobLine = "line-unit";
            assertTrue(AdCfg.isGalery());
            assertTrue(AdCfg.isContainer());
            AdCfg.banner_type = 2;
            assertFalse(AdCfg.isBanner());
            AdCfg.banner_type = 7;
            assertFalse(AdCfg.isBanner());
        } finally {
            AdCfg.banner_type = AdCfg.line_type = AdCfg.galery_type = AdCfg.container_type = 0;
            AdCfg.admobGalery = AdCfg.admobLine = null;
        }
    }

    private static int adsShown() {
        int shown = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdmobInterstitial")) {
            if (item.msg.startsWith("showAd:")) shown++;
        }
        return shown;
    }

    @Test
    public void interstitialShowsOnceEveryCount() {
        Context context = RuntimeEnvironment.getApplication();
        try {
            AdCfg.showInterstitial(context);
            assertEquals(0, adsShown());
            AdCfg.admobInterstitial = "interstitial-unit";
            AdCfg.setInterstitialCount(3);
            List<Integer> shownAt = new ArrayList<>();
            for (int call = 1; call <= 7; call++) {
                int before = adsShown();
                AdCfg.showInterstitialCount(context);
                if (adsShown() > before) shownAt.add(call);
            }
            assertEquals("[2, 5]", shownAt.toString());

            AppCfg.setAdShow(false);
            AdCfg.showInterstitial(context);
            assertEquals(2, adsShown());
        } finally {
            AppCfg.setAdShow(true);
            AdCfg.admobInterstitial = null;
            AdCfg.setInterstitialCount(8);
        }
    }

    @Test
    public void appIdentityAndDevice() {
        try {
            AppCfg.setAppId(201L);
            AppCfg.setAppName("Garden Club");
            AppCfg.setClientSlug("garden-club");
            assertEquals("Garden Club", AppCfg.getThis().getName());
            assertEquals(Long.valueOf(201L), AppCfg.getThis().getId());
            assertFalse(AppCfg.isOriginApp());
            assertTrue(AppCfg.isOriginApp(201L));
            assertEquals(Long.valueOf(111L), AppFinalCfg.getThis().getId());
            assertEquals("cybetec", AppFinalCfg.getThis().getSlug());
            assertTrue(AppFinalCfg.isOriginApp(111L));
        } finally {
            AppCfg.setAppId(AppFinalCfg.getAppId());
            AppCfg.setAppName(AppFinalCfg.getAppName());
            AppCfg.setClientSlug(AppFinalCfg.getClientSlug());
        }
        assertTrue(AppCfg.isOriginApp());

        Context context = RuntimeEnvironment.getApplication();
        // DeviceCfg reads the id through Settings.System, which a device redirects to Secure.
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        DeviceCfg.setDeviceId(null);
        assertEquals("device-1", DeviceCfg.getDeviceId(context));
        Settings.System.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-2");
        assertEquals("device-1", DeviceCfg.getDeviceId(context));

        ShadowBuild.setModel("Pixel 3");
        assertEquals("Pixel 3", DeviceCfg.getDeviceName(context));
        Settings.Secure.putString(context.getContentResolver(), "bluetooth_name", "Ada's phone");
        assertEquals("Pixel 3 - Ada's phone", DeviceCfg.getDeviceName(context));
    }
}
