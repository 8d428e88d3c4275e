/*
 * Turns request events posted on the application bus into asynchronous Dailymotion API calls and
 * posts the matching result events back on the bus. Each handler builds a CallbackHandlingError
 * whose success override wraps the response's page, total, has-more flag and entities into a
 * result event. Any failure posts a NetworkErrorEvent carrying the original request event. Several
 * handlers add the user's locale from LocalizationManager, and some skip the call without posting
 * anything when a required filter, game id or title is empty. The handlers fire only after
 * registerOnBus has run and the fields are set.
 */
package com.dailymotion.games.core;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.dailymotion.games.ApplicationBus;
import com.dailymotion.games.BaseManager;
import com.dailymotion.games.core.api.ApiHelper;
import com.dailymotion.games.core.api.DailyMotionApi;
import com.dailymotion.games.core.api.model.Game;
import com.dailymotion.games.core.api.model.Locales;
import com.dailymotion.games.core.api.model.Response;
import com.dailymotion.games.core.api.model.Video;
import com.dailymotion.games.events.GameListEvent;
import com.dailymotion.games.events.GameListRequestEvent;
import com.dailymotion.games.events.LiveVideoListByGameEvent;
import com.dailymotion.games.events.LiveVideoListByGameRequestEvent;
import com.dailymotion.games.events.LiveVideoListEvent;
import com.dailymotion.games.events.LiveVideoListRequestEvent;
import com.dailymotion.games.events.LocalesEvent;
import com.dailymotion.games.events.LocalesRequestEvent;
import com.dailymotion.games.events.NetworkErrorEvent;
import com.dailymotion.games.events.NoLiveVideoListByGameEvent;
import com.dailymotion.games.events.NoLiveVideoListByGameRequestEvent;
import com.dailymotion.games.events.NoLiveVideoListEvent;
import com.dailymotion.games.events.NoLiveVideoListRequestEvent;
import com.dailymotion.games.events.SuggestionLiveVideoListEvent;
import com.dailymotion.games.events.SuggestionLiveVideoListRequestEvent;
import com.dailymotion.games.events.SuggestionNoLiveVideoListEvent;
import com.dailymotion.games.events.SuggestionNoLiveVideoListRequestEvent;
import com.dailymotion.games.events.VideoMoreDetailEvent;
import com.dailymotion.games.events.VideoMoreDetailRequestEvent;
import com.dailymotion.sdk.player.misavo.AdParams;
import com.dailymotion.sdk.util.UIUtils;
import com.squareup.otto.Subscribe;

import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;

import timber.log.Timber;

public class DailyMotionManager
        extends BaseManager {

    ApiHelper apiHelper;
    ApplicationBus bus;
    LocalizationManager localizationManager;
    /**
     * Used for the shared preferences and the screen-size check in requestVideoMoreDetail.
     */
    Context context;

    void registerOnBus() {
        bus.register(this);
    }

    @Subscribe
    public void requestLiveGamingVideos(final LiveVideoListRequestEvent event) {
        Timber.d("requestLiveGamingVideos - event:%s", event);

        // Each callback captures the final request event, so the filter echoed in the result and
        // the cause in any NetworkErrorEvent are that request's own.
        Callback<Response<Video>> callback = new CallbackHandlingError<Response<Video>>(event) {

            @Override
            public void success(Response<Video> videosResponse, retrofit.client.Response response) {
                Timber.d("requestLiveGamingVideos - response %s", videosResponse);
                // The filter is passed through so subscribers can tell which query a page of
                // results answers.
                bus.post(new LiveVideoListEvent(videosResponse.getPage(), event.getFilter(), videosResponse.getTotal(), videosResponse.isHasMore(), videosResponse.getEntities()));
            }
        };

        // A null or empty filter falls back to listing all live gaming videos instead of
        // searching.
        if (!TextUtils.isEmpty(event.getFilter())) {
            getDailymotionApi().getLiveGamingVideosByQuery(event.getPage(), event.getFilter(), callback);
        } else {
            getDailymotionApi().getEveryLiveGamingVideos(event.getPage(), callback);
        }
    }

    @Subscribe
    public void requestLiveGamingVideosByGame(final LiveVideoListByGameRequestEvent event) {
        Timber.d("requestLiveGamingVideosByGame - event:%s", event);

        Callback<Response<Video>> callback = new CallbackHandlingError<Response<Video>>(event) {

            @Override
            public void success(Response<Video> videosResponse, retrofit.client.Response response) {
                Timber.d("requestLiveGamingVideosByGame - response %s", videosResponse);
                bus.post(new LiveVideoListByGameEvent(videosResponse.getPage(), videosResponse.getTotal(), videosResponse.isHasMore(), videosResponse.getEntities()));
            }
        };

        // With a null or empty game id no request is made, and neither a result nor an error event
        // is posted.
        if (!TextUtils.isEmpty(event.getGameId())) {
            getDailymotionApi().getLiveGamingVideosByGame(event.getPage(), event.getGameId(), callback);
        }
    }

    @Subscribe
    public void requestNoLiveGamingVideos(final NoLiveVideoListRequestEvent event) {
        Timber.d("requestNoLiveGamingVideos - event:%s", event);

        Callback<Response<Video>> callback = new CallbackHandlingError<Response<Video>>(event) {

            @Override
            public void success(Response<Video> videosResponse, retrofit.client.Response response) {
                Timber.d("requestNoLiveGamingVideos - response %s", videosResponse);
                bus.post(new NoLiveVideoListEvent(videosResponse.getPage(), event.getFilter(), videosResponse.getTotal(), videosResponse.isHasMore(), videosResponse.getEntities()));
            }
        };

        // Unlike the live variant there is no unfiltered fallback: an empty filter means no call
        // and no event.
        if (!TextUtils.isEmpty(event.getFilter())) {
            // formatLocalization may pass null when no locale is stored or the automatic choice is
            // set.
            getDailymotionApi().getNoLiveGamingVideosByQuery(event.getPage(), event.getFilter(), formatLocalization(), callback);
        }
    }

    @Subscribe
    public void requestNoLiveGamingVideosByGame(final NoLiveVideoListByGameRequestEvent event) {
        Timber.d("requestNoLiveGamingVideosByGame - event:%s", event);

        Callback<Response<Video>> callback = new CallbackHandlingError<Response<Video>>(event) {

            @Override
            public void success(Response<Video> videosResponse, retrofit.client.Response response) {
                Timber.d("requestNoLiveGamingVideosByGame - response %s", videosResponse);
                bus.post(new NoLiveVideoListByGameEvent(videosResponse.getPage(), videosResponse.getTotal(), videosResponse.isHasMore(), videosResponse.getEntities()));
            }
        };

        // The game's title, not its id, is searched, quoted for an exact match; an empty title
        // posts nothing.
        if (!TextUtils.isEmpty(event.getGame().getTitle())) {
            getDailymotionApi().getNoLiveGamingVideosByGame(event.getPage(), formatExactSearch(event.getGame().getTitle()), formatLocalization(), callback);
        }
    }

    @Subscribe
    public void requestRelatedLiveGamingVideos(final SuggestionLiveVideoListRequestEvent event) {
        Timber.d("requestRelatedLiveGamingVideos - event:%s", event);

        Callback<Response<Video>> callback = new CallbackHandlingError<Response<Video>>(event) {

            @Override
            public void success(Response<Video> videosResponse, retrofit.client.Response response) {
                Timber.d("requestRelatedLiveGamingVideos - response %s", videosResponse);
                bus.post(new SuggestionLiveVideoListEvent(videosResponse.getPage(), videosResponse.getTotal(), videosResponse.isHasMore(), videosResponse.getEntities()));
            }
        };

        // Related-video requests have no guard and are sent for any video id.
        getDailymotionApi().getRelatedLiveGamingVideos(event.getPage(), event.getVideoId(), callback);
    }

    @Subscribe
    public void requestRelatedNoLiveGamingVideos(final SuggestionNoLiveVideoListRequestEvent event) {
        Timber.d("requestRelatedNoLiveGamingVideos - event:%s", event);

        Callback<Response<Video>> callback = new CallbackHandlingError<Response<Video>>(event) {

            @Override
            public void success(Response<Video> videosResponse, retrofit.client.Response response) {
                Timber.d("requestRelatedNoLiveGamingVideos - response %s", videosResponse);
                bus.post(new SuggestionNoLiveVideoListEvent(videosResponse.getPage(), videosResponse.getTotal(), videosResponse.isHasMore(), videosResponse.getEntities()));
            }
        };

        getDailymotionApi().getRelatedNoLiveGamingVideos(event.getPage(), event.getVideoId(), formatLocalization(), callback);
    }

    @Subscribe
    public void requestVideoMoreDetail(final VideoMoreDetailRequestEvent event) {
        Timber.d("requestVideoMoreDetail - event:%s", event);

        Callback<Video> callback = new CallbackHandlingError<Video>(event) {

            @Override
            public void success(Video videoResponse, retrofit.client.Response response) {
                Timber.d("requestVideoMoreDetail - response %s", videoResponse);
                bus.post(new VideoMoreDetailEvent(videoResponse));
            }
        };

        // Stays null when the builder returns no map, and is then sent as null.
        String adParamsStr = null;

        AdParams.Builder adsParamsBuilder = new AdParams.Builder()
                .withToken(PreferenceManager.getDefaultSharedPreferences(context).getString("ac_token", null));
        // Screens of seven inches or more get tablet ad parameters; all others get mobile ones.
        if (UIUtils.is7inchesOrHigher(context)) {
            adsParamsBuilder = adsParamsBuilder.forTablet();
        } else {
            adsParamsBuilder = adsParamsBuilder.forMobile();
        }

        // Build the dictionary and format it as param string
        final Map<String, String> adsParams = adsParamsBuilder.build(String.format("http://www.dailymotion.com/video/%s", event.getVideo().getId()));
        if (adsParams != null) {
            StringBuilder builder = new StringBuilder();
            // Entries are joined as key=value pairs in the map's iteration order, e.g. {a=1, b=2}
            // gives "a=1&b=2"; keys and values are written as they are.
            for (Map.Entry<String, String> entry : adsParams.entrySet()) {
                // The separator goes before every entry except the first.
                if (builder.length() > 0) {
                    builder.append("&");
                }
                builder.append(String.format("%s=%s", entry.getKey(), entry.getValue()));
            }
            adParamsStr = builder.toString();
        }

        getDailymotionApi().getVideoDetail(event.getVideo().getId(), adParamsStr, callback);
    }

    @Subscribe
    public void requestGames(final GameListRequestEvent event) {
        Timber.d("requestGames - event:%s", event);

        Callback<Response<Game>> callback = new CallbackHandlingError<Response<Game>>(event) {

            @Override
            public void success(Response<Game> gameResponse, retrofit.client.Response response) {
                Timber.d("requestGames - response %s", gameResponse);
                bus.post(new GameListEvent(gameResponse.getPage(), gameResponse.getTotal(), gameResponse.isHasMore(), gameResponse.getEntities()));
            }
        };

        getDailymotionApi().getGames(event.getPage(), callback);
    }

    @Subscribe
    public void requestLocales(final LocalesRequestEvent event) {
        Timber.d("requestLocales - event:%s", event);

        Callback<Locales> callback = new CallbackHandlingError<Locales>(event) {

            @Override
            public void success(Locales locales, retrofit.client.Response response) {
                Timber.d("requestLocales - response %s", locales);
                // Only the locale list is forwarded, not the wrapper object.
                bus.post(new LocalesEvent(locales.getLocales()));
            }
        };

        getDailymotionApi().getLocales(callback);
    }

    /**
     * Wraps the query in double quotes for exact phrase search, e.g. Minecraft becomes "Minecraft"
     * with the quote characters included.
     */
    String formatExactSearch(String query) {
        // ["word"]
        return String.format("\"%s\"", query);
    }

    /**
     * Returns null both when nothing is stored and when automatic locale is chosen.
     */
    String formatLocalization() {
        return localizationManager.getDefaultLocale();
    }

    DailyMotionApi getDailymotionApi() {
        return apiHelper.getDailymotionApi();
    }

    /**
     * Shared base for every request callback above: failure handling is common, while success must
     * be overridden per request.
     */
    private class CallbackHandlingError<T> implements Callback<T> {

        private final Object causeEvent;

        CallbackHandlingError(Object causeEvent) {
            this.causeEvent = causeEvent;
        }

        @Override
        public void success(T t, retrofit.client.Response response) {
            // Each anonymous subclass above overrides success, so this is reached only by a
            // callback created without one.
            throw new IllegalAccessError();
        }

        @Override
        public void failure(RetrofitError error) {
            // Carrying the cause lets DailyMotionApplication log which request failed.
            bus.post(new NetworkErrorEvent(causeEvent, error));
        }
    }
}
