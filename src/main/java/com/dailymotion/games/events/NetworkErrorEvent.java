/*
 * Pairs an arbitrary object with a RetrofitError; both are fixed at construction.
 */
package com.dailymotion.games.events;

import lombok.Data;
import retrofit.RetrofitError;

@Data
public final class NetworkErrorEvent {

    private final Object causeEvent;
    private final RetrofitError error;

}
