/*
 * Implements the third-party SdkCallback interface and adds no members.
 */
package com.X.android.minisdk.init;

import com.thirdparty.sdk.SdkCallback;

final class InitCallback implements SdkCallback {
}
