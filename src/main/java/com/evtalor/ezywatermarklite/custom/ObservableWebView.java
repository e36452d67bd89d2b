package com.evtalor.ezywatermarklite.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the help (FAQ) screen, declared in its layout. WebActivity uses only the plain
 * WebView members (settings, scroll bar style, loadUrl).
 */
public class ObservableWebView extends WebView {

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
