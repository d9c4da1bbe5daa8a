/*
 * Maps each name to a fixed int through public static final fields set from literals. These are
 * compile-time constants, so the Java compiler copies each value into every class that reads it,
 * and changing one here only reaches callers that are recompiled. Names and values ascend together
 * down the file, with names in character-code order and capitals first. The 292 values are
 * distinct and fall between 2131689472 and 2131690749, with unused numbers scattered between them.
 */
package com.jallalor.mds.sdk;

/**
 * Final, so it cannot be subclassed. Each field below is a constant expression and can serve as a
 * switch case label; because the values are distinct, such a switch compiles, whereas two equal
 * values would be rejected as duplicate labels.
 */
public final class R$string {
   /**
    * Lowest value in the class; every later field is larger, so a range test between this field
    * and the last one takes in all of them, though many numbers inside that range belong to no
    * field.
    */
   public static final int CHECKCODE_PHONE_NOTMATCHING = 2131689472;
   public static final int CHECKCODE_TIMEOUT = 2131689473;
   /**
    * Adding one to CHECKCODE_TIMEOUT (2131689473) gives 2131689474, which matches no field; this
    * value is 2131689475, so neighbouring names need not hold neighbouring values.
    */
   public static final int Ds_data_stream_data = 2131689475;
   /**
    * Four numbers, 2131689476 to 2131689479, lie unused before this value of 2131689480.
    */
   public static final int NEWPHONE_NOTEQUAL_OLDPHONE = 2131689480;
   public static final int REGISTER_HAVE_PHONE = 2131689482;
   /**
    * This field and the next two run 2131689483, 2131689484 and 2131689485 without a gap; then
    * 2131689486 is skipped before RESPONSE_CHECK_CODE_FAIL.
    */
   public static final int RESPOND_DEVICE_INVALID_METHOD = 2131689483;
   public static final int RESPOND_DEVICE_INVALID_PARAMETER = 2131689484;
   public static final int RESPOND_DEVICE_SERVER_ERROR = 2131689485;
   /**
    * From here the RESPONSE_ names continue in name order, and their values keep ascending with
    * single-number gaps such as 2131689490, 2131689497 and 2131689501.
    */
   public static final int RESPONSE_CHECK_CODE_FAIL = 2131689487;
   public static final int RESPONSE_CLIENT_UNEXIT = 2131689488;
   public static final int RESPONSE_CODE_ERROR = 2131689489;
   public static final int RESPONSE_DEVICE_NO_MASTERS = 2131689491;
   public static final int RESPONSE_DEVICE_UNBIND = 2131689492;
   public static final int RESPONSE_DEVICE_UNEXIST = 2131689493;
   public static final int RESPONSE_DEVICE_UNOUTPUT = 2131689494;
   public static final int RESPONSE_EMAIL_NULL = 2131689495;
   public static final int RESPONSE_EMAIL_SEND_FAIL = 2131689496;
   public static final int RESPONSE_HAVE_DEVICE = 2131689498;
   public static final int RESPONSE_HAVE_UPDATE = 2131689499;
   public static final int RESPONSE_IMG_ERROR = 2131689500;
   public static final int RESPONSE_NO_AUTHENTICATION = 2131689502;
   public static final int RESPONSE_NO_CONTENT = 2131689503;
   public static final int RESPONSE_NO_INFORMATION = 2131689504;
   /**
    * The numbers on either side of this value, 2131689505 and 2131689507, are unused.
    */
   public static final int RESPONSE_NO_RESULT = 2131689506;
   public static final int RESPONSE_ORDER_NOT_EXIST = 2131689508;
   public static final int RESPONSE_ORDER_STATE_ERROR = 2131689509;
   public static final int RESPONSE_PARAM_NULL = 2131689510;
   public static final int RESPONSE_POWER_NO = 2131689511;
   public static final int RESPONSE_PWD_ERROR = 2131689512;
   public static final int RESPONSE_REPEAT = 2131689513;
   public static final int RESPONSE_RETRY_MORE = 2131689514;
   public static final int RESPONSE_RETRY_THAN = 2131689515;
   public static final int RESPONSE_SERVER_FAILED = 2131689516;
   /**
    * Sits between two gaps: 2131689517 before it and 2131689519 after it belong to no field.
    */
   public static final int RESPONSE_SET_PWS_SUCCESS = 2131689518;
   public static final int RESPONSE_TIME_OUT = 2131689520;
   public static final int RESPONSE_UNNEEDED = 2131689521;
   public static final int RESPONSE_USER_BAN = 2131689522;
   public static final int RESPONSE_USER_EXIST = 2131689523;
   public static final int RESPONSE_USER_UNEXIST = 2131689524;
   public static final int RESPONSE_VCI_ALREADY_DEFAULT = 2131689525;
   /**
    * 2131689526 is skipped before this value, one of the last gaps among the capitalised names.
    */
   public static final int SMS_SEND_FREQUENTLY = 2131689527;
   public static final int SMS_SEND_OUT = 2131689528;
   /**
    * USERNAME_SAVE comes before USER_LOGGED_OUT because N has a lower character code than the
    * underscore, and their values follow the same order, 2131689529 then 2131689530.
    */
   public static final int USERNAME_SAVE = 2131689529;
   public static final int USER_LOGGED_OUT = 2131689530;
   public static final int USER_UNBOUND_PHONE = 2131689531;
   /**
    * First lower-case name; every name starting with a capital sorts before it by character code.
    * 2131689532 is left unused before its value. From here to aby_setting_title the values run
    * without a gap: 44 numbers from 2131689533 to 2131689576.
    */
   public static final int abc_action_bar_home_description = 2131689533;
   public static final int abc_action_bar_up_description = 2131689534;
   public static final int abc_action_menu_overflow_description = 2131689535;
   public static final int abc_action_mode_done = 2131689536;
   public static final int abc_activity_chooser_view_see_all = 2131689537;
   /**
    * abc_activity_chooser_view_see_all precedes this name because the underscore sorts before c,
    * and the values match that order, 2131689537 then 2131689538.
    */
   public static final int abc_activitychooserview_choose_application = 2131689538;
   public static final int abc_capital_off = 2131689539;
   public static final int abc_capital_on = 2131689540;
   public static final int abc_font_family_body_1_material = 2131689541;
   public static final int abc_font_family_body_2_material = 2131689542;
   public static final int abc_font_family_button_material = 2131689543;
   public static final int abc_font_family_caption_material = 2131689544;
   public static final int abc_font_family_display_1_material = 2131689545;
   public static final int abc_font_family_display_2_material = 2131689546;
   public static final int abc_font_family_display_3_material = 2131689547;
   public static final int abc_font_family_display_4_material = 2131689548;
   public static final int abc_font_family_headline_material = 2131689549;
   public static final int abc_font_family_menu_material = 2131689550;
   public static final int abc_font_family_subhead_material = 2131689551;
   public static final int abc_font_family_title_material = 2131689552;
   /**
    * The abc_menu_ fields span 2131689553 to 2131689561, one value per field in the same order as
    * their names.
    */
   public static final int abc_menu_alt_shortcut_label = 2131689553;
   public static final int abc_menu_ctrl_shortcut_label = 2131689554;
   public static final int abc_menu_delete_shortcut_label = 2131689555;
   public static final int abc_menu_enter_shortcut_label = 2131689556;
   public static final int abc_menu_function_shortcut_label = 2131689557;
   public static final int abc_menu_meta_shortcut_label = 2131689558;
   public static final int abc_menu_shift_shortcut_label = 2131689559;
   public static final int abc_menu_space_shortcut_label = 2131689560;
   public static final int abc_menu_sym_shortcut_label = 2131689561;
   public static final int abc_prepend_shortcut_label = 2131689562;
   public static final int abc_search_hint = 2131689563;
   public static final int abc_searchview_description_clear = 2131689564;
   public static final int abc_searchview_description_query = 2131689565;
   public static final int abc_searchview_description_search = 2131689566;
   public static final int abc_searchview_description_submit = 2131689567;
   public static final int abc_searchview_description_voice = 2131689568;
   public static final int abc_shareactionprovider_share_with = 2131689569;
   public static final int abc_shareactionprovider_share_with_application = 2131689570;
   public static final int abc_toolbar_collapse_description = 2131689571;
   /**
    * The aby_ group takes the last five values of the unbroken run, 2131689572 to 2131689576.
    */
   public static final int aby_desc = 2131689572;
   public static final int aby_label = 2131689573;
   public static final int aby_set = 2131689574;
   public static final int aby_setting_msg = 2131689575;
   public static final int aby_setting_title = 2131689576;
   /**
    * Three numbers, 2131689577 to 2131689579, are skipped before this one. The an_che_ names then
    * run gap-free for 41 values, up to 2131689620.
    */
   public static final int an_che_no_network = 2131689580;
   public static final int an_che_str_after_connection = 2131689581;
   public static final int an_che_str_button_check_next = 2131689582;
   public static final int an_che_str_button_confirm_finish = 2131689583;
   public static final int an_che_str_button_continue_check = 2131689584;
   public static final int an_che_str_button_fast_test = 2131689585;
   public static final int an_che_str_button_no = 2131689586;
   public static final int an_che_str_button_obd_check = 2131689587;
   public static final int an_che_str_button_toolbox = 2131689588;
   public static final int an_che_str_button_yes = 2131689589;
   public static final int an_che_str_check_result_no_qualified = 2131689590;
   public static final int an_che_str_check_result_qualified = 2131689591;
   public static final int an_che_str_communication_failed = 2131689592;
   public static final int an_che_str_communication_failed_after_connection = 2131689593;
   public static final int an_che_str_communication_failed_no_obd = 2131689594;
   public static final int an_che_str_communication_failed_obd_corruption = 2131689595;
   public static final int an_che_str_communication_succeed = 2131689596;
   public static final int an_che_str_data_receive_errors = 2131689597;
   public static final int an_che_str_data_stream_result_data = 2131689598;
   public static final int an_che_str_emission_check_not_qualified = 2131689599;
   public static final int an_che_str_enter_vin_code = 2131689600;
   public static final int an_che_str_enter_vin_code_at_least_eight = 2131689601;
   public static final int an_che_str_not_connect_server = 2131689602;
   public static final int an_che_str_obd_corruption = 2131689603;
   public static final int an_che_str_obd_no_find = 2131689604;
   /**
    * Capital D sorts before the lower-case g of the next name, so 2131689605 precedes 2131689606
    * just as the names do.
    */
   public static final int an_che_str_obd_type_Diesel = 2131689605;
   public static final int an_che_str_obd_type_gasoline = 2131689606;
   public static final int an_che_str_perfect_license_plate_information = 2131689607;
   public static final int an_che_str_server_no_response = 2131689608;
   public static final int an_che_str_server_no_response_please_connect = 2131689609;
   public static final int an_che_str_server_not_set = 2131689610;
   public static final int an_che_str_server_upload_data = 2131689611;
   public static final int an_che_str_server_upload_failed = 2131689612;
   public static final int an_che_str_server_upload_failed_yes_no = 2131689613;
   public static final int an_che_str_server_upload_success = 2131689614;
   public static final int an_che_str_step_check_finish = 2131689615;
   public static final int an_che_str_step_emission_check = 2131689616;
   public static final int an_che_str_step_emission_check_finish = 2131689617;
   public static final int an_che_str_step_emission_check_not_qualified = 2131689618;
   public static final int an_che_str_step_finish = 2131689619;
   public static final int an_che_str_wait_server_response = 2131689620;
   /**
    * 2131689621 is unused before this value. The next field jumps to 2131689626, leaving
    * 2131689623 to 2131689625 unused.
    */
   public static final int app_name = 2131689622;
   public static final int appbar_scrolling_view_behavior = 2131689626;
   /**
    * back and back_home open another unbroken run, 2131689629 to 2131689639, which ends at
    * bluetooth_discovering_default_device.
    */
   public static final int back = 2131689629;
   public static final int back_home = 2131689630;
   public static final int bluetooth_alert_info_caption = 2131689631;
   public static final int bluetooth_ble_connecting_device = 2131689632;
   public static final int bluetooth_cancle = 2131689633;
   public static final int bluetooth_confirm = 2131689634;
   public static final int bluetooth_device_isDefault = 2131689635;
   public static final int bluetooth_disconnected = 2131689636;
   public static final int bluetooth_disconnected_will_return_home = 2131689637;
   public static final int bluetooth_discovering_band_device = 2131689638;
   public static final int bluetooth_discovering_default_device = 2131689639;
   /**
    * After that run, 2131689640 to 2131689642 are skipped. The next fields then sit apart as well,
    * at 2131689643, 2131689645 and 2131689648.
    */
   public static final int bluetooth_is_off = 2131689643;
   public static final int bluetooth_matched = 2131689645;
   public static final int bluetooth_search = 2131689648;
   public static final int bluetooth_status_connected = 2131689649;
   public static final int bluetooth_status_disconnected = 2131689650;
   public static final int bluetooth_unmatched = 2131689651;
   /**
    * bluretooth sorts after bluetooth because r follows e at the fourth character. Its value
    * 2131689652 is the last before a jump of eleven to 2131689663.
    */
   public static final int bluretooth_connect_fail_info = 2131689652;
   public static final int bottom_sheet_behavior = 2131689663;
   /**
    * The values now spread out: 2131689670, 2131689672 and 2131689675 each leave unused numbers
    * between them.
    */
   public static final int buletooth_con_pair = 2131689670;
   public static final int buletooth_not_found = 2131689672;
   public static final int cancel = 2131689675;
   /**
    * Thirteen numbers, 2131689676 to 2131689688, are unused before this value.
    */
   public static final int character_counter_pattern = 2131689689;
   public static final int choose_car_brand_tip = 2131689692;
   /**
    * The three data_save_ fields are consecutive, 2131689708 to 2131689710. They are followed by
    * the widest gap up to this point, 52 unused numbers before 2131689763.
    */
   public static final int data_save_function_fragment_manager_data_stream = 2131689708;
   public static final int data_save_function_fragment_manager_dtc = 2131689709;
   public static final int data_save_function_fragment_manager_vehicle_info = 2131689710;
   public static final int ecu_information_attribute = 2131689763;
   public static final int ecu_information_value = 2131689766;
   /**
    * The fgh_ names hold seven consecutive values, 2131689771 to 2131689777.
    */
   public static final int fgh_mask_bottom = 2131689771;
   public static final int fgh_mask_top_pull = 2131689772;
   public static final int fgh_mask_top_release = 2131689773;
   public static final int fgh_text_game_over = 2131689774;
   public static final int fgh_text_loading = 2131689775;
   public static final int fgh_text_loading_failed = 2131689776;
   public static final int fgh_text_loading_finish = 2131689777;
   public static final int getting_pay_information = 2131689787;
   public static final int hint_idendtify_code = 2131689796;
   public static final int hint_register_password = 2131689814;
   public static final int hint_register_username = 2131689816;
   public static final int input_phone_num_is_unvalid = 2131689826;
   public static final int isdowning = 2131689843;
   /**
    * The two language_ fields are adjacent, at 2131689855 and 2131689856.
    */
   public static final int language_chinese = 2131689855;
   public static final int language_english = 2131689856;
   public static final int login_out = 2131689881;
   public static final int manual_mode = 2131689885;
   public static final int no_network = 2131689910;
   public static final int not_news = 2131689912;
   public static final int obd_mode = 2131689914;
   public static final int open_app = 2131689915;
   public static final int operation_mode_selection_mode_msg = 2131689916;
   public static final int operation_mode_selection_title = 2131689917;
   public static final int password_toggle_content_description = 2131689919;
   /**
    * The four path_password_ fields sit inside the unbroken run 2131689919 to 2131689926, which
    * also holds password_toggle_content_description before them and the three pay_ fields after
    * them.
    */
   public static final int path_password_eye = 2131689920;
   public static final int path_password_eye_mask_strike_through = 2131689921;
   public static final int path_password_eye_mask_visible = 2131689922;
   public static final int path_password_strike_through = 2131689923;
   public static final int pay_and_show_in_local = 2131689924;
   public static final int pay_money_count = 2131689925;
   public static final int pay_wrong_can_back = 2131689926;
   /**
    * After 45 unused numbers, the ten problem_feedback_type_ fields take 2131689972 to 2131689981
    * in name order.
    */
   public static final int problem_feedback_type_active_system = 2131689972;
   public static final int problem_feedback_type_actuator_test = 2131689973;
   public static final int problem_feedback_type_dtc = 2131689974;
   public static final int problem_feedback_type_no_test_model = 2131689975;
   public static final int problem_feedback_type_obd_connection_failed = 2131689976;
   public static final int problem_feedback_type_obd_incomplete_data = 2131689977;
   public static final int problem_feedback_type_obd_no_button = 2131689978;
   public static final int problem_feedback_type_other = 2131689979;
   public static final int problem_feedback_type_read_data_stream = 2131689980;
   public static final int problem_feedback_type_special_function = 2131689981;
   /**
    * The value jumps by 66 here, from 2131689981 to 2131690047.
    */
   public static final int search_menu_title = 2131690047;
   /**
    * Opens a run of 19 consecutive values, 2131690080 to 2131690098: the 17 srl_ fields, then
    * start and status_bar_notification_info_overflow.
    */
   public static final int srl_component_falsify = 2131690080;
   public static final int srl_content_empty = 2131690081;
   public static final int srl_footer_failed = 2131690082;
   public static final int srl_footer_finish = 2131690083;
   public static final int srl_footer_loading = 2131690084;
   public static final int srl_footer_nothing = 2131690085;
   public static final int srl_footer_pulling = 2131690086;
   public static final int srl_footer_refreshing = 2131690087;
   public static final int srl_footer_release = 2131690088;
   public static final int srl_header_failed = 2131690089;
   public static final int srl_header_finish = 2131690090;
   public static final int srl_header_loading = 2131690091;
   public static final int srl_header_pulling = 2131690092;
   public static final int srl_header_refreshing = 2131690093;
   public static final int srl_header_release = 2131690094;
   public static final int srl_header_secondary = 2131690095;
   public static final int srl_header_update = 2131690096;
   public static final int start = 2131690097;
   public static final int status_bar_notification_info_overflow = 2131690098;
   /**
    * 57 unused numbers come before this first str_ value. The str_ names then stay in name order,
    * and their values keep ascending.
    */
   public static final int str_alert_check_vin = 2131690156;
   public static final int str_alert_info_caption = 2131690159;
   public static final int str_bt_enable_request = 2131690221;
   public static final int str_click_invalid = 2131690230;
   public static final int str_data_stream_wave_exiting = 2131690231;
   public static final int str_double_click_invalid = 2131690235;
   public static final int str_download_dialog_title = 2131690239;
   public static final int str_dtc_no_repair_data = 2131690254;
   /**
    * The str_header_ fields run from 2131690275 to 2131690288. Only 2131690280 is unused, between
    * str_header_min and str_header_serial_number.
    */
   public static final int str_header_datastream_name = 2131690275;
   public static final int str_header_description = 2131690276;
   public static final int str_header_group_id = 2131690277;
   public static final int str_header_max = 2131690278;
   public static final int str_header_min = 2131690279;
   public static final int str_header_serial_number = 2131690281;
   public static final int str_header_status = 2131690282;
   public static final int str_header_trouble_code = 2131690283;
   public static final int str_header_type = 2131690284;
   public static final int str_header_value = 2131690285;
   public static final int str_header_value_range = 2131690286;
   public static final int str_header_value_status = 2131690287;
   public static final int str_header_value_unit = 2131690288;
   public static final int str_obd_wait_vci_upgrade = 2131690350;
   /**
    * str_privateLibDtc sorts before str_pubicLibDtc because r precedes u, and their values
    * 2131690365 and 2131690366 are adjacent.
    */
   public static final int str_privateLibDtc = 2131690365;
   public static final int str_pubicLibDtc = 2131690366;
   /**
    * The seven str_scan_system_ fields take 2131690385 to 2131690391 without a gap.
    */
   public static final int str_scan_system_can_get_in = 2131690385;
   public static final int str_scan_system_can_not_get_in = 2131690386;
   public static final int str_scan_system_for_fault = 2131690387;
   public static final int str_scan_system_for_normal = 2131690388;
   public static final int str_scan_system_for_unknown = 2131690389;
   public static final int str_scan_system_no = 2131690390;
   public static final int str_scan_system_yes = 2131690391;
   public static final int str_single_click_invalid = 2131690398;
   /**
    * The seven str_tpms_ fields likewise run from 2131690412 to 2131690418 without a gap.
    */
   public static final int str_tpms_bin_update = 2131690412;
   public static final int str_tpms_dialog_hint_title = 2131690413;
   public static final int str_tpms_disconneted = 2131690414;
   public static final int str_tpms_offline = 2131690415;
   public static final int str_tpms_send_cmd_failed = 2131690416;
   public static final int str_tpms_transfer_data_error = 2131690417;
   public static final int str_tpms_update_failed = 2131690418;
   public static final int str_vci_first_use_register_fail_hint = 2131690423;
   public static final int str_vci_first_use_register_hint = 2131690424;
   /**
    * The widest step in the class, 125, separates the previous value 2131690424 from this one,
    * 2131690549.
    */
   public static final int title_right_load_getall = 2131690549;
   public static final int title_right_load_pause = 2131690550;
   public static final int toast_newpwd_confirmpwd_different = 2131690564;
   public static final int toast_newpwd_oldpwd_same = 2131690565;
   /**
    * Among these toast_ fields, 2131690577 is the only unused number between 2131690575 and
    * 2131690580. It falls between toast_register_new_passwordNotMatch and
    * toast_register_old_passwordNotMatch.
    */
   public static final int toast_register_endnotpoint = 2131690575;
   public static final int toast_register_new_passwordNotMatch = 2131690576;
   public static final int toast_register_old_passwordNotMatch = 2131690578;
   public static final int toast_register_passwordNotMatch = 2131690579;
   public static final int toast_register_usernameNotMatch = 2131690580;
   /**
    * From here the toast_ values step by two: 2131690582, 2131690584, 2131690586 and 2131690588.
    */
   public static final int toast_sacn_SN = 2131690582;
   public static final int toast_set_SN = 2131690584;
   public static final int toast_set_phoneele = 2131690586;
   public static final int toast_sn_checkNum_please_input = 2131690588;
   /**
    * The tpms_update_ fields run gap-free from 2131690591 to 2131690595. The vci_update_ fields
    * below use the same five suffixes, in the same order, at 2131690670 to 2131690674.
    */
   public static final int tpms_update_confirm_btn = 2131690591;
   public static final int tpms_update_download_app = 2131690592;
   public static final int tpms_update_download_sdk = 2131690593;
   public static final int tpms_update_failed = 2131690594;
   public static final int tpms_update_progress_title = 2131690595;
   public static final int try_again = 2131690604;
   public static final int unknow_setting_msg = 2131690631;
   public static final int unknow_setting_title = 2131690632;
   /**
    * At 2131690669, this value sits directly before the five vci_update_ values.
    */
   public static final int vci_init_failed = 2131690669;
   public static final int vci_update_confirm_btn = 2131690670;
   public static final int vci_update_download_app = 2131690671;
   public static final int vci_update_download_sdk = 2131690672;
   public static final int vci_update_failed = 2131690673;
   public static final int vci_update_progress_title = 2131690674;
   public static final int will_back_home = 2131690740;
   /**
    * Highest value in the class. 2131690749 minus the first field's 2131689472 is 1277, so the 292
    * fields spread over 1278 numbers, and this value still lies 15792898 below the largest int.
    */
   public static final int yes = 2131690749;

   /**
    * Private and empty, so no instance is made and callers only read the static fields. A read of
    * a constant field that is compiled into another class does not trigger initialization of this
    * class.
    */
   private R$string() {
   }
}
