package com.quaretix.myenergica.customcomp;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base class for the activities, so every screen uses the default Calligraphy font.
 */
public class EActivity extends AppCompatActivity {

    /**
     * Classe estesa a tutte le Activity, poiché richiede l'impostazione del Font generale
     */

    protected void attachBaseContext(Context newBase) {
        // The wrapped context makes views inflated later pick up the font settings.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
