/*
 * Keeps device details in static fields shared by the whole process. The device id is cached on
 * first lookup through a Context and returned from the cache afterwards. A users count is only
 * stored and returned. A display name is built from the model string and the Bluetooth name.
 */
package com.cybetec.client;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class DeviceCfg {

    public static final String TAG = "DeviceCfg";
    /**
     * Null until setAndroidId or setDeviceId stores a value, so the no-argument getter returns
     * null before either runs.
     */
    private static String deviceId;
    /**
     * Starts at 0; nothing in this class changes it except the setter.
     */
    private static Integer deviceUsersCount = 0;

    public static String getDeviceId() {
        return deviceId;
    }
    /**
     * Fills the cache on the first call and then returns the cached value.
     */
    public static String getDeviceId(Context context) {
        setAndroidId(context);
        return getDeviceId();
    }
    public static void setAndroidId(Context context){
        String androidId;
        try {
            androidId = deviceId;
            // The settings lookup runs only while the cache is null, so setDeviceId(null) makes
            // the next call read it again; on an exception the cache keeps its old value.
            if (androidId==null) {
                androidId = Settings.System.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                setDeviceId(androidId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void setDeviceId(String _deviceId) {
        deviceId = _deviceId;
        Log.d(TAG, "setAndroidId: "+deviceId);
    }

    public static Integer getDeviceUsersCount() {
        return deviceUsersCount;
    }

    public static void setDeviceUsersCount(Integer deviceUsersCount) {
        DeviceCfg.deviceUsersCount = deviceUsersCount;
    }

    public static String getDeviceName(Context context){
        String deviceName = "";
        try{
            deviceName = Build.MODEL;
        }catch (Exception e){
            e.printStackTrace();
        }
        String bluetoothName;
        try{
            bluetoothName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
        }catch (Exception e){
            e.printStackTrace();
            bluetoothName = null;
        }
        // With model M and Bluetooth name B the result is "M - B"; without a Bluetooth name it is
        // just M, or an empty string if the model read failed too.
        if(bluetoothName!=null)deviceName += " - " + bluetoothName;

        return deviceName;
    }

}
