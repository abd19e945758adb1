/*
 * Stand-in for the Facebook SDK's access token (see CallbackManager). It is issued by the sign-in
 * result, which also carries the signed-in user's profile as Graph JSON; GraphRequest reads it.
 */
package com.facebook;

public class AccessToken {
    private final String token;
    final String profileJson;

    public AccessToken(String token, String profileJson) {
        this.token = token;
        this.profileJson = profileJson;
    }

    public String getToken() {
        return token;
    }
}
