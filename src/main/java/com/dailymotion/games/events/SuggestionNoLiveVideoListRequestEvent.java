/*
 * Immutable value pairing a page number with a video id; Lombok generates the constructor,
 * getters, equality and toString.
 */
package com.dailymotion.games.events;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@EqualsAndHashCode
@ToString
public final class SuggestionNoLiveVideoListRequestEvent {

    @Getter
    private final int page;
    @Getter
    private final String videoId;
}
