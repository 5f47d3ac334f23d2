/*
 * Base of screens that launch coroutines: an AppCompatActivity that is a CoroutineScope on the
 * main thread, whose job is cancelled when the activity is destroyed.
 */
package com.devlomi.fireapp.placespicker

import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

abstract class ScopedActivity : AppCompatActivity(), CoroutineScope {

    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
