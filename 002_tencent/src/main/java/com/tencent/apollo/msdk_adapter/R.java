package com.tencent.apollo.msdk_adapter;

public final class R {
    private R() {}

    public static final class anim {
        public static final int unipay_anim_in_from_left = 2130771974;
        public static final int unipay_anim_in_from_right = 2130771975;
        public static final int unipay_anim_out_to_left = 2130771976;
        public static final int unipay_anim_out_to_right = 2130771977;

        private anim() {}
    }

    public static final class drawable {
        public static final int unipay_icon_close = 2131099766;
        public static final int unipay_icon_refresh = 2131099767;
        public static final int unipay_icon_return = 2131099768;
        public static final int unipay_pic_load = 2131099769;
        public static final int unipay_pic_tipsbg_thin = 2131099770;

        private drawable() {}
    }

    public static final class id {
        public static final int midas_header_back = 2131165252;
        public static final int midas_header_close = 2131165253;
        public static final int midas_header_layout = 2131165254;
        public static final int midas_header_refresh = 2131165255;
        public static final int midas_header_title = 2131165256;
        public static final int unipay_id_LoadingTxt = 2131165371;
        public static final int unipay_id_ProgressDialog = 2131165372;
        public static final int unipay_id_WebView = 2131165373;
        public static final int unipay_id_webview_layout = 2131165374;
        public static final int unipay_progress = 2131165375;

        private id() {}
    }

    public static final class layout {
        public static final int unipay_layout_activity_web = 2131296305;
        public static final int unipay_layout_activity_web_x5 = 2131296306;
        public static final int unipay_layout_loadding = 2131296307;
        public static final int unipay_view_header = 2131296308;

        private layout() {}
    }

    public static final class style {
        public static final int unipay_text = 2131492911;
        public static final int unipay_toast = 2131492912;

        private style() {}
    }
}
