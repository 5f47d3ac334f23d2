/*
 * Singleton exposing API checks: isAndroidQOrLater tests SDK_INT against 29, and isSupported
 * always returns true.
 */
package r3;

import android.os.Build;

public final class ApiLevels {
    public static final ApiLevels instance = new ApiLevels();

    private ApiLevels() {}

    public final boolean isSupported() {
        return true;
    }

    public final boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= 29;
    }
}
