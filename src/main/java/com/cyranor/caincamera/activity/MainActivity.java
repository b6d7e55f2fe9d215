/*
 * Handles the back key on the main screen, using the ad state that splashscreen keeps in static
 * fields: ads, adtype and one interstitial per ad network.
 */
package com.cyranor.caincamera.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {

    /**
     * Sets "rr" to 1, so dismissing the interstitial shown here opens the exit screen; with no
     * ad, opens it directly.
     */
    @Override
    public void onBackPressed() {
        SharedPreferences settings = getSharedPreferences("rate",MODE_PRIVATE);
        // apply() updates the in-memory preferences at once and writes them to disk later, so any
        // read of rr after this call already sees 1.
        settings.edit().putInt("rr", 1).apply();

        if (splashscreen.ads) {
            // With ads on and an adtype other than "facebook" or "admob", back does nothing: no ad
            // shows and exit is not started.
            if (splashscreen.adtype.equals("facebook")) {
                splashscreen.interstitialAd.show();
            } else if (splashscreen.adtype.equals("admob")) {
                splashscreen.ginterstitialAd.show();
            }
        } else {
            Intent i = new Intent(MainActivity.this, exit.class);
            startActivity(i);
        }
    }
}
