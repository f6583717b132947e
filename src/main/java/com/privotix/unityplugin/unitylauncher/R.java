package com.privotix.unityplugin.unitylauncher;

public final class R {
    private R() {}

    public static final class anim {
        public static final int fade_in = 2130771992;
        public static final int fade_out = 2130771993;

        private anim() {}
    }

    public static final class color {
        public static final int colorAccent = 2131034152;
        public static final int colorBlack = 2131034153;
        public static final int colorPrimary = 2131034154;
        public static final int colorPrimaryDark = 2131034155;
        public static final int colorText = 2131034156;
        public static final int colorWhite = 2131034157;
        public static final int color_dialog_content = 2131034158;
        public static final int color_dialog_content_prompt = 2131034159;
        public static final int color_dialog_gray = 2131034160;
        public static final int color_dialog_title = 2131034161;
        public static final int color_type_help = 2131034162;
        public static final int color_type_info = 2131034163;
        public static final int color_type_success = 2131034164;
        public static final int color_type_warning = 2131034165;
        public static final int color_type_wrong = 2131034166;
        public static final int moba_btn_two_cancel = 2131034190;
        public static final int moba_btn_two_confirm = 2131034191;
        public static final int moba_login_loading_accountinfo = 2131034192;
        public static final int moba_login_loading_status = 2131034193;
        public static final int moba_systemtip_cancel_color = 2131034194;
        public static final int moba_systemtip_confirm_color = 2131034195;
        public static final int moba_systemtip_content_color = 2131034196;
        public static final int moba_systemtip_title_color = 2131034197;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099726;
        public static final int activity_vertical_margin = 2131099727;
        public static final int moba_btn_height = 2131099744;
        public static final int moba_btn_two_size = 2131099745;
        public static final int moba_btn_txt_size = 2131099746;
        public static final int moba_btn_width = 2131099747;
        public static final int moba_common_bulltin_content_size = 2131099748;
        public static final int moba_common_bulltin_title_bg_size = 2131099749;
        public static final int moba_common_bulltin_title_size = 2131099750;
        public static final int moba_common_dialog_btn_size = 2131099751;
        public static final int moba_common_dialog_content_size = 2131099752;
        public static final int moba_common_dialog_title_size = 2131099753;

        private dimen() {}
    }

    public static final class drawable {
        public static final int extract_screen_logo = 2131165278;
        public static final int extract_screen_mainbg = 2131165279;
        public static final int extract_screen_progressbar = 2131165280;
        public static final int extract_screen_progressbg = 2131165281;
        public static final int extract_screen_progressfront = 2131165282;
        public static final int moba_adaptborder = 2131165285;
        public static final int moba_common_btn_blue = 2131165286;
        public static final int moba_common_btn_blue_pressed = 2131165287;
        public static final int moba_common_btn_gold = 2131165288;
        public static final int moba_common_btn_gold_pressed = 2131165289;
        public static final int moba_common_btn_selector_cancel = 2131165290;
        public static final int moba_common_btn_selector_confirml = 2131165291;
        public static final int moba_common_systemtip_title = 2131165292;
        public static final int moba_common_systemtipbg = 2131165293;
        public static final int moba_login_blackbotton = 2131165294;
        public static final int moba_login_customer_service = 2131165295;
        public static final int moba_login_license_check = 2131165296;
        public static final int moba_login_loading_layerlist_progress = 2131165297;
        public static final int moba_login_loading_progressbg = 2131165298;
        public static final int moba_login_loading_progressfront = 2131165299;
        public static final int moba_login_masking = 2131165300;
        public static final int moba_login_progressside_left = 2131165301;
        public static final int moba_login_progressside_right = 2131165302;
        public static final int moba_popup_announcementtitle = 2131165303;
        public static final int moba_popup_arrow_left = 2131165304;
        public static final int moba_popup_arrow_right = 2131165305;
        public static final int moba_popup_blackbg = 2131165306;
        public static final int moba_popup_systemtip_title = 2131165307;
        public static final int moba_popup_systemtip_title_left = 2131165308;
        public static final int moba_popup_systemtip_title_right = 2131165309;
        public static final int moba_popup_systemtipbg = 2131165310;
        public static final int promptdialog_sel_btn = 2131165324;
        public static final int promptdialog_sel_btn_help = 2131165325;
        public static final int promptdialog_sel_btn_info = 2131165326;
        public static final int promptdialog_sel_btn_success = 2131165327;
        public static final int promptdialog_sel_btn_warning = 2131165328;
        public static final int promptdialog_sel_btn_wrong = 2131165329;
        public static final int splash_screen_logo = 2131165340;

        private drawable() {}
    }

    public static final class id {
        public static final int btnForce = 2131230791;
        public static final int btnLeft = 2131230792;
        public static final int btnPositive = 2131230793;
        public static final int btnRight = 2131230794;
        public static final int bulltin_content_title_text = 2131230795;
        public static final int customerService = 2131230811;
        public static final int extrator_parent = 2131230821;
        public static final int flProgressBar = 2131230825;
        public static final int imgBG = 2131230834;
        public static final int imgLicense = 2131230835;
        public static final int imgNetworkProblem = 2131230836;
        public static final int imgProgressSideLeft = 2131230837;
        public static final int imgProgressSideRight = 2131230838;
        public static final int linear_layout = 2131230844;
        public static final int llBtnGroup = 2131230847;
        public static final int llLicense = 2131230848;
        public static final int llLoadingBottom = 2131230849;
        public static final int llRealRect = 2131230850;
        public static final int llTop = 2131230851;
        public static final int llWeb = 2131230852;
        public static final int loading = 2131230853;
        public static final int loginUI = 2131230854;
        public static final int logoIv = 2131230855;
        public static final int my_relative_layout_id = 2131230860;
        public static final int pbLoading = 2131230870;
        public static final int popup_footer_1 = 2131230871;
        public static final int popup_footer_2 = 2131230872;
        public static final int progress_bar = 2131230873;
        public static final int progress_bar_label = 2131230874;
        public static final int progress_number_label = 2131230877;
        public static final int topLayout = 2131230936;
        public static final int tvAccountInfo = 2131230938;
        public static final int tvContent = 2131230939;
        public static final int tvLicense = 2131230940;
        public static final int tvLoadingInfo = 2131230941;
        public static final int tvNetworkProblem = 2131230942;
        public static final int tvProgress = 2131230943;
        public static final int tvSpeed = 2131230944;
        public static final int tvTitle = 2131230945;
        public static final int viewMasking = 2131230951;
        public static final int webviewPopup = 2131230953;

        private id() {}
    }

    public static final class layout {
        public static final int extract_screen = 2131427359;
        public static final int layout_promptdialog = 2131427360;
        public static final int moba_login_builltin = 2131427362;
        public static final int moba_login_builltin_force = 2131427363;
        public static final int moba_login_builltin_optional = 2131427364;
        public static final int moba_login_bulltin_title = 2131427365;
        public static final int moba_login_container = 2131427366;
        public static final int moba_popup_agreement = 2131427367;
        public static final int moba_popup_layout_footer_1 = 2131427368;
        public static final int moba_popup_layout_footer_2 = 2131427369;
        public static final int moba_popup_layout_header = 2131427370;
        public static final int moba_popup_systemtip = 2131427371;
        public static final int moba_popup_systemtip_optional = 2131427372;
        public static final int splash_screen = 2131427392;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_help = 2131492866;
        public static final int ic_info = 2131492867;
        public static final int ic_success = 2131492871;
        public static final int ic_wrong = 2131492872;
        public static final int icon_warning = 2131492873;

        private mipmap() {}
    }

    public static final class string {
        public static final int SpaceTips = 2131558405;
        public static final int SpaceTipsNew = 2131558406;
        public static final int button_ok = 2131558435;
        public static final int desc_img = 2131558437;
        public static final int loading = 2131558443;
        public static final int loading_up = 2131558444;
        public static final int loading_up2 = 2131558445;
        public static final int moba_login_loading_accountinfo = 2131558450;
        public static final int moba_login_loading_downloadinfo = 2131558451;
        public static final int moba_login_loading_license_0 = 2131558452;
        public static final int moba_login_loading_license_1 = 2131558453;
        public static final int percent = 2131558455;
        public static final int resource_unpack_finished_push = 2131558456;

        private string() {}
    }

    public static final class style {
        public static final int color_dialog = 2131624295;
        public static final int moba_btn = 2131624296;
        public static final int moba_btn_cancel = 2131624297;
        public static final int moba_btn_confirm = 2131624298;

        private style() {}
    }
}
