/*
 * Pairs a page number with a video id string, both fixed at construction.
 */
package com.dailymotion.games.events;

import lombok.Data;

@Data
public final class SuggestionLiveVideoListRequestEvent {

    private final int page;
    private final String videoId;
}
