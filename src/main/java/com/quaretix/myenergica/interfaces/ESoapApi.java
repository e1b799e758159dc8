/*
 * Retrofit interface that sends GET /news with page and perpage query parameters and delivers a
 * ListWrapper of News through the callback.
 */
package com.quaretix.myenergica.interfaces;

import com.quaretix.myenergica.model.ListWrapper;
import com.quaretix.myenergica.model.News;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

public interface ESoapApi {
	@GET("/news")
	public void getNews(@Query("page") Integer page,
						@Query("perpage") Integer perPage,
						Callback<ListWrapper<News>> callback);
}
