/*
 * Declares an asynchronous suggestion lookup on the www host. Country and query fill the path
 * segments, and the callback receives a list of results.
 */
package com.dailymotion.games.core.api;

import com.dailymotion.games.core.api.model.SearchResults;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface SearchApi {

    @GET("/json/complete/{country}/{query}")
    void getSuggestions(@Path("country") String country,
                        @Path("query") String query,
                        final Callback<List<SearchResults>> response);

}
