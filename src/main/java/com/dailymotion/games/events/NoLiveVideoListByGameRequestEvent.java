/*
 * Holds a page number and a whole Game, so equality also depends on Game's own equals.
 */
package com.dailymotion.games.events;

import com.dailymotion.games.core.api.model.Game;

import lombok.Data;

@Data
public final class NoLiveVideoListByGameRequestEvent {

    private final int page;
    private final Game game;
}
