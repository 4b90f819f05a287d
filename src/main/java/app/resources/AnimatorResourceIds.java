/*
 * Holds int constants, one per named animator entry, so callers can pass these entries around as
 * plain integer ids. Each field is a public static final int with a literal initializer. That
 * makes it a compile-time constant that javac copies into every class reading it, so a changed
 * value reaches those classes only after they are recompiled.
 */
package app.resources;

/**
 * Animator resource ids.
 */
public final class AnimatorResourceIds {
  /**
   * Names run alphabetically and values rise strictly in the same order. All 26 values are
   * distinct, so any of them can appear together as case labels in one switch.
   */
  public static final int design_appbar_state_list_animator = 2130837504;

  public static final int design_fab_hide_motion_spec = 2130837505;

  public static final int design_fab_show_motion_spec = 2130837506;

  /**
   * The numbering jumps from 2130837506 to 2130837521 here, so an id cannot be found by adding an
   * offset to a neighbour. From this entry down to 2130837543 the values are consecutive again.
   */
  public static final int linear_indeterminate_line1_head_interpolator = 2130837521;

  public static final int linear_indeterminate_line1_tail_interpolator = 2130837522;

  public static final int linear_indeterminate_line2_head_interpolator = 2130837523;

  public static final int linear_indeterminate_line2_tail_interpolator = 2130837524;

  public static final int m3_btn_elevated_btn_state_list_anim = 2130837525;

  public static final int m3_btn_state_list_anim = 2130837526;

  public static final int m3_card_elevated_state_list_anim = 2130837527;

  public static final int m3_card_state_list_anim = 2130837528;

  public static final int m3_chip_state_list_anim = 2130837529;

  public static final int m3_elevated_chip_state_list_anim = 2130837530;

  public static final int mtrl_btn_state_list_anim = 2130837531;

  public static final int mtrl_btn_unelevated_state_list_anim = 2130837532;

  public static final int mtrl_card_state_list_anim = 2130837533;

  public static final int mtrl_chip_state_list_anim = 2130837534;

  public static final int mtrl_extended_fab_change_size_collapse_motion_spec = 2130837535;

  public static final int mtrl_extended_fab_change_size_expand_motion_spec = 2130837536;

  public static final int mtrl_extended_fab_hide_motion_spec = 2130837537;

  public static final int mtrl_extended_fab_show_motion_spec = 2130837538;

  public static final int mtrl_extended_fab_state_list_animator = 2130837539;

  public static final int mtrl_fab_hide_motion_spec = 2130837540;

  public static final int mtrl_fab_show_motion_spec = 2130837541;

  public static final int mtrl_fab_transformation_sheet_collapse_spec = 2130837542;

  /**
   * Last and largest animator id, 2130837543, which still lies below every value in the drawable
   * class, so no int is shared between the two classes.
   */
  public static final int mtrl_fab_transformation_sheet_expand_spec = 2130837543;
}
