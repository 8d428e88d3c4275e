/*
 * A string-to-string ad parameter map filled through a fluent builder. forTablet and forMobile
 * write the same key, so the last call wins, and the token is added only when it is non-null.
 * build adds the caller URL and a fixed player type and returns the builder's own instance, so
 * later builder calls change a map that has already been returned.
 */
package com.dailymotion.sdk.player.misavo;

import java.util.HashMap;

public class AdParams extends HashMap<String, String> {

    public static class Builder {

        private final AdParams params;

        public Builder() {
            params = new AdParams();
        }

        public Builder forTablet() {
            params.put("device_type", "tablet");
            return this;
        }

        public Builder forMobile() {
            params.put("device_type", "mobile");
            return this;
        }

        public Builder withToken(final String acToken) {
            if (acToken != null) {
                params.put("ac_token", acToken);
            }
            return this;
        }

        public AdParams build(final String callerUrl) {
            // Stored even when callerUrl is null, since HashMap accepts null values.
            params.put("embedder_url", callerUrl);
            params.put("player_type", "app");
            return params;
        }

    }

}
