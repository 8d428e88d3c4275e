/*
 * Pairs a page number with a game id string, both fixed at construction.
 */
package com.dailymotion.games.events;

import lombok.Data;

@Data
public final class LiveVideoListByGameRequestEvent {

    private final int page;
    private final String gameId;
}
