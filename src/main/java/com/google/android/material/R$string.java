/*
 * Gives names to int identifiers for string resources, as public static final int fields that
 * callers read without making an instance. The fields form two blocks. Each block is numbered in
 * ascending order, but the second block restarts at lower numbers than the end of the first. No
 * two fields share a value, so each number leads back to exactly one name. Nothing here holds the
 * text itself: code reads a field and passes the number on, and nothing is computed or changed at
 * run time.
 */
package com.google.android.material;

/**
 * Being final, the class cannot be subclassed. Together with the private constructor below, this
 * means the fields are only ever reached statically, as in R$string.chip_text.
 */
public final class R$string {
    /**
     * Through abc_toolbar_collapse_description the values rise by exactly one per field, from
     * 2131820544 to 2131820570. For example, abc_capital_off is 2131820544 + 6 = 2131820550.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    public static final int abc_menu_alt_shortcut_label = 2131820552;
    public static final int abc_menu_ctrl_shortcut_label = 2131820553;
    public static final int abc_menu_delete_shortcut_label = 2131820554;
    public static final int abc_menu_enter_shortcut_label = 2131820555;
    public static final int abc_menu_function_shortcut_label = 2131820556;
    public static final int abc_menu_meta_shortcut_label = 2131820557;
    public static final int abc_menu_shift_shortcut_label = 2131820558;
    public static final int abc_menu_space_shortcut_label = 2131820559;
    public static final int abc_menu_sym_shortcut_label = 2131820560;
    public static final int abc_prepend_shortcut_label = 2131820561;
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;
    /**
     * The run of consecutive values breaks here: 2131820570 is followed by 2131820577, then
     * 2131820586. No field in this class holds the numbers in those gaps. Code must not assume
     * that a value plus one belongs to the next declared name.
     */
    public static final int appbar_scrolling_view_behavior = 2131820577;
    public static final int bottom_sheet_behavior = 2131820586;
    public static final int chip_text = 2131820596;
    public static final int fab_transformation_scrim_behavior = 2131820799;
    public static final int fab_transformation_sheet_behavior = 2131820800;
    public static final int hide_bottom_view_on_scroll_behavior = 2131820813;
    public static final int icon_content_description = 2131820822;
    /**
     * Each field is a compile-time constant, so Java copies its literal value into every class
     * that uses it when that class is compiled. If a number here is changed, callers built earlier
     * keep the old number until they are recompiled.
     */
    public static final int mtrl_picker_a11y_next_month = 2131820856;
    public static final int mtrl_picker_a11y_prev_month = 2131820857;
    public static final int mtrl_picker_cancel = 2131820859;
    public static final int mtrl_picker_confirm = 2131820860;
    public static final int mtrl_picker_date_header_title = 2131820862;
    public static final int mtrl_picker_range_header_title = 2131820874;
    public static final int mtrl_picker_save = 2131820876;
    public static final int mtrl_picker_text_input_date_hint = 2131820877;
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131820878;
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131820879;
    public static final int path_password_eye = 2131820906;
    public static final int path_password_eye_mask_strike_through = 2131820907;
    public static final int path_password_eye_mask_visible = 2131820908;
    public static final int path_password_strike_through = 2131820909;
    public static final int search_menu_title = 2131820954;
    public static final int status_bar_notification_info_overflow = 2131820968;
    /**
     * This block restarts below the previous field's value. It goes from 2131820968 down to
     * 2131820592, which falls between bottom_sheet_behavior (2131820586) and chip_text
     * (2131820596). Declaration order is therefore not numeric order, so a search by value must
     * not assume the fields are sorted.
     */
    public static final int character_counter_content_description = 2131820592;
    public static final int character_counter_overflowed_content_description = 2131820593;
    public static final int character_counter_pattern = 2131820594;
    public static final int clear_text_end_icon_content_description = 2131820597;
    public static final int error_icon_content_description = 2131820796;
    public static final int exposed_dropdown_menu_content_description = 2131820798;
    public static final int item_view_role_description = 2131820825;
    public static final int material_slider_range_end = 2131820843;
    public static final int material_slider_range_start = 2131820844;
    public static final int mtrl_badge_numberless_content_description = 2131820852;
    public static final int mtrl_chip_close_icon_content_description = 2131820853;
    public static final int mtrl_exceed_max_badge_number_content_description = 2131820854;
    /**
     * This value, 2131820855, and the 2131820854 above sit between 2131820853 and
     * mtrl_picker_announce_current_selection (2131820858). The first block also takes values here,
     * such as 2131820856 and 2131820857, so the two blocks interleave instead of filling separate
     * ranges.
     */
    public static final int mtrl_exceed_max_badge_number_suffix = 2131820855;
    public static final int mtrl_picker_announce_current_selection = 2131820858;
    public static final int mtrl_picker_date_header_selected = 2131820861;
    public static final int mtrl_picker_date_header_unselected = 2131820863;
    public static final int mtrl_picker_day_of_week_column_header = 2131820864;
    public static final int mtrl_picker_invalid_format = 2131820865;
    public static final int mtrl_picker_invalid_format_example = 2131820866;
    public static final int mtrl_picker_invalid_format_use = 2131820867;
    public static final int mtrl_picker_invalid_range = 2131820868;
    public static final int mtrl_picker_navigate_to_year_description = 2131820869;
    public static final int mtrl_picker_out_of_range = 2131820870;
    public static final int mtrl_picker_range_header_only_end_selected = 2131820871;
    public static final int mtrl_picker_range_header_only_start_selected = 2131820872;
    public static final int mtrl_picker_range_header_selected = 2131820873;
    public static final int mtrl_picker_range_header_unselected = 2131820875;
    public static final int mtrl_picker_text_input_day_abbr = 2131820880;
    public static final int mtrl_picker_text_input_month_abbr = 2131820881;
    public static final int mtrl_picker_text_input_year_abbr = 2131820882;
    public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131820883;
    public static final int mtrl_picker_toggle_to_day_selection = 2131820884;
    public static final int mtrl_picker_toggle_to_text_input_mode = 2131820885;
    public static final int mtrl_picker_toggle_to_year_selection = 2131820886;
    /**
     * This value, 2131820905, sits just below path_password_eye (2131820906) in the first block.
     * Keeping every number distinct across both blocks matters, because a shared value would make
     * two names resolve to the same string.
     */
    public static final int password_toggle_content_description = 2131820905;

    /**
     * The private constructor blocks instantiation from outside the class. Since the constructor
     * is empty, creating an instance would carry no state anyway: every field is static.
     */
    private R$string() {
    }
}
