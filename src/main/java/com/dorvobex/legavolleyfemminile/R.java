package com.dorvobex.legavolleyfemminile;

/**
 * Wrapper class for accessing Android resource IDs.
 */
public final class R {

  private R() {}

  /**
   * Contains resource IDs for drawable assets.
   */
  public static final class drawable {
    public static final int bott_aggiorna = 2131165271;
    /**
     * The app launcher icon
     */
    public static final int ic_launcher = 2131165287;
    /**
     * The round app launcher icon
     */
    public static final int ic_launcher_round = 2131165288;
    /**
     * The "aggiorna" icon
     */
    public static final int ico_aggiorna = 2131165293;
    /**
     * The "aggiorna" icon in selected state
     */
    public static final int ico_aggiorna_selez = 2131165294;
    public static final int splash = 2131165328;

    private drawable() {}
  }

  /**
   * Contains resource IDs for layout files.
   */
  public static final class layout {
    /**
     * Contains layout definition for the TabsActivity screen
     */
    public static final int activity_tabs = 2131427356;
    /**
     * Contains layout definition for the single app tab
     */
    public static final int tab = 2131427426;

    private layout() {}
  }

  /**
   * Contains resource IDs for string resources.
   */
  public static final class string {
    /**
     * The application name
     */
    public static final int app_name = 2131558427;

    private string() {}
  }

  /**
   * Contains resource IDs for style resources.
   */
  public static final class style {
    public static final int Theme_LivescoreLegaVolleyFemminile = 2131624353;

    private style() {}
  }

  /**
   * Contains resource IDs for XML configuration files.
   */
  public static final class xml {
    /**
     * XML resource for backup rules
     */
    public static final int backup_rules = 2131755008;
    /**
     * XML resource for data extraction rules
     */
    public static final int data_extraction_rules = 2131755009;

    private xml() {}
  }

  /**
   * Contains resource IDs for colour resources.
   */
  public static final class color {
    public static final int black = 2131034145;
    public static final int purple_200 = 2131034302;
    public static final int purple_500 = 2131034303;
    public static final int purple_700 = 2131034304;
    public static final int purple_main = 2131034305;
    public static final int white = 2131034323;

    private color() {}
  }

  /**
   * Contains resource IDs for element IDs.
   */
  public static final class id {
    /**
     * ID for the splash image shown as the no-connection layer
     */
    public static final int splashimg = 2131231062;
    public static final int buttonAggiornaInterno = 2131230808;
    public static final int contenitorePrincipaleTabsActivity = 2131230833;
    public static final int contenitoreTabs = 2131230834;
    public static final int progressBarComune = 2131231013;
    public static final int webViewTab = 2131231143;

    private id() {}
  }
}
