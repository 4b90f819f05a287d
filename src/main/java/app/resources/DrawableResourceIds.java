/*
 * Maps drawable names to int constants that callers use as resource ids. Each field is a public
 * static final int with a literal initializer, so javac inlines the literal into every class that
 * reads it, and those classes keep the old number until they are rebuilt. Names are sorted
 * alphabetically, and values increase strictly in that same order from 2131230727 to 2131231105.
 * No two fields share a value, so the fields can be mixed freely as switch case labels. The whole
 * range sits above the animator ids, so a value never matches a field in both classes.
 */
package app.resources;

/**
 * Drawable resource ids.
 */
public final class DrawableResourceIds {
  /**
   * First and smallest id. The 63 entries from here through
   * abc_spinner_textfield_background_material run consecutively from 2131230727 to 2131230789,
   * each one more than the entry above it.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 2131230727;

  public static final int abc_action_bar_item_background_material = 2131230728;

  public static final int abc_btn_borderless_material = 2131230729;

  public static final int abc_btn_check_material = 2131230730;

  public static final int abc_btn_check_material_anim = 2131230731;

  public static final int abc_btn_check_to_on_mtrl_000 = 2131230732;

  public static final int abc_btn_check_to_on_mtrl_015 = 2131230733;

  public static final int abc_btn_colored_material = 2131230734;

  public static final int abc_btn_default_mtrl_shape = 2131230735;

  public static final int abc_btn_radio_material = 2131230736;

  public static final int abc_btn_radio_material_anim = 2131230737;

  public static final int abc_btn_radio_to_on_mtrl_000 = 2131230738;

  public static final int abc_btn_radio_to_on_mtrl_015 = 2131230739;

  public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230740;

  public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230741;

  public static final int abc_cab_background_internal_bg = 2131230742;

  public static final int abc_cab_background_top_material = 2131230743;

  public static final int abc_cab_background_top_mtrl_alpha = 2131230744;

  public static final int abc_control_background_material = 2131230745;

  public static final int abc_dialog_material_background = 2131230746;

  public static final int abc_edit_text_material = 2131230747;

  public static final int abc_ic_ab_back_material = 2131230748;

  public static final int abc_ic_arrow_drop_right_black_24dp = 2131230749;

  public static final int abc_ic_clear_material = 2131230750;

  public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230751;

  public static final int abc_ic_go_search_api_material = 2131230752;

  public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230753;

  public static final int abc_ic_menu_cut_mtrl_alpha = 2131230754;

  public static final int abc_ic_menu_overflow_material = 2131230755;

  public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230756;

  public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230757;

  public static final int abc_ic_menu_share_mtrl_alpha = 2131230758;

  public static final int abc_ic_search_api_material = 2131230759;

  public static final int abc_ic_voice_search_api_material = 2131230760;

  public static final int abc_item_background_holo_dark = 2131230761;

  public static final int abc_item_background_holo_light = 2131230762;

  public static final int abc_list_divider_material = 2131230763;

  public static final int abc_list_divider_mtrl_alpha = 2131230764;

  public static final int abc_list_focused_holo = 2131230765;

  public static final int abc_list_longpressed_holo = 2131230766;

  public static final int abc_list_pressed_holo_dark = 2131230767;

  public static final int abc_list_pressed_holo_light = 2131230768;

  public static final int abc_list_selector_background_transition_holo_dark = 2131230769;

  public static final int abc_list_selector_background_transition_holo_light = 2131230770;

  public static final int abc_list_selector_disabled_holo_dark = 2131230771;

  public static final int abc_list_selector_disabled_holo_light = 2131230772;

  public static final int abc_list_selector_holo_dark = 2131230773;

  public static final int abc_list_selector_holo_light = 2131230774;

  public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230775;

  public static final int abc_popup_background_mtrl_mult = 2131230776;

  public static final int abc_ratingbar_indicator_material = 2131230777;

  public static final int abc_ratingbar_material = 2131230778;

  public static final int abc_ratingbar_small_material = 2131230779;

  public static final int abc_scrubber_control_off_mtrl_alpha = 2131230780;

  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230781;

  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230782;

  public static final int abc_scrubber_primary_mtrl_alpha = 2131230783;

  public static final int abc_scrubber_track_mtrl_alpha = 2131230784;

  public static final int abc_seekbar_thumb_material = 2131230785;

  public static final int abc_seekbar_tick_mark_material = 2131230786;

  public static final int abc_seekbar_track_material = 2131230787;

  public static final int abc_spinner_mtrl_am_alpha = 2131230788;

  public static final int abc_spinner_textfield_background_material = 2131230789;

  /**
   * Values skip two numbers here, from 2131230789 to 2131230792. Counting entries from the top
   * gives the wrong id from this point on: this 64th entry is 2131230792, not 2131230790.
   */
  public static final int abc_switch_thumb_material = 2131230792;

  public static final int abc_switch_track_mtrl_alpha = 2131230793;

  public static final int abc_tab_indicator_material = 2131230794;

  public static final int abc_tab_indicator_mtrl_alpha = 2131230795;

  public static final int abc_text_cursor_material = 2131230796;

  /**
   * Another skip, from 2131230796 to 2131230800. abc_text_cursor_material and this field are
   * neighbours in the list but four apart in value.
   */
  public static final int abc_textfield_activated_mtrl_alpha = 2131230800;

  public static final int abc_textfield_default_mtrl_alpha = 2131230801;

  public static final int abc_textfield_search_activated_mtrl_alpha = 2131230802;

  public static final int abc_textfield_search_default_mtrl_alpha = 2131230803;

  public static final int abc_textfield_search_material = 2131230804;

  public static final int abc_vector_test = 2131230805;

  public static final int avd_hide_password = 2131230806;

  public static final int avd_show_password = 2131230807;

  /**
   * The btn_ group starts at 2131230822, fifteen above the 2131230807 of avd_show_password just
   * before it.
   */
  public static final int btn_checkbox_checked_mtrl = 2131230822;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230823;

  public static final int btn_checkbox_unchecked_mtrl = 2131230824;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230825;

  /**
   * The value 2131230826 is skipped, so this entry is 2131230827 even though it directly follows
   * 2131230825.
   */
  public static final int btn_radio_off_mtrl = 2131230827;

  public static final int btn_radio_off_to_on_mtrl_animation = 2131230828;

  public static final int btn_radio_on_mtrl = 2131230829;

  public static final int btn_radio_on_to_off_mtrl_animation = 2131230830;

  /**
   * A jump of 53, from 2131230830 to 2131230883. The design_ entries that follow are consecutive
   * up to 2131230887.
   */
  public static final int design_fab_background = 2131230883;

  public static final int design_ic_visibility = 2131230884;

  public static final int design_ic_visibility_off = 2131230885;

  public static final int design_password_eye = 2131230886;

  public static final int design_snackbar_background = 2131230887;

  /**
   * Here the step is 26, from 2131230887 to 2131230913, and the next entry adds a further 8.
   */
  public static final int ic_clock_black_24dp = 2131230913;

  public static final int ic_keyboard_black_24dp = 2131230921;

  /**
   * The gap of 4 from 2131230921 ends here. The seven chip and circle icons from this entry run
   * consecutively from 2131230925 to 2131230931.
   */
  public static final int ic_m3_chip_check = 2131230925;

  public static final int ic_m3_chip_checked_circle = 2131230926;

  public static final int ic_m3_chip_close = 2131230927;

  public static final int ic_mtrl_checked_circle = 2131230928;

  public static final int ic_mtrl_chip_checked_black = 2131230929;

  public static final int ic_mtrl_chip_checked_circle = 2131230930;

  public static final int ic_mtrl_chip_close_circle = 2131230931;

  /**
   * A jump of 36 from 2131230931 opens the m3_ group. Its eight entries are consecutive from
   * 2131230967 to 2131230974.
   */
  public static final int m3_appbar_background = 2131230967;

  public static final int m3_popupmenu_background_overlay = 2131230968;

  public static final int m3_radiobutton_ripple = 2131230969;

  public static final int m3_selection_control_ripple = 2131230970;

  public static final int m3_tabs_background = 2131230971;

  public static final int m3_tabs_line_indicator = 2131230972;

  public static final int m3_tabs_rounded_line_indicator = 2131230973;

  public static final int m3_tabs_transparent_background = 2131230974;

  /**
   * The material_ group starts four above the last m3_ value. Its ten entries run from 2131230978
   * to 2131230987 without gaps.
   */
  public static final int material_cursor_drawable = 2131230978;

  public static final int material_ic_calendar_black_24dp = 2131230979;

  public static final int material_ic_clear_black_24dp = 2131230980;

  public static final int material_ic_edit_black_24dp = 2131230981;

  public static final int material_ic_keyboard_arrow_left_black_24dp = 2131230982;

  public static final int material_ic_keyboard_arrow_next_black_24dp = 2131230983;

  public static final int material_ic_keyboard_arrow_previous_black_24dp = 2131230984;

  public static final int material_ic_keyboard_arrow_right_black_24dp = 2131230985;

  public static final int material_ic_menu_arrow_down_black_24dp = 2131230986;

  public static final int material_ic_menu_arrow_up_black_24dp = 2131230987;

  /**
   * A step of 3 from 2131230987. From here the 23 entries through
   * notify_panel_notification_icon_bg are consecutive, 2131230990 to 2131231012, covering the
   * mtrl_, navigation and notification names.
   */
  public static final int mtrl_dialog_background = 2131230990;

  public static final int mtrl_dropdown_arrow = 2131230991;

  public static final int mtrl_ic_arrow_drop_down = 2131230992;

  public static final int mtrl_ic_arrow_drop_up = 2131230993;

  public static final int mtrl_ic_cancel = 2131230994;

  public static final int mtrl_ic_error = 2131230995;

  public static final int mtrl_navigation_bar_item_background = 2131230996;

  public static final int mtrl_popupmenu_background = 2131230997;

  public static final int mtrl_popupmenu_background_overlay = 2131230998;

  public static final int mtrl_tabs_default_indicator = 2131230999;

  public static final int navigation_empty_icon = 2131231000;

  public static final int notification_action_background = 2131231001;

  public static final int notification_bg = 2131231002;

  public static final int notification_bg_low = 2131231003;

  public static final int notification_bg_low_normal = 2131231004;

  public static final int notification_bg_low_pressed = 2131231005;

  public static final int notification_bg_normal = 2131231006;

  public static final int notification_bg_normal_pressed = 2131231007;

  public static final int notification_icon_background = 2131231008;

  public static final int notification_template_icon_bg = 2131231009;

  public static final int notification_template_icon_low_bg = 2131231010;

  public static final int notification_tile_bg = 2131231011;

  public static final int notify_panel_notification_icon_bg = 2131231012;

  /**
   * The widest gap between neighbours in this file, 74, from 2131231012 to 2131231086. No
   * arithmetic on the notification ids reaches this value.
   */
  public static final int test_custom_background = 2131231086;

  /**
   * Eighteen above test_custom_background, at 2131231104.
   */
  public static final int tooltip_frame_dark = 2131231104;

  /**
   * Last and largest drawable id, 2131231105, exactly one above tooltip_frame_dark.
   */
  public static final int tooltip_frame_light = 2131231105;
}
