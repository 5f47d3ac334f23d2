/*
 * Stand-in for CJT camera library: DeviceUtil, the device's model for logs.
 */
package com.cjt2325.cameralibrary.util;

import android.os.Build;

public class DeviceUtil {
    public static String getDeviceModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
