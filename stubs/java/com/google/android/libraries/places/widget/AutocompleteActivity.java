// Stand-in for the Places SDK's autocomplete screen (com.google.android.libraries.places:places): the served 6.x
// lacks it, and Google's place service cannot be had here, so the user types the place.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;

import java.util.List;

/** The user types the asked-for fields of the place (name, address, latitude and longitude), then selects it. */
public class AutocompleteActivity extends Activity {
    private EditText name, address, latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Search a place");
        List<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        // Only NAME, ADDRESS and LAT_LNG get an input, so an asked-for ID or ADDRESS_COMPONENTS is
        // left unset in the result, whereas the SDK fills each asked-for field from its service.
        if (fields.contains(Place.Field.NAME.name())) name = field(root, "Name", InputType.TYPE_CLASS_TEXT);
        if (fields.contains(Place.Field.ADDRESS.name())) address = field(root, "Address", InputType.TYPE_CLASS_TEXT);
        if (fields.contains(Place.Field.LAT_LNG.name())) {
            latitude = field(root, "Latitude", number);
            longitude = field(root, "Longitude", number);
        }
        Button select = new Button(this);
        select.setText("Select this place");
        select.setOnClickListener(v -> select());
        root.addView(select);
        setContentView(root);
    }

    private EditText field(LinearLayout root, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        root.addView(field);
        return field;
    }

    private void select() {
        Place.Builder place = Place.builder();
        boolean valid = true;
        if (name != null) valid = text(name, "Enter the place's name") != null;
        if (address != null) valid &= text(address, "Enter the address") != null;
        if (latitude != null) {
            Double lat = coordinate(latitude, 90), lng = coordinate(longitude, 180);
            valid &= lat != null && lng != null;
            if (valid) place.setLatLng(new LatLng(lat, lng));
        }
        if (!valid) return;
        if (name != null) place.setName(text(name, null));
        if (address != null) place.setAddress(text(address, null));
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place.build()));
        finish();
    }

    private static String text(EditText field, String error) {
        String value = field.getText().toString().trim();
        if (!value.isEmpty()) return value;
        if (error != null) field.setError(error);
        return null;
    }

    private static Double coordinate(EditText field, double limit) {
        try {
            double value = Double.parseDouble(field.getText().toString().trim());
            if (Math.abs(value) <= limit) return value;
        } catch (NumberFormatException ignored) {
        }
        field.setError("Enter a number from -" + (int) limit + " to " + (int) limit);
        return null;
    }
}
