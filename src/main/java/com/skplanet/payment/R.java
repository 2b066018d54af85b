package com.skplanet.payment;

public final class R {

    public static final class string {
        public static final int action_settings = 2131230764;
        public static final int app_name = 2131230778;
        public static final int build_target = 2131230941;
        public static final int cardrecognized_oss = 2131230943;
        public static final int common_google_play_services_enable_button = 2131230737;
        public static final int common_google_play_services_enable_text = 2131230738;
        public static final int common_google_play_services_enable_title = 2131230739;
        public static final int common_google_play_services_install_button = 2131230740;
        public static final int common_google_play_services_install_title = 2131230742;
        public static final int common_google_play_services_notification_ticker = 2131230743;
        public static final int common_google_play_services_unknown_issue = 2131230744;
        public static final int common_google_play_services_unsupported_text = 2131230745;
        public static final int common_google_play_services_update_button = 2131230746;
        public static final int common_google_play_services_update_text = 2131230747;
        public static final int common_google_play_services_update_title = 2131230748;
        public static final int common_google_play_services_updating_text = 2131230749;
        public static final int common_google_play_services_wear_update_text = 2131230750;
        public static final int common_open_on_phone = 2131230751;
        public static final int common_signin_button_text = 2131230752;
        public static final int common_signin_button_text_long = 2131230753;
        public static final int credit_card_boundary_guide1 = 2131230765;
        public static final int credit_card_boundary_guide2 = 2131230766;
        public static final int credit_card_digits_guide = 2131230767;
        public static final int credit_card_guide = 2131230768;
        public static final int credit_card_guide_eng = 2131230769;
        public static final int credit_card_mmyy = 2131230770;
        public static final int credit_card_recognized_end_dialog = 2131230771;
        public static final int credit_card_thru = 2131230772;
        public static final int credit_card_valid = 2131230773;
        public static final int focusing_guide = 2131230774;
        public static final int guide_flash_on = 2131230775;
        public static final int hello_world = 2131230776;
        public static final int label = 2131230970;
        public static final int syruppay_oss = 2131231054;
        public static final int timeout_guide = 2131230777;
    }

    public static final class layout {
        public static final int activity_card_recognized = 2130968580;
        public static final int activity_printcard_recognize = 2130968592;
        public static final int card_recognizing_dialog = 2130968610;
        public static final int sp_layout_syruppay = 2130969145;
    }

    public static final class id {
        public static final int adjust_height = 2131492937;
        public static final int adjust_width = 2131492938;
        public static final int auto = 2131492952;
        public static final int card_recognizing_progressbar_img = 2131493184;
        public static final int clipping_view = 2131493001;
        public static final int dark = 2131492953;
        public static final int end = 2131495028;
        public static final int explain_text = 2131493056;
        public static final int explain_view = 2131493004;
        public static final int flash_btn = 2131493003;
        public static final int frame_camera = 2131493000;
        public static final int guide_view = 2131493002;
        public static final int home = 2131495074;
        public static final int icon = 2131494210;
        public static final int icon_only = 2131492949;
        public static final int info = 2131494810;
        public static final int light = 2131492954;
        public static final int manualinput_btn = 2131493005;
        public static final int nf_num_view = 2131492873;
        public static final int none = 2131492939;
        public static final int normal = 2131492932;
        public static final int root_viewgroup = 2131492997;
        public static final int scrollView = 2131493928;
        public static final int sp_layout_syruppay = 2131494890;
        public static final int standard = 2131492950;
        public static final int text = 2131492994;
        public static final int text2 = 2131493162;
        public static final int title = 2131493062;
        public static final int title_closebtn = 2131492999;
        public static final int title_layout = 2131493057;
        public static final int title_prevbtn = 2131492998;
        public static final int title_text = 2131493058;
        public static final int up = 2131492936;
        public static final int wide = 2131492951;
        public static final int wv_main = 2131494891;
    }
}
