package com.skplanet.syruppay.cardrecognizedlib;

public final class R
{
    public static final class color
    {

        public static final int card_clip_background = 2131427353;
        public static final int card_clip_background_for_all_bounded = 2131427354;
        public static final int card_guide_text_color = 2131427355;
        public static final int card_guideline = 2131427356;
        public static final int card_guideline_border_default = 2131427357;
        public static final int card_guideline_border_detected = 2131427358;
        public static final int card_under_guide_text_color = 2131427360;
        public static final int titlebar_transparent = 2131427624;
    }

    public static final class dimen
    {

        public static final int boundary_detector_bottom_margin = 2131296281;
        public static final int card_guideline_border_size = 2131296282;
        public static final int card_guideline_radius = 2131296283;
        public static final int card_guideline_size = 2131296284;
        public static final int cliprect_y = 2131296304;
        public static final int explain_y_from_cliprect_bottom = 2131296326;
        public static final int guide_center_text_line_spacing = 2131296338;
        public static final int guide_center_text_size = 2131296339;
        public static final int guide_text_size = 2131296340;
        public static final int recognized_result_bottom_margin = 2131296382;
        public static final int titlebar_cell_padding = 2131296406;
        public static final int titlebar_height = 2131296407;
        public static final int titlebar_left_right_padding = 2131296408;
        public static final int titlebar_text_size = 2131296409;
    }

    public static final class id
    {

        public static final int card_recognizing_progressbar_img = 2131493184;
        public static final int clipping_view = 2131493001;
        public static final int explain_text = 2131493056;
        public static final int explain_view = 2131493004;
        public static final int flash_btn = 2131493003;
        public static final int frame_camera = 2131493000;
        public static final int guide_view = 2131493002;
        public static final int manualinput_btn = 2131493005;
        public static final int root_viewgroup = 2131492997;
        public static final int title_closebtn = 2131492999;
        public static final int title_layout = 2131493057;
        public static final int title_prevbtn = 2131492998;
        public static final int title_text = 2131493058;
    }

    public static final class integer
    {

        public static final int timeout = 2131558401;
    }

    public static final class layout
    {

        public static final int activity_card_recognized = 2130968580;
        public static final int activity_printcard_recognize = 2130968592;
        public static final int card_recognizing_dialog = 2130968610;
    }

    public static final class raw
    {

        public static final int clsneg_mc = 2131165184;
        public static final int clsneg_mc_symbol = 2131165185;
        public static final int clsnum_mc = 2131165186;
        public static final int clsnum_mc_symbol = 2131165187;
        public static final int clsvld_mc = 2131165188;
        public static final int clsvld_mc_symbol = 2131165189;
        public static final int det1stnum_mc = 2131165190;
        public static final int det1stnum_mc_symbol = 2131165191;
        public static final int det1stvld_mc = 2131165192;
        public static final int det1stvld_mc_symbol = 2131165193;
        public static final int detnum_mc = 2131165194;
        public static final int detnum_mc_symbol = 2131165195;
    }

    public static final class string
    {

        static 
        {
            timeout_guide = 2131230777;
            camera_fail = 2131230942;
        }

        public static final int action_settings = 2131230764;
        public static final int camera_fail;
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
        public static final int timeout_guide;

    }


    public R()
    {
    }
}
