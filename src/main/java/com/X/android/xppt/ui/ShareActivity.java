/*
 * On create it sends the share report to the app server with ShareResponseCallback, then either
 * uses a stored secret at once or shows AuthDialog on the authorize URL. Both paths end in
 * openOAuthActivity, which gives the token to the microblog session, opens OAuthActivity and
 * closes this screen.
 */
package com.X.android.xppt.ui;

import android.auth.AuthDialog;
import android.content.Intent;
import android.os.Bundle;

import com.X.android.minisdk.callback.RequestInfo;
import com.X.android.minisdk.rpc.RpcClient;
import com.X.android.xppt.XpptApp;
import com.b.a.m;
import com.microblog.api.MicroblogSession;

/**
 * Reports the share to the app's server, then signs in to the microblog service when no secret is
 * stored, and hands over to OAuthActivity to compose the post.
 */
public class ShareActivity extends ActivityBase {

	/** 授权完成后跳转的地址 */
	static String redirectUrl() {
		// The same redirect string goes into the authorize URL and into the object handed to
		// AuthDialog, so both see one value.
		return XpptApp.getServerUrl() + "/callback";
	}

	/** 将token交给微博会话，打开发布界面 */
	static void openOAuthActivity(ShareActivity activity, String token) {
		MicroblogSession.getInstance().setAccessToken(token);
		activity.startActivity(new Intent(activity, OAuthActivity.class));
		// Finishing here means Back from the post screen does not return to this one.
		activity.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The report is started before the secret is checked, so it is sent whether or not a
		// sign-in follows.
		RpcClient.call(XpptApp.getServerUrl(), "shareapp.php", RequestInfo.getRequestInfo(XpptApp.getAppContext(), "com.X.android.xppt"),
				XpptApp.getRequestTimeout(), new ShareResponseCallback(this));

		String secret = XpptApp.getPrefs().getString("sinaSecret", "");
		// A missing key falls back to a zero-length default, which counts as no secret and leads
		// to the sign-in dialog.
		if (secret.length() > 0) {
			openOAuthActivity(this, secret);
		} else {
			String redirectUrl = redirectUrl();
			// response_type=token is the OAuth 2.0 implicit flow, which returns the access token
			// in the redirect.
			String authUrl = MicroblogSession.SERVER + "oauth2/authorize?client_id=YOUR_APP_KEY&response_type=token&redirect_uri="
					+ redirectUrl;
			new AuthDialog(new m(redirectUrl), this, authUrl, new ShareAuthListener(this)).show();
		}
	}
}
