// Stand-in for the Places SDK (com.google.android.libraries.places:places): the served 6.x lacks
// Places.initialize and the Autocomplete widget, and Google's place service cannot be had here.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN }
