/*
 * A place picked in PlacesPickerActivity (a nearby venue, or the map centre with empty texts): its
 * name, address, category icon URL and coordinates. It travels back under the "place" extra.
 */
package com.devlomi.fireapp.placespicker

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng

class Place(val name: String, val address: String, val iconUrl: String?, val latLng: LatLng) : Parcelable {

    private constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readString()!!, parcel.readString(),
        LatLng(parcel.readDouble(), parcel.readDouble())
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(address)
        dest.writeString(iconUrl)
        dest.writeDouble(latLng.latitude)
        dest.writeDouble(latLng.longitude)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Place> {
        override fun createFromParcel(parcel: Parcel) = Place(parcel)
        override fun newArray(size: Int) = arrayOfNulls<Place>(size)
    }
}
