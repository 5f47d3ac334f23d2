/*
 * Location conversions for the nearby places search: a device Location to a map LatLng, and a
 * LatLng to the "lat,lng" text the venue search takes.
 */
package utils

import android.location.Location
import com.google.android.gms.maps.model.LatLng

object DrawableTinter {

    @JvmStatic
    fun toLatLng(location: Location) = LatLng(location.latitude, location.longitude)

    @JvmStatic
    fun toLatLngString(latLng: LatLng) = "${latLng.latitude},${latLng.longitude}"
}
