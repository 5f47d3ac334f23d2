/*
 * Holds a place as Realm-stored coordinates plus four text fields, and converts it into a Google
 * Maps LatLng or into a HashMap with "lat", "lng", "address" and "name" keys. Only latitude,
 * longitude, address and name cross a Parcel, in that fixed order, so alternateLabel and
 * secondaryInfo come back null after unparcelling.
 */
package com.devlomi.fireapp.model.realms;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import io.realm.RealmObject;

import java.util.HashMap;

public class PlaceLocation extends RealmObject implements Parcelable {
    private double latitude, longitude;
    private String address, name, alternateLabel, secondaryInfo;


    public PlaceLocation(double latitude, double longitude, String address, String name) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        this.name = name;
    }



    public PlaceLocation() {
    }

    /**
     * Leaves latitude and longitude at their 0.0 defaults, so toLatLng on such an object yields
     * the point 0,0.
     */
    public PlaceLocation(String address, String name, String alternateLabel, String secondaryInfo) {

        this.address = address;
        this.name = name;
        this.alternateLabel = alternateLabel;
        this.secondaryInfo = secondaryInfo;
    }



    // Only coordinates, address and name are carried through a Parcel.
    protected PlaceLocation(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.address = in.readString();
        this.name = in.readString();
    }

    public static final Creator<PlaceLocation> CREATOR = new Creator<PlaceLocation>() {
        @Override
        public PlaceLocation createFromParcel(Parcel in) {
            return new PlaceLocation(in);
        }

        @Override
        public PlaceLocation[] newArray(int size) {
            return new PlaceLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // If this order changes without the same change in the Parcel constructor, each value
        // lands in the wrong field.
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeString(address);
        parcel.writeString(name);
    }

    public LatLng getLatLng() {
        return toLatLng();
    }

    public String getTitle() {
        return name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLatStr() {
        return alternateLabel;
    }

    public void setLatStr(String latStr) {
        alternateLabel = latStr;
    }

    public String getLngStr() {
        return secondaryInfo;
    }

    public void setLngStr(String lngStr) {
        secondaryInfo = lngStr;
    }

    public void setLat(double lat) {
        latitude = lat;
    }

    public void setLng(double lng) {
        longitude = lng;
    }

    public String getAddressText() {
        return address;
    }

    public double getLatitudeValue() {
        return latitude;
    }

    public String getAlternateLabelText() {
        return alternateLabel;
    }

    public LatLng toLatLng() {
        // Builds a new LatLng on every call from the current stored values, so later setter calls
        // show up in the next result.
        return new LatLng(latitude,longitude);
    }

    public double getLongitudeValue() {
        return longitude;
    }

    public String getSecondaryInfoText() {
        return secondaryInfo;
    }

    public String getNameText() {
        return name;
    }

    public void setAddressText(String address) {
        this.address = address;
    }

    public void setLatitudeValue(double latitude) {
        this.latitude = latitude;
    }

    public void setAlternateLabelText(String alternateLabel) {
        this.alternateLabel = alternateLabel;
    }

    public void setLongitudeValue(double longitude) {
        this.longitude = longitude;
    }

    public void setSecondaryInfoText(String secondaryInfo) {
        this.secondaryInfo = secondaryInfo;
    }

    public void setNameText(String name) {
        this.name = name;
    }

    // With the flag set, "lat" and "lng" take the two text fields instead of the coordinates.
    public HashMap toMap(boolean isLocationVoted){
        HashMap map=new HashMap();
        // For example, with latitude 24.5 and the flag false, "lat" holds the Double 24.5. With
        // the flag true, it holds whatever alternateLabel is, null included, and the coordinates
        // are left out of the map.
        Object lat= isLocationVoted ? alternateLabel : Double.valueOf(latitude);
        Object lng= isLocationVoted ? secondaryInfo : Double.valueOf(longitude);
        map.put("lat",lat);
        map.put("lng",lng);
        // address and name go in unchanged in both cases and may be null.
        map.put("address",address);
        map.put("name",name);
        return map;
    }
}
