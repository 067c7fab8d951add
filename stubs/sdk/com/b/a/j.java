/*
 * Stand-in for the sign-in SDK's (obfuscated) URL helper com.b.a.j: only the parsing of an
 * address's parameters. Written from its caller, android.auth.AuthWebViewClient, which reads
 * error, error_code and access_token from the result.
 */
package com.b.a;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class j {
    private j() {
    }

    /**
     * The query parameters (after '?') and the fragment parameters (after '#') of the address,
     * split on '&', each key=value URL-decoded with UTF-8, as a Bundle of Strings. A key with no
     * '=' gets the empty string. Fragment values win over query values of the same key.
     */
    public static Bundle a(String url) {
        Bundle bundle = new Bundle();
        if (url == null) {
            return bundle;
        }
        int hash = url.indexOf('#');
        String beforeHash = hash >= 0 ? url.substring(0, hash) : url;
        int question = beforeHash.indexOf('?');
        if (question >= 0) {
            parse(beforeHash.substring(question + 1), bundle);
        }
        if (hash >= 0) {
            parse(url.substring(hash + 1), bundle);
        }
        return bundle;
    }

    private static void parse(String part, Bundle into) {
        for (String pair : part.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            String value = eq >= 0 ? pair.substring(eq + 1) : "";
            into.putString(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
            return s;
        }
    }
}
