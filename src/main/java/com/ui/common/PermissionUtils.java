package com.ui.common;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permissions by request code: the code is the index in requestPermissions, and the same
 * code comes back in onRequestPermissionsResult and PermissionGrant.
 */
public class PermissionUtils {
    private static final String[] requestPermissions = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public interface PermissionGrant {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Asks the user for the permission of requestCode if it is not granted yet; otherwise tells
     * grant at once.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionGrant grant) {
        // requestCode must be 0..7, e.g. 5 is ACCESS_FINE_LOCATION; any other code throws
        // ArrayIndexOutOfBoundsException.
        String permission = requestPermissions[requestCode];
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes later to the Activity's onRequestPermissionsResult, which must pass
            // it to requestPermissionsResult.
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        } else {
            // Called before requestPermission returns.
            grant.onPermissionGranted(requestCode);
        }
    }

    /**
     * Tells grant when every permission of the answered request was granted.
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults, PermissionGrant grant) {
        // An interrupted request comes back with no results and counts as not granted.
        if (grantResults.length == 0) return;
        for (int result : grantResults) {
            // One denial is enough; a denial is not reported to grant.
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        grant.onPermissionGranted(requestCode);
    }
}
