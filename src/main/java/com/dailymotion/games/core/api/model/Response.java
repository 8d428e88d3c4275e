/*
 * Paged API envelope: has_more, page, limit and total, with the "list" array read as entities.
 */
package com.dailymotion.games.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class Response<E extends Entity> {

    @SerializedName("has_more")
    private boolean hasMore;

    private int page;
    private int limit;
    private int total;

    @SerializedName("list")
    private List<E> entities;

    public Response() {
    }
}
