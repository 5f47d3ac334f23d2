/*
 * Reads the venue service client credentials from string resources the first time the object is
 * used, and the venue service base URL (a setting) each time a client is built.
 */
package places.picker

import androidx.preference.PreferenceManager
import com.devlomi.fireapp.R
import com.devlomi.fireapp.utils.MyApp

object ApiKeys {


    val clientId = MyApp.getContext().getString(R.string.places_client_id)
    val clientSecret = MyApp.getContext().getString(R.string.places_client_secret)

    //the venue search server: the "places_base_url" setting, else the default from resources
    val baseUrl: String
        get() = PreferenceManager.getDefaultSharedPreferences(MyApp.getContext())
                .getString("places_base_url", null)
                ?: MyApp.getContext().getString(R.string.places_base_url)

}
