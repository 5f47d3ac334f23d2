/*
 * Shows a location message as a map with a title and an optional address line. The map arrives
 * asynchronously through onMapReady, so bind only stores the coordinates through setLocation.
 * Whichever of bind or onMapReady happens second calls updateMap, which places the marker and
 * moves the camera.
 */
package app.chat

import android.content.Context
import android.view.View
import android.widget.TextView
import com.devlomi.fireapp.R
import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import app.chat.holder.ImageMessageViewHolder
import app.media.FileUtils2

class LocationViewHolder(context: Context, itemView: View) :
    ImageMessageViewHolder(context, itemView), OnMapReadyCallback {

    /**
     * Holds the latest bound coordinates, so a map that becomes ready after bind can still be
     * updated.
     */
    private var location: LatLng? = null
    private val addressText: TextView = itemView.findViewById(R.id.addressText)
    private val titleText: TextView = itemView.findViewById(R.id.titleText)
    private val mapView: MapView = itemView.findViewById(R.id.mapView)
    /**
     * Null until onMapReady runs; while it is null, setLocation only records the location.
     */
    private var map: GoogleMap? = null

    init {
        mapView.onCreate(null)
        mapView.getMapAsync(this)
    }

    /**
     * Sets the location and updates the map if it's ready.
     */
    fun setLocation(location: LatLng?) {
        this.location = location
        if (map != null) {
            updateMap()
        }
    }

    protected fun updateMap() {
        map?.clear()
        location?.let {
            map?.addMarker(MarkerOptions().position(it))
        }
        val update = CameraUpdateFactory.newLatLngZoom(location, 17.0f)
        map?.moveCamera(update)
    }

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        val latLng = message.getLocation().getLatLng()
        titleText.text = message.getLocation().getTitle()
        // A blank address hides the address line entirely instead of leaving an empty gap.
        if (!FileUtils2.isBlank(message.getLocation().address)) {
            addressText.text = message.getLocation().address
            addressText.visibility = View.VISIBLE
        } else {
            addressText.visibility = View.GONE
        }
        setLocation(latLng)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        MapsInitializer.initialize(context)
        googleMap.getUiSettings().setAllGesturesEnabled(false)
        // Covers the case where bind ran before the map was ready.
        if (location != null) updateMap()
    }
}
