/*
 * Groups the ad module's shared constants as nested classes of static finals: countdown format
 * strings, ad place types, platform codes, rendering styles, click actions and one analytics
 * action name. The values are plain ints and strings that callers compare against, so changing a
 * number changes how every comparison that uses it matches.
 */
package com.ralbetec.jalnoren.android.ad.base;

public class AdConstant {

    /**********************文本格式************************/
    public static final String TEXT      = "%ds";
    /**
     * With String.format, TEXT turns 5 into "5s" and SKIP_TEXT turns 5 into "5".
     */
    public static final String SKIP_TEXT = "%d";

    /**********************数据中台广告位类型************************/
    public static final class PLACE {
        /**
         * Place types run from 1 to 3; no place type uses 0.
         */
        public static final int SPLASH = 0x01;
        public static final int BANNER = 0x02;
        public static final int VIDEO  = 0x03;
    }


    /**********************广告平台************************/
    public static final class PLATFORM {
        /**
         * Platform codes are the consecutive numbers 1000 to 1006, so they do not overlap the
         * small values used in the other groups.
         */
        public static final int OWN       = 1000;// 自有平台
        public static final int GDT       = 1001;
        public static final int BAIDU     = 1002;// 百度
        public static final int MADHOUSE  = 1003;
        public static final int TT        = 1004;
        public static final int XM        = 1005;
        public static final int PEAR      = 1006;// pear
    }

    /**********************视图合成样式************************/
    public static final class STYLE {
        /**
         * Styles run from 1 to 5.
         */
        public static final int NATIVE                   = 0x01;// 原生api，自定义布局
        public static final int BANNER                   = 0x02;// 官方banner
        public static final int SPLASH                   = 0x03;// 官方开屏
        public static final int INTERSTITIAL             = 0x04;// 官方插屏
        public static final int NATIVE_EXPRESS_INTERSTITIAL             = 0x05;// 官方模板插屏
    }

    /**********************广告点击类型************************/
    public static final class TYPE {
        /**
         * Click types start at 0, so an int field left at its default of 0 reads as
         * INNER_WEB_VIEW.
         */
        public static final int INNER_WEB_VIEW = 0x00;// 内部WebView
        public static final int OUTER_WEB_VIEW = 0x01;// 外部WebView
        public static final int APK    = 0x02;// APK
        public static final int SHOW   = 0x03;// 广告展示
        public static final int NULL   = 0x04;// 什么都不做
    }


    /**********************广告操作************************/
    public static final class ANALYSE {
        public static final String SKIP = "skip";// 点击跳过
    }

}
