/*
 * Holds compile-time int constants that name Android string resources, one per name, for code that
 * passes string IDs. Because they are static final ints, the compiler copies their values into
 * each class that uses them. A change here therefore reaches callers only when those callers are
 * compiled again. An ID means something only against the resource table it belongs to; the same
 * number in another build can name a different string or none. The names keep the resource names
 * unchanged, underscores included, so they can be matched against the resources by eye.
 */
package unnamed;

/**
 * String resource IDs.
 */
public final class ResourceIds {
  /**
   * The abc_ entries run one after another in steps of one, from abc_action_bar_home_description
   * to abc_toolbar_collapse_description, 39 values in all.
   */
  public static final int abc_action_bar_home_description = 2131427355;

  public static final int abc_action_bar_up_description = 2131427356;

  public static final int abc_action_menu_overflow_description = 2131427357;

  public static final int abc_action_mode_done = 2131427358;

  public static final int abc_activity_chooser_view_see_all = 2131427359;

  public static final int abc_activitychooserview_choose_application = 2131427360;

  public static final int abc_capital_off = 2131427361;

  public static final int abc_capital_on = 2131427362;

  public static final int abc_font_family_body_1_material = 2131427363;

  public static final int abc_font_family_body_2_material = 2131427364;

  public static final int abc_font_family_button_material = 2131427365;

  public static final int abc_font_family_caption_material = 2131427366;

  public static final int abc_font_family_display_1_material = 2131427367;

  public static final int abc_font_family_display_2_material = 2131427368;

  public static final int abc_font_family_display_3_material = 2131427369;

  public static final int abc_font_family_display_4_material = 2131427370;

  public static final int abc_font_family_headline_material = 2131427371;

  public static final int abc_font_family_menu_material = 2131427372;

  public static final int abc_font_family_subhead_material = 2131427373;

  public static final int abc_font_family_title_material = 2131427374;

  public static final int abc_menu_alt_shortcut_label = 2131427375;

  public static final int abc_menu_ctrl_shortcut_label = 2131427376;

  public static final int abc_menu_delete_shortcut_label = 2131427377;

  public static final int abc_menu_enter_shortcut_label = 2131427378;

  public static final int abc_menu_function_shortcut_label = 2131427379;

  public static final int abc_menu_meta_shortcut_label = 2131427380;

  public static final int abc_menu_shift_shortcut_label = 2131427381;

  public static final int abc_menu_space_shortcut_label = 2131427382;

  public static final int abc_menu_sym_shortcut_label = 2131427383;

  public static final int abc_prepend_shortcut_label = 2131427384;

  public static final int abc_search_hint = 2131427385;

  public static final int abc_searchview_description_clear = 2131427386;

  public static final int abc_searchview_description_query = 2131427387;

  public static final int abc_searchview_description_search = 2131427388;

  public static final int abc_searchview_description_submit = 2131427389;

  public static final int abc_searchview_description_voice = 2131427390;

  public static final int abc_shareactionprovider_share_with = 2131427391;

  public static final int abc_shareactionprovider_share_with_application = 2131427392;

  public static final int abc_toolbar_collapse_description = 2131427393;

  /**
   * These two last values are not next to the abc_ block or to each other, so the list cannot be
   * read as one unbroken range.
   */
  public static final int search_menu_title = 2131427472;

  public static final int status_bar_notification_info_overflow = 2131427489;
}
