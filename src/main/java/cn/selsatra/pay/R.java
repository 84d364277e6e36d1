package cn.selsatra.pay;

public final class R {
    public static final class drawable {
        public static final int alipay_icon = 2130837573;
        public static final int btn_select = 2130837574;
        public static final int btn_selector = 2130837575;
        public static final int btn_unselect = 2130837576;
        public static final int close = 2130837577;
        public static final int wxpay_icon = 2130837585;
    }


    public static final class id {
        public static final int tag_select = 2131427336;
        public static final int tag_type = 2131427337;
    }


    public static final class string {
        public static final int app_name = 2131034134;
    }
}
