/*
 * Lombok value of page, total, hasMore and a video list; equals and hashCode compare all four
 * fields.
 */
package com.dailymotion.games.events;

import com.dailymotion.games.core.api.model.Video;

import java.util.List;

import lombok.Data;

@Data
public final class SuggestionLiveVideoListEvent {

    private final int page;
    private final int total;
    private final boolean hasMore;
    private final List<Video> videos;
}
