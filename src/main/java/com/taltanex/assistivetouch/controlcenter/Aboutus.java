/*
 * Shows the about screen from the aboutus layout and wires click listeners to its three image
 * buttons, found by id.
 */
package com.taltanex.assistivetouch.controlcenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class Aboutus extends Activity {
    ImageButton btnRate, btnmoreapp, btnback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutus);

        // These ids must exist in the aboutus layout, or findViewById returns null and the
        // setOnClickListener calls below throw a NullPointerException.
        btnmoreapp = findViewById(R.id.aboutus_btnmoreapp11);
        btnRate = findViewById(R.id.aboutus_btnRate1);
        btnback = findViewById(R.id.aboutus_btnback);
        btnmoreapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns to whatever screen started it.
                finish();
            }
        });

        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }
}
