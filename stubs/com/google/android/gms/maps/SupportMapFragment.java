/*
 * Stand-in for Google Maps SDK: SupportMapFragment, a fragment showing a MapView.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private MapView mapView;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getMapView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        getMapView().getMapAsync(callback);
    }

    /**
     * Creating the map view needs an attached fragment, since requireContext throws otherwise; the
     * SDK's getMapAsync can be called earlier and waits for the map.
     */
    private MapView getMapView() {
        if (mapView == null) {
            mapView = new MapView(requireContext());
            mapView.onCreate(null);
        }
        return mapView;
    }
}
