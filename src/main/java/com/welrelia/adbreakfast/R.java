package com.welrelia.adbreakfast;

public final class R {
    public static final class anim {
        public static final int breakfast_in_from_right = 2130968586;
        public static final int breakfast_out_to_left = 2130968587;
    }

    public static final class attr {
        public static final int dev_propid = 2130772134;
        public static final int dev_zoneid = 2130772135;
        public static final int lightMode = 2130772137;
        public static final int propid = 2130772132;
        public static final int status = 2130772136;
        public static final int zoneid = 2130772133;
    }

    public static final class bool {
        public static final int isLandscape = 2131296260;
        public static final int isTablet = 2131296263;
    }

    public static final class drawable {
        public static final int breakfast_ad_banner = 2130837589;
        public static final int ic_launcher = 2130837751;
    }

    public static final class layout {
        public static final int banner_placeholder = 2130903095;
    }

    public static final class string {
        public static final int app_name = 2131165327;
        public static final int banner_default_interval = 2131165333;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131427478;
        public static final int AppTheme = 2131427391;
    }

    public static final class styleable {
        public static final int Banner_lightMode = 5;
        public static final int[] Banner = new int[]{2130772132, 2130772133, 2130772134, 2130772135, 2130772136, 2130772137};
        public static final int Banner_dev_propid = 2;
        public static final int Banner_dev_zoneid = 3;
        public static final int Banner_propid = 0;
        public static final int Banner_status = 4;
        public static final int Banner_zoneid = 1;
    }
}
