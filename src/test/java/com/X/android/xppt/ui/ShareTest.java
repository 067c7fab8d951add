/*
 * Drives the share flow under Robolectric against a local WebServer that stands in for the
 * microblog API and for the app's own server. setUp points both MicroblogSession.SERVER and the
 * Server_Url preference at it. With no stored "sinaSecret", ShareActivity shows a sign-in dialog
 * holding a WebView. With a stored secret, it starts OAuthActivity and finishes itself. On
 * OAuthActivity the text is posted and a toast reports the outcome.
 */
package com.X.android.xppt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.X.android.xppt.AppHarness;
import com.X.android.xppt.R;
import com.X.android.xppt.XpptApp;
import com.microblog.api.MicroblogSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import web.WebServer;

/** Sharing on the microblog. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private WebServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh server on the fixed AppHarness.WEB_PORT, and tearDown stops it so
		// the next test can bind the same port.
		server = new WebServer(AppHarness.WEB_PORT, "1.0", "token-1");
		server.start();
		// A static field outlives a single test, so it is set again before every test.
		MicroblogSession.SERVER = "http://127.0.0.1:" + AppHarness.WEB_PORT + "/";
		// commit writes synchronously, so the URL is in place before any activity reads it.
		XpptApp.getPrefs().edit().putString("Server_Url", "http://127.0.0.1:" + AppHarness.WEB_PORT).commit();
		AppHarness.makeSdcard();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * A depth-first, preorder search that returns the first WebView found, or null. It reaches the
	 * dialog's WebView without depending on the dialog's layout.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Opens the share screen; returns the OAuthActivity it goes on to. */
	private static OAuthActivity share() {
		// Expects a secret to be stored already. Without one, ShareActivity shows the sign-in
		// dialog, so no activity is started and these asserts fail.
		ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class).setup();
		Intent next = shadowOf(share.get()).getNextStartedActivity();
		assertEquals(OAuthActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(share.get().isFinishing());
		// OAuthActivity is built from the very intent ShareActivity started, so its extras arrive
		// as in the app.
		return Robolectric.buildActivity(OAuthActivity.class, next).setup().get();
	}

	private static void post(OAuthActivity activity, String content, String toastId) {
		((EditText) activity.findViewById(R.id.weibo_content)).setText(content);
		activity.findViewById(R.id.weibo_send).performClick();
		// Only the latest toast is checked. Successive posts in postOutcomes expect different
		// texts, so an earlier toast can never satisfy a later wait.
		AppHarness.waitFor("the toast " + toastId, () -> toastId.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void signInThenPostWithThePictureAndReportTheShare() {
		ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class).setup();
		// No secret is stored yet, so the latest dialog is the sign-in dialog.
		Dialog auth = ShadowDialog.getLatestDialog();
		WebView webView = findWebView(auth.getWindow().getDecorView());
		// Plays the redirect that ends a sign-in, with the token in the fragment. The activity's
		// own WebViewClient handles it and stores the token under "sinaSecret".
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
				ShareActivity.redirectUrl() + "#access_token=token-1&expires_in=3600");
		assertEquals("token-1", XpptApp.getPrefs().getString("sinaSecret", ""));
		assertTrue(share.get().isFinishing());
		Intent next = shadowOf(share.get()).getNextStartedActivity();
		OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, next).setup().get();

		post(oauth, text(R.string.share_content), text(R.string.successtoshare));
		assertEquals(text(R.string.share_content), server.posts().get(0));
		// One picture reached the server along with the text.
		assertEquals(1, server.pictures());
		// The share report arrives after the post's toast, so it is polled for rather than
		// asserted at once.
		AppHarness.waitFor("the share report", () -> server.reports().size() == 1, 10000);
		assertEquals("com.X.android.xppt", server.reports().get(0).get("package"));
	}

	@Test
	public void aCancelledOrFailedSignInClosesTheShareScreen() {
		// Three failing redirects: error with a code, error alone, and code alone. Each must close
		// the screen.
		for (String result : new String[] { "?error=access_denied&error_code=21330", "?error=invalid_request", "?error_code=21330" }) {
			ActivityController<ShareActivity> share = Robolectric.buildActivity(ShareActivity.class).setup();
			WebView webView = findWebView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, ShareActivity.redirectUrl() + result);
			assertTrue(result, share.get().isFinishing());
		}
		// After all three, nothing was ever stored, so the default "" comes back.
		assertEquals("", XpptApp.getPrefs().getString("sinaSecret", ""));
	}

	@Test
	public void postOutcomes() {
		// Storing the secret up front makes share() skip the sign-in.
		XpptApp.getPrefs().edit().putString("sinaSecret", "token-1").commit();
		OAuthActivity oauth = share();
		post(oauth, "first", text(R.string.successtoshare));
		// The same text a second time must draw the repeat-content toast. An empty text must draw
		// the unknown-error toast.
		post(share(), "first", text(R.string.repeat_content_error));
		post(share(), "", text(R.string.share_unkonw_exception));

		// The stored secret no longer matches the "token-1" the server was built with.
		XpptApp.getPrefs().edit().putString("sinaSecret", "expired").commit();
		OAuthActivity expired = share();
		((EditText) expired.findViewById(R.id.weibo_content)).setText("second");
		expired.findViewById(R.id.weibo_send).performClick();
		// The default is null, so a missing key does not count. The secret must be cleared to
		// exactly "".
		AppHarness.waitFor("the stored secret to be cleared", () -> "".equals(XpptApp.getPrefs().getString("sinaSecret", null)), 10000);
		assertTrue(expired.isFinishing());
		// Only the first post was recorded. The repeated, empty and expired attempts added
		// nothing.
		assertEquals(1, server.posts().size());
	}
}
