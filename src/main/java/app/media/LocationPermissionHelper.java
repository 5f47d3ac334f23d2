/*
 * The runtime permissions the app asks for: the location permissions asked at start (splash and
 * privacy screens, places picker), and the microphone and camera a call needs.
 */
package app.media;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class LocationPermissionHelper {
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public static String[] getPermissions() {
        return PERMISSIONS.clone();
    }

    private static boolean granted(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Activity activity) {
        return granted(activity, PERMISSIONS);
    }

    public static boolean hasLocationPermission(Context context) {
        return granted(context, PERMISSIONS);
    }

    public static boolean hasVoiceCallPermissions(Activity activity) {
        return granted(activity, Manifest.permission.RECORD_AUDIO);
    }

    public static boolean hasVideoCallPermissions(Activity activity) {
        return granted(activity, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
    }

    /** True when every result is granted; an empty result (a cancelled request) is not. */
    public static boolean isAllGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static boolean allGranted(int[] grantResults) {
        return isAllGranted(grantResults);
    }
}
