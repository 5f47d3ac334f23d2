/*
 * Runs the place picker under Robolectric against an in-process HTTP server that records each
 * query string and answers every search with the same single venue. The test points the picker at
 * that server through a shared preference, grants location permissions, enables GPS and turns on
 * the include-location switch. It then polls the list until the venue row appears, taps the row,
 * confirms the dialog and reads the activity result.
 */
package com.devlomi.fireapp.placespicker

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.location.LocationManager
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import com.devlomi.fireapp.R
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress
import androidx.recyclerview.widget.RecyclerView
import android.widget.CompoundButton

/**
 * The place picker asks the venue service (here a small local server, reached through the
 * "places_base_url" setting) for venues around the map centre, lists them, and a picked venue goes
 * back as the "place" result.
 */
@RunWith(RobolectricTestRunner::class)
class PlacesPickerActivityTest {
    /**
     * The server's handler thread appends to this list and the test thread reads it, so the append
     * is synchronized.
     */
    private val queries = mutableListOf<String>()
    /**
     * Port 0 lets the system choose a free port, which is read back through server.address.port
     * when the base URL is built.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/v2/venues/search/") { exchange ->
            synchronized(queries) { queries += exchange.requestURI.query }
            // The raw string keeps its line breaks and indentation, but they fall between JSON
            // tokens, so the body still parses.
            val body = """{"response":{"venues":[{"name":"Cafe Nile","location":{"formattedAddress":
                ["1 River St","Cairo"],"lat":30.05,"lng":31.24},"categories":[{"icon":{"prefix":
                "http://icons/cafe_","suffix":".png"}}]}]}}""".toByteArray()
            // The length sent in the headers must match the bytes written, so the body is encoded
            // before the headers are sent.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun nearbyVenueIsPickedAndReturned() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString("places_base_url", "http://127.0.0.1:${server.address.port}/v2/venues/").commit()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)!!).setProviderEnabled(LocationManager.GPS_PROVIDER, true)

        val activity = Robolectric.buildActivity(PlacesPickerActivity::class.java).setup().get()
        // Runs the tasks posted during setup before the switch is toggled.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<CompoundButton>(R.id.switch_include_location)!!.isChecked = true

        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)!!
        // The request travels over a real socket on another thread, so the loop sleeps and drains
        // the main looper until a row arrives or ten seconds pass.
        val end = System.currentTimeMillis() + 10_000
        while (list.adapter!!.itemCount == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(1, queries.size)
        // The test sets no location fix, and the query starts with ll=0.0,0.0 followed by the
        // client credentials; only this prefix is checked because the v value comes after it.
        assertTrue(queries[0], queries[0].startsWith("ll=0.0,0.0&client_id=local-client&client_secret=local-secret&v="))

        // Measuring and laying out the RecyclerView creates its view holders; without this,
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        // Tapping the row opens a confirmation dialog, and the next line presses its positive
        // button.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val place = shadowOf(activity).resultIntent.getParcelableExtra<Place>("place")!!
        assertEquals("Cafe Nile", place.name)
        assertEquals("1 River St", place.address)
        assertEquals("http://icons/cafe_44.png", place.iconUrl)
        // A delta of 0.0 requires exactly the latitude given in the JSON.
        assertEquals(30.05, place.latLng.latitude, 0.0)
    }
}
