/*
 * Holds Android resource identifiers for dimension values, as public static final int fields with
 * literal values and nothing else. No field is ever reassigned and the class has no instance state
 * or methods, so reading a field is its only use. The fields are listed in character-code order of
 * their names, and their values rise strictly with that order. Because each field is a constant
 * variable, Java copies its literal into any class that reads it. A caller therefore keeps the
 * number it was compiled with until that caller is recompiled.
 */
package com.google.android.material;

/**
 * Declared final and given only a private constructor, so it can be neither subclassed nor
 * instantiated from outside. Every value is distinct because each literal is larger than the one
 * before, so no two names in this class share an identifier. A reverse lookup from number to name
 * is therefore unambiguous within this class.
 */
public final class R$dimen {
  /**
   * This is the smallest value here, 2131165185, and every later field is larger. Since the field
   * is a compile-time constant, it can also serve as a case label in a switch over an int
   * identifier. For example, case R$dimen.abc_action_bar_content_inset_material is accepted where
   * a value from a method call would not be.
   */
  public static final int abc_action_bar_content_inset_material = 2131165185;
  
  public static final int abc_action_bar_content_inset_with_nav = 2131165186;
  
  public static final int abc_action_bar_default_height_material = 2131165187;
  
  public static final int abc_action_bar_default_padding_end_material = 2131165188;
  
  public static final int abc_action_bar_default_padding_start_material = 2131165189;
  
  public static final int abc_action_bar_elevation_material = 2131165190;
  
  public static final int abc_action_bar_icon_vertical_padding_material = 2131165191;
  
  public static final int abc_action_bar_overflow_padding_end_material = 2131165192;
  
  public static final int abc_action_bar_overflow_padding_start_material = 2131165193;
  
  public static final int abc_action_bar_stacked_max_height = 2131165194;
  
  public static final int abc_action_bar_stacked_tab_max_width = 2131165195;
  
  public static final int abc_action_bar_subtitle_bottom_margin_material = 2131165196;
  
  public static final int abc_action_bar_subtitle_top_margin_material = 2131165197;
  
  public static final int abc_action_button_min_height_material = 2131165198;
  
  public static final int abc_action_button_min_width_material = 2131165199;
  
  public static final int abc_action_button_min_width_overflow_material = 2131165200;
  
  public static final int abc_alert_dialog_button_bar_height = 2131165201;
  
  public static final int abc_alert_dialog_button_dimen = 2131165202;
  
  public static final int abc_button_inset_horizontal_material = 2131165203;
  
  public static final int abc_button_inset_vertical_material = 2131165204;
  
  public static final int abc_button_padding_horizontal_material = 2131165205;
  
  public static final int abc_button_padding_vertical_material = 2131165206;
  
  public static final int abc_cascading_menus_min_smallest_width = 2131165207;
  
  public static final int abc_config_prefDialogWidth = 2131165208;
  
  public static final int abc_control_corner_material = 2131165209;
  
  public static final int abc_control_inset_material = 2131165210;
  
  public static final int abc_control_padding_material = 2131165211;
  
  public static final int abc_dialog_corner_radius_material = 2131165212;
  
  public static final int abc_dialog_fixed_height_major = 2131165213;
  
  public static final int abc_dialog_fixed_height_minor = 2131165214;
  
  public static final int abc_dialog_fixed_width_major = 2131165215;
  
  public static final int abc_dialog_fixed_width_minor = 2131165216;
  
  public static final int abc_dialog_list_padding_bottom_no_buttons = 2131165217;
  
  public static final int abc_dialog_list_padding_top_no_title = 2131165218;
  
  public static final int abc_dialog_min_width_major = 2131165219;
  
  public static final int abc_dialog_min_width_minor = 2131165220;
  
  public static final int abc_dialog_padding_material = 2131165221;
  
  public static final int abc_dialog_padding_top_material = 2131165222;
  
  public static final int abc_dialog_title_divider_material = 2131165223;
  
  public static final int abc_disabled_alpha_material_dark = 2131165224;
  
  public static final int abc_disabled_alpha_material_light = 2131165225;
  
  public static final int abc_dropdownitem_icon_width = 2131165226;
  
  public static final int abc_dropdownitem_text_padding_left = 2131165227;
  
  public static final int abc_dropdownitem_text_padding_right = 2131165228;
  
  public static final int abc_edit_text_inset_bottom_material = 2131165229;
  
  public static final int abc_edit_text_inset_horizontal_material = 2131165230;
  
  public static final int abc_edit_text_inset_top_material = 2131165231;
  
  public static final int abc_floating_window_z = 2131165232;
  
  public static final int abc_list_item_height_large_material = 2131165233;
  
  public static final int abc_list_item_height_material = 2131165234;
  
  public static final int abc_list_item_height_small_material = 2131165235;
  
  public static final int abc_list_item_padding_horizontal_material = 2131165236;
  
  public static final int abc_panel_menu_list_width = 2131165237;
  
  public static final int abc_progress_bar_height_material = 2131165238;
  
  public static final int abc_search_view_preferred_height = 2131165239;
  
  public static final int abc_search_view_preferred_width = 2131165240;
  
  public static final int abc_seekbar_track_background_height_material = 2131165241;
  
  public static final int abc_seekbar_track_progress_height_material = 2131165242;
  
  /**
   * The next field jumps from 2131165243 to 2131165247, skipping three numbers. So these
   * identifiers are not a dense index, and one field's value cannot be reached from another's by
   * adding a fixed offset.
   */
  public static final int abc_select_dialog_padding_start_material = 2131165243;
  
  public static final int abc_switch_padding = 2131165247;
  
  public static final int abc_text_size_body_1_material = 2131165248;
  
  public static final int abc_text_size_body_2_material = 2131165249;
  
  public static final int abc_text_size_button_material = 2131165250;
  
  public static final int abc_text_size_caption_material = 2131165251;
  
  public static final int abc_text_size_display_1_material = 2131165252;
  
  public static final int abc_text_size_display_2_material = 2131165253;
  
  public static final int abc_text_size_display_3_material = 2131165254;
  
  public static final int abc_text_size_display_4_material = 2131165255;
  
  public static final int abc_text_size_headline_material = 2131165256;
  
  public static final int abc_text_size_large_material = 2131165257;
  
  public static final int abc_text_size_medium_material = 2131165258;
  
  public static final int abc_text_size_menu_header_material = 2131165259;
  
  public static final int abc_text_size_menu_material = 2131165260;
  
  public static final int abc_text_size_small_material = 2131165261;
  
  public static final int abc_text_size_subhead_material = 2131165262;
  
  public static final int abc_text_size_subtitle_material_toolbar = 2131165263;
  
  public static final int abc_text_size_title_material = 2131165264;
  
  public static final int abc_text_size_title_material_toolbar = 2131165265;
  
  /**
   * Another gap follows: abc_text_size_title_material_toolbar is 2131165265 and this field is
   * 2131165271. Code that loops over a numeric range between two fields would meet numbers that no
   * name in this class carries.
   */
  public static final int action_bar_size = 2131165271;
  
  public static final int appcompat_dialog_background_inset = 2131165310;
  
  public static final int cardview_compat_inset_shadow = 2131165359;
  
  public static final int cardview_default_elevation = 2131165360;
  
  public static final int cardview_default_radius = 2131165361;
  
  public static final int compat_button_inset_horizontal_material = 2131165447;
  
  public static final int compat_button_inset_vertical_material = 2131165448;
  
  public static final int compat_button_padding_horizontal_material = 2131165449;
  
  public static final int compat_button_padding_vertical_material = 2131165450;
  
  public static final int compat_control_corner_material = 2131165451;
  
  public static final int compat_notification_large_icon_max_height = 2131165452;
  
  public static final int compat_notification_large_icon_max_width = 2131165453;
  
  /**
   * The name says default, but the field is only an identifier like its neighbours and carries no
   * dimension value of its own. 2131165464 is a lookup key, not a size.
   */
  public static final int default_dimension = 2131165464;
  
  public static final int design_appbar_elevation = 2131165465;
  
  public static final int design_bottom_navigation_active_item_max_width = 2131165466;
  
  public static final int design_bottom_navigation_active_item_min_width = 2131165467;
  
  public static final int design_bottom_navigation_active_text_size = 2131165468;
  
  public static final int design_bottom_navigation_elevation = 2131165469;
  
  public static final int design_bottom_navigation_height = 2131165470;
  
  public static final int design_bottom_navigation_icon_size = 2131165471;
  
  public static final int design_bottom_navigation_item_max_width = 2131165472;
  
  public static final int design_bottom_navigation_item_min_width = 2131165473;
  
  public static final int design_bottom_navigation_margin = 2131165474;
  
  public static final int design_bottom_navigation_shadow_height = 2131165475;
  
  public static final int design_bottom_navigation_text_size = 2131165476;
  
  public static final int design_bottom_sheet_elevation = 2131165477;
  
  public static final int design_bottom_sheet_modal_elevation = 2131165478;
  
  public static final int design_bottom_sheet_peek_height_min = 2131165479;
  
  public static final int design_fab_border_width = 2131165480;
  
  public static final int design_fab_elevation = 2131165481;
  
  public static final int design_fab_image_size = 2131165482;
  
  public static final int design_fab_size_mini = 2131165483;
  
  public static final int design_fab_size_normal = 2131165484;
  
  public static final int design_fab_translation_z_hovered_focused = 2131165485;
  
  public static final int design_fab_translation_z_pressed = 2131165486;
  
  public static final int design_navigation_elevation = 2131165487;
  
  public static final int design_navigation_icon_padding = 2131165488;
  
  public static final int design_navigation_icon_size = 2131165489;
  
  public static final int design_navigation_item_horizontal_padding = 2131165490;
  
  public static final int design_navigation_item_icon_padding = 2131165491;
  
  public static final int design_navigation_max_width = 2131165492;
  
  public static final int design_navigation_padding_bottom = 2131165493;
  
  public static final int design_navigation_separator_vertical_padding = 2131165494;
  
  public static final int design_snackbar_action_inline_max_width = 2131165495;
  
  /**
   * Though the name ends in alpha, the field holds the identifier 2131165496, not a fraction
   * between zero and one. Using the int directly as an alpha would give a meaningless value rather
   * than the intended one.
   */
  public static final int design_snackbar_action_text_color_alpha = 2131165496;
  
  public static final int design_snackbar_background_corner_radius = 2131165497;
  
  public static final int design_snackbar_elevation = 2131165498;
  
  public static final int design_snackbar_extra_spacing_horizontal = 2131165499;
  
  public static final int design_snackbar_max_width = 2131165500;
  
  public static final int design_snackbar_min_width = 2131165501;
  
  public static final int design_snackbar_padding_horizontal = 2131165502;
  
  public static final int design_snackbar_padding_vertical = 2131165503;
  
  public static final int design_snackbar_padding_vertical_2lines = 2131165504;
  
  public static final int design_snackbar_text_size = 2131165505;
  
  public static final int design_tab_max_width = 2131165506;
  
  public static final int design_tab_scrollable_min_width = 2131165507;
  
  public static final int design_tab_text_size = 2131165508;
  
  public static final int design_tab_text_size_2line = 2131165509;
  
  public static final int design_textinput_caption_translate_y = 2131165510;
  
  public static final int disabled_alpha_material_dark = 2131165532;
  
  public static final int disabled_alpha_material_light = 2131165533;
  
  public static final int fastscroll_default_thickness = 2131165592;
  
  public static final int fastscroll_margin = 2131165593;
  
  public static final int fastscroll_minimum_range = 2131165594;
  
  /**
   * The highlight, hint and disabled groups come in _dark and _light pairs whose values differ by
   * exactly one here, for example 2131165627 and 2131165628. That adjacency comes from the name
   * ordering, not from any link between the two fields, so it should not be relied on.
   */
  public static final int highlight_alpha_material_colored = 2131165626;
  
  public static final int highlight_alpha_material_dark = 2131165627;
  
  public static final int highlight_alpha_material_light = 2131165628;
  
  public static final int hint_alpha_material_dark = 2131165629;
  
  public static final int hint_alpha_material_light = 2131165630;
  
  public static final int hint_pressed_alpha_material_dark = 2131165631;
  
  public static final int hint_pressed_alpha_material_light = 2131165632;
  
  public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165663;
  
  public static final int item_touch_helper_swipe_escape_max_velocity = 2131165664;
  
  public static final int item_touch_helper_swipe_escape_velocity = 2131165665;
  
  public static final int material_emphasis_disabled = 2131165709;
  
  public static final int material_emphasis_high_type = 2131165710;
  
  public static final int material_emphasis_medium = 2131165711;
  
  public static final int material_text_view_test_line_height = 2131165712;
  
  public static final int material_text_view_test_line_height_override = 2131165713;
  
  public static final int mtrl_alert_dialog_background_inset_bottom = 2131165727;
  
  public static final int mtrl_alert_dialog_background_inset_end = 2131165728;
  
  public static final int mtrl_alert_dialog_background_inset_start = 2131165729;
  
  public static final int mtrl_alert_dialog_background_inset_top = 2131165730;
  
  public static final int mtrl_alert_dialog_picker_background_inset = 2131165731;
  
  public static final int mtrl_badge_horizontal_edge_offset = 2131165732;
  
  public static final int mtrl_badge_long_text_horizontal_padding = 2131165733;
  
  public static final int mtrl_badge_radius = 2131165734;
  
  public static final int mtrl_badge_text_horizontal_edge_offset = 2131165735;
  
  public static final int mtrl_badge_text_size = 2131165736;
  
  public static final int mtrl_badge_with_text_radius = 2131165737;
  
  /**
   * This mixed-case name sorts before mtrl_bottomappbar_fab_bottom_margin because the uppercase O
   * has a lower character code than the underscore. Its value, 2131165738, is correspondingly one
   * less than that field's 2131165739.
   */
  public static final int mtrl_bottomappbar_fabOffsetEndMode = 2131165738;
  
  public static final int mtrl_bottomappbar_fab_bottom_margin = 2131165739;
  
  public static final int mtrl_bottomappbar_fab_cradle_margin = 2131165740;
  
  public static final int mtrl_bottomappbar_fab_cradle_rounded_corner_radius = 2131165741;
  
  public static final int mtrl_bottomappbar_fab_cradle_vertical_offset = 2131165742;
  
  public static final int mtrl_bottomappbar_height = 2131165743;
  
  public static final int mtrl_btn_corner_radius = 2131165744;
  
  public static final int mtrl_btn_dialog_btn_min_width = 2131165745;
  
  public static final int mtrl_btn_disabled_elevation = 2131165746;
  
  public static final int mtrl_btn_disabled_z = 2131165747;
  
  public static final int mtrl_btn_elevation = 2131165748;
  
  public static final int mtrl_btn_focused_z = 2131165749;
  
  public static final int mtrl_btn_hovered_z = 2131165750;
  
  public static final int mtrl_btn_icon_btn_padding_left = 2131165751;
  
  public static final int mtrl_btn_icon_padding = 2131165752;
  
  public static final int mtrl_btn_inset = 2131165753;
  
  /**
   * Like every field here, this holds an identifier, 2131165754, not a spacing amount. Any
   * conversion to an actual number happens wherever the identifier is resolved, not in this class.
   */
  public static final int mtrl_btn_letter_spacing = 2131165754;
  
  public static final int mtrl_btn_padding_bottom = 2131165755;
  
  public static final int mtrl_btn_padding_left = 2131165756;
  
  public static final int mtrl_btn_padding_right = 2131165757;
  
  public static final int mtrl_btn_padding_top = 2131165758;
  
  public static final int mtrl_btn_pressed_z = 2131165759;
  
  public static final int mtrl_btn_stroke_size = 2131165760;
  
  public static final int mtrl_btn_text_btn_icon_padding = 2131165761;
  
  public static final int mtrl_btn_text_btn_padding_left = 2131165762;
  
  public static final int mtrl_btn_text_btn_padding_right = 2131165763;
  
  public static final int mtrl_btn_text_size = 2131165764;
  
  public static final int mtrl_btn_z = 2131165765;
  
  public static final int mtrl_calendar_action_height = 2131165766;
  
  public static final int mtrl_calendar_action_padding = 2131165767;
  
  public static final int mtrl_calendar_bottom_padding = 2131165768;
  
  public static final int mtrl_calendar_content_padding = 2131165769;
  
  public static final int mtrl_calendar_day_corner = 2131165770;
  
  public static final int mtrl_calendar_day_height = 2131165771;
  
  public static final int mtrl_calendar_day_horizontal_padding = 2131165772;
  
  public static final int mtrl_calendar_day_today_stroke = 2131165773;
  
  public static final int mtrl_calendar_day_vertical_padding = 2131165774;
  
  public static final int mtrl_calendar_day_width = 2131165775;
  
  public static final int mtrl_calendar_days_of_week_height = 2131165776;
  
  public static final int mtrl_calendar_dialog_background_inset = 2131165777;
  
  public static final int mtrl_calendar_header_content_padding = 2131165778;
  
  public static final int mtrl_calendar_header_content_padding_fullscreen = 2131165779;
  
  public static final int mtrl_calendar_header_divider_thickness = 2131165780;
  
  public static final int mtrl_calendar_header_height = 2131165781;
  
  public static final int mtrl_calendar_header_height_fullscreen = 2131165782;
  
  public static final int mtrl_calendar_header_selection_line_height = 2131165783;
  
  public static final int mtrl_calendar_header_text_padding = 2131165784;
  
  public static final int mtrl_calendar_header_toggle_margin_bottom = 2131165785;
  
  public static final int mtrl_calendar_header_toggle_margin_top = 2131165786;
  
  public static final int mtrl_calendar_landscape_header_width = 2131165787;
  
  public static final int mtrl_calendar_maximum_default_fullscreen_minor_axis = 2131165788;
  
  public static final int mtrl_calendar_month_horizontal_padding = 2131165789;
  
  public static final int mtrl_calendar_month_vertical_padding = 2131165790;
  
  public static final int mtrl_calendar_navigation_bottom_padding = 2131165791;
  
  public static final int mtrl_calendar_navigation_height = 2131165792;
  
  public static final int mtrl_calendar_navigation_top_padding = 2131165793;
  
  public static final int mtrl_calendar_pre_l_text_clip_padding = 2131165794;
  
  public static final int mtrl_calendar_selection_baseline_to_top_fullscreen = 2131165795;
  
  public static final int mtrl_calendar_selection_text_baseline_to_bottom = 2131165796;
  
  public static final int mtrl_calendar_selection_text_baseline_to_bottom_fullscreen = 2131165797;
  
  public static final int mtrl_calendar_selection_text_baseline_to_top = 2131165798;
  
  public static final int mtrl_calendar_text_input_padding_top = 2131165799;
  
  public static final int mtrl_calendar_title_baseline_to_top = 2131165800;
  
  public static final int mtrl_calendar_title_baseline_to_top_fullscreen = 2131165801;
  
  public static final int mtrl_calendar_year_corner = 2131165802;
  
  public static final int mtrl_calendar_year_height = 2131165803;
  
  public static final int mtrl_calendar_year_horizontal_padding = 2131165804;
  
  public static final int mtrl_calendar_year_vertical_padding = 2131165805;
  
  public static final int mtrl_calendar_year_width = 2131165806;
  
  public static final int mtrl_card_checked_icon_margin = 2131165807;
  
  public static final int mtrl_card_checked_icon_size = 2131165808;
  
  public static final int mtrl_card_corner_radius = 2131165809;
  
  public static final int mtrl_card_dragged_z = 2131165810;
  
  public static final int mtrl_card_elevation = 2131165811;
  
  public static final int mtrl_card_spacing = 2131165812;
  
  public static final int mtrl_chip_pressed_translation_z = 2131165813;
  
  public static final int mtrl_chip_text_size = 2131165814;
  
  public static final int mtrl_exposed_dropdown_menu_popup_elevation = 2131165815;
  
  public static final int mtrl_exposed_dropdown_menu_popup_vertical_offset = 2131165816;
  
  public static final int mtrl_exposed_dropdown_menu_popup_vertical_padding = 2131165817;
  
  public static final int mtrl_extended_fab_bottom_padding = 2131165818;
  
  public static final int mtrl_extended_fab_corner_radius = 2131165819;
  
  public static final int mtrl_extended_fab_disabled_elevation = 2131165820;
  
  public static final int mtrl_extended_fab_disabled_translation_z = 2131165821;
  
  public static final int mtrl_extended_fab_elevation = 2131165822;
  
  public static final int mtrl_extended_fab_end_padding = 2131165823;
  
  public static final int mtrl_extended_fab_end_padding_icon = 2131165824;
  
  public static final int mtrl_extended_fab_icon_size = 2131165825;
  
  public static final int mtrl_extended_fab_icon_text_spacing = 2131165826;
  
  public static final int mtrl_extended_fab_min_height = 2131165827;
  
  public static final int mtrl_extended_fab_min_width = 2131165828;
  
  public static final int mtrl_extended_fab_start_padding = 2131165829;
  
  public static final int mtrl_extended_fab_start_padding_icon = 2131165830;
  
  public static final int mtrl_extended_fab_top_padding = 2131165831;
  
  public static final int mtrl_extended_fab_translation_z_base = 2131165832;
  
  public static final int mtrl_extended_fab_translation_z_hovered_focused = 2131165833;
  
  public static final int mtrl_extended_fab_translation_z_pressed = 2131165834;
  
  public static final int mtrl_fab_elevation = 2131165835;
  
  public static final int mtrl_fab_min_touch_target = 2131165836;
  
  public static final int mtrl_fab_translation_z_hovered_focused = 2131165837;
  
  public static final int mtrl_fab_translation_z_pressed = 2131165838;
  
  /**
   * The high and low ripple groups each have four fields with consecutive values, 2131165839 to
   * 2131165842 and 2131165844 to 2131165847. Between the two groups sits mtrl_large_touch_target
   * at 2131165843, placed there by alphabetical order.
   */
  public static final int mtrl_high_ripple_default_alpha = 2131165839;
  
  public static final int mtrl_high_ripple_focused_alpha = 2131165840;
  
  public static final int mtrl_high_ripple_hovered_alpha = 2131165841;
  
  public static final int mtrl_high_ripple_pressed_alpha = 2131165842;
  
  public static final int mtrl_large_touch_target = 2131165843;
  
  public static final int mtrl_low_ripple_default_alpha = 2131165844;
  
  public static final int mtrl_low_ripple_focused_alpha = 2131165845;
  
  public static final int mtrl_low_ripple_hovered_alpha = 2131165846;
  
  public static final int mtrl_low_ripple_pressed_alpha = 2131165847;
  
  public static final int mtrl_min_touch_target_size = 2131165848;
  
  public static final int mtrl_navigation_elevation = 2131165849;
  
  public static final int mtrl_navigation_item_horizontal_padding = 2131165850;
  
  public static final int mtrl_navigation_item_icon_padding = 2131165851;
  
  public static final int mtrl_navigation_item_icon_size = 2131165852;
  
  public static final int mtrl_navigation_item_shape_horizontal_margin = 2131165853;
  
  public static final int mtrl_navigation_item_shape_vertical_margin = 2131165854;
  
  public static final int mtrl_shape_corner_size_large_component = 2131165855;
  
  public static final int mtrl_shape_corner_size_medium_component = 2131165856;
  
  public static final int mtrl_shape_corner_size_small_component = 2131165857;
  
  public static final int mtrl_snackbar_action_text_color_alpha = 2131165858;
  
  public static final int mtrl_snackbar_background_corner_radius = 2131165859;
  
  public static final int mtrl_snackbar_background_overlay_color_alpha = 2131165860;
  
  public static final int mtrl_snackbar_margin = 2131165861;
  
  public static final int mtrl_switch_thumb_elevation = 2131165862;
  
  public static final int mtrl_textinput_box_corner_radius_medium = 2131165863;
  
  public static final int mtrl_textinput_box_corner_radius_small = 2131165864;
  
  public static final int mtrl_textinput_box_label_cutout_padding = 2131165865;
  
  public static final int mtrl_textinput_box_stroke_width_default = 2131165866;
  
  public static final int mtrl_textinput_box_stroke_width_focused = 2131165867;
  
  public static final int mtrl_textinput_end_icon_margin_start = 2131165868;
  
  public static final int mtrl_textinput_outline_box_expanded_padding = 2131165869;
  
  public static final int mtrl_textinput_start_icon_margin_end = 2131165870;
  
  public static final int mtrl_toolbar_default_height = 2131165871;
  
  public static final int notification_action_icon_size = 2131165893;
  
  public static final int notification_action_text_size = 2131165894;
  
  public static final int notification_big_circle_margin = 2131165895;
  
  public static final int notification_content_margin_start = 2131165896;
  
  public static final int notification_large_icon_height = 2131165900;
  
  public static final int notification_large_icon_width = 2131165901;
  
  public static final int notification_main_column_padding_top = 2131165903;
  
  public static final int notification_media_narrow_margin = 2131165904;
  
  public static final int notification_right_icon_size = 2131165905;
  
  public static final int notification_right_side_padding_top = 2131165906;
  
  public static final int notification_small_icon_background_padding = 2131165907;
  
  public static final int notification_small_icon_size_as_large = 2131165908;
  
  public static final int notification_subtext_size = 2131165909;
  
  public static final int notification_top_pad = 2131165910;
  
  public static final int notification_top_pad_large_text = 2131165911;
  
  /**
   * Despite the test prefix, this is an ordinary public constant like the rest, at 2131166025, and
   * nothing in the class treats it differently.
   */
  public static final int test_mtrl_calendar_day_cornerSize = 2131166025;
  
  public static final int tooltip_corner_radius = 2131166044;
  
  public static final int tooltip_horizontal_padding = 2131166045;
  
  public static final int tooltip_margin = 2131166046;
  
  public static final int tooltip_precise_anchor_extra_offset = 2131166047;
  
  public static final int tooltip_precise_anchor_threshold = 2131166048;
  
  public static final int tooltip_vertical_padding = 2131166049;
  
  public static final int tooltip_y_offset_non_touch = 2131166050;
  
  /**
   * This is the largest value, 2131166051, which stays below Integer.MAX_VALUE of 2147483647. So
   * every literal in the class is a valid positive int and compiles without a long suffix.
   */
  public static final int tooltip_y_offset_touch = 2131166051;
  
  /**
   * Being the only constructor and private, it stops any outside code from creating an instance.
   * The fields are meant to be reached through the class name.
   */
  private R$dimen() {}
}
