/*
 * Reply of the venue search endpoint (VenueService.searchVenues), read by Gson: response.venues,
 * each with its name, location (formatted address lines, lat, lng) and categories whose icon is
 * given as a URL prefix and suffix joined around a size.
 */
package com.devlomi.fireapp.placespicker.model

class PlacesResponse(val response: Response) {

    class Response(val venues: List<Venue>)

    class Venue(val name: String, val location: Location, val categories: List<Category>)

    class Location(val formattedAddress: List<String>, val lat: Double, val lng: Double)

    class Category(val icon: Icon)

    class Icon(val prefix: String, val suffix: String) {
        //icon url for the given size, e.g. prefix + "44" + ".png"
        fun getIcon(size: Int) = "$prefix$size$suffix"
    }
}
