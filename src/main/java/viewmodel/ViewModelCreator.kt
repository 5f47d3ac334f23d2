/*
 * Asks a factory for a view model with the KClass and extras overload, dropping to the Class with
 * extras overload and then the Class alone each time one throws AbstractMethodError.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

object ViewModelCreator {
  fun <T : ViewModel> createViewModel(
    factory: ViewModelProvider.Factory,
    modelClass: KClass<T>,
    extras: CreationExtras,
  ): T {
    return try {
      factory.create(modelClass, extras)
    } catch (firstError: AbstractMethodError) {
      // Fall back to the Class-based create overloads.
      try {
        factory.create(modelClass.java, extras)
      } catch (secondError: AbstractMethodError) {
        factory.create(modelClass.java)
      }
    }
  }
}
