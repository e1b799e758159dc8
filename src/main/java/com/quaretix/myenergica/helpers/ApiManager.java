/*
 * Sets up one shared Retrofit REST client for the ESoapApi interface and hands it out through
 * static methods. init builds each piece only while it is still null, so repeated calls reuse the
 * existing adapter and service. getApiService returns null until init has run.
 */
package com.quaretix.myenergica.helpers;

import android.content.Context;

import com.quaretix.myenergica.interfaces.ESoapApi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

public class ApiManager {
    private static RestAdapter mRestAdapter;
    private static ESoapApi mApiService;
    private static ApiManager instance;

    public static void init(Context context)
    {
        if (instance == null)
            instance = new ApiManager();

        if(mRestAdapter == null)
        {
            // Gson reads and writes dates with this pattern, with the hour not zero-padded; pretty
            // printing affects only the JSON that Gson writes.
            Gson gson = new GsonBuilder()
                    .setDateFormat("yyyy-MM-dd H:mm:ss")
                    .setPrettyPrinting()
                    .create();

            // the "news.url" system property (or this default) locates WebService in your environment
            String serverAddress = System.getProperty("news.url", "http://service.api-host.example/api");

            mRestAdapter = new RestAdapter.Builder()
                    .setEndpoint(serverAddress)
                    .setConverter(new GsonConverter(gson))
                    .setLogLevel(RestAdapter.LogLevel.FULL)
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // Every request sent through this adapter asks the server for a JSON
                            // response.
                            request.addHeader("Accept", "application/json");
                        }
                    })
                    .build();
        }

        if (mApiService == null)
            mApiService = mRestAdapter.create(ESoapApi.class);
    }

    public static ESoapApi getApiService()
    {
        return mApiService;
    }

}
