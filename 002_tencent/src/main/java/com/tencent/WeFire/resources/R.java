package com.tencent.WeFire.resources;

public final class R {
    private R() {}

    public static final class attr {
        public static final int delta = 2130903042;
        public static final int imgsrc = 2130903053;

        private attr() {}
    }

    public static final class color {
        public static final int cloud_video_toast_color = 2130968577;
        public static final int colorAccent = 2130968578;
        public static final int colorDarkGray = 2130968579;
        public static final int colorDoderBlue = 2130968580;
        public static final int colorLightSlateGray = 2130968581;
        public static final int colorPrimary = 2130968582;
        public static final int colorPrimaryDark = 2130968583;
        public static final int colorWefireBg = 2130968584;
        public static final int msdk_ad_bg_white = 2130968585;
        public static final int msdk_ad_btn_layout_bg_color = 2130968586;
        public static final int msdk_ad_btn_text_color = 2130968587;
        public static final int msdk_ad_content_text_color = 2130968588;
        public static final int msdk_ad_divide_line_color = 2130968589;
        public static final int qmi_alert_dialog_background = 2130968617;
        public static final int qmi_dialog_line_color1 = 2130968618;

        private color() {}
    }

    public static final class dimen {
        public static final int msdk_ad_btn_divide_width = 2131034128;
        public static final int msdk_ad_btn_layout_height = 2131034129;
        public static final int msdk_ad_btn_layout_margin_bottom = 2131034130;
        public static final int msdk_ad_btn_layout_margin_top = 2131034131;
        public static final int msdk_ad_divide_line_height = 2131034132;
        public static final int msdk_ad_dlg_btn_textsize = 2131034133;
        public static final int msdk_ad_dlg_image_height = 2131034134;
        public static final int msdk_ad_dlg_image_margin_bottom = 2131034135;
        public static final int msdk_ad_dlg_image_margin_top = 2131034136;
        public static final int msdk_ad_dlg_image_width = 2131034137;
        public static final int msdk_ad_dlg_total_width = 2131034138;
        public static final int msdk_ad_three_default_btn_bottom = 2131034139;
        public static final int msdk_ad_three_default_btn_height = 2131034140;
        public static final int msdk_ad_three_default_btn_top = 2131034141;
        public static final int msdk_ad_three_default_padding_left = 2131034142;
        public static final int msdk_ad_three_default_padding_right = 2131034143;
        public static final int msdk_ad_three_default_title_height = 2131034144;
        public static final int msdk_ad_three_default_title_size = 2131034145;
        public static final int msdk_ad_two_default_content_height = 2131034146;
        public static final int msdk_ad_two_default_content_textsize = 2131034147;

        private dimen() {}
    }

    public static final class drawable {
        public static final int app_icon = 2131099649;
        public static final int bg_numberbg_0 = 2131099651;
        public static final int checkbox_off = 2131099652;
        public static final int checkbox_on = 2131099653;
        public static final int close_dialog_bg = 2131099654;
        public static final int com_tencent_msdk_push_icon = 2131099663;
        public static final int file = 2131099684;
        public static final int location = 2131099685;
        public static final int msdk_ad_btn_background = 2131099686;
        public static final int msdk_ad_first_btn_back_bkg = 2131099687;
        public static final int msdk_ad_first_btn_back_bkg_normal = 2131099688;
        public static final int msdk_ad_first_btn_back_bkg_pressed = 2131099689;
        public static final int msdk_ad_second_btn_back_bkg = 2131099690;
        public static final int msdk_ad_second_btn_back_bkg_normal = 2131099691;
        public static final int msdk_ad_second_btn_back_bkg_pressed = 2131099692;
        public static final int msdk_ad_third_btn_back_bkg = 2131099693;
        public static final int msdk_ad_third_btn_back_bkg_normal = 2131099694;
        public static final int msdk_ad_third_btn_back_bkg_pressed = 2131099695;
        public static final int msdk_ad_transparent = 2131099696;
        public static final int msdk_thrdcall_action_sheet_button_cancel_normal = 2131099729;
        public static final int phone = 2131099752;
        public static final int qim_notify_v6_checkbox = 2131099753;
        public static final int qmi_ic_close_dialog_selector = 2131099754;
        public static final int qmi_notyfy_dialog_bg = 2131099755;
        public static final int qmi_shape_alert_dialog_background = 2131099756;
        public static final int sample_mofaquan = 2131099757;
        public static final int sample_xxjzgw = 2131099758;
        public static final int sample_yuanbao = 2131099759;
        public static final int zsample_icon = 2131099771;

        private drawable() {}
    }

    public static final class id {
        public static final int ImageView01 = 2131165185;
        public static final int ImageView02 = 2131165186;
        public static final int ImageView06 = 2131165187;
        public static final int MonthwithSaveNumberBtn = 2131165189;
        public static final int MonthwithoutSaveNumberBtn = 2131165190;
        public static final int SubScribewithSaveNumberBtn = 2131165191;
        public static final int SubScribewithoutSaveNumberBtn = 2131165192;
        public static final int TextView01 = 2131165193;
        public static final int TextView02 = 2131165194;
        public static final int TextView03 = 2131165195;
        public static final int TextView04 = 2131165196;
        public static final int TextView11 = 2131165197;
        public static final int TextView12 = 2131165198;
        public static final int ad_view_pager = 2131165205;
        public static final int content = 2131165221;
        public static final int middle_content = 2131165257;
        public static final int msdk_ad_btn_1 = 2131165260;
        public static final int msdk_ad_btn_2 = 2131165261;
        public static final int msdk_ad_btn_3 = 2131165262;
        public static final int msdk_ad_frame = 2131165263;
        public static final int msdk_ad_titleLine = 2131165264;
        public static final int notify_dialog_btn_go = 2131165319;
        public static final int notify_dialog_btn_ignore = 2131165320;
        public static final int notify_dialog_checkBox = 2131165321;
        public static final int notify_dialog_context = 2131165322;
        public static final int notify_dialog_title = 2131165323;
        public static final int qim_notify_dialog_image = 2131165330;
        public static final int sample_button_login = 2131165343;
        public static final int sample_login_edit_account = 2131165344;
        public static final int sample_login_edit_password = 2131165345;
        public static final int sample_login_ib_expend = 2131165346;
        public static final int saveGameBtn = 2131165347;
        public static final int saveGoodsBtn = 2131165348;
        public static final int saveNumberCanChangeBtn = 2131165349;
        public static final int tv_left_btn = 2131165368;
        public static final int tv_right_btn = 2131165369;
        public static final int tv_title = 2131165370;
        public static final int withoutSaveNumberBtn = 2131165381;

        private id() {}
    }

    public static final class layout {
        public static final int activity_privacy = 2131296257;
        public static final int float_window_notify_dialog = 2131296268;
        public static final int msdk_ad_pause_three_default = 2131296269;
        public static final int msdk_ad_pause_three_show = 2131296270;
        public static final int msdk_ad_pause_two_default = 2131296271;
        public static final int msdk_ad_pause_two_show = 2131296272;
        public static final int msdk_ad_stop_three_default = 2131296273;
        public static final int msdk_ad_stop_three_show = 2131296274;
        public static final int msdk_ad_stop_two_default = 2131296275;
        public static final int msdk_ad_stop_two_show = 2131296276;
        public static final int qmi_miui_notify_dialog = 2131296301;
        public static final int qmi_miui_notify_dialog_sdk_v6 = 2131296302;
        public static final int sdemo_index = 2131296303;
        public static final int sdemo_login = 2131296304;

        private layout() {}
    }

    public static final class string {
        public static final int action_settings = 2131427332;
        public static final int app_name = 2131427333;
        public static final int float_window_dialog_text = 2131427334;
        public static final int hello_world = 2131427337;
        public static final int msdk_ad_pause_btn1_text = 2131427338;
        public static final int msdk_ad_pause_btn2_text = 2131427339;
        public static final int msdk_ad_pause_btn3_text = 2131427340;
        public static final int msdk_ad_pause_content = 2131427341;
        public static final int msdk_ad_pause_header = 2131427342;
        public static final int msdk_ad_stop_btn1_text = 2131427343;
        public static final int msdk_ad_stop_btn2_text = 2131427344;
        public static final int msdk_ad_stop_btn3_text = 2131427345;
        public static final int msdk_ad_stop_content = 2131427346;
        public static final int msdk_ad_stop_header = 2131427347;
        public static final int qmi_notify_dialog_check_text = 2131427404;
        public static final int qmi_notify_dialog_go = 2131427405;
        public static final int qmi_notify_dialog_ignore = 2131427406;
        public static final int qmi_notify_dialog_text = 2131427407;
        public static final int qmi_notify_dialog_text_v6 = 2131427408;
        public static final int qmi_notify_dialog_title = 2131427409;

        private string() {}
    }

    public static final class style {
        public static final int PrivacyPolicy = 2131492885;
        public static final int Qmi_Close_Dialog = 2131492886;
        public static final int Qmi_plugin_loading_style = 2131492887;

        private style() {}
    }

    public static final class styleable {
        public static final int APTypegifView_delta = 0;
        public static final int APTypegifView_imgsrc = 1;
        public static final int[] APTypegifView = {2130903042, 2130903053};

        private styleable() {}
    }
}
