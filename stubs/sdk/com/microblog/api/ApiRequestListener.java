/*
 * Stand-in for the microblog SDK's request listener.
 * Written from its implementer, com.X.android.xppt.ui.OAuthActivity.
 */
package com.microblog.api;

public interface ApiRequestListener {
    /** The service answered HTTP 200. */
    void onComplete();

    /** The request failed; the exception's message is the service's error text. */
    void onError(ApiException exception);
}
