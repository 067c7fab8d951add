/*
 * Receives the sign-in outcome through four methods named a: the one given a Bundle reads
 * access_token, stores it under the preference key ShareActivity reads and opens the post screen;
 * the other three only finish the share screen.
 */
package com.X.android.xppt.ui;

import android.os.Bundle;

import com.X.android.xppt.XpptApp;
import com.b.a.e;
import com.b.a.o;
import com.b.a.p;

/**
 * A successful sign-in stores the token as the secret and goes on to the post; a cancel or an
 * error closes the share screen.
 */
final class ShareAuthListener implements o {
	final ShareActivity activity;

	ShareAuthListener(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a(Bundle values) {
		String token = values.getString("access_token");
		// commit writes synchronously before the next screen opens, so a later ShareActivity finds
		// the stored token.
		XpptApp.getPrefs().edit().putString("sinaSecret", token).commit();
		ShareActivity.openOAuthActivity(activity, token);
	}

	@Override
	public final void a() {
		activity.finish();
	}

	@Override
	public final void a(p error) {
		activity.finish();
	}

	@Override
	public final void a(e error) {
		activity.finish();
	}
}
