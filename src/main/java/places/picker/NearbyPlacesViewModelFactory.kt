/*
 * Hands ViewModelProvider a NearbyPlacesViewModel built from the held context and lifecycle owner,
 * whatever class is requested.
 */
package places.picker

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class NearbyPlacesViewModelFactory(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>) =
        NearbyPlacesViewModel(context, lifecycleOwner) as T
}
