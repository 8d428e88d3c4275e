package com.dailymotion.games.ui.events;

import lombok.Value;

/**
 * The search query the list fragments of the Search screen filter by.
 */
@Value
public class FilterEvent {
    String filter;
}
