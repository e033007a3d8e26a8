package com.calletro.authprovider;

import java.util.Map;

/**
 * An authentication provider's sign-in flow (e.g. a TV provider's web sign-in) and its outcome.
 */
public interface AuthenticationProviderHandlerI {

    /**
     * Starts the provider's sign-in; params may be null.
     */
    void startAuthorization(Map<String, String> params);

    void onAuthenticationCancel();

    void onAuthenticationError(String errorMessage);

    /**
     * @param token the provider's token for the signed-in user
     */
    void onAuthenticationSuccess(String token);
}
