/*
 * Stand-in for the sign-in SDK's (obfuscated) page-load error com.b.a.e: the description
 * (the message), the WebView error code and the failing address.
 * Written from its caller, android.auth.AuthWebViewClient.
 */
package com.b.a;

public class e extends Exception {
    private static final long serialVersionUID = 1L;

    /** The WebView error code. */
    public final int code;
    /** The address that failed to load. */
    public final String url;

    public e(String description, int code, String url) {
        super(description);
        this.code = code;
        this.url = url;
    }
}
