package com.talvator.polizeibericht;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings screen: hosts EinstellungenFragment, which sets the action bar title and Up. The help
 * entry of pfconfigure replaces it with SettingsFragmentHelp on the back stack (the preference
 * library's default), so Up and Back from the help page return to the settings.
 */
public class EinstellungenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new EinstellungenFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (!getSupportFragmentManager().popBackStackImmediate()) {
            finish();
        }
        return true;
    }
}
