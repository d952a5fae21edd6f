package qualelor;

public final class R {
    public static final class attr {
        public static final int circleCrop = 2130772222;
        public static final int imageAspectRatio = 2130772221;
        public static final int imageAspectRatioAdjust = 2130772220;
    }
    public static final class color {
        public static final int common_action_bar_splitter = 2131558452;
        public static final int common_signin_btn_dark_text_default = 2131558453;
        public static final int common_signin_btn_dark_text_disabled = 2131558454;
        public static final int common_signin_btn_dark_text_focused = 2131558455;
        public static final int common_signin_btn_dark_text_pressed = 2131558456;
        public static final int common_signin_btn_default_background = 2131558457;
        public static final int common_signin_btn_light_text_default = 2131558458;
        public static final int common_signin_btn_light_text_disabled = 2131558459;
        public static final int common_signin_btn_light_text_focused = 2131558460;
        public static final int common_signin_btn_light_text_pressed = 2131558461;
        public static final int common_signin_btn_text_dark = 2131558619;
        public static final int common_signin_btn_text_light = 2131558620;
    }
    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837666;
        public static final int common_ic_googleplayservices = 2130837667;
        public static final int common_signin_btn_icon_dark = 2130837668;
        public static final int common_signin_btn_icon_disabled_dark = 2130837669;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2130837670;
        public static final int common_signin_btn_icon_disabled_focus_light = 2130837671;
        public static final int common_signin_btn_icon_disabled_light = 2130837672;
        public static final int common_signin_btn_icon_focus_dark = 2130837673;
        public static final int common_signin_btn_icon_focus_light = 2130837674;
        public static final int common_signin_btn_icon_light = 2130837675;
        public static final int common_signin_btn_icon_normal_dark = 2130837676;
        public static final int common_signin_btn_icon_normal_light = 2130837677;
        public static final int common_signin_btn_icon_pressed_dark = 2130837678;
        public static final int common_signin_btn_icon_pressed_light = 2130837679;
        public static final int common_signin_btn_text_dark = 2130837680;
        public static final int common_signin_btn_text_disabled_dark = 2130837681;
        public static final int common_signin_btn_text_disabled_focus_dark = 2130837682;
        public static final int common_signin_btn_text_disabled_focus_light = 2130837683;
        public static final int common_signin_btn_text_disabled_light = 2130837684;
        public static final int common_signin_btn_text_focus_dark = 2130837685;
        public static final int common_signin_btn_text_focus_light = 2130837686;
        public static final int common_signin_btn_text_light = 2130837687;
        public static final int common_signin_btn_text_normal_dark = 2130837688;
        public static final int common_signin_btn_text_normal_light = 2130837689;
        public static final int common_signin_btn_text_pressed_dark = 2130837690;
        public static final int common_signin_btn_text_pressed_light = 2130837691;
        public static final int ic_plusone_medium_off_client = 2130837757;
        public static final int ic_plusone_small_off_client = 2130837758;
        public static final int ic_plusone_standard_off_client = 2130837759;
        public static final int ic_plusone_tall_off_client = 2130837760;
    }
    public static final class id {
        public static final int adjust_height = 2131689541;
        public static final int adjust_width = 2131689542;
        public static final int none = 2131689514;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131492881;
    }
    public static final class raw {
    }
    public static final class string {
        public static final int PACKAGE = 2131165316;
        public static final int common_android_wear_notification_needs_update_text = 2131165203;
        public static final int common_android_wear_update_text = 2131165204;
        public static final int common_android_wear_update_title = 2131165205;
        public static final int common_google_play_services_enable_button = 2131165207;
        public static final int common_google_play_services_enable_text = 2131165208;
        public static final int common_google_play_services_enable_title = 2131165209;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131165210;
        public static final int common_google_play_services_install_button = 2131165211;
        public static final int common_google_play_services_install_text_phone = 2131165212;
        public static final int common_google_play_services_install_text_tablet = 2131165213;
        public static final int common_google_play_services_install_title = 2131165214;
        public static final int common_google_play_services_invalid_account_text = 2131165215;
        public static final int common_google_play_services_invalid_account_title = 2131165216;
        public static final int common_google_play_services_needs_enabling_title = 2131165217;
        public static final int common_google_play_services_network_error_text = 2131165218;
        public static final int common_google_play_services_network_error_title = 2131165219;
        public static final int common_google_play_services_notification_needs_update_title = 2131165220;
        public static final int common_google_play_services_notification_ticker = 2131165221;
        public static final int common_google_play_services_unknown_issue = 2131165224;
        public static final int common_google_play_services_unsupported_text = 2131165225;
        public static final int common_google_play_services_unsupported_title = 2131165226;
        public static final int common_google_play_services_update_button = 2131165227;
        public static final int common_google_play_services_update_text = 2131165228;
        public static final int common_google_play_services_update_title = 2131165229;
        public static final int common_open_on_phone = 2131165232;
        public static final int common_signin_button_text = 2131165233;
        public static final int common_signin_button_text_long = 2131165234;
        public static final int qualelor_sender_id = 2131165403;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = { 2130772220, 2130772221, 2130772222 };
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
    }
}
