/*
 * Stand-in for Virgil Security common: Completable, an operation run either at once (execute) or
 * in the given scope with a callback (addCallback).
 */
package com.virgilsecurity.common.model

import com.virgilsecurity.common.callback.OnCompleteListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

interface Completable {
    fun execute()

    fun addCallback(onCompleteListener: OnCompleteListener, scope: CoroutineScope = GlobalScope) {
        scope.launch(Dispatchers.IO) {
            try {
                execute()
            } catch (throwable: Throwable) {
                onCompleteListener.onError(throwable)
                return@launch
            }
            onCompleteListener.onSuccess()
        }
    }
}
