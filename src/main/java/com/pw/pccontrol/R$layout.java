package com.pw.pccontrol;

/**
 * Resource Layout<br>
 */
public final class R$layout {

    /**
     * Private so the class is never instantiated; it only holds int constants, and being final it
     * cannot be subclassed either. Each value follows the Android resource ID layout 0xPPTTEEEE:
     * package 0x7f, type 0x0a for every layout here, then an entry index. The indices run without
     * gaps from 0x0000 to 0x008d (142 entries) in name order. For example, 0x7f0a001e has entry
     * 0x001e, which is 30, and names activity_main. A value must match the entry the resource
     * table holds under that name. Otherwise inflating it loads a different layout, or
     * Resources.NotFoundException is thrown. Java copies these compile-time constants into every
     * class that reads them, so a changed value reaches those classes only once they are
     * recompiled.
     */
    private R$layout() {
    }

    /**
     * R$layout.abc_action_bar_title_item<br>
     * Layout文件:abc_action_bar_title_item.xml<br>
     */
    public static final int abc_action_bar_title_item = 0x7f0a0000;
    /**
     * R$layout.abc_action_bar_up_container<br>
     * Layout文件:abc_action_bar_up_container.xml<br>
     */
    public static final int abc_action_bar_up_container = 0x7f0a0001;
    /**
     * R$layout.abc_action_menu_item_layout<br>
     * Layout文件:abc_action_menu_item_layout.xml<br>
     */
    public static final int abc_action_menu_item_layout = 0x7f0a0002;
    /**
     * R$layout.abc_action_menu_layout<br>
     * Layout文件:abc_action_menu_layout.xml<br>
     */
    public static final int abc_action_menu_layout = 0x7f0a0003;
    /**
     * R$layout.abc_action_mode_bar<br>
     * Layout文件:abc_action_mode_bar.xml<br>
     */
    public static final int abc_action_mode_bar = 0x7f0a0004;
    /**
     * R$layout.abc_action_mode_close_item_material<br>
     * Layout文件:abc_action_mode_close_item_material.xml<br>
     */
    public static final int abc_action_mode_close_item_material = 0x7f0a0005;
    /**
     * R$layout.abc_activity_chooser_view<br>
     * Layout文件:abc_activity_chooser_view.xml<br>
     */
    public static final int abc_activity_chooser_view = 0x7f0a0006;
    /**
     * R$layout.abc_activity_chooser_view_list_item<br>
     * Layout文件:abc_activity_chooser_view_list_item.xml<br>
     */
    public static final int abc_activity_chooser_view_list_item = 0x7f0a0007;
    /**
     * R$layout.abc_alert_dialog_button_bar_material<br>
     * Layout文件:abc_alert_dialog_button_bar_material.xml<br>
     */
    public static final int abc_alert_dialog_button_bar_material = 0x7f0a0008;
    /**
     * R$layout.abc_alert_dialog_material<br>
     * Layout文件:abc_alert_dialog_material.xml<br>
     */
    public static final int abc_alert_dialog_material = 0x7f0a0009;
    /**
     * R$layout.abc_alert_dialog_title_material<br>
     * Layout文件:abc_alert_dialog_title_material.xml<br>
     */
    public static final int abc_alert_dialog_title_material = 0x7f0a000a;
    /**
     * R$layout.abc_dialog_title_material<br>
     * Layout文件:abc_dialog_title_material.xml<br>
     */
    public static final int abc_dialog_title_material = 0x7f0a000b;
    /**
     * R$layout.abc_expanded_menu_layout<br>
     * Layout文件:abc_expanded_menu_layout.xml<br>
     */
    public static final int abc_expanded_menu_layout = 0x7f0a000c;
    /**
     * R$layout.abc_list_menu_item_checkbox<br>
     * Layout文件:abc_list_menu_item_checkbox.xml<br>
     */
    public static final int abc_list_menu_item_checkbox = 0x7f0a000d;
    /**
     * R$layout.abc_list_menu_item_icon<br>
     * Layout文件:abc_list_menu_item_icon.xml<br>
     */
    public static final int abc_list_menu_item_icon = 0x7f0a000e;
    /**
     * R$layout.abc_list_menu_item_layout<br>
     * Layout文件:abc_list_menu_item_layout.xml<br>
     */
    public static final int abc_list_menu_item_layout = 0x7f0a000f;
    /**
     * R$layout.abc_list_menu_item_radio<br>
     * Layout文件:abc_list_menu_item_radio.xml<br>
     */
    public static final int abc_list_menu_item_radio = 0x7f0a0010;
    /**
     * R$layout.abc_popup_menu_header_item_layout<br>
     * Layout文件:abc_popup_menu_header_item_layout.xml<br>
     */
    public static final int abc_popup_menu_header_item_layout = 0x7f0a0011;
    /**
     * R$layout.abc_popup_menu_item_layout<br>
     * Layout文件:abc_popup_menu_item_layout.xml<br>
     */
    public static final int abc_popup_menu_item_layout = 0x7f0a0012;
    /**
     * R$layout.abc_screen_content_include<br>
     * Layout文件:abc_screen_content_include.xml<br>
     */
    public static final int abc_screen_content_include = 0x7f0a0013;
    /**
     * R$layout.abc_screen_simple<br>
     * Layout文件:abc_screen_simple.xml<br>
     */
    public static final int abc_screen_simple = 0x7f0a0014;
    /**
     * R$layout.abc_screen_simple_overlay_action_mode<br>
     * Layout文件:abc_screen_simple_overlay_action_mode.xml<br>
     */
    public static final int abc_screen_simple_overlay_action_mode = 0x7f0a0015;
    /**
     * R$layout.abc_screen_toolbar<br>
     * Layout文件:abc_screen_toolbar.xml<br>
     */
    public static final int abc_screen_toolbar = 0x7f0a0016;
    /**
     * R$layout.abc_search_dropdown_item_icons_2line<br>
     * Layout文件:abc_search_dropdown_item_icons_2line.xml<br>
     */
    public static final int abc_search_dropdown_item_icons_2line = 0x7f0a0017;
    /**
     * R$layout.abc_search_view<br>
     * Layout文件:abc_search_view.xml<br>
     */
    public static final int abc_search_view = 0x7f0a0018;
    /**
     * R$layout.abc_select_dialog_material<br>
     * Layout文件:abc_select_dialog_material.xml<br>
     */
    public static final int abc_select_dialog_material = 0x7f0a0019;
    /**
     * R$layout.abc_tooltip<br>
     * Layout文件:abc_tooltip.xml<br>
     */
    public static final int abc_tooltip = 0x7f0a001a;
    /**
     * R$layout.activity_downloading_tasks<br>
     * Layout文件:activity_downloading_tasks.xml<br>
     */
    public static final int activity_downloading_tasks = 0x7f0a001b;
    /**
     * R$layout.activity_file_tasks<br>
     * Layout文件:activity_file_tasks.xml<br>
     */
    public static final int activity_file_tasks = 0x7f0a001c;
    /**
     * R$layout.activity_index<br>
     * Layout文件:activity_index.xml<br>
     */
    public static final int activity_index = 0x7f0a001d;
    /**
     * R$layout.activity_main<br>
     * Layout文件:activity_main.xml<br>
     */
    public static final int activity_main = 0x7f0a001e;
    /**
     * R$layout.activity_navigation<br>
     * Layout文件:activity_navigation.xml<br>
     */
    public static final int activity_navigation = 0x7f0a001f;
    /**
     * R$layout.activity_pc_file_manager<br>
     * Layout文件:activity_pc_file_manager.xml<br>
     */
    public static final int activity_pc_file_manager = 0x7f0a0020;
    /**
     * R$layout.activity_setting<br>
     * Layout文件:activity_setting.xml<br>
     */
    public static final int activity_setting = 0x7f0a0021;
    /**
     * R$layout.activity_setting_alert<br>
     * Layout文件:activity_setting_alert.xml<br>
     */
    public static final int activity_setting_alert = 0x7f0a0022;
    /**
     * R$layout.activity_setting_category<br>
     * Layout文件:activity_setting_category.xml<br>
     */
    public static final int activity_setting_category = 0x7f0a0023;
    /**
     * R$layout.activity_setting_checkbox<br>
     * Layout文件:activity_setting_checkbox.xml<br>
     */
    public static final int activity_setting_checkbox = 0x7f0a0024;
    /**
     * R$layout.activity_setting_divider<br>
     * Layout文件:activity_setting_divider.xml<br>
     */
    public static final int activity_setting_divider = 0x7f0a0025;
    /**
     * R$layout.activity_setting_text<br>
     * Layout文件:activity_setting_text.xml<br>
     */
    public static final int activity_setting_text = 0x7f0a0026;
    /**
     * R$layout.activity_watch<br>
     * Layout文件:activity_watch.xml<br>
     */
    public static final int activity_watch = 0x7f0a0027;
    /**
     * R$layout.baseui_activity_base<br>
     * Layout文件:baseui_activity_base.xml<br>
     */
    public static final int baseui_activity_base = 0x7f0a0028;
    /**
     * R$layout.baseui_activity_listview<br>
     * Layout文件:baseui_activity_listview.xml<br>
     */
    public static final int baseui_activity_listview = 0x7f0a0029;
    /**
     * R$layout.baseui_activity_listview_nodivider<br>
     * Layout文件:baseui_activity_listview_nodivider.xml<br>
     */
    public static final int baseui_activity_listview_nodivider = 0x7f0a002a;
    /**
     * R$layout.baseui_activity_recyclerview<br>
     * Layout文件:baseui_activity_recyclerview.xml<br>
     */
    public static final int baseui_activity_recyclerview = 0x7f0a002b;
    /**
     * R$layout.baseui_checkbox<br>
     * Layout文件:baseui_checkbox.xml<br>
     */
    public static final int baseui_checkbox = 0x7f0a002c;
    /**
     * R$layout.baseui_filepicker<br>
     * Layout文件:baseui_filepicker.xml<br>
     */
    public static final int baseui_filepicker = 0x7f0a002d;
    /**
     * R$layout.baseui_float_ball<br>
     * Layout文件:baseui_float_ball.xml<br>
     */
    public static final int baseui_float_ball = 0x7f0a002e;
    /**
     * R$layout.baseui_global_snackbar<br>
     * Layout文件:baseui_global_snackbar.xml<br>
     */
    public static final int baseui_global_snackbar = 0x7f0a002f;
    /**
     * R$layout.baseui_image_guide<br>
     * Layout文件:baseui_image_guide.xml<br>
     */
    public static final int baseui_image_guide = 0x7f0a0030;
    /**
     * R$layout.baseui_image_guide_item<br>
     * Layout文件:baseui_image_guide_item.xml<br>
     */
    public static final int baseui_image_guide_item = 0x7f0a0031;
    /**
     * R$layout.baseui_item_base<br>
     * Layout文件:baseui_item_base.xml<br>
     */
    public static final int baseui_item_base = 0x7f0a0032;
    /**
     * R$layout.baseui_item_choice_app_list<br>
     * Layout文件:baseui_item_choice_app_list.xml<br>
     */
    public static final int baseui_item_choice_app_list = 0x7f0a0033;
    /**
     * R$layout.baseui_item_choice_app_list_empty<br>
     * Layout文件:baseui_item_choice_app_list_empty.xml<br>
     */
    public static final int baseui_item_choice_app_list_empty = 0x7f0a0034;
    /**
     * R$layout.baseui_item_dialog_list<br>
     * Layout文件:baseui_item_dialog_list.xml<br>
     */
    public static final int baseui_item_dialog_list = 0x7f0a0035;
    /**
     * R$layout.baseui_item_filepicker<br>
     * Layout文件:baseui_item_filepicker.xml<br>
     */
    public static final int baseui_item_filepicker = 0x7f0a0036;
    /**
     * R$layout.baseui_item_load_more<br>
     * Layout文件:baseui_item_load_more.xml<br>
     */
    public static final int baseui_item_load_more = 0x7f0a0037;
    /**
     * R$layout.baseui_item_normal<br>
     * Layout文件:baseui_item_normal.xml<br>
     */
    public static final int baseui_item_normal = 0x7f0a0038;
    /**
     * R$layout.baseui_item_small<br>
     * Layout文件:baseui_item_small.xml<br>
     */
    public static final int baseui_item_small = 0x7f0a0039;
    /**
     * R$layout.baseui_vw_dialog_base<br>
     * Layout文件:baseui_vw_dialog_base.xml<br>
     */
    public static final int baseui_vw_dialog_base = 0x7f0a003a;
    /**
     * R$layout.baseui_vw_dialog_list<br>
     * Layout文件:baseui_vw_dialog_list.xml<br>
     */
    public static final int baseui_vw_dialog_list = 0x7f0a003b;
    /**
     * R$layout.baseui_vw_dialog_message<br>
     * Layout文件:baseui_vw_dialog_message.xml<br>
     */
    public static final int baseui_vw_dialog_message = 0x7f0a003c;
    /**
     * R$layout.dialog_add_pc<br>
     * Layout文件:dialog_add_pc.xml<br>
     */
    public static final int dialog_add_pc = 0x7f0a003d;
    /**
     * R$layout.dialog_connect_fail<br>
     * Layout文件:dialog_connect_fail.xml<br>
     */
    public static final int dialog_connect_fail = 0x7f0a003e;
    /**
     * R$layout.dialog_delete_task<br>
     * Layout文件:dialog_delete_task.xml<br>
     */
    public static final int dialog_delete_task = 0x7f0a003f;
    /**
     * R$layout.dialog_download_dir<br>
     * Layout文件:dialog_download_dir.xml<br>
     */
    public static final int dialog_download_dir = 0x7f0a0040;
    /**
     * R$layout.dialog_download_task_detail<br>
     * Layout文件:dialog_download_task_detail.xml<br>
     */
    public static final int dialog_download_task_detail = 0x7f0a0041;
    /**
     * R$layout.dialog_edit_pc<br>
     * Layout文件:dialog_edit_pc.xml<br>
     */
    public static final int dialog_edit_pc = 0x7f0a0042;
    /**
     * R$layout.dialog_exit<br>
     * Layout文件:dialog_exit.xml<br>
     */
    public static final int dialog_exit = 0x7f0a0043;
    /**
     * R$layout.dialog_float_permission<br>
     * Layout文件:dialog_float_permission.xml<br>
     */
    public static final int dialog_float_permission = 0x7f0a0044;
    /**
     * R$layout.dialog_function_limit_dialog<br>
     * Layout文件:dialog_function_limit_dialog.xml<br>
     */
    public static final int dialog_function_limit_dialog = 0x7f0a0045;
    /**
     * R$layout.dialog_gesture_help<br>
     * Layout文件:dialog_gesture_help.xml<br>
     */
    public static final int dialog_gesture_help = 0x7f0a0046;
    /**
     * R$layout.dialog_message<br>
     * Layout文件:dialog_message.xml<br>
     */
    public static final int dialog_message = 0x7f0a0047;
    /**
     * R$layout.dialog_mobile_files_selector<br>
     * Layout文件:dialog_mobile_files_selector.xml<br>
     */
    public static final int dialog_mobile_files_selector = 0x7f0a0048;
    /**
     * R$layout.dialog_setting_control<br>
     * Layout文件:dialog_setting_control.xml<br>
     */
    public static final int dialog_setting_control = 0x7f0a0049;
    /**
     * R$layout.dialog_setting_display<br>
     * Layout文件:dialog_setting_display.xml<br>
     */
    public static final int dialog_setting_display = 0x7f0a004a;
    /**
     * R$layout.dialog_setting_ui<br>
     * Layout文件:dialog_setting_ui.xml<br>
     */
    public static final int dialog_setting_ui = 0x7f0a004b;
    /**
     * R$layout.dialog_shutdown<br>
     * Layout文件:dialog_shutdown.xml<br>
     */
    public static final int dialog_shutdown = 0x7f0a004c;
    /**
     * R$layout.dialog_tab_setting<br>
     * Layout文件:dialog_tab_setting.xml<br>
     */
    public static final int dialog_tab_setting = 0x7f0a004d;
    /**
     * R$layout.dialog_upload_task_detail<br>
     * Layout文件:dialog_upload_task_detail.xml<br>
     */
    public static final int dialog_upload_task_detail = 0x7f0a004e;
    /**
     * R$layout.dialog_version_error<br>
     * Layout文件:dialog_version_error.xml<br>
     */
    public static final int dialog_version_error = 0x7f0a004f;
    /**
     * R$layout.exit_app_notify<br>
     * Layout文件:exit_app_notify.xml<br>
     */
    public static final int exit_app_notify = 0x7f0a0050;
    /**
     * R$layout.file_list_item<br>
     * Layout文件:file_list_item.xml<br>
     */
    public static final int file_list_item = 0x7f0a0051;
    /**
     * R$layout.file_task_list_item<br>
     * Layout文件:file_task_list_item.xml<br>
     */
    public static final int file_task_list_item = 0x7f0a0052;
    /**
     * R$layout.file_task_list_item_finished<br>
     * Layout文件:file_task_list_item_finished.xml<br>
     */
    public static final int file_task_list_item_finished = 0x7f0a0053;
    /**
     * R$layout.menu_container<br>
     * Layout文件:menu_container.xml<br>
     */
    public static final int menu_container = 0x7f0a0054;
    /**
     * R$layout.menu_input<br>
     * Layout文件:menu_input.xml<br>
     */
    public static final int menu_input = 0x7f0a0055;
    /**
     * R$layout.menu_keyboard<br>
     * Layout文件:menu_keyboard.xml<br>
     */
    public static final int menu_keyboard = 0x7f0a0056;
    /**
     * R$layout.menu_keyboard_1<br>
     * Layout文件:menu_keyboard_1.xml<br>
     */
    public static final int menu_keyboard_1 = 0x7f0a0057;
    /**
     * R$layout.menu_keyboard_2<br>
     * Layout文件:menu_keyboard_2.xml<br>
     */
    public static final int menu_keyboard_2 = 0x7f0a0058;
    /**
     * R$layout.menu_keyboard_3<br>
     * Layout文件:menu_keyboard_3.xml<br>
     */
    public static final int menu_keyboard_3 = 0x7f0a0059;
    /**
     * R$layout.menu_keyboard_4<br>
     * Layout文件:menu_keyboard_4.xml<br>
     */
    public static final int menu_keyboard_4 = 0x7f0a005a;
    /**
     * R$layout.menu_keyboard_5<br>
     * Layout文件:menu_keyboard_5.xml<br>
     */
    public static final int menu_keyboard_5 = 0x7f0a005b;
    /**
     * R$layout.menu_keyboard_6<br>
     * Layout文件:menu_keyboard_6.xml<br>
     */
    public static final int menu_keyboard_6 = 0x7f0a005c;
    /**
     * R$layout.menu_mouse_keys<br>
     * Layout文件:menu_mouse_keys.xml<br>
     */
    public static final int menu_mouse_keys = 0x7f0a005d;
    /**
     * R$layout.mouse_point<br>
     * Layout文件:mouse_point.xml<br>
     */
    public static final int mouse_point = 0x7f0a005e;
    /**
     * R$layout.notification_action<br>
     * Layout文件:notification_action.xml<br>
     */
    public static final int notification_action = 0x7f0a005f;
    /**
     * R$layout.notification_action_tombstone<br>
     * Layout文件:notification_action_tombstone.xml<br>
     */
    public static final int notification_action_tombstone = 0x7f0a0060;
    /**
     * R$layout.notification_template_custom_big<br>
     * Layout文件:notification_template_custom_big.xml<br>
     */
    public static final int notification_template_custom_big = 0x7f0a0061;
    /**
     * R$layout.notification_template_icon_group<br>
     * Layout文件:notification_template_icon_group.xml<br>
     */
    public static final int notification_template_icon_group = 0x7f0a0062;
    /**
     * R$layout.notification_template_part_chronometer<br>
     * Layout文件:notification_template_part_chronometer.xml<br>
     */
    public static final int notification_template_part_chronometer = 0x7f0a0063;
    /**
     * R$layout.notification_template_part_time<br>
     * Layout文件:notification_template_part_time.xml<br>
     */
    public static final int notification_template_part_time = 0x7f0a0064;
    /**
     * R$layout.pc_list_group<br>
     * Layout文件:pc_list_group.xml<br>
     */
    public static final int pc_list_group = 0x7f0a0065;
    /**
     * R$layout.pc_list_item<br>
     * Layout文件:pc_list_item.xml<br>
     */
    public static final int pc_list_item = 0x7f0a0066;
    /**
     * R$layout.pw_activity_about<br>
     * Layout文件:pw_activity_about.xml<br>
     */
    public static final int pw_activity_about = 0x7f0a0067;
    /**
     * R$layout.pw_activity_base_web<br>
     * Layout文件:pw_activity_base_web.xml<br>
     */
    public static final int pw_activity_base_web = 0x7f0a0068;
    /**
     * R$layout.pw_activity_feedback<br>
     * Layout文件:pw_activity_feedback.xml<br>
     */
    public static final int pw_activity_feedback = 0x7f0a0069;
    /**
     * R$layout.pw_activity_find_contact<br>
     * Layout文件:pw_activity_find_contact.xml<br>
     */
    public static final int pw_activity_find_contact = 0x7f0a006a;
    /**
     * R$layout.pw_activity_h5_pay<br>
     * Layout文件:pw_activity_h5_pay.xml<br>
     */
    public static final int pw_activity_h5_pay = 0x7f0a006b;
    /**
     * R$layout.pw_activity_input_contact<br>
     * Layout文件:pw_activity_input_contact.xml<br>
     */
    public static final int pw_activity_input_contact = 0x7f0a006c;
    /**
     * R$layout.pw_activity_normal_list<br>
     * Layout文件:pw_activity_normal_list.xml<br>
     */
    public static final int pw_activity_normal_list = 0x7f0a006d;
    /**
     * R$layout.pw_activity_qr_pay<br>
     * Layout文件:pw_activity_qr_pay.xml<br>
     */
    public static final int pw_activity_qr_pay = 0x7f0a006e;
    /**
     * R$layout.pw_activity_restart<br>
     * Layout文件:pw_activity_restart.xml<br>
     */
    public static final int pw_activity_restart = 0x7f0a006f;
    /**
     * R$layout.pw_activity_service_permission<br>
     * Layout文件:pw_activity_service_permission.xml<br>
     */
    public static final int pw_activity_service_permission = 0x7f0a0070;
    /**
     * R$layout.pw_activity_starting<br>
     * Layout文件:pw_activity_starting.xml<br>
     */
    public static final int pw_activity_starting = 0x7f0a0071;
    /**
     * R$layout.pw_activity_upgrade_change_device<br>
     * Layout文件:pw_activity_upgrade_change_device.xml<br>
     */
    public static final int pw_activity_upgrade_change_device = 0x7f0a0072;
    /**
     * R$layout.pw_activity_verify_contact<br>
     * Layout文件:pw_activity_verify_contact.xml<br>
     */
    public static final int pw_activity_verify_contact = 0x7f0a0073;
    /**
     * R$layout.pw_activity_version_info<br>
     * Layout文件:pw_activity_version_info.xml<br>
     */
    public static final int pw_activity_version_info = 0x7f0a0074;
    /**
     * R$layout.pw_activity_wechat_read_qr_demo<br>
     * Layout文件:pw_activity_wechat_read_qr_demo.xml<br>
     */
    public static final int pw_activity_wechat_read_qr_demo = 0x7f0a0075;
    /**
     * R$layout.pw_activity_wechat_read_qr_demo_new<br>
     * Layout文件:pw_activity_wechat_read_qr_demo_new.xml<br>
     */
    public static final int pw_activity_wechat_read_qr_demo_new = 0x7f0a0076;
    /**
     * R$layout.pw_activity_wechat_subscription<br>
     * Layout文件:pw_activity_wechat_subscription.xml<br>
     */
    public static final int pw_activity_wechat_subscription = 0x7f0a0077;
    /**
     * R$layout.pw_backup_index<br>
     * Layout文件:pw_backup_index.xml<br>
     */
    public static final int pw_backup_index = 0x7f0a0078;
    /**
     * R$layout.pw_backup_item<br>
     * Layout文件:pw_backup_item.xml<br>
     */
    public static final int pw_backup_item = 0x7f0a0079;
    /**
     * R$layout.pw_backup_list_item<br>
     * Layout文件:pw_backup_list_item.xml<br>
     */
    public static final int pw_backup_list_item = 0x7f0a007a;
    /**
     * R$layout.pw_backup_manager<br>
     * Layout文件:pw_backup_manager.xml<br>
     */
    public static final int pw_backup_manager = 0x7f0a007b;
    /**
     * R$layout.pw_backup_new<br>
     * Layout文件:pw_backup_new.xml<br>
     */
    public static final int pw_backup_new = 0x7f0a007c;
    /**
     * R$layout.pw_backup_restore<br>
     * Layout文件:pw_backup_restore.xml<br>
     */
    public static final int pw_backup_restore = 0x7f0a007d;
    /**
     * R$layout.pw_dialog_app_code<br>
     * Layout文件:pw_dialog_app_code.xml<br>
     */
    public static final int pw_dialog_app_code = 0x7f0a007e;
    /**
     * R$layout.pw_dialog_grade<br>
     * Layout文件:pw_dialog_grade.xml<br>
     */
    public static final int pw_dialog_grade = 0x7f0a007f;
    /**
     * R$layout.pw_dialog_input_note<br>
     * Layout文件:pw_dialog_input_note.xml<br>
     */
    public static final int pw_dialog_input_note = 0x7f0a0080;
    /**
     * R$layout.pw_dialog_pay_info<br>
     * Layout文件:pw_dialog_pay_info.xml<br>
     */
    public static final int pw_dialog_pay_info = 0x7f0a0081;
    /**
     * R$layout.pw_dialog_privacy<br>
     * Layout文件:pw_dialog_privacy.xml<br>
     */
    public static final int pw_dialog_privacy = 0x7f0a0082;
    /**
     * R$layout.pw_dialog_update<br>
     * Layout文件:pw_dialog_update.xml<br>
     */
    public static final int pw_dialog_update = 0x7f0a0083;
    /**
     * R$layout.pw_float_killed_help<br>
     * Layout文件:pw_float_killed_help.xml<br>
     */
    public static final int pw_float_killed_help = 0x7f0a0084;
    /**
     * R$layout.pw_item_custom_perm<br>
     * Layout文件:pw_item_custom_perm.xml<br>
     */
    public static final int pw_item_custom_perm = 0x7f0a0085;
    /**
     * R$layout.pw_item_share<br>
     * Layout文件:pw_item_share.xml<br>
     */
    public static final int pw_item_share = 0x7f0a0086;
    /**
     * R$layout.pw_item_welsabex<br>
     * Layout文件:pw_item_welsabex.xml<br>
     */
    public static final int pw_item_welsabex = 0x7f0a0087;
    /**
     * R$layout.pw_view_keep_alive<br>
     * Layout文件:pw_view_keep_alive.xml<br>
     */
    public static final int pw_view_keep_alive = 0x7f0a0088;
    /**
     * R$layout.select_dialog_item_material<br>
     * Layout文件:select_dialog_item_material.xml<br>
     */
    public static final int select_dialog_item_material = 0x7f0a0089;
    /**
     * R$layout.select_dialog_multichoice_material<br>
     * Layout文件:select_dialog_multichoice_material.xml<br>
     */
    public static final int select_dialog_multichoice_material = 0x7f0a008a;
    /**
     * R$layout.select_dialog_singlechoice_material<br>
     * Layout文件:select_dialog_singlechoice_material.xml<br>
     */
    public static final int select_dialog_singlechoice_material = 0x7f0a008b;
    /**
     * R$layout.support_simple_spinner_dropdown_item<br>
     * Layout文件:support_simple_spinner_dropdown_item.xml<br>
     */
    public static final int support_simple_spinner_dropdown_item = 0x7f0a008c;
    /**
     * R$layout.switch_botton<br>
     * Layout文件:switch_botton.xml<br>
     */
    public static final int switch_botton = 0x7f0a008d;

}
