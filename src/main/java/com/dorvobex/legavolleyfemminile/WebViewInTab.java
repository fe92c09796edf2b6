package com.dorvobex.legavolleyfemminile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

public class WebViewInTab {

    private String urlIniziale;

    public RelativeLayout tab;
    public final View cerchiolino;
    public final Button bottoneAggiornaInterno;

    private WebView webView;

    /**
     * The index of this tab in TabsActivity's list, also sent to the server as the numtab
     * parameter.
     */
    public int numtab;
    /**
     * The URL as given, without fixed parameters; TabsActivity uses it to find this tab by URL.
     */
    public final String urlIdTab;



    /**
     * The last page URL reported when a page finishes or fails; pressioneIndietro compares it to
     * urlIniziale.
     */
    private String ultimoUrlVisto;



    private final Activity activity;

    public TabsActivity getTabsActivity() {
        return (TabsActivity)activity;
    }

    /**
     * Stays true until the first page finishes, which then selects this tab once.
     */
    public boolean selezionaTabDopoCaricamento = true;

    public WebViewInTab(final int numtab, TabsActivity tabsActivity, String urlIniziale) {

        this.urlIdTab = urlIniziale;

        this.tab = tabsActivity.creaNuovaTab();
        if (numtab>0) {
            this.tab.setVisibility(View.GONE);
        }
        this.numtab = numtab;

        this.cerchiolino = tabsActivity.findViewById(R.id.progressBarComune);
        this.bottoneAggiornaInterno = tabsActivity.findViewById(R.id.buttonAggiornaInterno);
        this.activity = tabsActivity;

        // The tab layout must hold a NoZoomWebView with id webViewTab as a direct child, or the
        // next line fails.
        this.webView = (WebView) LibCommon.getViewFromId(tab, R.id.webViewTab);
        ((NoZoomWebView) webView).setActivity(tabsActivity);

        // numtab must already be set here, because concatParametriFissi reads it.
        this.urlIniziale = concatParametriFissi(urlIniziale);
        this.ultimoUrlVisto = this.urlIniziale;

        setImpostazioniWebviewEmbedded(webView);

        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.i("LSJSLOG",
                        String.format("%s --> %s @ %d: %s",
                                cm.messageLevel(),
                                cm.message(),
                                cm.lineNumber(),
                                cm.sourceId())
                );
                return true;
            }
        });

        WebViewClient webViewClientBasic = new WebViewClient() {
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Records the failed page before blanking the view, so the view reports
                // about:blank from then on and pressioneAggiorna reloads urlIniziale instead.
                ultimoUrlVisto = view.getUrl();
                view.loadUrl("about:blank");
                view.setVisibility(View.INVISIBLE);
                mostraLayerNoConnessione();
                LibCommon.lanciaToastShort("Connessione assente. Prova ad aggiornare dopo aver attivato la connessione Internet.");
            }

            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Only main-frame failures are handled; errors for images or scripts inside a page
                // are ignored.
                if (req.isForMainFrame()) {
                    onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
                }
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // YouTube pages are handed to whatever app handles them, instead of loading in the
                // tab.
                if (url.startsWith("https://www.youtube.com/") || url.startsWith("https://m.youtube.com/")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getTabsActivity().startActivity(intent);
                    return true;
                }
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Web links load in this view rather than in another app, and fixed parameters
                    // are added only to pages under baseURL.
                    String urlConParametri = concatParametriFissi(url);
                    view.loadUrl(urlConParametri);
                    // updatealltabs=1 makes every other tab refresh; for example, tab 2 of 4
                    // refreshes tabs 0, 1 and 3.
                    if (urlConParametri.contains("updatealltabs=1")) {
                        getTabsActivity().aggiornaTutteTab(numtab);
                    }
                } else if (url.startsWith("bpasn://openint_")) {
                    String result = url.replace("bpasn://openint_", LibBPASN.baseURL);
                    view.loadUrl(concatParametriFissi(result));
                } else if (url.startsWith("bpasn://openext_") && view.getUrl().startsWith(LibBPASN.baseURL)) {
                    String result = url.replace("bpasn://openext_", "");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result));
                    try {
                        getTabsActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // nessuna app apre questo indirizzo: si resta sulla pagina
                    }
                } else if (url.startsWith("bpasn://sharelink_")) {
                    String result = url.replace("bpasn://sharelink_", "");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, result);
                    getTabsActivity().startActivity(Intent.createChooser(sendIntent, "Condividi link"));
                } else if (url.startsWith("bpasn://seltab_")) {
                    // The rest of the link is a path or a full URL; TabsActivity adds baseURL when
                    // it is missing and then opens or selects the matching tab.
                    String result = url.replace("bpasn://seltab_", "");
                    getTabsActivity().pressioneIesimaTabDaUrl(result);
                } else if (url.startsWith("bpasn://seturliniz")) {
                    // Makes the current page this tab's home, for back handling and for reloads
                    // after an error.
                    setUrlIniziale(getWebView().getUrl());
                } else if (url.startsWith("bpasn://refresh")) {
                    pressioneAggiorna();
                } else if (url.startsWith("bpasn://back")) {
                    pressioneIndietro();
                }
                // Every URL is consumed here, so links with an unknown scheme do nothing.
                return true;
            }

            public void onPageFinished(WebView view, String url) {
                // This runs on each finished page but acts only the first time, selecting a tab
                // that pressioneIesimaTabDaUrl created.
                selezionaTabDopoCaricamentoFunc();
                ultimoUrlVisto = view.getUrl();
                getCerchiolino().setVisibility(View.GONE);
                // The page is shown only when the device reports a connection; otherwise the
                // splash layer and the refresh button stay up.
                if (LibCommon.isOnline()) {
                    nascondiLayerNoConnessione();
                    view.setVisibility(View.VISIBLE);
                } else {
                    mostraLayerNoConnessione();
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                nascondiLayerNoConnessione();
                getCerchiolino().setVisibility(View.VISIBLE);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
            }

        };
        webView.setWebViewClient(webViewClientBasic);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.loadUrl(this.urlIniziale);

        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

    }

    public void selezionaTabDopoCaricamentoFunc() {
        if (selezionaTabDopoCaricamento) {
            getTabsActivity().pressioneIesimaTabDaUrl(urlIdTab);
            selezionaTabDopoCaricamento = false;
        }
    }

    public View getCerchiolino() {
        return cerchiolino;
    }

    public Button getBottoneAggiornaInterno() {
        return bottoneAggiornaInterno;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setUrlIniziale(String urlIniziale) {
        this.urlIniziale = urlIniziale;
    }

    public static void setImpostazioniWebviewEmbedded(WebView webView) {
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(10);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    public void webViewZoomOut() {
        this.webView.zoomOut();
    }

    public String concatParametriFissi(String urlIniziale) {
        String risultato = urlIniziale;
        if (risultato.startsWith(LibBPASN.baseURL)) {
            // Drops any #fragment first, so the parameters go into the query: x.php#a becomes
            // x.php?dev=android&numtab=0&versione=2 for tab 0.
            risultato = risultato.replaceAll("#.*$", "");
            // Each parameter is added only if its name= text is absent, so running a URL through
            // again adds nothing twice.
            risultato = LibCommon.concatParametroUrlSeNonDoppio(risultato, "dev", "android");
            risultato = LibCommon.concatParametroUrlSeNonDoppio(risultato, "numtab", ""+numtab);
            risultato = LibCommon.concatParametroUrlSeNonDoppio(risultato, "versione", LibBPASN.versione);
        }
        return risultato;
    }

    public boolean pressioneIndietro() {

        // Back on the home page leaves the tab to the activity instead of using web history.
        if (this.ultimoUrlVisto.equalsIgnoreCase(this.urlIniziale)) {
            return false;
        }

        // Back also falls to the activity while the no-connection layer shows or when there is no
        // history.
        if (getBottoneAggiornaInterno().getVisibility()==View.VISIBLE || !getWebView().canGoBack()) {
            return false;
        } else {
            getWebView().goBack();
            return true;
        }
    }

    public void pressioneAggiorna() {
        // After an error the view holds about:blank, so a reload would show nothing; the start
        // page is loaded instead.
        if (getWebView().getUrl().equals("about:blank")) {
            getWebView().loadUrl(urlIniziale);
        } else {
            getWebView().reload();
        }
    }

    public void notificaTabSelezionata() {
        // Calls the page's notificaTabSelezionata function only when the page defines one.
        getWebView().loadUrl("javascript:"
                + "if((typeof notificaTabSelezionata == 'function'))"
                + "{notificaTabSelezionata();}"
        );
    }

    /**
     * Both views belong to the activity and are shared by all tabs.
     */
    public void mostraLayerNoConnessione() {
        Log.i("gggg", "mostra layer no connessione");
        getBottoneAggiornaInterno().setVisibility(View.VISIBLE);
        getTabsActivity().findViewById(R.id.splashimg).setVisibility(View.VISIBLE);
    }

    public void nascondiLayerNoConnessione() {
        getBottoneAggiornaInterno().setVisibility(View.GONE);
        getTabsActivity().findViewById(R.id.splashimg).setVisibility(View.GONE);
    }
}
