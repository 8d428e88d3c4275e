/*
 * Declares a form-encoded POST to /oauth/token that returns an AccessToken.
 */
package com.dailymotion.games.core.api;

import com.dailymotion.games.core.api.model.AccessToken;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface AuthenticationApi {

    /**
     * With no Callback parameter, Retrofit runs this call on the calling thread and throws
     * RetrofitError when it fails.
     */
    @POST("/oauth/token")
    @FormUrlEncoded
    AccessToken getAccessToken(@Field("client_id") String clientId,
                               @Field("client_secret") String clientSecret,
                               @Field("scope") String scope,
                               @Field("grant_type") String grantType);

}
