// Stand-in for Play services' legacy place picker screen (com.google.android.gms:play-services-places), which no
// registry here serves; Google's place service (and its map) cannot be had here, so the user types the place.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** The user types the place's name, latitude and longitude, then picks it. */
public class PlacePickerActivity extends Activity {
    private EditText name, latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pick a place");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        name = field(root, "Name", InputType.TYPE_CLASS_TEXT);
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED;
        latitude = field(root, "Latitude", number);
        longitude = field(root, "Longitude", number);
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
        Double lat = coordinate(latitude, 90), lng = coordinate(longitude, 180);
        if (name.getText().toString().trim().isEmpty()) {
            name.setError("Enter the place's name");
        } else if (lat != null && lng != null) {
            // The library's picker returns a full place from Google's service, but here the result
            // carries only the typed name and coordinates, which is all PlacePicker.getPlace reads
            // back.
            setResult(RESULT_OK, new Intent()
                    .putExtra(PlacePicker.EXTRA_NAME, name.getText().toString().trim())
                    .putExtra(PlacePicker.EXTRA_LATITUDE, lat)
                    .putExtra(PlacePicker.EXTRA_LONGITUDE, lng));
            finish();
        }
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
