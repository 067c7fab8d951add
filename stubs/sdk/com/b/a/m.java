/*
 * Stand-in for the sign-in SDK's (obfuscated) config class com.b.a.m: only the redirect address.
 * Written from its callers, android.auth.AuthDialog and AuthWebViewClient. Sign-in is not rebuilt.
 */
package com.b.a;

public class m {
    private final String redirectUrl;

    public m(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    /** The redirect address: a page address starting with it ends the sign-in flow. */
    public String e() {
        return redirectUrl;
    }
}
