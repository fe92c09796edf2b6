package com.dorvobex.legavolleyfemminile;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for what a real WebView does with its loads, used by the example (Avvio) and the tests:
 * Robolectric's ShadowWebView only records them. Here each page load, reload and step back runs the
 * client's onPageStarted and onPageFinished on the main looper, with onReceivedError between them
 * while the device is offline (about:blank needs no network); a "javascript:" URL runs on the current
 * page, which stays, and is only listed here as there is no page to run it; zoomOut is counted.
 */
@Implements(WebView.class)
public class ShadowWebViewNavigazione extends ShadowWebView {

    @RealObject
    private WebView webView;

    public final List<String> javascriptEseguiti = new ArrayList<>();
    public int zoomOutEseguiti;

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (url.startsWith("javascript:")) {
            javascriptEseguiti.add(url);
            return;
        }
        pushEntryToHistory(url);
        carica(url);
    }

    @Implementation
    @Override
    protected void reload() {
        super.reload();
        carica(getUrl());
    }

    @Implementation
    @Override
    protected void goBack() {
        if (canGoBack()) {
            super.goBack();
            carica(getUrl());
        }
    }

    @Implementation
    protected boolean zoomOut() {
        zoomOutEseguiti++;
        return true;
    }

    private void carica(String url) {
        new Handler(Looper.getMainLooper()).post(() -> {
            WebViewClient client = getWebViewClient();
            client.onPageStarted(webView, url, null);
            if (!url.startsWith("about:") && !LibCommon.isOnline()) {
                client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_INTERNET_DISCONNECTED", url);
            }
            client.onPageFinished(webView, url);
        });
    }
}
