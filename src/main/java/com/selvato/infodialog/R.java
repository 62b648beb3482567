package com.selvato.infodialog;

public final class R {
    public static final class dimen {
        public static final int rate_dlg_button_height=0x7f050001;
        public static final int rate_dlg_button_width=0x7f050000;
        public static final int rate_dlg_icon_size=0x7f050002;
        public static final int rate_dlg_padding=0x7f050003;
    }
    public static final class drawable {
        public static final int ic_google_play=0x7f02000c;
    }
    public static final class id {
        public static final int btnRate_ratedlg=0x7f0a0012;
        public static final int btnRemoveAds_ratedlg=0x7f0a0013;
        public static final int imgIcon_ratedlg=0x7f0a000d;
        public static final int rlAppInfo_ratedlg=0x7f0a000c;
        public static final int rlAppLabel_ratedlg=0x7f0a000e;
        public static final int txtAppTitle_ratedlg=0x7f0a000f;
        public static final int txtComment_ratedlg=0x7f0a0011;
        public static final int txtVersion_ratedlg=0x7f0a0010;
    }
    public static final class layout {
        public static final int dialog_rate=0x7f030002;
    }
    public static final class string {
        public static final int close_btn_ratedlg=0x7f060002;
        public static final int rate_btn_ratedlg=0x7f060000;
        public static final int remove_ads_ratedlg=0x7f060001;
    }
}
