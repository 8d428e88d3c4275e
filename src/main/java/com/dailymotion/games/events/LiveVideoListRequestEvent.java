/*
 * Holds a page number and a filter string, both fixed at construction.
 */
package com.dailymotion.games.events;

import lombok.Data;

@Data
public final class LiveVideoListRequestEvent {

    private final int page;
    private final String filter;
}
