/*
 * Reads the venue service client credentials from string resources the first time the object is
 * used.
 */
package places.picker

import com.devlomi.fireapp.R
import com.devlomi.fireapp.utils.MyApp

object ApiKeys {


    val clientId = MyApp.applicationContext.getString(R.string.places_client_id)
    val clientSecret = MyApp.applicationContext.getString(R.string.places_client_secret)

}
