/*
 * Initializes the third-party SDK with the given context, then registers a new InitCallback as its
 * callback.
 */
package com.X.android.minisdk.init;

import android.content.Context;

import com.thirdparty.sdk.ThirdPartySdk;

public final class SdkInitializer {
	public static final void initialize(Context context){
        ThirdPartySdk.init(context);
        ThirdPartySdk.setCallback(new InitCallback());
        
    }
}
