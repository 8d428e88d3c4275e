/*
 * Untyped result list; equals and hashCode include the ArrayList contents.
 */
package com.dailymotion.games.core.api.model;

import java.util.ArrayList;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class SearchResults extends ArrayList<Object> {

    public SearchResults() {
    }
}
