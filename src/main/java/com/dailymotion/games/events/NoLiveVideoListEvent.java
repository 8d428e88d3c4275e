/*
 * Lombok value whose constructor takes page, filter, total, hasMore and videos in declared order,
 * all final.
 */
package com.dailymotion.games.events;

import com.dailymotion.games.core.api.model.Video;

import java.util.List;

import lombok.Data;

@Data
public final class NoLiveVideoListEvent {

    private final int page;
    private final String filter;
    private final int total;
    private final boolean hasMore;
    private final List<Video> videos;
}
