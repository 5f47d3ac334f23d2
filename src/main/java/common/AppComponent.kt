/*
 * Process-wide objects that MyApp builds on first use (MyApp.getComponent()): the ringtone player
 * that rings for an incoming call.
 */
package common

import android.app.Application
import helpers.RingtonePlayer

class AppComponent(app: Application) {

    val ringtonePlayer = RingtonePlayer(app)

    fun startRinging() = ringtonePlayer.play()
}
