// Stand-in for Play services' legacy Place (com.google.android.gms:play-services-places), which no registry here
// serves; Google's place service cannot be had here.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** A place the user picked: its name and position. */
public interface Place {
    CharSequence getName();

    LatLng getLatLng();
}
