/*
 * Wraps an Activity so that callers can check for, and ask for, the camera and external-storage
 * write permissions through the support library without repeating the permission names.
 */
package com.lorlatro.backgroundremover;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class MarshMallowPermission {

    private Activity activity;

    public MarshMallowPermission(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPermissionForCamera() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean checkPermissionForExternalStorage() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForCamera() {
        // Request code 3 comes back in the activity's onRequestPermissionsResult and tells this
        // answer apart from the storage request, which uses 4.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 3);
    }

    public void requestPermissionForExternalStorage() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
    }
}
