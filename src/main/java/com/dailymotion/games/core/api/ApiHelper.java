/*
 * Builds the Retrofit proxies the app uses for catalog, authentication and search requests, and
 * hands them out through getters. setupApis runs after injection and needs
 * authenticationHttpClient already set, because the DailyMotionApi facade builds an authenticated
 * proxy from it. The facade sends video detail requests through that client and every other call
 * through a plain one. All adapters share one thread pool both for network work and for delivering
 * callbacks.
 */
package com.dailymotion.games.core.api;

import com.dailymotion.games.core.AuthenticationHttpClient;
import com.dailymotion.games.core.LocalizationManager;
import com.dailymotion.games.core.api.model.Game;
import com.dailymotion.games.core.api.model.Locales;
import com.dailymotion.games.core.api.model.Response;
import com.dailymotion.games.core.api.model.Video;
import com.squareup.okhttp.OkHttpClient;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit.Callback;
import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.Path;
import retrofit.http.Query;

@EBean
public class ApiHelper {

    // Today's hosts by default; runs and tests set these system properties to a local server.
    private static final String API_ENDPOINT = System.getProperty("api.endpoint", "https://api.dailymotion.com");
    private static final String WWW_ENDPOINT = System.getProperty("www.endpoint", "http://www.dailymotion.com");

    /**
     * All three getters return null until setupApis has run.
     */
    public DailyMotionApi getDailymotionApi() {
        return dailymotionApi;
    }

    public AuthenticationApi getAuthenticationApi() {
        return authenticationApi;
    }

    public SearchApi getSearchApi() {
        return searchApi;
    }

    private DailyMotionApi dailymotionApi;
    private AuthenticationApi authenticationApi;
    private SearchApi searchApi;

    /**
     * A cached pool creates threads on demand and reuses idle ones; every adapter built here uses
     * it.
     */
    private final Executor executor = Executors.newCachedThreadPool();

    @Bean
    LocalizationManager localizationManager;

    @Bean
    AuthenticationHttpClient authenticationHttpClient;

    @AfterInject
    void setupApis() {
        // The facade constructor reads authenticationHttpClient right away, so that field must be
        // injected before this line.
        dailymotionApi = new FacadeDailyMotionApi();
        // Search uses the www host (plain http by default), unlike the other APIs.
        searchApi = createApi(SearchApi.class, WWW_ENDPOINT);
        authenticationApi = createApi(AuthenticationApi.class, API_ENDPOINT);
    }

    private <S> S createApi(Class<S> service, String endpoint) {
        // Each call creates its own OkHttpClient, so these services share no connection pool or
        // client settings.
        return createApi(service, endpoint, buildDefaultHttpClient());
    }

    private <S> S createApi(Class<S> service, String endpoint, OkClient okClient) {
        // The same pool is given as both the HTTP and the callback executor, so Callback methods
        // run on a pool thread and not on the Android main thread; UI work inside them has to be
        // posted to the main thread.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(okClient)
                .setExecutors(executor, executor)
                .setErrorHandler(ErrorHandler.DEFAULT)
                .setLogLevel(RestAdapter.LogLevel.NONE);

        RestAdapter restAdapter = builder.build();
        // Retrofit builds a dynamic proxy whose requests come from the interface's annotations.
        return restAdapter.create(service);
    }

    private OkClient buildDefaultHttpClient() {
        OkHttpClient client = new OkHttpClient();
        return new OkClient(client);
    }

    /**
     * Gives callers one DailyMotionApi object that passes each call to one of two proxies on the
     * same endpoint. Retrofit reads only the interface annotations, so the annotations repeated on
     * these overrides have no effect.
     */
    private class FacadeDailyMotionApi implements DailyMotionApi {

        private final DailyMotionApi dailymotionClient;
        private final DailyMotionApi dailymotionAuthenticatedClient;

        FacadeDailyMotionApi() {
            dailymotionClient = createApi(DailyMotionApi.class, API_ENDPOINT, buildDefaultHttpClient());
            // authenticationHttpClient serves as the OkClient here, so every request from this
            // proxy goes through that client.
            dailymotionAuthenticatedClient = createApi(DailyMotionApi.class, API_ENDPOINT, authenticationHttpClient);
        }

        @Override
        public void getEveryLiveGamingVideos(@Query("page") int page, final Callback<Response<Video>> response) {
            dailymotionClient.getEveryLiveGamingVideos(page, response);
        }

        @Override
        public void getLiveGamingVideosByGame(@Query("page") int page, @Query("game") String game, final Callback<Response<Video>> response) {
            dailymotionClient.getLiveGamingVideosByGame(page, game, response);
        }

        @Override
        public void getLiveGamingVideosByQuery(@Query("page") int page, @Query("search") String query, final Callback<Response<Video>> response) {
            dailymotionClient.getLiveGamingVideosByQuery(page, query, response);
        }

        @Override
        public void getNoLiveGamingVideosByGame(@Query("page") int page, @Query("search") String query, @Query("localization") String localization, final Callback<Response<Video>> response) {
            // The value is forwarded as the interface's "search" parameter, even though the
            // interface names it game.
            dailymotionClient.getNoLiveGamingVideosByGame(page, query, localization, response);
        }

        @Override
        public void getNoLiveGamingVideosByQuery(@Query("page") int page, @Query("search") String query, @Query("localization") String localization, final Callback<Response<Video>> response) {
            dailymotionClient.getNoLiveGamingVideosByQuery(page, query, localization, response);
        }

        @Override
        public void getRelatedLiveGamingVideos(@Query("page") int page, @Path("id") String id, final Callback<Response<Video>> response) {
            dailymotionClient.getRelatedLiveGamingVideos(page, id, response);
        }

        @Override
        public void getRelatedNoLiveGamingVideos(@Query("page") int page, @Path("id") String id, @Query("localization") String localization, final Callback<Response<Video>> response) {
            dailymotionClient.getRelatedNoLiveGamingVideos(page, id, localization, response);
        }

        @Override
        public void getVideoDetail(@Path("id") String id, @Query("ads_params") String adsUrl, final Callback<Video> response) {
            // Video details go through the authenticated client
            dailymotionAuthenticatedClient.getVideoDetail(id, adsUrl, response);
        }

        @Override
        public void getGames(@Query("page") int page, final Callback<Response<Game>> response) {
            dailymotionClient.getGames(page, response);
        }

        @Override
        public void getLocales(final Callback<Locales> response) {
            dailymotionClient.getLocales(response);
        }
    }

}
