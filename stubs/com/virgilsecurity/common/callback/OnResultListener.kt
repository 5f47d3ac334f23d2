/*
 * Stand-in for Virgil Security common: OnResultListener, the callback of a Result.
 */
package com.virgilsecurity.common.callback

interface OnResultListener<T> {
    fun onSuccess(result: T)

    fun onError(throwable: Throwable)
}
