/*
 * A single-screen host that keeps a list of tabs, each a web page in its own inflated layout, and
 * shows one at a time. onCreate links the shared refresh button, creates tab 0 on the start page
 * and selects it; pages can later open or switch tabs by URL. Tabs are only appended, so each
 * tab's numtab equals its index in arrayWebViews. The refresh button, the back key and the zoom
 * reset all act on the selected tab.
 */
package com.dorvobex.legavolleyfemminile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class TabsActivity extends Activity {

	private ArrayList<WebViewInTab> arrayWebViews = null;

		private Button bottoneAggiornaInterno;

	public View.OnClickListener pressioneBottoneAggiorna = new View.OnClickListener() {
			public void onClick(View v) {
			getWebViewTabCorrente().pressioneAggiorna();
		}
	};

	private void linkaTuttiWidget() {
				bottoneAggiornaInterno = findViewById(R.id.buttonAggiornaInterno);
		}

		@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_tabs);

		LibCommon.setContext(this);

		linkaTuttiWidget();

				bottoneAggiornaInterno.setOnClickListener(pressioneBottoneAggiorna);

				int numeroTabIniziali = 1;
		arrayWebViews = new ArrayList<WebViewInTab>(numeroTabIniziali);

		// Tab 0 is built visible; later tabs start hidden.
		arrayWebViews.add(0, new WebViewInTab(0, this, LibBPASN.baseURL + LibBPASN.tabIniziale));

		pressioneIesimaTab(0);
	}

	private int tabSelezionata = 0;

	public WebViewInTab getWebViewTabCorrente() {
		return arrayWebViews.get(tabSelezionata);
	}

	public void aggiornaTutteTab(int numtabDaNonAggiornare) {
		for(int i=0; i<arrayWebViews.size(); i++) {
			if (i!=numtabDaNonAggiornare) {
                if (i!=1234) {
					arrayWebViews.get(i).pressioneAggiorna();
                }
			}
		}
	}

	public boolean numtabEsiste(int numtab) {
		if (arrayWebViews==null) { return false; }
    	return (numtab>=0 && numtab<arrayWebViews.size());
    }

	public void pressioneIesimaTabDaUrl(String url) {
        if (!(url.startsWith(LibBPASN.baseURL))) {
            url = LibBPASN.baseURL + url;
        }
		int tabDaAttivare = urlInizialeToNumtab(url);
		if (tabDaAttivare==-1) {
			findViewById(R.id.progressBarComune).setVisibility(View.VISIBLE);
			// The new tab takes the next index, so with 2 tabs it becomes tab 2. It is not
			// selected here: when its first page finishes, it calls back into this method, finds
			// itself by URL and gets selected.
			tabDaAttivare = arrayWebViews.size();
			arrayWebViews.add(tabDaAttivare, new WebViewInTab(tabDaAttivare, this, url));
		} else {
			pressioneIesimaTab(tabDaAttivare);
		}
	}

	private int urlInizialeToNumtab(String url) {
		int ris = -1;
		for (WebViewInTab webViewInTab : arrayWebViews) {
			// Matching uses the URL the tab was created with, ignoring case, and not the page it
			// currently shows.
			if (webViewInTab.urlIdTab.equalsIgnoreCase(url)) {
				ris = webViewInTab.numtab;
				break;
			}
		}
		return ris;
	}

	public void pressioneIesimaTab(int nuovaTab) {
		if (!numtabEsiste(nuovaTab)) {
			return;
		}
		RelativeLayout tabDaAttivare = arrayWebViews.get(nuovaTab).tab;
		// The zoom reset hits the outgoing tab, because tabSelezionata still points to it at this
		// step.
		zoomaIndietro();
		tabSelezionata = nuovaTab;
		for (WebViewInTab webViewInTabIesima : arrayWebViews) {
			webViewInTabIesima.tab.setVisibility(View.GONE);
		}
		tabDaAttivare.setVisibility(View.VISIBLE);
        // A tab whose page was hidden after a load error is reloaded when it is shown.
        if (getWebViewTabCorrente().getWebView().getVisibility()!=View.VISIBLE) {
            getWebViewTabCorrente().pressioneAggiorna();
        }
		getWebViewTabCorrente().notificaTabSelezionata();
	}

	@Override
	public void onBackPressed() {
		// Default back handling runs only when the tab reports it cannot go back.
		if (!getWebViewTabCorrente().pressioneIndietro()) {
			super.onBackPressed();
		}
	}

	public void zoomaIndietro() {
		if (numtabEsiste(tabSelezionata)) {
			WebViewInTab webViewInTabSelezionata = getWebViewTabCorrente();
			webViewInTabSelezionata.webViewZoomOut();
			webViewInTabSelezionata.webViewZoomOut();
			webViewInTabSelezionata.webViewZoomOut();
		}
	}

	public RelativeLayout creaNuovaTab() {
		ViewGroup contenitoreTabs = findViewById(R.id.contenitoreTabs);
		return (RelativeLayout) inserisciLayoutInViewGroup(contenitoreTabs, R.layout.tab);
	}

	private ViewGroup inserisciLayoutInViewGroup(ViewGroup viewGroup, int layout) {
    	LayoutInflater layoutInflater = LayoutInflater.from(this);
  			ViewGroup layoutInflated = (ViewGroup) layoutInflater.inflate(layout, null);
  			viewGroup.addView(layoutInflated);
    	return layoutInflated;
  	}

}
