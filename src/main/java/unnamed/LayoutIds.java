/*
 * Gives each name a fixed int constant; the class holds no state and no methods, so every use is a
 * plain read of one of these values.
 */
package unnamed;

/**
 * Being final, the class cannot be subclassed; it still has the implicit public constructor,
 * though no instance is needed to read the static fields.
 */
public final class LayoutIds {
    /**
     * Each field is a compile-time constant, so other classes compile its value into their own
     * code; changing a number here takes effect there only after they are recompiled. From here to
     * abc_tooltip the values rise by exactly one each, from 2131296256 to 2131296283.
     */
    public static final int abc_action_bar_title_item = 2131296256;
    public static final int abc_action_bar_up_container = 2131296257;
    public static final int abc_action_menu_item_layout = 2131296258;
    public static final int abc_action_menu_layout = 2131296259;
    public static final int abc_action_mode_bar = 2131296260;
    public static final int abc_action_mode_close_item_material = 2131296261;
    public static final int abc_activity_chooser_view = 2131296262;
    public static final int abc_activity_chooser_view_list_item = 2131296263;
    public static final int abc_alert_dialog_button_bar_material = 2131296264;
    public static final int abc_alert_dialog_material = 2131296265;
    public static final int abc_alert_dialog_title_material = 2131296266;
    public static final int abc_cascading_menu_item_layout = 2131296267;
    public static final int abc_dialog_title_material = 2131296268;
    public static final int abc_expanded_menu_layout = 2131296269;
    public static final int abc_list_menu_item_checkbox = 2131296270;
    public static final int abc_list_menu_item_icon = 2131296271;
    public static final int abc_list_menu_item_layout = 2131296272;
    public static final int abc_list_menu_item_radio = 2131296273;
    public static final int abc_popup_menu_header_item_layout = 2131296274;
    public static final int abc_popup_menu_item_layout = 2131296275;
    public static final int abc_screen_content_include = 2131296276;
    public static final int abc_screen_simple = 2131296277;
    public static final int abc_screen_simple_overlay_action_mode = 2131296278;
    public static final int abc_screen_toolbar = 2131296279;
    public static final int abc_search_dropdown_item_icons_2line = 2131296280;
    public static final int abc_search_view = 2131296281;
    public static final int abc_select_dialog_material = 2131296282;
    public static final int abc_tooltip = 2131296283;
    /**
     * The run breaks here: 2131296283 jumps to 2131296299, and later 2131296300 jumps to
     * 2131296307 and 2131296308 to 2131296312, yet all values stay distinct and increasing.
     */
    public static final int notification_action = 2131296299;
    public static final int notification_action_tombstone = 2131296300;
    public static final int notification_template_custom_big = 2131296307;
    public static final int notification_template_icon_group = 2131296308;
    public static final int notification_template_part_chronometer = 2131296312;
    public static final int notification_template_part_time = 2131296313;
    public static final int select_dialog_item_material = 2131296314;
    public static final int select_dialog_multichoice_material = 2131296315;
    public static final int select_dialog_singlechoice_material = 2131296316;
    public static final int support_simple_spinner_dropdown_item = 2131296317;
}
