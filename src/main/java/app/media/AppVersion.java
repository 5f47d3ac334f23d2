/*
 * The app's version name, and whether a contact's app is new enough for a feature: a user record
 * carries the version (appVer) only from the versions that write it, so a user without one runs an
 * older app.
 */
package app.media;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppVersion {

    public static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isSupported(String appVer) {
        return appVer != null && !appVer.trim().isEmpty();
    }
}
