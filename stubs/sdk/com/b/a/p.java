/*
 * Stand-in for the sign-in SDK's (obfuscated) service error com.b.a.p: the error text
 * (the message) and the error code. Written from its caller, android.auth.AuthWebViewClient.
 */
package com.b.a;

public class p extends Exception {
    private static final long serialVersionUID = 1L;

    /** The error code the service sent (error_code). */
    public final int code;

    public p(String error, int code) {
        super(error);
        this.code = code;
    }
}
