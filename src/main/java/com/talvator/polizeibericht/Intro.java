/*
 * Runs the first-start intro as a wizard of five slides, and opens the report list when the user
 * finishes. Before the slides are added, `init` opens the database for writing once and closes it
 * again. Any failure there is caught and ignored, so the intro still runs. Each slide uses the
 * app's primary color. Slide texts are filled from string resources, some of them formatted with
 * the app name or the covered countries.
 */
package com.talvator.polizeibericht;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.github.paolorotolo.appintro.AppIntro2;
import com.github.paolorotolo.appintro.AppIntroFragment;

public class Intro extends AppIntro2 {

    @Override
    public void init(@Nullable Bundle savedInstanceState) {
        // Datenbank vorbereiten
        try {
            // Opening the shared `Datenbank` instance for writing here makes any set-up it does on
            // open happen before the list screen needs it.
            Datenbank db = Datenbank.getInstance(getApplicationContext());
            db.getWritableDatabase();
            db.close();
        } catch (Exception e) {
            // The exception is only caught. The intro goes on even if the database could not be
            // opened.
            e.getStackTrace();
        }

        // App name, used in the titles and texts of slides 1 and 4.
        String appName = getString(R.string.app_name);

        // Intro Screen 1
        addSlide(AppIntroFragment.newInstance(getString(R.string.page1_title, appName),
                String.format(getString(R.string.page1_desc), getString(R.string.coverage_countries)),
                R.drawable.dach_500w_2,
                ContextCompat.getColor(this, R.color.colorPrimary))
        );

        // Intro Screen 2
        addSlide(AppIntroFragment.newInstance(getString(R.string.page2_title),
                getString(R.string.page2_desc),
                R.drawable.dst_auswahl_high_auto,
                ContextCompat.getColor(this, R.color.colorPrimary))
        );

        // Intro Screen 3
        addSlide(AppIntroFragment.newInstance(getString(R.string.page3_title),
                getString(R.string.page3_desc),
                R.drawable.dst_auswahl_high_man,
                ContextCompat.getColor(this, R.color.colorPrimary))
        );

        // Intro Screen 4
        addSlide(AppIntroFragment.newInstance(getString(R.string.page4_title),
                getString(R.string.page4_desc, appName),
                R.drawable.dst_auswahl_high_pref,
                ContextCompat.getColor(this, R.color.colorPrimary))
        );

        // Intro Screen 5 - Help
        addSlide(AppIntroFragment.newInstance(getString(R.string.page5_title),
                getString(R.string.page5_desc),
                R.drawable.hilfe,
                ContextCompat.getColor(this, R.color.colorPrimary))
        );

        // Wizard mode with a fade between slides, as the `AppIntro2` library provides.
        setWizardMode(true);
        setFadeAnimation();
    }

    @Override
    public void onDonePressed() {
        // Opens the report list, then finishes so that Back does not return to the intro.
        Intent intent = new Intent(this, MeldungListActivity.class);
        startActivity(intent);
        finish();
    }

}
