/*
 * Lets the user pick a location to send back to the calling screen, either the map's camera center
 * or a nearby place from a list. onCreate wires the map, the list and the view model observers,
 * and onMapReady stores the map and starts the permission check. A granted permission starts view
 * model location updates, which place and move one marker. A retry signal from the view model runs
 * a location-settings check whose resolution returns through request code 100. The places list is
 * shared with the adapter and is changed in place.
 */
package com.devlomi.fireapp.placespicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.devlomi.fireapp.R

import app.binding.ActivityPlacesPickerBinding
import app.media.LocationPermissionHelper

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.Task

import places.picker.NearbyPlacesViewModel
import places.picker.NearbyPlacesViewModelFactory

class PlacesPickerActivity : ScopedActivity(), OnMapReadyCallback, PlacesAdapter.OnPlaceClickListener {

    private lateinit var viewModel: NearbyPlacesViewModel
    /**
     * This same list instance is handed to PlacesAdapter, so it is cleared and refilled rather
     * than reassigned, and each change is followed by notifyDataSetChanged.
     */
    private val places = arrayListOf<Place>()

    private lateinit var binding: ActivityPlacesPickerBinding
    /**
     * Used only for the permission request; the settings resolution uses the separate code 100.
     */
    private val requestCode = 1

    /**
     * Set in onMapReady; the location observer and the switch listener read it, so they need the
     * map to be ready first.
     */
    private lateinit var mMap: GoogleMap
    private lateinit var mAdapter: PlacesAdapter

    private var markerOptions: MarkerOptions? = null
    /**
     * Created on the first location fix and only moved after that.
     */
    private var marker: Marker? = null

    private val permissions =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    private fun setupRecyclerView() {
        mAdapter = PlacesAdapter(this, places)
        binding.includePickSheet.recyclerView.adapter = mAdapter
        binding.includePickSheet.recyclerView.layoutManager = LinearLayoutManager(this)
    }

    private fun showPlaceDialog(place: Place?) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.are_you_sure_send_location))
        // Only a place from the list gets a message; a map pick shows just the title.
        place?.run { builder.setMessage("${this.name} \n ${this.address}") }
        builder.setNegativeButton(R.string.cancel, null)
        builder.setPositiveButton(R.string.send) { _, _ ->
            val locationIntent = Intent()


            // A null place means a pick from the map, so a Place with empty strings and the camera
            // target is sent instead.
            if (place != null)
                locationIntent.putExtra("place", place)
                //only send lat lng if it's from map
            else locationIntent.putExtra("place", Place("", "", "", mMap.cameraPosition.target))

            // The caller receives RESULT_OK with the Place under the "place" extra, and the picker
            // closes.
            setResult(Activity.RESULT_OK, locationIntent)
            finish()
        }
        builder.show()
    }

    private fun requestLocationPermissions(){

        // Collects the permissions that are not yet granted.
        val permissionsList = mutableListOf<String>()
        permissions.forEach {
            if (ActivityCompat.checkSelfPermission(
                    this,
                    it
                ) != PackageManager.PERMISSION_GRANTED
            )
                permissionsList.add(it)

        }

        // The system dialog is shown only when none are granted. For example, with coarse granted
        // and fine missing, 1 != 2, so the else branch runs.
        if (permissionsList.size == permissions.size) {
            ActivityCompat.requestPermissions(this, permissionsList.toTypedArray(), requestCode)

        } else {

            //make onRequestPermissionsResult called so it can continue operation
            val grantResult = IntArray(permissions.size)
            // All entries are marked granted so the shared result handler starts location updates
            // without a dialog.
            grantResult.fill(PackageManager.PERMISSION_GRANTED)
            onRequestPermissionsResult(requestCode, permissions, grantResult)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Results for other request codes are left to the superclass.
        if (requestCode == this.requestCode) {

            // One granted permission is enough, so coarse-only access still starts updates; the
            // toast and finish happen only when every entry is denied.
            for (grantResult in grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    viewModel.requestLocationUpdates()
                    return
                }
            }


            Toast.makeText(this, R.string.no_permission_message, Toast.LENGTH_LONG).show()

            finish()
        }

    }

    override fun onPlaceClick(view: View, place: Place) {
        showPlaceDialog(place)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        // Assigned before anything else so later callbacks that read mMap find it set.
        mMap = googleMap
        mMap.setOnCameraIdleListener {
            //check if the user uses places picker "include current location" or not
            marker?.run { this.setPosition(mMap.cameraPosition.target) }
            // Nearby places reload for the camera target only while the include switch is on.
            if (binding.includePickSheet.switchIncludeLocation.isChecked)
                viewModel.submitLatLng(mMap.cameraPosition.target)

        }
        // Permissions are requested only after the map is ready, so the first location fix has a
        // map to draw on.
        requestLocationPermissions()
    }

    private fun checkLocationSettings() {
        // High accuracy is requested here only to test whether the device settings can satisfy it.
        val locationRequest = LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }

        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)

        val task = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
        // Runs on both success and failure; onLocationSettingsResult tells them apart.
        task.addOnCompleteListener {
            onLocationSettingsResult(it)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //if the user allow us to enable the Location services
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The user accepted the resolution started with code 100, so updates restart and
            // nearby places refresh if the switch is on.
            viewModel.requestLocationUpdates()
            if (binding.includePickSheet.switchIncludeLocation.isChecked)
                viewModel.submitLatLng(mMap.cameraPosition.target)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPlacesPickerBinding.inflate(layoutInflater)

        enableEdgeToEdge()
        setContentView(binding.root)
        //pad the root view by the window insets
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Returning the insets unconsumed lets child views still receive them.
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
            windowInsets
        }

        // The activity is passed twice to the factory.
        viewModel =
            ViewModelProvider(this, NearbyPlacesViewModelFactory(this, this)).get(
                NearbyPlacesViewModel::class.java
            )

        // getMapAsync calls onMapReady later, once the map is available.
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        // This must run before the venue observer and before setOnPlaceClickListener, which both
        // use mAdapter.
        setupRecyclerView()
        viewModel.locationLiveData.observe(this) {
            // The first fix builds the marker; every fix then moves it to the new position.
            if (marker == null) {
                markerOptions = MarkerOptions().position(it)
                marker = mMap.addMarker(markerOptions!!)

            }
            marker?.setPosition(it)
            // The fix is passed here as a zoom-15 camera update built by newLatLngZoom.
            mMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    it,
                    15f
                )
            )
        }

        viewModel.venuesLiveData.observe(this,
            {
                //make sure we are still in "include nearby places" mode
                if (binding.includePickSheet.switchIncludeLocation.isChecked) {


                    // Venues that arrive after the switch was turned off are dropped.
                    places.clear()
                    places.addAll(it)
                    mAdapter.notifyDataSetChanged()
                }
            })

        //we should apply location settings when the user attempts to get location update
        viewModel.retryLiveData.observe(this) {
            // Each retry emission runs a fresh settings check.
            checkLocationSettings()

        }

        binding.myLocation.setOnClickListener {
            //request Location permission if not already granted
            requestLocationPermissions()

        }
        binding.includePickSheet.pickButton.setOnClickListener {
            // Passing null sends the map's camera center instead of a place.
            showPlaceDialog(null)
        }

        binding.includePickSheet.switchIncludeLocation.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {

                if (!LocationPermissionHelper.hasLocationPermission(this)) {
                    // Turning the switch back off fires this listener again with isChecked false,
                    // which clears the list.
                    buttonView.toggle()
                    Toast.makeText(this, R.string.no_permission_message, Toast.LENGTH_SHORT).show()
                } else
                    viewModel.submitLatLng(mMap.cameraPosition.target)
            } else {
                // Turning the switch off empties the shared list that the adapter shows.
                places.clear()
                mAdapter.notifyDataSetChanged()
            }


        }


        // The adapter gets its click listener here, after setupRecyclerView has created it.
        mAdapter.setOnPlaceClickListener(this)

    }

    private fun onLocationSettingsResult(task: Task<LocationSettingsResponse>) {
        try {
            // getResult throws ApiException when the settings cannot satisfy the request; on
            // success nothing more is needed.
            task.getResult(ApiException::class.java)
            // All required changes were successfully made

        } catch (exception: ApiException) {
            // Only RESOLUTION_REQUIRED is acted on, by showing the system dialog with code 100,
            // which onActivityResult checks. Other status codes end here with no action.
            when (exception.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> try {
                    (exception as ResolvableApiException).startResolutionForResult(
                        this,
                        100
                    )
                } catch (e: IntentSender.SendIntentException) {
                    // Ignore the error.
                } catch (e: ClassCastException) {
                    // Ignore, should be an impossible error.
                }
            }
        }
    }


}
