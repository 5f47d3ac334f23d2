/*
 * Tests ViewModelProviderImpl with a factory whose KClass-based create fails, as one compiled
 * against an older lifecycle library would. The factory logs the extras and requeried models it
 * gets, which lets the tests check the store key, the extras passed on, caching, and replacement
 * under a shared key.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.internal.ViewModelProviders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import kotlin.reflect.KClass

class ViewModelProviderImplTest {
    class Counter : ViewModel()
    class Other : ViewModel()

    private val user = object : CreationExtras.Key<String> {}
    private val extras = MutableCreationExtras().apply { set(user, "alice") }
    private val seenKeys = mutableListOf<String?>()
    private val seenUsers = mutableListOf<String?>()
    private val requeried = mutableListOf<ViewModel>()

    /** A factory built before the KClass overload existed: that call fails as on an old binary. */
    private inner class OldFactory : ViewModelProvider.OnRequeryFactory(), ViewModelProvider.Factory {
        // The tests pass only if the provider never calls this overload, or recovers from this
        // error and uses the Class one.
        override fun <T : ViewModel> create(modelClass: KClass<T>, extras: CreationExtras): T = throw AbstractMethodError()
        override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
            seenKeys += extras[ViewModelProviders.ViewModelKey]
            seenUsers += extras[user]
            return modelClass.getDeclaredConstructor().newInstance()
        }
        override fun onRequery(viewModel: ViewModel) { requeried += viewModel }
    }

    @Test fun createsOnceThroughTheClassOverloadThenReusesAndRequeries() {
        val store = ViewModelStore()
        val provider = ViewModelProviderImpl(store, OldFactory(), extras)

        val first = provider.getViewModel(Counter::class)
        assertSame(first, provider.getViewModel(Counter::class))
        val key = "androidx.lifecycle.ViewModelProvider.DefaultKey:" + Counter::class.qualifiedName
        assertSame(first, store[key])
        assertEquals(listOf(key), seenKeys)
        assertEquals(listOf("alice"), seenUsers)
        // Over one creation and one reuse, onRequery is expected to have been called exactly once,
        // with the cached instance.
        assertEquals(listOf<ViewModel>(first), requeried)
        // The key handed to the factory must not be written into the extras object that the caller
        // supplied.
        assertNull(extras[ViewModelProviders.ViewModelKey])
    }

    @Test fun anotherClassUnderTheSameKeyIsReplaced() {
        val store = ViewModelStore()
        val provider = ViewModelProviderImpl(store, OldFactory(), extras)
        val other = provider.getViewModel(Other::class, key = "shared")
        // Asking for Counter under the key that holds an Other yields a new Counter, which takes
        // the Other's place in the store.
        val counter = provider.getViewModel(Counter::class, key = "shared")
        assertNotSame(other, counter)
        assertSame(counter, store["shared"])
    }
}
