/*
 * Stand-in for the microblog SDK's session: the service address and the access token.
 * Written from its caller, com.X.android.xppt.ui.OAuthActivity.
 * SERVER comes from the system property microblog.server (default http://localhost:8090/),
 * so that a run can point it at the web stand-in (stubs/hosts/web/WebServer.java).
 */
package com.microblog.api;

public final class MicroblogSession {
    /** The service's address, ending in "/". */
    public static String SERVER = withSlash(System.getProperty("microblog.server", "http://localhost:8090/"));

    private static final MicroblogSession INSTANCE = new MicroblogSession();

    private volatile String accessToken;

    private MicroblogSession() {
    }

    /** The one session. */
    public static MicroblogSession getInstance() {
        return INSTANCE;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    private static String withSlash(String address) {
        return address.endsWith("/") ? address : address + "/";
    }
}
