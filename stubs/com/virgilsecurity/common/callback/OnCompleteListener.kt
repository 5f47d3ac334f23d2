/*
 * Stand-in for Virgil Security common (com.virgilsecurity:common): OnCompleteListener, the callback
 * of a Completable.
 */
package com.virgilsecurity.common.callback

interface OnCompleteListener {
    fun onSuccess()

    fun onError(throwable: Throwable)
}
