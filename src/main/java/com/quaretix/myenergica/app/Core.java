/*
 * Application subclass that keeps a static reference to itself and, when the process starts, sets
 * up error reporting, both API managers, the connection manager and the default font.
 */
package com.quaretix.myenergica.app;

import android.app.Application;

import com.bugsnag.android.Bugsnag;
import com.quaretix.myenergica.R;
import com.quaretix.myenergica.helpers.ApiManager;
import com.quaretix.myenergica.helpers.Help;
import com.quaretix.myenergica.helpers.OCMApiManager;
import com.quaretix.myenergica.services.ConnectionManager;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class Core extends Application {

    private static Core core;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls, so getCore already returns this instance while they
        // run.
        core = this;

        Bugsnag.init(core);
        ApiManager.init(core);
        OCMApiManager.init();
        ConnectionManager.init(core);
        Help.i("Core onCreate");

        CalligraphyConfig.initDefault(  //Impostazione del Font standard
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Dosis-Regular.ttf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()
        );
    }

    public static Core getCore() {
        if (core == null)
            core = new Core();
        return core;
    }
}
