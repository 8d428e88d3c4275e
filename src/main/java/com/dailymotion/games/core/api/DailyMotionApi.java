/*
 * Declares the Retrofit calls for gaming video lists, related videos, one video's details, games
 * and locales. Every method takes a Callback, so Retrofit runs it asynchronously and reports the
 * result through that callback. Each path carries a fixed query string, and the annotated
 * parameters are appended to it.
 */
package com.dailymotion.games.core.api;

import com.dailymotion.games.core.api.model.Game;
import com.dailymotion.games.core.api.model.Locales;
import com.dailymotion.games.core.api.model.Response;
import com.dailymotion.games.core.api.model.Video;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface DailyMotionApi {

    /**
     * fields picks the returned properties, flags=live_onair limits results to live broadcasts and
     * sort=live-audience orders them by viewers. In the context value, %3D is an encoded "=", so
     * the server receives force_audience=1,force_live_thumbnail=1 in a single parameter.
     */
    @GET("/videos?fields=id,audience,views_total,description,owner.username,owner.avatar_120_url,title,game.id,game.title,duration,onair,mode,language,country,thumbnail_360_url&channel=videogames&flags=live_onair&thumbnail_ratio=widescreen&sort=live-audience&context=force_audience%3D1,force_live_thumbnail%3D1")
    void getEveryLiveGamingVideos(@Query("page") int page,
                                  final Callback<Response<Video>> response);

    /**
     * Same query as the call above, plus a game filter.
     */
    @GET("/videos?fields=id,audience,views_total,description,owner.username,owner.avatar_120_url,title,game.id,game.title,duration,onair,mode,language,country,thumbnail_360_url&channel=videogames&flags=live_onair&thumbnail_ratio=widescreen&sort=live-audience&context=force_audience%3D1,force_live_thumbnail%3D1")
    void getLiveGamingVideosByGame(@Query("page") int page,
                                   @Query("game") String game,
                                   final Callback<Response<Video>> response);

    /**
     * Search results are ordered by relevance instead of by live audience.
     */
    @GET("/videos?fields=id,audience,views_total,description,owner.username,owner.avatar_120_url,title,game.id,game.title,duration,onair,mode,language,country,thumbnail_360_url&channel=videogames&flags=live_onair&thumbnail_ratio=widescreen&sort=relevance&context=force_audience%3D1,force_live_thumbnail%3D1")
    void getLiveGamingVideosByQuery(@Query("page") int page,
                                    @Query("search") String query,
                                    final Callback<Response<Video>> response);

    /**
     * flags=no_live and partner=true select non-live partner videos; the game name goes into the
     * search parameter, and unlike the by-query call there is no context parameter.
     */
    @GET("/videos?fields=id,audience,views_total,description,owner.username,owner.avatar_120_url,title,game.id,game.title,duration,onair,mode,language,country,thumbnail_360_url&channel=videogames&flags=no_live&thumbnail_ratio=widescreen&sort=relevance&partner=true")
    void getNoLiveGamingVideosByGame(@Query("page") int page,
                                     @Query("search") String game,
                                     @Query("localization") String localization,
                                     final Callback<Response<Video>> response);

    @GET("/videos?fields=id,audience,views_total,description,owner.username,owner.avatar_120_url,title,game.id,game.title,duration,onair,mode,language,country,thumbnail_360_url&channel=videogames&flags=no_live&thumbnail_ratio=widescreen&sort=relevance&partner=true&context=force_audience%3D1,force_live_thumbnail%3D1")
    void getNoLiveGamingVideosByQuery(@Query("page") int page,
                                      @Query("search") String query,
                                      @Query("localization") String localization,
                                      final Callback<Response<Video>> response);

    /**
     * videoId fills {id} in the path; these related lists set no sort and no thumbnail_ratio.
     */
    @GET("/video/{id}/related?fields=id,audience,views_total,description,owner.username,owner.avatar_120_url,title,game.id,game.title,duration,onair,mode,language,country,thumbnail_360_url&channel=videogames&flags=live_onair")
    void getRelatedLiveGamingVideos(@Query("page") int page,
                                    @Path("id") String videoId,
                                    final Callback<Response<Video>> response);

    /**
     * Same related lookup as above, but with flags=no_live and a localization parameter.
     */
    @GET("/video/{id}/related?fields=id,audience,views_total,description,owner.username,owner.avatar_120_url,title,game.id,game.title,duration,onair,mode,language,country,thumbnail_360_url&channel=videogames&flags=no_live")
    void getRelatedNoLiveGamingVideos(@Query("page") int page,
                                      @Path("id") String videoId,
                                      @Query("localization") String localization,
                                      final Callback<Response<Video>> response);

    /**
     * This is the only call that asks for the stream URL fields, advertising and access_error;
     * ads_params is appended as a query value.
     */
    @GET("/video/{id}?fields=id,audience,views_total,description,owner.username,owner.avatar_120_url,title,game.id,game.title,duration,onair,mode,language,country,stream_live_hls_url,stream_live_hls_source_url,stream_h264_ld_url,stream_h264_url,stream_h264_hq_url,stream_h264_hd_url,stream_h264_hd1080_url,stream_source_url,advertising,access_error")
    void getVideoDetail(@Path("id") String id,
                        @Query("ads_params") String adsUrl,
                        final Callback<Video> response);

    /**
     * flags=with_audience is sent; each page returns id, cover URL and title.
     */
    @GET("/games?fields=id,cover_800_url,title&flags=with_audience")
    void getGames(@Query("page") int page,
                  final Callback<Response<Game>> response);

    /**
     * Takes no parameters other than the callback.
     */
    @GET("/locales")
    void getLocales(final Callback<Locales> response);
}
