/*
 * Stand-in for Virgil Security common: Result, an operation giving a value, run either at once
 * (get) or in the given scope with a callback (addCallback).
 */
package com.virgilsecurity.common.model

import com.virgilsecurity.common.callback.OnResultListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

interface Result<T> {
    fun get(): T

    fun addCallback(onResultListener: OnResultListener<T>, scope: CoroutineScope = GlobalScope) {
        scope.launch(Dispatchers.IO) {
            val value = try {
                get()
            } catch (throwable: Throwable) {
                onResultListener.onError(throwable)
                return@launch
            }
            onResultListener.onSuccess(value)
        }
    }
}
