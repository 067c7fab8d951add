/*
 * Stand-in for the sign-in SDK's (obfuscated) listener interface com.b.a.o.
 * Written from its caller, android.auth.AuthWebViewClient.
 */
package com.b.a;

import android.os.Bundle;

public interface o {
    /** Success: the parameters of the redirect address (access_token among them). */
    void a(Bundle values);

    /** The user cancelled (error=access_denied). */
    void a();

    /** The service answered with an error. */
    void a(p error);

    /** The page could not be loaded. */
    void a(e error);
}
