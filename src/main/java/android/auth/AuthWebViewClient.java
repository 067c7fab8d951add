/*
 * Watches the dialog's WebView, and any URL beginning with authConfig.e() ends the dialog. Both
 * onPageStarted and shouldOverrideUrlLoading check the Bundle from j.a for such a URL. With no
 * error and no error_code it goes to the listener's a(Bundle), error "access_denied" calls a(),
 * and any other error calls a(p); then the dialog is dismissed. Other page starts show the loading
 * dialog and other links open outside the WebView. Load errors also reach the listener and
 * dismiss, while SSL errors only cancel the load.
 */
package android.auth;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.X.android.xppt.R;
import com.b.a.e;
import com.b.a.j;
import com.b.a.p;

final class AuthWebViewClient extends WebViewClient
{
    /**
     * Owner dialog; its fields are read and changed directly from every callback.
     */
    final AuthDialog authDialog;
    
    AuthWebViewClient(final AuthDialog authDialog) {
        super();
        this.authDialog = authDialog;
    }
    
    @Override
    public final void onPageFinished(final WebView webView, final String s) {
        Log.d("Weibo-WebView", "onPageFinished URL: " + s);
        super.onPageFinished(webView, s);
        // Reverses the loading state set in onPageStarted: the progress dialog goes away, and the
        // page, hidden since onCreate, becomes visible on its dialog_bg frame.
        this.authDialog.loadingDialog.dismiss();
        this.authDialog.rootLayout.setBackgroundColor(Color.TRANSPARENT);
        this.authDialog.contentLayout.setBackgroundResource(R.drawable.dialog_bg);
        this.authDialog.webView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public final void onPageStarted(final WebView webView, final String s, final Bitmap bitmap) {
        Log.d("Weibo-WebView", "onPageStarted URL: " + s);
        // Checking here as well as in shouldOverrideUrlLoading catches a matching URL whichever
        // callback sees it.
        if (s.startsWith(this.authDialog.authConfig.e())) {
            final Bundle bundle = j.a(s);
            final String string = bundle.getString("error");
            final String string2 = bundle.getString("error_code");
            // Success means neither key is present; then the whole Bundle goes to the listener.
            if (string == null && string2 == null) {
                this.authDialog.authListener.a(bundle);
            }
            else if ("access_denied".equals(string)) {
                this.authDialog.authListener.a();
            }
            else {
                // Every other error goes to the listener with error_code as a decimal integer, or
                // -1 when the redirect carries none.
                this.authDialog.authListener.a(new p(string, string2 == null ? -1 : Integer.parseInt(string2)));
            }
            // Stops the matching page from loading and returns early, so the loading dialog is not
            // shown for it.
            webView.stopLoading();
            this.authDialog.dismiss();
            return;
        }
        super.onPageStarted(webView, s, bitmap);
        // Shown for every page start that does not match; onPageFinished dismisses it.
        this.authDialog.loadingDialog.show();
    }
    
    @Override
    public final void onReceivedError(final WebView webView, final int n, final String s, final String s2) {
        super.onReceivedError(webView, n, s, s2);
        // e is built from the WebView's description, error code and failing URL, in that argument
        // order.
        this.authDialog.authListener.a(new e(s, n, s2));
        this.authDialog.dismiss();
    }
    
    @Override
    public final void onReceivedSslError(final WebView webView, final SslErrorHandler sslErrorHandler, final SslError sslError) {
        // cancel() aborts the load; this method neither notifies the listener nor dismisses the
        // dialog.
        sslErrorHandler.cancel();
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView webView, final String s) {
        Log.d("Weibo-WebView", "Redirect URL: " + s);
        // Same dispatch as onPageStarted, minus stopLoading, since returning true already keeps
        // the WebView from loading the URL.
        if (s.startsWith(this.authDialog.authConfig.e())) {
            final Bundle bundle = j.a(s);
            final String string = bundle.getString("error");
            final String string2 = bundle.getString("error_code");
            if (string == null && string2 == null) {
                this.authDialog.authListener.a(bundle);
            }
            else if ("access_denied".equals(string)) {
                this.authDialog.authListener.a();
            }
            else {
                this.authDialog.authListener.a(new p(string, string2 == null ? -1 : Integer.parseInt(string2)));
            }
            this.authDialog.dismiss();
            return true;
        }
        // Any other link opens through ACTION_VIEW in whatever app handles it; returning true
        // keeps the WebView on its current page.
        this.authDialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
        return true;
    }
}
