/*
 * Checks at the home screen's start that the account may be there: the home screen can also be
 * opened from a notification or a link, past the splash screen's routing. Without a signed-in
 * user or a finished setup, the splash screen takes over and routes to sign-in or setup.
 */
package startup

import android.content.Context
import android.content.Intent
import app.firebase.sync.CurrentUser
import app.media.AppPrefs
import com.devlomi.fireapp.activities.SplashActivity

class StartupChecker(private val context: Context) {
    fun check() {
        if (CurrentUser.isSignedIn() && AppPrefs.isSetupComplete()) return
        context.startActivity(
            Intent(context, SplashActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
    }
}
