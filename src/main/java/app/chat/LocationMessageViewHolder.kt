/*
 * Shows a location message as a name, an optional address and an embedded map with a marker. The
 * constructor requests the map, and it arrives asynchronously through onMapReady, while bind may
 * run before or after that. For this reason both paths store their state and redraw only once a
 * map and a location are both present. setLocation records the coordinates from bind and redraws
 * at once when the map is already ready.
 */
package app.chat

import com.devlomi.fireapp.R

import android.content.Context
import android.view.View
import android.widget.TextView

import app.chat.holder.GroupMessageViewHolder

import app.media.FileUtils2

import com.devlomi.fireapp.model.realms.Message
import com.devlomi.fireapp.model.realms.User

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class LocationMessageViewHolder(context: Context, itemView: View) :
    GroupMessageViewHolder(
        context, itemView
    ), OnMapReadyCallback {
    private val mapView: MapView
    private var map: GoogleMap? = null
    private var location: LatLng? = null
    private val addressText: TextView
    private val nameText: TextView

    fun setLocation(location: LatLng?) {
        this.location = location
        if (map != null) {
            updateMap()
        }
    }


    /**
     * Redraws from scratch on every call: the call on map runs first, then, when a location is
     * set, a marker is added at it and the camera moves there at zoom 17.
     */
    protected fun updateMap() {
        if (map != null) map!!.clear()
        if (location != null) {
            //add a new marker
            if (map != null) map!!.addMarker(MarkerOptions().position(location!!))

            //move camera
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(location!!, 17f)
            if (map != null) map!!.moveCamera(cameraUpdate)
        }
    }

    override fun bind(message: Message, user: User) {
        super.bind(message, user)
        // A message without a location leaves name, address and map untouched.
        if (message.location == null) {
            return
        }
        val latLng = message.location.latLng
        nameText.text = message.location.name

        // The address row is hidden when the address is null or empty, leaving the name on its
        // own.
        if (!FileUtils2.isNullOrEmpty(message.location.address)) {
            addressText.text = message.location.address
            addressText.visibility = View.VISIBLE

        } else {
            addressText.visibility = View.GONE
        }

        setLocation(latLng)
    }

    /**
     * When bind ran first, the stored location is drawn here; otherwise the next setLocation draws
     * it.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        MapsInitializer.initialize(context)
        val gesturesSettings = map!!.uiSettings
        gesturesSettings.setAllGesturesEnabled(false)
        if (location != null) updateMap()
    }

    init {

        mapView = itemView.findViewById(R.id.mapView)!!
        addressText = itemView.findViewById(R.id.addressText)!!
        nameText = itemView.findViewById(R.id.nameText)!!
        mapView.onCreate(null)
        mapView.getMapAsync(this)
    }
}
