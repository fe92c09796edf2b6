/*
 * Static settings: base address, first tab page, version value for requests.
 */
package com.dorvobex.legavolleyfemminile;

public class LibBPASN {
    public static String baseURL = "https://portal.example/app/";
    public static String tabIniziale = "home.php";
    public static String versione = "2";
}
