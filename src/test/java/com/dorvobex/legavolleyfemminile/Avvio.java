/*
 * Starts TabsActivity once under Robolectric and then runs each requested action against the tab
 * that is current at that moment. An action goes to that tab's WebViewClient or WebChromeClient,
 * to the activity, or to the ConnectivityManager shadow. After each action the main looper is
 * drained and mostra prints a snapshot of the screen. The fields toastVisti and logVisti persist
 * across snapshots, so each toast and each LSJSLOG line is printed only at the first snapshot that
 * sees it.
 */
package com.dorvobex.legavolleyfemminile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The host's part: Robolectric stands in for the device, and this class for its launcher and user.
 * It starts TabsActivity, then plays the actions of -Dazioni (words split on spaces), printing what
 * the screen shows after each:
 *   http…, bpasn://…   a link tapped on the current page
 *   indietro           the back key
 *   aggiorna           the refresh button
 *   errore             the current load fails
 *   offline, online    the network goes away, comes back
 *   tasto              a key pressed before the keyboard
 *   console_TESTO      the page writes TESTO to its console
 * Not a test (surefire's patterns leave it out): mvn -B -q test -Dtest=Avvio -Dazioni="…"
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebViewNavigazione.class)
public class Avvio {

    /**
     * Number of toasts already reported; only a rise in ShadowToast.shownToastCount() prints, and
     * then only the latest text, so two toasts between snapshots print one line.
     */
    private int toastVisti = 0;
    /**
     * Index of the next LSJSLOG entry to print; it only grows, so earlier entries are never
     * repeated.
     */
    private int logVisti = 0;

    @Test
    public void avvia() {
        // setup() drives the activity through create, start and resume, so the first tab exists
        // before anything below reads it.
        TabsActivity activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
        ConnectivityManager connettivita = activity.getSystemService(ConnectivityManager.class);
        // The network present at startup is kept so "online" can put back exactly this object
        // after "offline" cleared it.
        NetworkInfo rete = connettivita.getActiveNetworkInfo();
        System.out.println("avvio: " + activity.getTitle());
        mostra(activity);
        // The property defaults to empty, and trim() keeps leading spaces from producing an empty
        // first word; an empty input still splits to one empty word, which the check below skips.
        for (String azione : System.getProperty("azioni", "").trim().split("\\s+")) {
            if (azione.isEmpty()) {
                continue;
            }
            // Looked up again on every action because an earlier action such as a seltab link can
            // change which tab is current.
            WebView webView = activity.getWebViewTabCorrente().getWebView();
            WebViewClient client = shadowOf(webView).getWebViewClient();
            if (azione.equals("indietro")) {
                activity.onBackPressed();
            } else if (azione.equals("aggiorna")) {
                activity.findViewById(R.id.buttonAggiornaInterno).performClick();
            } else if (azione.equals("errore")) {
                // Reports a failure for the URL the tab currently shows, through the four-argument
                // onReceivedError.
                client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "errore", webView.getUrl());
            } else if (azione.equals("offline")) {
                shadowOf(connettivita).setActiveNetworkInfo(null);
            } else if (azione.equals("online")) {
                shadowOf(connettivita).setActiveNetworkInfo(rete);
            } else if (azione.equals("tasto")) {
                // onKeyPreIme is called directly, as the key would reach the page before any
                // keyboard handles it.
                webView.onKeyPreIme(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
            } else if (azione.startsWith("console_")) {
                // The console message carries line number 1 and the current URL as its source.
                shadowOf(webView).getWebChromeClient().onConsoleMessage(new ConsoleMessage(
                        azione.substring("console_".length()), webView.getUrl(), 1, ConsoleMessage.MessageLevel.LOG));
            } else {
                // The boolean returned by shouldOverrideUrlLoading is not used, so any load comes
                // from the client's own handling.
                client.shouldOverrideUrlLoading(webView, azione);
            }
            // Page loads in ShadowWebViewNavigazione post their start, error and finish callbacks
            // to the main looper, so the snapshot only reflects them after this idle.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("> " + azione);
            mostra(activity);
        }
    }

    private void mostra(TabsActivity activity) {
        WebViewInTab tab = activity.getWebViewTabCorrente();
        // Shadow.extract returns the custom shadow declared in @Config, whose counters are printed
        // below.
        ShadowWebViewNavigazione pagina = Shadow.extract(tab.getWebView());
        // The tab count is the number of child views of contenitoreTabs.
        int numeroTab = ((ViewGroup) activity.findViewById(R.id.contenitoreTabs)).getChildCount();
        System.out.println("  tab " + tab.numtab + " di " + numeroTab + ": " + tab.getWebView().getUrl());
        // isShown is true only when the view and all its ancestors are visible, so a page inside a
        // hidden container is not listed.
        System.out.println("  si vedono:" + (tab.getWebView().isShown() ? " pagina" : "")
                + (tab.getCerchiolino().isShown() ? " cerchiolino" : "")
                + (activity.findViewById(R.id.splashimg).isShown() ? " layer" : "")
                + (tab.getBottoneAggiornaInterno().isShown() ? " bottone" : "")
                + "; zoom out: " + pagina.zoomOutEseguiti + "; javascript eseguiti: " + pagina.javascriptEseguiti.size());
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // printed once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null) {
            // Only a chooser carries EXTRA_INTENT; for a plain ACTION_VIEW this is null and just
            // the action and data are printed.
            Intent condiviso = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
            System.out.println("  attività avviata: " + intent.getAction() + " " + intent.getData()
                    + (condiviso == null ? "" : " \"" + intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" "
                    + condiviso.getAction() + " " + condiviso.getType() + " " + condiviso.getStringExtra(Intent.EXTRA_TEXT)));
        }
        if (ShadowToast.shownToastCount() > toastVisti) {
            toastVisti = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("LSJSLOG");
        for (; logVisti < log.size(); logVisti++) {
            System.out.println("  log LSJSLOG: " + log.get(logVisti).msg);
        }
        if (activity.isFinishing()) {
            System.out.println("  l'app si chiude");
        }
    }
}
