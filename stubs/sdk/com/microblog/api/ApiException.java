/*
 * Stand-in for the microblog SDK's error: its message is the service's error text
 * (OAuthActivity matches it for "repeat" and "oken"). The message is never null.
 */
package com.microblog.api;

public class ApiException extends Exception {
    private static final long serialVersionUID = 1L;

    public ApiException(String message) {
        super(message == null || message.isEmpty() ? ApiException.class.getName() : message);
    }
}
