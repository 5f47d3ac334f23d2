/*
 * Platform checks by API level and screen size. The job-service route (NetworkJobService,
 * SaveTokenJob...) is taken from Oreo on, where background services may no longer be started;
 * isMainProcess and shouldUseJobService both answer that. Scoped storage starts with Q, the
 * notification permission with 13 (API 33) and the platform ZipPathValidator with API 34.
 */
package app.media;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

public class DeviceUtils {

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** Devices before Oreo, which have no notification channels. */
    public static boolean isLegacyDevice() {
        return !isOreoOrAbove();
    }

    /** Whether a service must be started in the foreground (startForegroundService, Oreo on). */
    public static boolean isForegroundSupported() {
        return isOreoOrAbove();
    }

    /** Whether background work goes through JobScheduler jobs instead of started services. */
    public static boolean shouldUseJobService() {
        return isOreoOrAbove();
    }

    public static boolean isMainProcess() {
        return shouldUseJobService();
    }

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isScopedStorage() {
        return isAndroidQOrLater();
    }

    /**
     * Whether a backup is imported through the system file picker: with scoped storage the app can
     * no longer read the backup folder itself.
     */
    public static boolean supportsBackupImport() {
        return isScopedStorage();
    }

    public static boolean isAndroid13OrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU;
    }

    public static boolean hasZipPathValidator() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
    }

    /** Tablets have a smallest width of 600 dp or more. */
    public static boolean isTablet() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }
}
