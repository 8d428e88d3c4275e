/*
 * Immutable value for one page of videos: the page number, a total, a flag for more pages, and the
 * list. Lombok generates the constructor, getters, equality and toString.
 */
package com.dailymotion.games.events;

import com.dailymotion.games.core.api.model.Video;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@AllArgsConstructor
@EqualsAndHashCode
@ToString
public final class SuggestionNoLiveVideoListEvent {

    @Getter
    private final int page;
    @Getter
    private final int total;
    @Getter
    private final boolean hasMore;
    @Getter
    private final List<Video> videos;
}
