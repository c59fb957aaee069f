package com.cybetec.client.permis;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. Each check answers whether Android has granted them; when some are missing
 * it asks for them (the user then taps again).
 */
public class Permis {
    private static final int REQUEST_CODE = 1301;
    private static final String[] FILES = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CAMERA_AND_FILES = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    Activity activity;

    public Permis(Activity activity) {
        this.activity = activity;
    }

    public boolean cameraAndFiles() {
        return ask(CAMERA_AND_FILES);
    }

    public boolean files() {
        return ask(FILES);
    }

    /**
     * Only checks: a Context cannot ask the user.
     */
    public static boolean files(Context context) {
        return missing(context, FILES).isEmpty();
    }

    private boolean ask(String[] permissions) {
        List<String> missing = missing(activity, permissions);
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        return false;
    }

    private static List<String> missing(Context context, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
