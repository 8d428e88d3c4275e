/*
 * Lombok @Data makes this an immutable value whose constructor takes page, total, hasMore and
 * games in declared order.
 */
package com.dailymotion.games.events;

import com.dailymotion.games.core.api.model.Game;

import java.util.List;

import lombok.Data;

@Data
public final class GameListEvent {

    private final int page;
    private final int total;
    private final boolean hasMore;
    private final List<Game> games;
}
