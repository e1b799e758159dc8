/*
 * Retrofit interface that fetches charging POIs with GET /poi/. It always sends opendata=true and
 * camelcase=true, plus result count, position, distance, unit and connector IDs, and returns the
 * list through the callback.
 */
package com.quaretix.myenergica.interfaces;

import com.quaretix.myenergica.model.ocm.POI;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface OCMApi {
	@GET("/poi/?opendata=true&camelcase=true")
	public void getPOIs(@Query("maxresults") Integer maxresults,
						@Query("latitude") Float latitude,
						@Query("longitude") Float longitude,
						@Query("distance") Float distance,
						@Query("distanceunit") String unit,
						@Query("connectiontypeid") String connectors,
						Callback<List<POI>> callback);
}
