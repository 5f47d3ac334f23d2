/*
 * Runs from MyApp.attachBaseContext, before any other start-up step: installs the secondary dex
 * files of a multidex build (androidx.multidex) into the application's class loader.
 */
package startup

import android.app.Application
import androidx.multidex.MultiDex

object ContextInstaller {
    @JvmStatic
    fun install(app: Application) = MultiDex.install(app)
}
