/*
 * Static helpers shared by the tabs: a stored Context that isOnline and the toast methods read,
 * query-string building that adds a parameter only once, and a lookup of a direct child view by
 * id. setContext must run before isOnline or any toast, which TabsActivity does at the start of
 * onCreate.
 */
package com.dorvobex.legavolleyfemminile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class LibCommon {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        LibCommon.context = context;
    }

    public static boolean isOnline() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    public static String concatParametriAUrl(String url, String parametro) {
        String risultato = url;
        // Picks the separator from the URL itself: "page.php" becomes "page.php?a=1", and
        // "page.php?a=1" becomes "page.php?a=1&b=2".
        if (url.contains("?")) {
            risultato = risultato + "&";
        } else {
            risultato = risultato + "?";
        }
        risultato = risultato + parametro;
        return risultato;
    }

    public static String concatParametroUrlSeNonDoppio(String url, String parametro, String valore) {
        String risultato = url;
        // This is a plain substring test, so a URL holding "xdev=" also counts as already having
        // "dev".
        if (risultato.contains(parametro + "=")) {
            // e' gia' presente: niente
        } else {
            risultato = concatParametriAUrl(risultato, parametro + "=" + valore);
        }
        return risultato;
    }

    public static View getViewFromId(ViewGroup viewGroup, int id) {
        View view = null;
        // Only direct children are searched, not nested descendants, and null comes back when no
        // child has the id.
        for (int i=0; i<viewGroup.getChildCount(); i++) {
            View viewIesimo = viewGroup.getChildAt(i);
            if (viewIesimo.getId()==id) {
                view = viewIesimo;
                break;
            }
        }
        return view;
    }

    public static void lanciaToastLong(String msg) {
        lanciaToast(msg, Toast.LENGTH_LONG);
    }

    public static void lanciaToastShort(String msg) {
        lanciaToast(msg, Toast.LENGTH_SHORT);
    }

    private static void lanciaToast(String msg, int lengthTipo) {
        Toast.makeText(getContext(), msg, lengthTipo).show();
    }

}
