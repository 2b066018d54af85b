package com.global.photoreviewlibrary;

public final class R {

    public static final class id {
        public static final int mask2 = 2131494618;
        public static final int recordText2 = 2131494633;
        public static final int btn_layout = 2131493411;
        public static final int cameraCase = 2131494609;
        public static final int subTitle = 2131493278;
        public static final int step2Image = 2131494610;
        public static final int step1_data = 2131494535;
        public static final int bar = 2131494634;
        public static final int flash = 2131494613;
        public static final int btnCancel = 2131494513;
        public static final int voice = 2131494614;
        public static final int timeBarText2 = 2131494624;
        public static final int text_toucharea = 2131494604;
        public static final int step2Back = 2131494616;
        public static final int gridview_gallery = 2131494578;
        public static final int btn_divider = 2131493413;
        public static final int onKeyBtnLayout = 2131494539;
        public static final int step2Complete = 2131494632;
        public static final int keyBtnCamera = 2131494555;
        public static final int onKeyHide = 2131494559;
        public static final int layout_input2 = 2131494594;
        public static final int timeBar2 = 2131494620;
        public static final int keyBtnKeyboard = 2131494558;
        public static final int step2_close = 2131494617;
        public static final int timeBarText1 = 2131494622;
        public static final int img_gridview = 2131494552;
        public static final int imgbtn_bottom_sticker = 2131494563;
        public static final int handle = 2131494635;
        public static final int img = 2131493142;
        public static final int photoreview_layout_couch_one_edit = 2131494574;
        public static final int img_bottom_complete = 2131494567;
        public static final int step1 = 2131494625;
        public static final int imgview_mid_take_pic = 2131494572;
        public static final int step1Top = 2131494629;
        public static final int quality_choice = 2131494605;
        public static final int photoreview_imgbtn_couch_one_edit_close = 2131494551;
        public static final int photoreview_couch_one_edit_text = 2131494548;
        public static final int step1_top_layout = 2131494612;
        public static final int progressTextCount = 2131494584;
        public static final int progress = 2131493818;
        public static final int step2_data = 2131494536;
        public static final int photo_review_ratingBar = 2131494600;
        public static final int btnComplete = 2131494582;
        public static final int selected_item = 2131494553;
        public static final int keyBtnVideo = 2131494557;
        public static final int btnVideo = 2131494543;
        public static final int quality_ex2 = 2131494596;
        public static final int photoreview_couch_one_edit_sticker = 2131494547;
        public static final int title = 2131493062;
        public static final int step2 = 2131494631;
        public static final int step2_top_layout = 2131494615;
        public static final int text1 = 2131493158;
        public static final int title_divider = 2131493410;
        public static final int layout_input1 = 2131494590;
        public static final int rl_starselected = 2131494537;
        public static final int step1TimeBar = 2131494621;
        public static final int img_listview_pic_thumb = 2131494560;
        public static final int radioBtn3 = 2131494589;
        public static final int check = 2131493309;
        public static final int cancel_text = 2131494544;
        public static final int timeBar = 2131494623;
        public static final int txt_detail = 2131494602;
        public static final int edit_input2 = 2131494597;
        public static final int ll_ratingarea = 2131494598;
        public static final int thumbnail_gallery = 2131494603;
        public static final int text2 = 2131493162;
        public static final int layout_photo_editone = 2131494540;
        public static final int radioBtn2 = 2131494588;
        public static final int step2Top = 2131494630;
        public static final int step2TimeBar = 2131494619;
        public static final int imgbtn_close = 2131494569;
        public static final int rotate = 2131492948;
        public static final int textContainer = 2131494583;
        public static final int quality_input = 2131494606;
        public static final int photoreview_couch_one_edit_filter = 2131494546;
        public static final int refresh = 2131494626;
        public static final int listview_mid_stciker = 2131494561;
        public static final int scroll_review = 2131494533;
        public static final int view_marginarea = 2131494607;
        public static final int rootLayout = 2131493283;
        public static final int crop = 2131494611;
        public static final int max_info = 2131494580;
        public static final int uncheck = 2131494554;
        public static final int productView = 2131494534;
        public static final int rl_filter_menu = 2131494571;
        public static final int rl_review_title = 2131494532;
        public static final int photoreview_couch_one_edit_upload = 2131494549;
        public static final int bottom_divide = 2131494538;
        public static final int rl_photomaxselected = 2131494579;
        public static final int btnCamera = 2131494541;
        public static final int img_bottom_sticker = 2131494564;
        public static final int btn_cancel = 2131493509;
        public static final int quality_ex1 = 2131494592;
        public static final int btnNext = 2131494026;
        public static final int btnLayout = 2131493143;
        public static final int tv_bottom_sticker = 2131494565;
        public static final int titleTextView = 2131494608;
        public static final int radioGroup = 2131494586;
        public static final int record = 2131494627;
        public static final int cancel = 2131493412;
        public static final int ok = 2131493414;
        public static final int quality_hint2 = 2131494595;
        public static final int quality_hint1 = 2131494591;
        public static final int layout_mid_sticker_one = 2131494573;
        public static final int btnGallery = 2131494542;
        public static final int photoreview_couch_one_edit_left_top = 2131494550;
        public static final int img_shadow = 2131494575;
        public static final int txt_result = 2131494601;
        public static final int tv_bottom_upload = 2131494568;
        public static final int next = 2131494628;
        public static final int emptyLayout = 2131494581;
        public static final int cancel_divide = 2131494545;
        public static final int btn_edit = 2131494576;
        public static final int btn_play = 2131494577;
        public static final int keyBtnGallery = 2131494556;
        public static final int radioTitle = 2131494585;
        public static final int edit_input1 = 2131494593;
        public static final int imgbtn_bottom_upload = 2131494566;
        public static final int btn_done = 2131494570;
        public static final int layout_bottom_one_edit = 2131494562;
        public static final int btn_delete = 2131494093;
        public static final int txt_title = 2131494599;
        public static final int radioBtn1 = 2131494587;

        public id() {
        }
    }

    public static final class layout {
        public static final int photoreview_girdview_row = 2130969057;
        public static final int photoreview_activity = 2130969051;
        public static final int photoreview_layout_one_edit_pic = 2130969062;
        public static final int photoreview_product_layout = 2130969065;
        public static final int photoreview_activity_edit = 2130969052;
        public static final int photoreview_layout_mid_sticker = 2130969061;
        public static final int photoreview_quality_input = 2130969068;
        public static final int photoreview_complete_dialog = 2130969055;
        public static final int photoreview_info_dialog = 2130969058;
        public static final int photoreview_btn_layout = 2130969053;
        public static final int photoreview_keyboard_btn_layout = 2130969059;
        public static final int photoreview_step1_layout = 2130969069;
        public static final int photoreview_layout_listview_row_img = 2130969060;
        public static final int photoreview_title_layout = 2130969071;
        public static final int photoreview_layout_photo_thumbnail = 2130969063;
        public static final int photoreview_quality_choice = 2130969067;
        public static final int photoreview_view_cover_image_time_bar = 2130969073;
        public static final int photoreview_step2_layout = 2130969070;
        public static final int photoreview_couchmark_edit_one = 2130969056;
        public static final int photoreview_photoselector = 2130969064;
        public static final int photoreview_cancel_dialog = 2130969054;
        public static final int photoreview_progress_dialog = 2130969066;
        public static final int photoreview_video_activity = 2130969072;

        public layout() {
        }
    }

    public static final class dimen {
        public static final int prm_18 = 2131296373;
        public static final int prm_11 = 2131296366;
        public static final int prm_10 = 2131296365;
        public static final int prm_13 = 2131296368;
        public static final int prm_12 = 2131296367;
        public static final int prm_grid_width_height = 2131296377;
        public static final int prm_15 = 2131296370;
        public static final int prm_preview_height = 2131296378;
        public static final int prm_17 = 2131296372;
        public static final int prm_preview_width = 2131296379;
        public static final int prm_14 = 2131296369;
        public static final int prm_16 = 2131296371;
        public static final int prm_19 = 2131296374;
        public static final int prm_20 = 2131296375;
        public static final int prm_21 = 2131296376;

        public dimen() {
        }
    }

    public static final class drawable {
        public static final int box_sticker_default = 2130837653;
        public static final int photoreview_c01_01 = 2130838493;
        public static final int photoreview_pattern_bottom_bg = 2130838509;
        public static final int video_shooting_default = 2130838893;
        public static final int photoreview_transform_click = 2130838516;
        public static final int photoreview_video_selfcamera_press = 2130838530;
        public static final int box_sticker_press = 2130837654;
        public static final int photoreview_btn_video_complete_selector = 2130838492;
        public static final int photoreview_quality_attr = 2130838510;
        public static final int photoreview_ratingbar = 2130838512;
        public static final int photoreview_video_mic_on = 2130838523;
        public static final int photoreview_c02_04 = 2130838497;
        public static final int photoreview_btn_next_selector = 2130838485;
        public static final int bg_gra_pic = 2130837576;
        public static final int photoreview_video_flash_on = 2130838521;
        public static final int photoreview_video_next = 2130838524;
        public static final int photoreview_btn_top_close = 2130838489;
        public static final int photoreview_menubar_bg = 2130838502;
        public static final int photoreview_video_complete_press = 2130838519;
        public static final int btn_input = 2130837799;
        public static final int photoreview_video_complete = 2130838518;
        public static final int photoreview_video_close = 2130838517;
        public static final int bt_s_play = 2130837756;
        public static final int bt_s_edit = 2130837755;
        public static final int photoreview_c02_02 = 2130838495;
        public static final int photoreview_video_refresh_press = 2130838528;
        public static final int bt_key_camera = 2130837718;
        public static final int bt_key_video = 2130837720;
        public static final int chevron_right = 2130837854;
        public static final int photoreview_video_timeline = 2130838533;
        public static final int photoreview_btn_rec_flicking = 2130838486;
        public static final int ic_popup_alert = 2130838185;
        public static final int photoreview_menubarbtn_stamp03_off = 2130838503;
        public static final int photoreview_transform = 2130838515;
        public static final int photoreview_video_time_bar = 2130838532;
        public static final int photoreview_video_flash_off = 2130838520;
        public static final int photoreview_btn_refresh_selector = 2130838487;
        public static final int photoreview_round_rect = 2130838513;
        public static final int photoreview_video_timeline_movingbtn = 2130838534;
        public static final int bt_select_default = 2130837759;
        public static final int bt_keyboard = 2130837721;
        public static final int ic_check_toast = 2130838113;
        public static final int btn_disable = 2130837794;
        public static final int video_shooting_press = 2130838894;
        public static final int photoreview_video_next_press = 2130838526;
        public static final int photoreview_quality_attr_radio = 2130838511;
        public static final int bt_s_del = 2130837754;
        public static final int photoreview_close = 2130838499;
        public static final int photoreview_selected_background = 2130838514;
        public static final int photoreview_video_textballon = 2130838531;
        public static final int btn_close = 2130837791;
        public static final int photoreview_btn_video_close_selector = 2130838491;
        public static final int photoreview_c02_03 = 2130838496;
        public static final int photoreview_couch_close = 2130838501;
        public static final int btn_able = 2130837781;
        public static final int photoreview_camera_crop = 2130838498;
        public static final int photoreview_btn_upload = 2130838490;
        public static final int photoreview_menubarbtn_upload05_on = 2130838506;
        public static final int star_empty = 2130838666;
        public static final int photoreview_menubarbtn_upload05_off = 2130838505;
        public static final int bt_back = 2130837663;
        public static final int bt_key_gallery = 2130837719;
        public static final int star_full = 2130838667;
        public static final int btn_pressed = 2130837811;
        public static final int img_document_popup = 2130838319;
        public static final int btn_checked_gallery = 2130837790;
        public static final int photoreview_menubarbtn_stamp03_on = 2130838504;
        public static final int photoreview_video_selfcamera = 2130838529;
        public static final int photoreview_next_button = 2130838507;
        public static final int photoreview_close_click = 2130838500;
        public static final int photoreview_next_button_disable = 2130838508;
        public static final int photoreview_btn_thumb_video = 2130838488;
        public static final int photoreview_video_next_inactive = 2130838525;
        public static final int photoreview_video_refresh = 2130838527;
        public static final int btn_emptycheck_gallery = 2130837795;
        public static final int photoreview_c02_01 = 2130838494;
        public static final int photoreview_video_mic_off = 2130838522;

        public drawable() {
        }
    }

    public static final class string {
        public static final int record_msg_front_camera_not_supported = 2131231048;
        public static final int permission_storage = 2131230982;
        public static final int photoreview_couch_edit_left_top = 2131231003;
        public static final int photoreview_message_all_photo = 2131231019;
        public static final int photoreview_download_sticker = 2131231011;
        public static final int photoreview_download_svg = 2131231012;
        public static final int msg_storage_access_fail = 2131230971;
        public static final int photoreview_video_image_select = 2131231043;
        public static final int record_msg_camera_connect_fail = 2131231045;
        public static final int photoreview_uploading_prevent_exit = 2131231042;
        public static final int photoreview_dialog_back = 2131231008;
        public static final int photoreview_message_next = 2131231022;
        public static final int photoreview_btn_hidekey = 2131230990;
        public static final int record_msg_move_while_recording = 2131231050;
        public static final int photoreview_request_rating = 2131231028;
        public static final int photoreview_sticker_title = 2131231033;
        public static final int photoreview_download_thumbnail = 2131231013;
        public static final int record_msg_will_record_at_least_5_sec = 2131231053;
        public static final int permission_no = 2131230979;
        public static final int photoreview_input_text = 2131231016;
        public static final int photoreview_select_star = 2131231030;
        public static final int photoreview_bottom_btn_sticker = 2131230985;
        public static final int photoreview_cancel_title = 2131230997;
        public static final int photoreview_dialog_ok = 2131231010;
        public static final int record_msg_not_inited = 2131231051;
        public static final int photoreview_photo_empty = 2131231027;
        public static final int photoreview_complete_title = 2131231002;
        public static final int photoreview_btn_playvideo = 2131230991;
        public static final int photoreview_message_ok = 2131231024;
        public static final int permission_info_camera = 2131230974;
        public static final int photoreview_edit_text = 2131231014;
        public static final int photoreview_complete_fix = 2131230999;
        public static final int photoreview_dialog_cancel = 2131231009;
        public static final int permission_ok = 2131230980;
        public static final int permission_movie = 2131230978;
        public static final int photoreview_btn_editpic = 2131230988;
        public static final int photoreview_selector_request_select = 2131231031;
        public static final int photoreview_fail_add_picture = 2131231015;
        public static final int photoreview_app_name = 2131230984;
        public static final int photoreview_upload_question = 2131231041;
        public static final int photoreview_complete_bonus = 2131230998;
        public static final int record_msg_flash_not_supported = 2131231047;
        public static final int permission_request = 2131230981;
        public static final int record_msg_last_clip_delete = 2131231049;
        public static final int record_msg_prepare_fail = 2131231052;
        public static final int permission_info_nopermission = 2131230976;
        public static final int photoreview_complete_message = 2131231000;
        public static final int permission_info_mic = 2131230975;
        public static final int photoreview_couch_one_edit_bottom_text = 2131231006;
        public static final int photoreview_couch_one_edit_bottom_upload = 2131231007;
        public static final int photoreview_couch_one_edit_bottom_sticker = 2131231005;
        public static final int photoreview_btn_removepic = 2131230992;
        public static final int photoreview_message_prev = 2131231025;
        public static final int photoreview_btn_camera = 2131230987;
        public static final int photoreview_btn_video = 2131230993;
        public static final int photoreview_upload_failed = 2131231039;
        public static final int record_msg_confirm_exit_while_recording = 2131231046;
        public static final int photoreview_bottom_btn_upload = 2131230986;
        public static final int photoreview_video_muxing = 2131231044;
        public static final int photoreview_select_complete = 2131231029;
        public static final int photoreview_complete_thank = 2131231001;
        public static final int photoreview_message_cancel = 2131231020;
        public static final int photoreview_couch_one_edit_bottom_filter = 2131231004;
        public static final int permission_info_storage = 2131230977;
        public static final int photoreview_max_image = 2131231017;
        public static final int photoreview_unsupported_photo = 2131231036;
        public static final int photoreview_title_step2 = 2131231035;
        public static final int photoreview_upload_bonus = 2131231038;
        public static final int photoreview_cancel_input_message = 2131230994;
        public static final int photoreview_cancel_modify_message = 2131230996;
        public static final int photoreview_unsupported_version = 2131231037;
        public static final int photoreview_cancel_message = 2131230995;
        public static final int photoreview_max_video = 2131231018;
        public static final int photoreview_message_yes = 2131231026;
        public static final int photoreview_star_selected = 2131231032;
        public static final int photoreview_btn_gallery = 2131230989;
        public static final int photoreview_title_step1 = 2131231034;
        public static final int photoreview_message_no = 2131231023;
        public static final int photoreview_upload_message = 2131231040;
        public static final int permission_camera = 2131230973;
        public static final int photoreview_message_complete = 2131231021;

        public string() {
        }
    }

    public static final class styleable {
        public static final int ReviewHorizontalListView_android_divider = 1;
        public static final int ReviewHorizontalListView_reviewDividerWidth = 3;
        public static final int ReviewHorizontalListView_android_requiresFadingEdge = 2;
        public static final int[] TouchEffects = {2130772045, 2130772046, 2130772047, 2130772048, 2130772049, 2130772050, 2130772052, 2130772053, 2130772054, 2130772055, 2130772056};
        public static final int TouchEffects_pressedTextColor = 3;
        public static final int TouchEffects_selectedSrc = 8;
        public static final int TouchEffects_isCalcDispatchDrawRect = 10;
        public static final int TouchEffects_selectedBackground = 4;
        public static final int TouchEffects_roundCornerWidth = 1;
        public static final int TouchEffects_roundCorner = 0;
        public static final int TouchEffects_stroke = 6;
        public static final int TouchEffects_pressedBackground = 7;
        public static final int TouchEffects_pressedSrc = 9;
        public static final int TouchEffects_isEffectOn = 5;
        public static final int ReviewHorizontalListView_android_fadingEdgeLength = 0;
        public static final int TouchEffects_selectedTextColor = 2;
        public static final int[] ReviewHorizontalListView = {16842976, 16843049, 16843685, 2130772038};

        public styleable() {
        }
    }

    public static final class style {
        public static final int starRatingBar = 2131623995;
        public static final int photoreview_trans_dialog = 2131623994;
        public static final int photoreview_couch_textview = 2131623993;
        public static final int photoreview_bottom_textview = 2131623992;

        public style() {
        }
    }
}
