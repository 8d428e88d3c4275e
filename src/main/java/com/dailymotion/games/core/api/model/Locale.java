/*
 * Gson model of one locale entry: locale code, site code, country and localized country or
 * language names. Fields are public and also get Lombok accessors.
 */
package com.dailymotion.games.core.api.model;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class Locale {

    @SerializedName("locale")
    public String locale;

    @SerializedName("site_code")
    public String siteCode;

    @SerializedName("country")
    public String country;

    @SerializedName("localized_country")
    public String localizedCountry;

    @SerializedName("locally_localized_country")
    public String locallyLocalizedCountry;

    @SerializedName("locally_localized_language")
    public String locallyLocalizedLanguage;

    public Locale() {
    }
}
