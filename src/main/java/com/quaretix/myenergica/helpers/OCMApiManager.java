package com.quaretix.myenergica.helpers;

import com.quaretix.myenergica.interfaces.OCMApi;
import com.quaretix.myenergica.model.Const;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Holds one shared REST adapter and service for the charge-point API. getApiService returns null
 * until init has been called.
 */
public class OCMApiManager {
    private static RestAdapter mRestAdapter;
    private static OCMApi mApiService;

    /**
     * Each piece is built only while still null, so repeated calls reuse the existing adapter and
     * service.
     */
    public static void init()
    {
        if(mRestAdapter == null)
        {
            Gson gson = new GsonBuilder().create();

            mRestAdapter = new RestAdapter.Builder()
                    // The system property "ocm.url" points the API at another server (tests, the start).
                    .setEndpoint(System.getProperty("ocm.url", Const.OCM_BASE_URL))
                    .setConverter(new GsonConverter(gson))
                    .build();
        }

        if (mApiService == null)
            mApiService = mRestAdapter.create(OCMApi.class);
    }

    public static OCMApi getApiService()
    {
        return mApiService;
    }

}
