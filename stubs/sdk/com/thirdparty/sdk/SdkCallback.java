/*
 * Stand-in for the third-party SDK's callback type. It has no members: the app's
 * com.X.android.minisdk.init.InitCallback implements it and declares nothing.
 */
package com.thirdparty.sdk;

public interface SdkCallback {
}
