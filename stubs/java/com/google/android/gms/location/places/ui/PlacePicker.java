// Stand-in for Play services' legacy PlacePicker (com.google.android.gms:play-services-places), which no registry
// here serves; Google's place service (and its map) cannot be had here, so the user types the place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

/** Starts {@link PlacePickerActivity}; {@link #getPlace} reads the place from its result. */
public class PlacePicker {
    static final String EXTRA_NAME = "com.google.android.gms.location.places.NAME";
    static final String EXTRA_LATITUDE = "com.google.android.gms.location.places.LATITUDE";
    static final String EXTRA_LONGITUDE = "com.google.android.gms.location.places.LONGITUDE";

    public static Place getPlace(Context context, Intent intent) {
        if (intent == null || !intent.hasExtra(EXTRA_LATITUDE)) return null;
        String name = intent.getStringExtra(EXTRA_NAME);
        LatLng latLng = new LatLng(intent.getDoubleExtra(EXTRA_LATITUDE, 0), intent.getDoubleExtra(EXTRA_LONGITUDE, 0));
        return new Place() {
            @Override
            public CharSequence getName() {
                return name;
            }

            @Override
            public LatLng getLatLng() {
                return latLng;
            }
        };
    }

    public static class IntentBuilder {
        public Intent build(Activity activity) {
            return new Intent(activity, PlacePickerActivity.class);
        }
    }
}
