/*
 * Gson model of an OAuth-style token whose expiry is measured from when this object was created.
 */
package com.dailymotion.games.core.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.concurrent.TimeUnit;

import lombok.Data;

@Data
public class AccessToken {

    /**
     * Set when the object is constructed, not from JSON, so expiry counts from deserialization
     * time.
     */
    private final long creationTime = System.currentTimeMillis();

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("token_type")
    private String tokenType;

    @SerializedName("expires_in")
    private Long expiresIn;

    @SerializedName("refresh_token")
    private String refreshToken;

    public AccessToken() {
    }

    public boolean isExpired() {
        return isExpired(System.currentTimeMillis());
    }

    boolean isExpired(long now) {
        // With expiresIn 3600 and creation at t, the token is expired once now >= t + 3,600,000
        // ms. A null expiresIn never expires.
        return expiresIn != null && now - TimeUnit.SECONDS.toMillis(expiresIn) >= creationTime;
    }
}
