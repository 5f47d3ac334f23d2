/*
 * Finds the device position and the venues around a point, and publishes both through LiveData. A
 * one-shot high-accuracy location request feeds locationLiveData, and points passed to
 * submitLatLng are debounced before fetchVenues queries VenueService and posts to venuesLiveData.
 * When GPS is off, both entry points post to retryLiveData instead. The view model observes the
 * owner's lifecycle, and ON_CREATE creates the job and the location request that later calls use.
 */
package places.picker

import android.content.Context
import android.location.LocationManager
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import com.devlomi.fireapp.placespicker.Place
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import utils.DrawableTinter
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

class NearbyPlacesViewModel(context: Context, lifecycleOwner: LifecycleOwner) :
        ViewModel(), LifecycleObserver, CoroutineScope {
    /**
     * Parent of every venue fetch; it is created in ON_CREATE and cancelled in ON_DESTROY.
     */
    private lateinit var job: Job
    /**
     * Built once by ensureLocationRequest and reused by every requestLocationUpdates call.
     */
    private var locationRequest: LocationRequest? = null


    private val locationManager =
            context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
    /**
     * Only a non-null last location is converted and posted, so an empty result leaves
     * locationLiveData unchanged.
     */
    private val locationCallback = object : LocationCallback() {
        override fun onLocationAvailability(locationAvailability: LocationAvailability) {
            super.onLocationAvailability(locationAvailability)
        }

        override fun onLocationResult(locationResult: LocationResult) {
            super.onLocationResult(locationResult)
            //Location found
            locationResult?.let {
                val lastLocation = it.lastLocation
                if (lastLocation != null) {
                    val latLng = DrawableTinter.toLatLng(lastLocation)
                    locationLiveData.postValue(latLng)
                }
            }
        }
    }


    /**
     * retryLiveData carries no data; each Unit signals that GPS was off when a lookup was asked
     * for.
     */
    val retryLiveData = MutableLiveData<Unit>()
    val locationLiveData = MutableLiveData<LatLng>()
    val venuesLiveData = MutableLiveData<List<Place>>()

    private val latLngSubject = PublishSubject.create<LatLng>()


    private val venueService = VenueService.createService()

    init {
        //observe the owner's lifecycle events
        lifecycleOwner.lifecycle.addObserver(this)
        // Only a point followed by two quiet seconds reaches fetchVenues: points submitted at 0 s,
        // 1 s and 1.5 s give one fetch, for the 1.5 s point, at 3.5 s.
        latLngSubject
                //debounce to avoid many requests
                .debounce(2, TimeUnit.SECONDS)
                .hide()
                .subscribe {
                    fetchVenues(it)

                }
    }

    /**
     * Coroutines launched here run on the main thread and end when job is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main


    private fun fetchVenues(latLng: LatLng) {
            // Errors are caught and only printed, so a failed lookup posts nothing and
            // venuesLiveData keeps its last list.
            launch(job) {

                try {
                    val venuesResponse =
                            venueService.searchVenues(DrawableTinter.toLatLngString(latLng))
                                    .await()

                    // Each venue becomes a Place with its name, first address line or "", first
                    // category icon or null, and its coordinates.
                    val list = venuesResponse.response.venues.map {
                        Place(
                                it.name,
                                //may be empty
                                if (it.location.formattedAddress.isEmpty()) "" else
                                        it.location.formattedAddress[0],
                                //some venues may not have categories
                                if (it.categories.isEmpty()) null else
                                    it.categories[0].icon.getIcon(44),
                                LatLng(it.location.lat, it.location.lng)

                        )

                    }

                    venuesLiveData.postValue(list.toList())

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
    }

    /**
     * numUpdates = 1 makes each request end after a single location.
     */
    private fun ensureLocationRequest() {
        if (locationRequest == null) {
            locationRequest = LocationRequest.create()
            locationRequest?.apply {
                priority = LocationRequest.PRIORITY_HIGH_ACCURACY

                //We want only one location update
                numUpdates = 1
            }
        }
    }

    private fun isGpsEnabled(): Boolean {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }


    /**
     * A SupervisorJob keeps one failed fetch from cancelling the other fetches.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun onCreate() {
        job = SupervisorJob()
        ensureLocationRequest()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {

    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {

    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        //cancel all coroutines
        job.cancel()

        //stop location updates
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    private fun notifyRetry() {
        retryLiveData.postValue(Unit)
    }

    /**
     * GPS is checked on every call; when it is off no request is made.
     */
    fun requestLocationUpdates() {
        if (!isGpsEnabled()) {
            //if GPS is Disabled
            notifyRetry()
        } else {
            //if GPS is Enabled

            //request location
            fusedLocationClient.requestLocationUpdates(
                    locationRequest!!,
                    locationCallback,
                    null)
        }


    }

    /**
     * A point reaches the subject only while GPS is on.
     */
    fun submitLatLng(latLng: LatLng) {


        if (isGpsEnabled()) {
            //To avoid many unnecessary requests
            //latLngSubject uses debounce
            latLngSubject.onNext(latLng)
        } else {
            //If GPS is disabled
            notifyRetry()
        }
    }
}
