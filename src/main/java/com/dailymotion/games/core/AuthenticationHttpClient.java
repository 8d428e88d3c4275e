/*
 * Retrofit client that adds an Authorization header to every request before OkClient sends it. The
 * token comes from AuthenticationHelper, so a missing or expired token is fetched first, blocking
 * this call.
 */
package com.dailymotion.games.core;

import com.dailymotion.games.core.api.model.AccessToken;

import java.io.IOException;
import java.util.ArrayList;

import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

public class AuthenticationHttpClient
    extends OkClient
{
    //region Fields

    AuthenticationHelper mAuthenticationHelper;

    //endregion

    //region Overridden methods

    @Override
    public Response execute(Request request) throws IOException {
        AccessToken token = mAuthenticationHelper.getAccessToken();

        ArrayList<Header> headers = new ArrayList<>();
        headers.addAll(request.getHeaders());
        // The value is the token type and token joined by a space, e.g. type "Bearer" and token
        // "abc" give "Bearer abc"; any existing Authorization header is kept, not replaced.
        headers.add(new Header("Authorization", String.format("%s %s", token.getTokenType(), token.getAccessToken())));

        // Rebuilt with the extended header list; method, URL and body carry over unchanged.
        request = new Request(request.getMethod(), request.getUrl(), headers ,request.getBody());

        return super.execute(request);
    }

    //endregion
}
