/*
 * Shows the Instagram sign-in page in a dialog and hands the code it gets back through
 * OAuthDialogListener. The constructor only stores the start URL and the listener. onCreate builds
 * the loading spinner and inflates the layout, then setUpWebView attaches OAuthWebViewClient and
 * loads the URL with the content hidden. From then on the client drives everything: a page start
 * shows the spinner and a page finish reveals the content and hides the spinner. A redirect to the
 * callback prefix ends in onComplete, a load error in onError, and the Back key in onDialogCancle,
 * and each of these three outcomes dismisses the dialog.
 */
package com.evtalor.ezywatermarklite.socialmedia.instagram;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalor.ezywatermark.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Dialog box to display User Instagram Account for giving permission to
 * your account.
 */
public class InstagramDialog extends Dialog {

    /**
     * Layout params given to the WebView; despite the name, both width and height are
     * WRAP_CONTENT.
     */
    static final LinearLayout.LayoutParams FILL = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT);
    static final int MARGIN = 4;
    static final int PADDING = 2;
    private static final String TAG = "Instagram-WebView";
    private String mUrl;
    private OAuthDialogListener mListener;
    /**
     * Built in onCreate before the first page load starts, because
     * OAuthWebViewClient.onPageStarted reads it.
     */
    private ProgressDialog mSpinner;
    private WebView mWebView;
    /**
     * Root layout from R.layout.webview; it stays invisible from setUpWebView until a page
     * finishes or the callback is caught.
     */
    private LinearLayout mContent;

    private TextView mTitle;

    /**
     * Nothing loads here; the page is loaded from onCreate when the dialog is first shown. Touches
     * outside the window do not cancel the dialog, so cancellation reaches the listener only
     * through the Back key.
     */
    public InstagramDialog(Context context, String url,
                           OAuthDialogListener listener) {
        super(context);
        mUrl = url;
        mListener = listener;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A transparent window background leaves only the inflated layout visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(getContext().getResources().getString(R.string.LOAD));
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.webview);
        // findViewById only works after setContentView, and setUpWebView needs mContent to hide
        // it.
        mContent = (LinearLayout) findViewById(R.id.ll_root);
        setUpTitle();
        setUpWebView();
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Removes every cookie stored for WebViews, so earlier session cookies are gone.
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private void setUpTitle() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUpWebView() {
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.setWebViewClient(new OAuthWebViewClient());
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.loadUrl(mUrl);
        mWebView.setLayoutParams(FILL);
        // Hidden until onPageFinished or the callback branch makes it visible.
        mContent.setVisibility(View.INVISIBLE);
        // Returns true for every key, so no key event reaches the dialog's default handling. Back
        // reports a cancel and closes the dialog, and all other keys are swallowed.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mListener.onDialogCancle();
                    InstagramDialog.this.dismiss();
                }
                return true;
            }
        });
    }

    /**
     * Each callback is followed by this class dismissing the dialog. onComplete receives the text
     * cut from the callback URL's code= parameter.
     */
    public interface OAuthDialogListener {
        void onComplete(String accessToken);

        void onError(String error);

        void onDialogCancle();
    }

    /**
     * Watches navigation inside mWebView to catch the callback redirect, report load errors and
     * toggle the spinner and content.
     */
    private class OAuthWebViewClient extends WebViewClient {

        // Intercepts the OAuth redirect and extracts the authorization code from it.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            Log.d(TAG, "Redirecting URL " + url);
            String decodeUrl = "";
            try {
                // Decoding turns the percent-encoded callback address inside the u= parameter into
                // plain text, so it can be matched by startsWith.
                decodeUrl = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
            if (decodeUrl.startsWith("https://l.instagram.com/?u=" + InstagramApp.mCallbackUrl)) {
                // Worked example: a decoded tail "code=ABCxy&e=1" gives "ABCxy&e=1" here, then
                // "ABCxy" after cutting at "&e=", then "ABC" after dropping the last two
                // characters.
                String access_token = decodeUrl.substring(decodeUrl.lastIndexOf("code=") + 5);
                // Precondition: "&e=" must follow the code. Otherwise indexOf returns -1 and
                // substring throws StringIndexOutOfBoundsException.
                access_token = access_token.substring(0, access_token.indexOf("&e="));
                access_token = access_token.substring(0, access_token.length() - 2);
                // Content is revealed before the listener runs, and then the dialog closes.
                mContent.setVisibility(View.VISIBLE);
                mListener.onComplete(access_token);
                InstagramDialog.this.dismiss();
                // Returning true stops the WebView from loading the callback URL itself.
                return true;
            } else if (url.equalsIgnoreCase("https://www.instagram.com/")) {
                mWebView.loadUrl(mUrl);
                return true;
            }
            // Any other URL is left to the WebView to load normally.
            return false;
        }


        /**
         * This four-argument form is the older WebViewClient error callback. Any error it reports
         * ends the dialog with onError carrying the description.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            Log.d(TAG, "Page error: " + description);

            super.onReceivedError(view, errorCode, description, failingUrl);
            mListener.onError(description);
            InstagramDialog.this.dismiss();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "Loading URL: " + url);

            super.onPageStarted(view, url, favicon);
            // The spinner is shown only if it is not already up and the owner activity exists and
            // is still alive. With no owner activity, it is never shown.
            if (!InstagramDialog.this.mSpinner.isShowing()) {
                // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices
                // check isFinishing alone.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (InstagramDialog.this.getOwnerActivity() != null && !InstagramDialog.this.getOwnerActivity().isFinishing()) {
                        InstagramDialog.this.mSpinner.show();
                    }
                } else {
                    if (InstagramDialog.this.getOwnerActivity() != null && !InstagramDialog.this.getOwnerActivity().isDestroyed() && !InstagramDialog.this.getOwnerActivity().isFinishing()) {
                        InstagramDialog.this.mSpinner.show();
                    }
                }
            }

        }

        @Override
        public void onPageFinished(WebView view, String url) {

            super.onPageFinished(view, url);
            String title = InstagramDialog.this.mWebView.getTitle();
            Log.d(TAG, "onPageFinished URL: " + url);
            // Content becomes visible on every finished page, even when the spinner was never
            // shown.
            mContent.setVisibility(View.VISIBLE);
            // Uses the same owner-activity guards as onPageStarted; if they fail, the spinner
            // stays up.
            if (InstagramDialog.this.mSpinner.isShowing()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (InstagramDialog.this.getOwnerActivity() != null && !InstagramDialog.this.getOwnerActivity().isFinishing()) {
                        InstagramDialog.this.mSpinner.dismiss();
                    }
                } else {
                    if (InstagramDialog.this.getOwnerActivity() != null && !InstagramDialog.this.getOwnerActivity().isDestroyed() && !InstagramDialog.this.getOwnerActivity().isFinishing()) {
                        InstagramDialog.this.mSpinner.dismiss();
                    }
                }
            }
        }
    }
}
