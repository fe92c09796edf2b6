/*
 * Checks TabsActivity's link routing, tab switching, reload, back and error handling, with each
 * test starting from a freshly set-up activity that shows the first tab at HOME. Taps go through
 * the current tab's WebViewClient.shouldOverrideUrlLoading, and the main looper is then drained.
 * Draining is needed because ShadowWebViewNavigazione delivers onPageStarted, onReceivedError and
 * onPageFinished through posted runnables. Connectivity is switched by setting the
 * ConnectivityManager shadow's active network to null or back to the one saved at startup. Results
 * are read from URLs, view visibility, reload counts, started intents, toasts, the log and the
 * shadow's zoomOut and javascript counters.
 */
package com.dorvobex.legavolleyfemminile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWebViewNavigazione.class)
public class TabsActivityTest {

    /**
     * The first tab's URL: the portal base plus the fixed parameters dev, numtab 0 and versione 2.
     */
    private static final String HOME = LibBPASN.baseURL + "home.php?dev=android&numtab=0&versione=2";
    private static final String CLASSIFICA = LibBPASN.baseURL + "classifica.php";

    private TabsActivity activity;
    private ConnectivityManager connettivita;
    private NetworkInfo rete;

    @Before
    public void avvia() {
        activity = Robolectric.buildActivity(TabsActivity.class).setup().get();
        connettivita = activity.getSystemService(ConnectivityManager.class);
        // Saved so online(true) restores the same network object that online(false) removed.
        rete = connettivita.getActiveNetworkInfo();
    }

    private WebView pagina() {
        return activity.getWebViewTabCorrente().getWebView();
    }

    private static WebViewClient client(WebView webView) {
        return shadowOf(webView).getWebViewClient();
    }

    /**
     * Without the idle, the URL would already be pushed to history, but the page callbacks that
     * set visibility and the progress bar would not have run yet.
     */
    private void tocca(String url) {
        client(pagina()).shouldOverrideUrlLoading(pagina(), url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void premiAggiorna() {
        activity.findViewById(R.id.buttonAggiornaInterno).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void online(boolean online) {
        shadowOf(connettivita).setActiveNetworkInfo(online ? rete : null);
    }

    /**
     * Unlike isShown, this checks only the view's own visibility, not its ancestors'.
     */
    private boolean siVede(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void ilLauncherApreLaPrimaTabConIParametriFissi() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName());
        assertEquals(TabsActivity.class.getName(), activity.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
        assertEquals(HOME, pagina().getUrl());
        assertTrue(pagina().isShown());
    }

    @Test
    public void iLinkWebRestanoNellaTabEQuelliDelPortaleHannoIParametriFissi() {
        // "?girone=A#top" loses its fragment and keeps its query, and the fixed parameters are
        // appended: "?girone=A&dev=android&numtab=0&versione=2". In the next tap, numtab and
        // versione are already present and kept, so only dev is added, while an external link
        // stays unchanged, fragment included.
        tocca(CLASSIFICA + "?girone=A#top");
        assertEquals(CLASSIFICA + "?girone=A&dev=android&numtab=0&versione=2", pagina().getUrl());
        tocca(CLASSIFICA + "?numtab=3&versione=1");
        assertEquals(CLASSIFICA + "?numtab=3&versione=1&dev=android", pagina().getUrl());
        tocca("http://example.org/pagina#a");
        assertEquals("http://example.org/pagina#a", pagina().getUrl());
    }

    @Test
    public void unLinkConUpdatealltabsAggiornaLeAltreTab() {
        // After the seltab tap the current tab is the second one, so this keeps a handle on the
        // first.
        WebView primaTab = pagina();
        tocca("bpasn://seltab_calendario.php");
        tocca(LibBPASN.baseURL + "calendario.php?updatealltabs=1");
        // The updatealltabs link reloads the other tab once and does not reload the tab it was
        // tapped in.
        assertEquals(1, shadowOf(primaTab).getReloadInvocations());
        assertEquals(0, shadowOf(pagina()).getReloadInvocations());
    }

    @Test
    public void youtubeEOpenextApronoFuoriDallApp() {
        String[][] casi = {
                {"https://www.youtube.com/watch?v=1", "https://www.youtube.com/watch?v=1"},
                {"https://m.youtube.com/watch?v=2", "https://m.youtube.com/watch?v=2"},
                {"bpasn://openext_https://example.org/x", "https://example.org/x"}};
        for (String[] caso : casi) {
            tocca(caso[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(caso[1], intent.getDataString());
        }
        // None of the links opened outside changed the tab's URL.
        assertEquals(HOME, pagina().getUrl());
        // With checkActivities(true), startActivity throws if nothing resolves the intent, so the
        // unknown scheme must be handled without an exception escaping.
        shadowOf(activity.getApplication()).checkActivities(true);
        tocca("bpasn://openext_sconosciuto:x");
        shadowOf(activity.getApplication()).checkActivities(false);
        tocca("http://example.org/pagina");
        tocca("bpasn://openext_https://example.org/x");
        // Null means neither the unresolvable link nor the openext link tapped on a page outside
        // the portal started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void openintCaricaLaPaginaDelPortale() {
        tocca("bpasn://openint_classifica.php");
        assertEquals(CLASSIFICA + "?dev=android&numtab=0&versione=2", pagina().getUrl());
    }

    @Test
    public void sharelinkApreIlChooser() {
        tocca("bpasn://sharelink_https://example.org/x");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Condividi link", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent invio = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, invio.getAction());
        assertEquals("text/plain", invio.getType());
        assertEquals("https://example.org/x", invio.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void seltabApreUnaNuovaTabDopoIlCaricamentoOMostraQuellaCheCEGia() {
        WebView primaTab = pagina();
        // Tapped without draining the looper, so the state during loading can be checked: the
        // progress bar is visible and the first tab is still current.
        client(primaTab).shouldOverrideUrlLoading(primaTab, "bpasn://seltab_calendario.php");
        assertTrue(siVede(R.id.progressBarComune));
        assertSame(primaTab, pagina());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.getWebViewTabCorrente().numtab);
        // The new tab gets numtab 1 in both its field and its URL.
        assertEquals(LibBPASN.baseURL + "calendario.php?dev=android&numtab=1&versione=2", pagina().getUrl());
        assertFalse(primaTab.isShown());
        assertTrue(pagina().isShown());
        assertFalse(siVede(R.id.progressBarComune));

        ShadowWebViewNavigazione secondaTab = Shadow.extract(pagina());
        ShadowWebViewNavigazione primaTabShadow = Shadow.extract(primaTab);
        int zoomOut = secondaTab.zoomOutEseguiti;
        int javascript = primaTabShadow.javascriptEseguiti.size();
        // Switching back to the existing tab runs three zoomOut calls on the tab being left and
        // one notificaTabSelezionata script on the tab being shown.
        tocca("bpasn://seltab_home.php");
        assertSame(primaTab, pagina());
        assertTrue(primaTab.isShown());
        assertEquals(zoomOut + 3, secondaTab.zoomOutEseguiti);
        assertEquals(javascript + 1, primaTabShadow.javascriptEseguiti.size());
        assertTrue(primaTabShadow.javascriptEseguiti.get(javascript).contains("notificaTabSelezionata();"));
    }

    @Test
    public void mostrareUnaTabNascostaDaUnErroreLaRicarica() {
        WebView primaTab = pagina();
        tocca("bpasn://seltab_calendario.php");
        online(false);
        // The reload while offline makes the shadow report an error, which hides the tab.
        primaTab.reload();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, primaTab.getVisibility());
        online(true);
        tocca("bpasn://seltab_home.php");
        // Selecting the hidden tab again reloads it, and the page is shown once the reload
        // succeeds.
        assertEquals(HOME, primaTab.getUrl());
        assertEquals(View.VISIBLE, primaTab.getVisibility());
    }

    @Test
    public void seturlinizFaDellaPaginaCorrenteLaPaginaIniziale() {
        tocca("bpasn://openint_classifica.php");
        // seturliniz makes the current page the start page, so back from it finishes the activity
        // instead of stepping back.
        tocca("bpasn://seturliniz");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aggiornaRicaricaLaTabOLaPaginaInizialeDopoUnErrore() {
        premiAggiorna();
        tocca("bpasn://refresh");
        assertEquals(2, shadowOf(pagina()).getReloadInvocations());
        assertEquals(HOME, pagina().getUrl());

        online(false);
        tocca(CLASSIFICA);
        online(true);
        // A load that fails while offline leaves the tab on about:blank.
        assertEquals("about:blank", pagina().getUrl());
        premiAggiorna();
        // After an error, Aggiorna loads the start page instead of reloading about:blank.
        assertEquals(HOME, pagina().getUrl());
        assertTrue(pagina().isShown());
    }

    @Test
    public void indietroTornaNellaTabEChiudeLAppSullaPaginaIniziale() {
        tocca(CLASSIFICA);
        activity.onBackPressed();
        // goBack in the shadow posts the page callbacks, so the looper is drained before the URL
        // and state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOME, pagina().getUrl());
        assertFalse(activity.isFinishing());
        tocca(CLASSIFICA);
        tocca("bpasn://back");
        assertEquals(HOME, pagina().getUrl());
        activity.onBackPressed();
        // Back on the start page finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void indietroChiudeLAppMentreSiVedeIlBottoneAggiorna() {
        online(false);
        tocca(CLASSIFICA);
        activity.onBackPressed();
        // While the refresh button is shown after a failed load, back finishes the activity
        // instead of stepping back in history.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unCaricamentoFallitoNascondeLaPaginaEMostraIlLayer() {
        // The proxy answers getUrl with an image URL and every other call with false, which makes
        // the failed request a sub-resource and not the main frame.
        WebResourceRequest immagine = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class},
                (richiesta, metodo, argomenti) -> metodo.getName().equals("getUrl") ? Uri.parse(HOME + "logo.png") : false);
        client(pagina()).onReceivedError(pagina(), immagine, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HOME, pagina().getUrl());
        // A failed sub-resource leaves the page and URL as they were and does not show the layer.
        assertFalse(siVede(R.id.splashimg));

        online(false);
        tocca(CLASSIFICA);
        assertEquals("about:blank", pagina().getUrl());
        assertEquals(View.INVISIBLE, pagina().getVisibility());
        assertTrue(siVede(R.id.splashimg));
        assertTrue(siVede(R.id.buttonAggiornaInterno));
        assertEquals("Connessione assente. Prova ad aggiornare dopo aver attivato la connessione Internet.",
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * The callbacks are called directly, with no looper involved, so each step's visibility can be
     * checked before the next.
     */
    @Test
    public void inizioEFineCaricamentoMostranoCerchiolinoLayerEPagina() {
        WebViewClient client = client(pagina());
        // The error is reported before onPageStarted, which must clear it: the layer and button
        // are hidden right after.
        client.onReceivedError(pagina(), WebViewClient.ERROR_CONNECT, "errore", HOME);
        client.onPageStarted(pagina(), HOME, null);
        assertTrue(siVede(R.id.progressBarComune));
        assertFalse(siVede(R.id.splashimg));
        assertFalse(siVede(R.id.buttonAggiornaInterno));

        online(false);
        // Finishing while offline hides the page and shows the layer; finishing again once online
        // reverses both.
        client.onPageFinished(pagina(), HOME);
        assertFalse(siVede(R.id.progressBarComune));
        assertTrue(siVede(R.id.splashimg));
        assertEquals(View.INVISIBLE, pagina().getVisibility());

        online(true);
        client.onPageFinished(pagina(), HOME);
        assertFalse(siVede(R.id.splashimg));
        assertEquals(View.VISIBLE, pagina().getVisibility());
    }

    @Test
    public void unTastoPrimaDellaTastieraRiduceLoZoom() {
        ShadowWebViewNavigazione shadow = Shadow.extract(pagina());
        int zoomOut = shadow.zoomOutEseguiti;
        pagina().onKeyPreIme(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // One key press before the keyboard causes three zoomOut calls.
        assertEquals(zoomOut + 3, shadow.zoomOutEseguiti);
    }

    @Test
    public void iMessaggiDellaConsoleVannoNelLog() {
        shadowOf(pagina()).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("ciao", "pagina.js", 7, ConsoleMessage.MessageLevel.LOG));
        // Console messages are logged under tag LSJSLOG as "LEVEL --> message @ line: source".
        assertEquals("LOG --> ciao @ 7: pagina.js", ShadowLog.getLogsForTag("LSJSLOG").get(0).msg);
    }
}
