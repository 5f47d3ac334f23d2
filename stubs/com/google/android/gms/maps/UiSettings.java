/*
 * Stand-in for Google Maps SDK: UiSettings, the gesture switches of a GoogleMap.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
