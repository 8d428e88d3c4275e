/*
 * Wraps the JSON "list" array of locale entries returned by the API.
 */
package com.dailymotion.games.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Data;

@Data
public class Locales {

    @SerializedName("list")
    private List<Locale> locales;

    public Locales() {
    }
}
