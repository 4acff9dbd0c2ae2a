package com.elbetec.ringtone.babylaugh4.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class MyPermissionsHelper {

    /**
     * Only checks; it never asks for the permission.
     */
    public static boolean hasExternalStoragePermission(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Setting a system-wide ringtone needs the storage permission and the right to write system
     * settings. The missing storage permission is requested under requestCode; the right to write
     * settings is no runtime permission, so its system screen is opened instead.
     */
    public static boolean hasPermissionsForSystemWideRingtone(Activity activity, int requestCode) {
        if (!hasPermissions(activity, requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return false;
        }
        if (!Settings.System.canWrite(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + activity.getPackageName())));
            return false;
        }
        return true;
    }

    public static boolean hasPermissionsForContacts(Activity activity, int requestCode) {
        return hasPermissions(activity, requestCode, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /**
     * Requests the missing permissions under requestCode and returns false, or returns true when
     * all are granted.
     */
    private static boolean hasPermissions(Activity activity, int requestCode, String... permissions) {
        ArrayList<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        }
        if (missingPermissions.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missingPermissions.toArray(new String[0]), requestCode);
        return false;
    }
}
