/*
 * Supplies an access token for API calls, requested with the client_credentials grant and cached
 * until it expires.
 */
package com.dailymotion.games.core;

import com.dailymotion.games.core.api.ApiHelper;
import com.dailymotion.games.core.api.model.AccessToken;

public class AuthenticationHelper {

    /**
     * Private monitor guarding mToken; only getAccessToken locks it.
     */
    private final Object $lock = new Object[0];

    ApiHelper apiHelper;

    private AccessToken mToken = null;

    public AccessToken getAccessToken() {
        // The lock is held across the network call, so concurrent callers wait and then reuse the
        // one fresh token instead of each fetching their own.
        synchronized ($lock) {
            if (mToken == null || mToken.isExpired()) {
                mToken = apiHelper.getAuthenticationApi().getAccessToken("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "", "client_credentials");
            }
            return mToken;
        }
    }
}
