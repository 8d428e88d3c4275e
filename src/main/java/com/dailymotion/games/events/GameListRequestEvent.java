/*
 * Carries only a page number; Lombok generates its constructor, getter and equality.
 */
package com.dailymotion.games.events;

import lombok.Data;

@Data
public final class GameListRequestEvent {

    private final int page;
}
