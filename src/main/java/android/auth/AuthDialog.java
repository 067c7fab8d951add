/*
 * Shows a full-window dialog whose WebView loads the URL passed to the constructor, alongside a
 * separate ProgressDialog. onCreate builds the view tree and starts the load. From then on
 * AuthWebViewClient drives the dialog through its package-private fields: it shows and dismisses
 * loadingDialog, reveals webView when a page finishes, and hands each outcome to authListener
 * before dismissing. Nothing here reloads the page, so each instance loads its URL once, when
 * onCreate runs.
 */
package android.auth;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.X.android.xppt.R;
import com.b.a.m;
import com.b.a.o;

public final class AuthDialog extends Dialog {
    /**
     * Shared by every instance and applied only to webView, so it fills contentLayout.
     */
    static final FrameLayout.LayoutParams FILL_LAYOUT_PARAMS;
    /**
     * Package-private so AuthWebViewClient can compare page URLs against authConfig.e().
     */
    final m authConfig;
    /**
     * Receives each outcome the web client detects, through a(Bundle), a(), or a(...) with a p or
     * e instance.
     */
    o authListener;
    private String authUrl;
    /**
     * Created in onCreate but never shown here; the web client shows it on each page start and
     * dismisses it on each page finish.
     */
    ProgressDialog loadingDialog;
    RelativeLayout rootLayout;
    RelativeLayout contentLayout;
    WebView webView;
    
    static {
        FILL_LAYOUT_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    
    public AuthDialog(final m authConfig, final Context context, final String authUrl, final o authListener) {
        super(context, R.style.ContentOverlay);
        this.authConfig = authConfig;
        this.authUrl = authUrl;
        this.authListener = authListener;
    }
    
    @Override
    protected final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Must exist before loadUrl below, because the web client's callbacks dereference
        // loadingDialog as soon as a page starts.
        this.loadingDialog = new ProgressDialog(this.getContext());
        // The feature has to be requested before content is added, which is
        // why this dialog's own request comes before addContentView below.
        this.loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.loadingDialog.setMessage("Loading...");
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.rootLayout = new RelativeLayout(this.getContext());
        this.contentLayout = new RelativeLayout(this.getContext());
        (this.webView = new WebView(this.getContext())).setVerticalScrollBarEnabled(true);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Installed before loadUrl so the first page's start and finish events reach the client.
        this.webView.setWebViewClient(new AuthWebViewClient(this));
        this.webView.loadUrl(this.authUrl);
        this.webView.setLayoutParams(AuthDialog.FILL_LAYOUT_PARAMS);
        // The page stays hidden behind the loading dialog until onPageFinished makes it visible.
        this.webView.setVisibility(View.INVISIBLE);
        this.contentLayout.addView(this.webView);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        final Resources resources = this.getContext().getResources();
        // The four margins leave a band of rootLayout around contentLayout; onPageFinished later
        // turns rootLayout transparent and gives contentLayout its background.
        layoutParams.leftMargin = resources.getDimensionPixelSize(R.dimen.dialog_left_margin);
        layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.dialog_top_margin);
        layoutParams.rightMargin = resources.getDimensionPixelSize(R.dimen.dialog_right_margin);
        layoutParams.bottomMargin = resources.getDimensionPixelSize(R.dimen.dialog_bottom_margin);
        this.rootLayout.addView(this.contentLayout, layoutParams);
        // rootLayout fills the whole dialog window, so the margins above are the only inset.
        this.addContentView(this.rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
