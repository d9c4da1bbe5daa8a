/*
 * Holds a flat table of named int identifiers, one static field per name, so other code can refer
 * to each entry by field instead of by a bare number. Every field is a static final int set from a
 * literal, which makes it a compile-time constant in Java: it can serve as a switch case label,
 * and its value is copied into each class that reads it when that class is compiled. The 427
 * values run from 2131099648 to 2131100074 and rise by exactly one per field in declaration order.
 * That order follows case-sensitive ASCII order of the names. There is no shared state, no method
 * and no required call order beyond reading these constants.
 */
package com.jallalor.mds.hjgc;

/**
 * It is final and has only a private constructor, so it can be neither subclassed nor instantiated
 * from outside, and every use is a static field read such as R$color.white, which yields
 * 2131100073. Because the values are compile-time constants, editing one here changes nothing in
 * classes already compiled against the old value until those classes are recompiled too. A mix of
 * old and new builds would then disagree on which number belongs to which name.
 */
public final class R$color
{
    /**
     * Empty private constructor that nothing in the class calls, so no instance is ever created
     * and the class acts only as a namespace for the constants below.
     */
    private R$color()
    {
    }

    /**
     * BLACK sorts first because uppercase letters precede lowercase ones in ASCII, and it is a
     * separate field from black. BLACK is 2131099648, the lowest value, while black is 2131099684.
     * Subtracting 2131099648 from any value gives that field's zero-based position in this list,
     * so BLACK is position 0 and black is position 36.
     */
    public static final int BLACK = 2131099648;
    /**
     * The abc_ names form one unbroken run of 24 values, 2131099649 through 2131099672. Within it
     * the _dark entry of each pair precedes its _light twin only because "d" sorts before "l".
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131099649;
    public static final int abc_background_cache_hint_selector_material_light = 2131099650;
    public static final int abc_btn_colored_borderless_text_material = 2131099651;
    public static final int abc_btn_colored_text_material = 2131099652;
    public static final int abc_color_highlight_material = 2131099653;
    public static final int abc_hint_foreground_material_dark = 2131099654;
    public static final int abc_hint_foreground_material_light = 2131099655;
    public static final int abc_input_method_navigation_guard = 2131099656;
    public static final int abc_primary_text_disable_only_material_dark = 2131099657;
    public static final int abc_primary_text_disable_only_material_light = 2131099658;
    public static final int abc_primary_text_material_dark = 2131099659;
    public static final int abc_primary_text_material_light = 2131099660;
    public static final int abc_search_url_text = 2131099661;
    public static final int abc_search_url_text_normal = 2131099662;
    public static final int abc_search_url_text_pressed = 2131099663;
    public static final int abc_search_url_text_selected = 2131099664;
    public static final int abc_secondary_text_material_dark = 2131099665;
    public static final int abc_secondary_text_material_light = 2131099666;
    public static final int abc_tint_btn_checkable = 2131099667;
    public static final int abc_tint_default = 2131099668;
    public static final int abc_tint_edittext = 2131099669;
    public static final int abc_tint_seek_thumb = 2131099670;
    public static final int abc_tint_spinner = 2131099671;
    public static final int abc_tint_switch_track = 2131099672;
    /**
     * accent_material_dark takes 2131099673, the value right after the last abc_ entry, so the
     * numbering continues across prefix groups with no gaps.
     */
    public static final int accent_material_dark = 2131099673;
    public static final int accent_material_light = 2131099674;
    public static final int adavertise_close_text_color = 2131099675;
    public static final int assist_color = 2131099676;
    public static final int back_path = 2131099677;
    public static final int back_set = 2131099678;
    public static final int back_title = 2131099679;
    public static final int background_floating_material_dark = 2131099680;
    public static final int background_floating_material_light = 2131099681;
    public static final int background_material_dark = 2131099682;
    public static final int background_material_light = 2131099683;
    /**
     * A name that is a prefix of longer names comes before them, so black (2131099684) precedes
     * black_alpha (2131099685) and black_tan_percent_color (2131099686).
     */
    public static final int black = 2131099684;
    public static final int black_alpha = 2131099685;
    public static final int black_tan_percent_color = 2131099686;
    public static final int blue = 2131099687;
    /**
     * The bluetooth group holds six consecutive values, 2131099688 to 2131099693. bluetoothlist
     * lands after every bluetooth_ field because the underscore character sorts before lowercase
     * "l".
     */
    public static final int bluetooth_bg_color = 2131099688;
    public static final int bluetooth_state_connected_bg_color = 2131099689;
    public static final int bluetooth_state_connected_text_color = 2131099690;
    public static final int bluetooth_state_disconnected_bg_color = 2131099691;
    public static final int bluetooth_state_disconnected_text_color = 2131099692;
    public static final int bluetoothlist = 2131099693;
    public static final int bocop_dialog_bg = 2131099694;
    /**
     * The three brand_list_item_ fields take 2131099695 to 2131099697. brand_vehicle_list_color
     * follows at 2131099698 because "v" sorts after "l" at the first character where the names
     * differ.
     */
    public static final int brand_list_item_brand_download_count_text_color = 2131099695;
    public static final int brand_list_item_brand_name_text_color = 2131099696;
    public static final int brand_list_item_brand_version_text_color = 2131099697;
    public static final int brand_vehicle_list_color = 2131099698;
    public static final int bright_foreground_disabled_material_dark = 2131099699;
    public static final int bright_foreground_disabled_material_light = 2131099700;
    public static final int bright_foreground_inverse_material_dark = 2131099701;
    public static final int bright_foreground_inverse_material_light = 2131099702;
    public static final int bright_foreground_material_dark = 2131099703;
    public static final int bright_foreground_material_light = 2131099704;
    public static final int brown = 2131099705;
    public static final int buffred = 2131099706;
    public static final int buffyellow = 2131099707;
    public static final int button_focused_color = 2131099708;
    public static final int button_login_color = 2131099709;
    public static final int button_material_dark = 2131099710;
    public static final int button_material_light = 2131099711;
    public static final int button_normal_color = 2131099712;
    /**
     * car_knowledge_ covers five values, 2131099713 to 2131099717. cardview_ follows at 2131099718
     * because "_" sorts before "d" where the two names first differ.
     */
    public static final int car_knowledge_bg_color = 2131099713;
    public static final int car_knowledge_content_bg_color = 2131099714;
    public static final int car_knowledge_content_text_color = 2131099715;
    public static final int car_knowledge_content_title_text_color = 2131099716;
    public static final int car_knowledge_text_bt_color = 2131099717;
    public static final int cardview_dark_background = 2131099718;
    public static final int cardview_light_background = 2131099719;
    public static final int cardview_shadow_end_color = 2131099720;
    public static final int cardview_shadow_start_color = 2131099721;
    public static final int certification_attention = 2131099722;
    public static final int certification_attention_background = 2131099723;
    /**
     * colorAccent, colorPrimary and colorPrimaryDark sit ahead of every color_ field because
     * uppercase "A" and "P" sort before "_" at the sixth character. colorPrimaryDark follows
     * colorPrimary as the longer name with the same start.
     */
    public static final int colorAccent = 2131099724;
    public static final int colorPrimary = 2131099725;
    public static final int colorPrimaryDark = 2131099726;
    /**
     * The digits in a name such as color_222222 are not its stored value: this field holds
     * 2131099727, which is its position 79 plus 2131099648. The color_ fields run for 38 values
     * through 2131099764, and color_FF9133 precedes color_back_text_letter because uppercase "F"
     * sorts before lowercase "b".
     */
    public static final int color_222222 = 2131099727;
    public static final int color_333333 = 2131099728;
    public static final int color_666666 = 2131099729;
    public static final int color_FF9133 = 2131099730;
    public static final int color_back_text_letter = 2131099731;
    public static final int color_border = 2131099732;
    public static final int color_bright_button_disable = 2131099733;
    public static final int color_bright_button_enable = 2131099734;
    public static final int color_bright_button_press = 2131099735;
    public static final int color_count = 2131099736;
    public static final int color_data_save_background = 2131099737;
    public static final int color_divider = 2131099738;
    public static final int color_grey_button_enable = 2131099739;
    public static final int color_hint_login = 2131099740;
    public static final int color_item = 2131099741;
    public static final int color_item_down = 2131099742;
    public static final int color_line = 2131099743;
    public static final int color_line2 = 2131099744;
    public static final int color_login_underline = 2131099745;
    public static final int color_main = 2131099746;
    public static final int color_main_history = 2131099747;
    public static final int color_report_background = 2131099748;
    public static final int color_search = 2131099749;
    public static final int color_select = 2131099750;
    public static final int color_tech_text = 2131099751;
    public static final int color_text_about = 2131099752;
    public static final int color_text_agreement = 2131099753;
    public static final int color_text_custom = 2131099754;
    public static final int color_text_hd = 2131099755;
    public static final int color_text_load = 2131099756;
    public static final int color_text_mdslist = 2131099757;
    public static final int color_text_pause = 2131099758;
    public static final int color_text_phone = 2131099759;
    public static final int color_text_select = 2131099760;
    public static final int color_text_sidebar = 2131099761;
    public static final int color_text_title = 2131099762;
    public static final int color_text_version = 2131099763;
    public static final int color_text_wait = 2131099764;
    /**
     * As with the color_ fields above, common_blue_0090FF holds the sequential value 2131099765
     * and nothing derived from the digits and letters in its name.
     */
    public static final int common_blue_0090FF = 2131099765;
    public static final int custom_tab_page_indicator_text_color = 2131099766;
    public static final int custom_tab_page_indicator_text_selected_color = 2131099767;
    public static final int data_save_button_do_not_enable = 2131099768;
    public static final int data_save_show_background = 2131099769;
    public static final int data_save_show_file_background = 2131099770;
    public static final int data_save_show_text_name = 2131099771;
    public static final int data_stream_background = 2131099772;
    /**
     * The default_ indicator fields take nine values, 2131099773 to 2131099781. The design_ fields
     * after them take thirteen, 2131099782 to 2131099794.
     */
    public static final int default_circle_indicator_fill_color = 2131099773;
    public static final int default_circle_indicator_page_color = 2131099774;
    public static final int default_circle_indicator_stroke_color = 2131099775;
    public static final int default_line_indicator_selected_color = 2131099776;
    public static final int default_line_indicator_unselected_color = 2131099777;
    public static final int default_title_indicator_footer_color = 2131099778;
    public static final int default_title_indicator_selected_color = 2131099779;
    public static final int default_title_indicator_text_color = 2131099780;
    public static final int default_underline_indicator_selected_color = 2131099781;
    public static final int design_bottom_navigation_shadow_color = 2131099782;
    public static final int design_default_color_primary = 2131099783;
    public static final int design_default_color_primary_dark = 2131099784;
    public static final int design_error = 2131099785;
    public static final int design_fab_shadow_end_color = 2131099786;
    public static final int design_fab_shadow_mid_color = 2131099787;
    public static final int design_fab_shadow_start_color = 2131099788;
    public static final int design_fab_stroke_end_inner_color = 2131099789;
    public static final int design_fab_stroke_end_outer_color = 2131099790;
    public static final int design_fab_stroke_top_inner_color = 2131099791;
    public static final int design_fab_stroke_top_outer_color = 2131099792;
    public static final int design_snackbar_background_color = 2131099793;
    public static final int design_tint_password_toggle = 2131099794;
    /**
     * The four dialog_ fields occupy 2131099795 to 2131099798 and come before the dim_ fields
     * because "a" sorts before "m" at the second character.
     */
    public static final int dialog_bg_color = 2131099795;
    public static final int dialog_bluetooth_device_address_textview_color = 2131099796;
    public static final int dialog_button_text_colorr = 2131099797;
    public static final int dialog_honor_line_color = 2131099798;
    public static final int dim_foreground_disabled_material_dark = 2131099799;
    public static final int dim_foreground_disabled_material_light = 2131099800;
    public static final int dim_foreground_material_dark = 2131099801;
    public static final int dim_foreground_material_light = 2131099802;
    public static final int divider_line_color = 2131099803;
    /**
     * The download_child_item_ entries occupy five consecutive values, 2131099804 to 2131099808.
     * Inserting a new name here would push every later field, all the way to
     * white_tan_percent_color, up by one, and each class compiled against the old numbers would
     * then need recompiling.
     */
    public static final int download_child_item_brand_name_text_color = 2131099804;
    public static final int download_child_item_explain_content_text_color = 2131099805;
    public static final int download_child_item_explain_title_text_color = 2131099806;
    public static final int download_child_item_file_size_text_color = 2131099807;
    public static final int download_child_item_version_text_color = 2131099808;
    public static final int download_function_line_color = 2131099809;
    public static final int edit_divider = 2131099810;
    public static final int error_color_material_dark = 2131099811;
    public static final int error_color_material_light = 2131099812;
    public static final int foreground_material_dark = 2131099813;
    public static final int foreground_material_light = 2131099814;
    public static final int frame_button_text_light = 2131099815;
    public static final int frame_button_text_nor = 2131099816;
    public static final int frame_button_text_select = 2131099817;
    /**
     * gray, gray1 and gray2 are three independent fields that happen to hold 2131099818,
     * 2131099819 and 2131099820. Code should read each one by name and not compute gray plus one,
     * because adding any name that sorts before them shifts all three.
     */
    public static final int gray = 2131099818;
    public static final int gray1 = 2131099819;
    public static final int gray2 = 2131099820;
    public static final int green = 2131099821;
    public static final int highlighted_text_material_dark = 2131099822;
    public static final int highlighted_text_material_light = 2131099823;
    public static final int home_find_obd_bt_color = 2131099824;
    public static final int home_find_obd_text_color = 2131099825;
    public static final int home_title_text_color = 2131099826;
    public static final int home_warn_text_color = 2131099827;
    public static final int ic_back_press = 2131099828;
    public static final int ims_login_select_item_bg = 2131099829;
    public static final int input_vin_bt_disable_bg_color = 2131099830;
    public static final int input_vin_text_color = 2131099831;
    /**
     * The ip_ fields take eight consecutive values, 2131099832 to 2131099839. ip_camera_pre comes
     * first because "c" sorts before the "o" of ip_color_.
     */
    public static final int ip_camera_pre = 2131099832;
    public static final int ip_color_accent = 2131099833;
    public static final int ip_color_press = 2131099834;
    public static final int ip_color_primary = 2131099835;
    public static final int ip_color_primary_dark = 2131099836;
    public static final int ip_color_primary_trans = 2131099837;
    public static final int ip_text_primary_inverted = 2131099838;
    public static final int ip_text_secondary_inverted = 2131099839;
    public static final int jbt_color = 2131099840;
    public static final int jbt_new_color = 2131099841;
    public static final int left_menu_background = 2131099842;
    public static final int left_menu_menu_text_color = 2131099843;
    public static final int light_blue = 2131099844;
    public static final int line_color = 2131099845;
    public static final int line_vehicle = 2131099846;
    /**
     * list_divider_line_color through list_view_divider_line_color (2131099847 to 2131099850)
     * precede listbackground (2131099851) because "_" sorts before "b" at the fifth character.
     */
    public static final int list_divider_line_color = 2131099847;
    public static final int list_item_backgroud_focused_color = 2131099848;
    public static final int list_item_backgroud_normal_color = 2131099849;
    public static final int list_view_divider_line_color = 2131099850;
    public static final int listbackground = 2131099851;
    public static final int login_text_color = 2131099852;
    public static final int main_background = 2131099853;
    public static final int main_bg_white_color = 2131099854;
    public static final int main_phone_num_text_color = 2131099855;
    public static final int main_title_text_color = 2131099856;
    public static final int main_top_color = 2131099857;
    public static final int main_top_tab_color = 2131099858;
    public static final int main_top_tab_color_2 = 2131099859;
    public static final int master_text_color = 2131099860;
    /**
     * The material_ fields take twelve values, 2131099861 to 2131099872. Inside the group,
     * material_grey_50 follows material_grey_300 because names are compared character by character
     * and "5" sorts after "3"; the numeric size of the suffix plays no part.
     */
    public static final int material_blue_grey_800 = 2131099861;
    public static final int material_blue_grey_900 = 2131099862;
    public static final int material_blue_grey_950 = 2131099863;
    public static final int material_deep_teal_200 = 2131099864;
    public static final int material_deep_teal_500 = 2131099865;
    public static final int material_grey_100 = 2131099866;
    public static final int material_grey_300 = 2131099867;
    public static final int material_grey_50 = 2131099868;
    public static final int material_grey_600 = 2131099869;
    public static final int material_grey_800 = 2131099870;
    public static final int material_grey_850 = 2131099871;
    public static final int material_grey_900 = 2131099872;
    public static final int matrix_color = 2131099873;
    /**
     * The mtrl_ run takes 26 values, 2131099874 through 2131099899, ending at
     * mtrl_textinput_hovered_box_stroke_color.
     */
    public static final int mtrl_bottom_nav_colored_item_tint = 2131099874;
    public static final int mtrl_bottom_nav_item_tint = 2131099875;
    public static final int mtrl_btn_bg_color_disabled = 2131099876;
    public static final int mtrl_btn_bg_color_selector = 2131099877;
    public static final int mtrl_btn_ripple_color = 2131099878;
    public static final int mtrl_btn_stroke_color_selector = 2131099879;
    public static final int mtrl_btn_text_btn_ripple_color = 2131099880;
    public static final int mtrl_btn_text_color_disabled = 2131099881;
    public static final int mtrl_btn_text_color_selector = 2131099882;
    public static final int mtrl_btn_transparent_bg_color = 2131099883;
    public static final int mtrl_chip_background_color = 2131099884;
    public static final int mtrl_chip_close_icon_tint = 2131099885;
    public static final int mtrl_chip_ripple_color = 2131099886;
    public static final int mtrl_chip_text_color = 2131099887;
    public static final int mtrl_fab_ripple_color = 2131099888;
    public static final int mtrl_scrim_color = 2131099889;
    public static final int mtrl_tabs_colored_ripple_color = 2131099890;
    public static final int mtrl_tabs_icon_color_selector = 2131099891;
    public static final int mtrl_tabs_icon_color_selector_colored = 2131099892;
    public static final int mtrl_tabs_legacy_text_color_selector = 2131099893;
    public static final int mtrl_tabs_ripple_color = 2131099894;
    public static final int mtrl_text_btn_text_color_selector = 2131099895;
    public static final int mtrl_textinput_default_box_stroke_color = 2131099896;
    public static final int mtrl_textinput_disabled_color = 2131099897;
    public static final int mtrl_textinput_filled_box_default_background_color = 2131099898;
    public static final int mtrl_textinput_hovered_box_stroke_color = 2131099899;
    /**
     * no_frame_white, no_wifi_background_color and no_wifi_text_color (2131099900 to 2131099902)
     * come before nocolor (2131099903), again because the underscore sorts before a lowercase
     * letter in the same position.
     */
    public static final int no_frame_white = 2131099900;
    public static final int no_wifi_background_color = 2131099901;
    public static final int no_wifi_text_color = 2131099902;
    public static final int nocolor = 2131099903;
    public static final int notification_action_color_filter = 2131099904;
    public static final int notification_icon_bg_color = 2131099905;
    public static final int notification_material_background_media_default_color = 2131099906;
    /**
     * The obd_ fields take twelve values, 2131099907 to 2131099918. The eight on_line_load_list_
     * fields follow directly, 2131099919 to 2131099926.
     */
    public static final int obd_background_color = 2131099907;
    public static final int obd_color_stroke = 2131099908;
    public static final int obd_dash_line_color = 2131099909;
    public static final int obd_description_text = 2131099910;
    public static final int obd_light_color = 2131099911;
    public static final int obd_press_button_text_color = 2131099912;
    public static final int obd_select_color = 2131099913;
    public static final int obd_set_background_color = 2131099914;
    public static final int obd_set_text_color = 2131099915;
    public static final int obd_switch_color = 2131099916;
    public static final int obd_vehicle_list_color = 2131099917;
    public static final int obd_ver_color = 2131099918;
    public static final int on_line_load_list_item_brand_list_down_text_color = 2131099919;
    public static final int on_line_load_list_item_download_count_text_color = 2131099920;
    public static final int on_line_load_list_item_explain_text_color = 2131099921;
    public static final int on_line_load_list_item_function_text_color = 2131099922;
    public static final int on_line_load_list_item_get_text_color = 2131099923;
    public static final int on_line_load_list_item_next_text_color = 2131099924;
    public static final int on_line_load_list_title_bg_color = 2131099925;
    public static final int on_line_load_list_title_text_color = 2131099926;
    public static final int orange = 2131099927;
    /**
     * The pickerview_ fields take nine values, 2131099928 to 2131099936. Uppercase "C" in
     * pickerview_bgColor_default places it before pickerview_bg_topbar, since "C" sorts before
     * "_".
     */
    public static final int pickerview_bgColor_default = 2131099928;
    public static final int pickerview_bgColor_overlay = 2131099929;
    public static final int pickerview_bg_topbar = 2131099930;
    public static final int pickerview_timebtn_nor = 2131099931;
    public static final int pickerview_timebtn_pre = 2131099932;
    public static final int pickerview_topbar_title = 2131099933;
    public static final int pickerview_wheelview_textcolor_center = 2131099934;
    public static final int pickerview_wheelview_textcolor_divider = 2131099935;
    public static final int pickerview_wheelview_textcolor_out = 2131099936;
    public static final int possible_result_points = 2131099937;
    public static final int primary_dark_material_dark = 2131099938;
    public static final int primary_dark_material_light = 2131099939;
    public static final int primary_material_dark = 2131099940;
    public static final int primary_material_light = 2131099941;
    public static final int primary_text_default_material_dark = 2131099942;
    public static final int primary_text_default_material_light = 2131099943;
    public static final int primary_text_disabled_material_dark = 2131099944;
    public static final int primary_text_disabled_material_light = 2131099945;
    public static final int problem_feedback_border_color = 2131099946;
    public static final int problem_feedback_textview_text_color = 2131099947;
    public static final int progress_normal_text_color = 2131099948;
    public static final int progress_text_color = 2131099949;
    /**
     * The qd_ fields take eight consecutive values, 2131099950 to 2131099957.
     */
    public static final int qd_city_select_color_white = 2131099950;
    public static final int qd_new_location = 2131099951;
    public static final int qd_new_time_text_color = 2131099952;
    public static final int qd_process_bg = 2131099953;
    public static final int qd_select_text_color = 2131099954;
    public static final int qd_tips_bg = 2131099955;
    public static final int qd_title_bg = 2131099956;
    public static final int qd_withe_color_bg = 2131099957;
    public static final int rebuild_vehicle_normal_radius = 2131099958;
    public static final int rebuild_vehicle_pressed_item = 2131099959;
    public static final int red = 2131099960;
    /**
     * The register_ fields take five values, 2131099961 to 2131099965. register_button_color comes
     * first because "b" sorts before "l".
     */
    public static final int register_button_color = 2131099961;
    public static final int register_login_click_textview_text_color = 2131099962;
    public static final int register_login_edit_text_item_background_color = 2131099963;
    public static final int register_login_edit_text_item_stroke_color = 2131099964;
    public static final int register_login_textview_hint_text_color = 2131099965;
    public static final int remote_assistance_tv_text_color = 2131099966;
    public static final int result_view = 2131099967;
    public static final int ripple_material_dark = 2131099968;
    public static final int ripple_material_light = 2131099969;
    /**
     * The scan_ fields take eighteen values, 2131099970 to 2131099987. scanlist then takes
     * 2131099988, after the whole group, by the same underscore rule.
     */
    public static final int scan_back = 2131099970;
    public static final int scan_button_popup_background = 2131099971;
    public static final int scan_car_speed = 2131099972;
    public static final int scan_keyboard_bg = 2131099973;
    public static final int scan_keyboard_button_line_bg = 2131099974;
    public static final int scan_keyboard_button_pressed_bg = 2131099975;
    public static final int scan_list_popup_background = 2131099976;
    public static final int scan_list_progress_background = 2131099977;
    public static final int scan_list_scrollbar_background = 2131099978;
    public static final int scan_progress_bottom_bg = 2131099979;
    public static final int scan_progress_content_bg = 2131099980;
    public static final int scan_progress_qr_code_top_color = 2131099981;
    public static final int scan_progress_top_bg = 2131099982;
    public static final int scan_progress_top_content_bg = 2131099983;
    public static final int scan_result_text_color = 2131099984;
    public static final int scan_result_warm_text_color = 2131099985;
    public static final int scan_system_fault_text_color = 2131099986;
    public static final int scan_table_title_color = 2131099987;
    public static final int scanlist = 2131099988;
    public static final int secondary_text_default_material_dark = 2131099989;
    public static final int secondary_text_default_material_light = 2131099990;
    public static final int secondary_text_disabled_material_dark = 2131099991;
    public static final int secondary_text_disabled_material_light = 2131099992;
    public static final int select_pay_type_money_text_color = 2131099993;
    public static final int select_pay_type_text_color = 2131099994;
    public static final int select_vehicle_country_list_bg = 2131099995;
    public static final int selectedbtn = 2131099996;
    public static final int settings_list_item_assistant_textview_text_color = 2131099997;
    public static final int settings_list_item_main_textview_text_color = 2131099998;
    public static final int settings_my_devices_list_bluetooth_address_major_text_color = 2131099999;
    /**
     * side_bar_text_color holds the round-looking 2131100000 only because of its place in the
     * sequence: position 352 plus 2131099648.
     */
    public static final int side_bar_text_color = 2131100000;
    public static final int special_func_list_func_count_text_color = 2131100001;
    public static final int special_func_list_func_name_text_color = 2131100002;
    /**
     * The switch_thumb_ fields take six values, 2131100003 to 2131100008, with each _dark entry
     * directly before its _light partner.
     */
    public static final int switch_thumb_disabled_material_dark = 2131100003;
    public static final int switch_thumb_disabled_material_light = 2131100004;
    public static final int switch_thumb_material_dark = 2131100005;
    public static final int switch_thumb_material_light = 2131100006;
    public static final int switch_thumb_normal_material_dark = 2131100007;
    public static final int switch_thumb_normal_material_light = 2131100008;
    public static final int table_divider_line_color = 2131100009;
    public static final int table_title_color = 2131100010;
    public static final int textcolor_checked_style = 2131100011;
    public static final int time_color_bg = 2131100012;
    public static final int title_bar_background_color = 2131100013;
    public static final int title_bar_center_text_color = 2131100014;
    public static final int title_bar_divider_line_color = 2131100015;
    public static final int title_bar_left_right_text_color = 2131100016;
    public static final int title_right = 2131100017;
    public static final int tooltip_background_dark = 2131100018;
    public static final int tooltip_background_light = 2131100019;
    /**
     * The tpms_update_dialog_ fields (2131100020 to 2131100027) and the vci_update_dialog_ fields
     * (2131100032 to 2131100039) share the same eight suffixes in the same order. Each entry in
     * the second group therefore sits exactly twelve above its partner. That gap holds only as
     * long as no name is added between the two groups.
     */
    public static final int tpms_update_dialog_bg_solid_color = 2131100020;
    public static final int tpms_update_dialog_bg_stroke_color = 2131100021;
    public static final int tpms_update_dialog_button_text_color = 2131100022;
    public static final int tpms_update_dialog_msg_text_color = 2131100023;
    public static final int tpms_update_dialog_progress_bar_bg_color = 2131100024;
    public static final int tpms_update_dialog_progress_bar_progress_color = 2131100025;
    public static final int tpms_update_dialog_progress_bar_stroke_color = 2131100026;
    public static final int tpms_update_dialog_title_text_color = 2131100027;
    /**
     * transparent holds 2131100028, a nonzero value fixed by its position 380 in the sequence and
     * not by its name.
     */
    public static final int transparent = 2131100028;
    public static final int updata_list_color = 2131100029;
    public static final int updata_main_color = 2131100030;
    public static final int usbuart_bg = 2131100031;
    public static final int vci_update_dialog_bg_solid_color = 2131100032;
    public static final int vci_update_dialog_bg_stroke_color = 2131100033;
    public static final int vci_update_dialog_button_text_color = 2131100034;
    public static final int vci_update_dialog_msg_text_color = 2131100035;
    public static final int vci_update_dialog_progress_bar_bg_color = 2131100036;
    public static final int vci_update_dialog_progress_bar_progress_color = 2131100037;
    public static final int vci_update_dialog_progress_bar_stroke_color = 2131100038;
    public static final int vci_update_dialog_title_text_color = 2131100039;
    public static final int vehicle_list_color = 2131100040;
    /**
     * vehicle_list_color (2131100040) precedes vehicle_list_item_backgroud_focused_color
     * (2131100041) because a name that is a prefix of another sorts first.
     */
    public static final int vehicle_list_item_backgroud_focused_color = 2131100041;
    public static final int vehicle_list_item_vehicle_name_text_color = 2131100042;
    public static final int verification_code_color = 2131100043;
    public static final int viewfinder_mask = 2131100044;
    public static final int vin_input_edit_text_item_background_color = 2131100045;
    public static final int vin_input_edit_text_item_stroke_color = 2131100046;
    /**
     * The vinc_ fields take fifteen values, 2131100047 to 2131100061.
     */
    public static final int vinc_black_text_color = 2131100047;
    public static final int vinc_blue_text_color = 2131100048;
    public static final int vinc_button_disable_bg_color = 2131100049;
    public static final int vinc_button_text_normal_color = 2131100050;
    public static final int vinc_empty_button_text_color = 2131100051;
    public static final int vinc_footer_textcolor_style = 2131100052;
    public static final int vinc_gray_text_color = 2131100053;
    public static final int vinc_green_text_color = 2131100054;
    public static final int vinc_jbt_color = 2131100055;
    public static final int vinc_list_item_master_text_color = 2131100056;
    public static final int vinc_main_text_color = 2131100057;
    public static final int vinc_master_text_color = 2131100058;
    public static final int vinc_red_text_color = 2131100059;
    public static final int vinc_solid_button_text_color = 2131100060;
    public static final int vinc_white_color = 2131100061;
    /**
     * The vpi__ fields take ten values, 2131100062 to 2131100071, and follow vinc_ because "p"
     * sorts after "i". The double underscore is part of each name and must be written that way by
     * callers.
     */
    public static final int vpi__background_holo_dark = 2131100062;
    public static final int vpi__background_holo_light = 2131100063;
    public static final int vpi__bright_foreground_disabled_holo_dark = 2131100064;
    public static final int vpi__bright_foreground_disabled_holo_light = 2131100065;
    public static final int vpi__bright_foreground_holo_dark = 2131100066;
    public static final int vpi__bright_foreground_holo_light = 2131100067;
    public static final int vpi__bright_foreground_inverse_holo_dark = 2131100068;
    public static final int vpi__bright_foreground_inverse_holo_light = 2131100069;
    public static final int vpi__dark_theme = 2131100070;
    public static final int vpi__light_theme = 2131100071;
    public static final int wavesidebar_index_color = 2131100072;
    /**
     * white is 2131100073, position 425. It precedes white_tan_percent_color because it is the
     * shorter name with the same start.
     */
    public static final int white = 2131100073;
    /**
     * Last and highest value, 2131100074 at position 426, so the class holds 427 fields. A name
     * sorting after it would take 2131100075, leaving 16383573 values below Integer.MAX_VALUE of
     * 2147483647. All values are distinct, which lets any mix of them serve together as case
     * labels in one switch; a duplicate value would make such a switch fail to compile.
     */
    public static final int white_tan_percent_color = 2131100074;
}
