/*
 * Returns the view model stored under the key when it has the requested class, and otherwise
 * creates one through the factory and stores it under that key.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.internal.ViewModelProviders
import kotlin.reflect.KClass

public class ViewModelProviderImpl(
  private val store: ViewModelStore,
  private val factory: ViewModelProvider.Factory,
  private val extras: CreationExtras,
) {
  public fun <T : ViewModel> getViewModel(modelClass: KClass<T>, key: String = ViewModelProviders.getDefaultKey(modelClass)): T {
    val viewModel = store[key]
    // A stored value of another class under the same key counts as missing, so the new instance
    // replaces it in the store.
    if (modelClass.isInstance(viewModel)) {

      // A reused view model is handed back to a factory that can refresh it
      if (factory is ViewModelProvider.OnRequeryFactory) {
        factory.onRequery(viewModel!!)
      }

      return viewModel as T
    } else {
      // The extras are copied first, so adding the key never changes the extras passed to the
      // constructor.
      val mutableExtras =
        MutableCreationExtras(extras).apply {
          set(ViewModelProviders.ViewModelKey, key)
        }
      return ViewModelCreator.createViewModel(factory, modelClass, mutableExtras).also {
        store.put(key, it)
      }
    }
  }
}
