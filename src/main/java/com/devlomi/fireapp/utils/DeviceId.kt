/*
 * Reads the device's Settings.Secure ANDROID_ID once, at first access.
 */
package com.devlomi.fireapp.utils

import android.provider.Settings

internal object DeviceId {

    val androidId: String = Settings.Secure.getString(
        MyApp.getContext().contentResolver,
        Settings.Secure.ANDROID_ID
    )

}
