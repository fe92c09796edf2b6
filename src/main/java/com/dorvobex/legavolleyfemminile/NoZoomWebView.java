/*
 * A WebView that resets the owning TabsActivity's zoom on every key event delivered before the
 * input method, once setActivity has linked the two. WebViewInTab casts its tab's web view to this
 * type and makes that link.
 */
package com.dorvobex.legavolleyfemminile;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

public class NoZoomWebView extends WebView {
    private TabsActivity activity = null;

    public NoZoomWebView(Context context) {
        super(context);
    }

    public NoZoomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoZoomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NoZoomWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    public void setActivity(TabsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // non e' necessario vedere se e' il pulsante "tasto indietro", quindi
        // resetto sempre comunque gli zoom
        if (activity != null) {
            // This runs for any key, not only back; with no activity set, the event just passes on
            // unchanged.
            activity.zoomaIndietro();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
