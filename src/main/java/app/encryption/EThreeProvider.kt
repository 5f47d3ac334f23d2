/*
 * Builds the signed-in user's E3Kit instance (end-to-end keys) once and hands it out as a
 * Deferred: initEThree for a given uid, initAsync for the current user, getEThreeAsync for the one
 * already started (or a new one).
 */
package app.encryption

import com.devlomi.fireapp.utils.MyApp
import com.google.firebase.auth.FirebaseAuth
import com.virgilsecurity.android.ethree.interaction.EThree
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

object EThreeProvider {

    private var eThree: Deferred<EThree>? = null

    fun initEThree(scope: CoroutineScope, uid: String): Deferred<EThree> =
        scope.async(Dispatchers.IO) { EThree(uid, { uid }, MyApp.getContext()) }.also { eThree = it }

    fun initAsync(scope: CoroutineScope): Deferred<EThree> = initEThree(scope, FirebaseAuth.getInstance().uid!!)

    fun getEThreeAsync(): Deferred<EThree> = eThree ?: initAsync(GlobalScope)
}
