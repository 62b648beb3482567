package com.selvato.updatechecker;

public final class R {
    public static final class id {
        public static final int cbDoNotAsk=0x7f0a000b;
        public static final int txtNewVersion=0x7f0a000a;
    }
    public static final class layout {
        public static final int dialog_check_update=0x7f030001;
    }
    public static final class string {
        public static final int chk_upd_cancel=0x7f060007;
        public static final int chk_upd_do_not_ask=0x7f060008;
        public static final int chk_upd_new_version=0x7f060009;
        public static final int chk_upd_update=0x7f060006;
    }
}
