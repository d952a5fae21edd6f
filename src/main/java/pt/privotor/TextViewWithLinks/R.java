package pt.privotor.TextViewWithLinks;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131361793;
        public static final int activity_vertical_margin = 2131361794;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837751;
    }
    public static final class id {
        public static final int span = 2131689704;
    }
    public static final class layout {
        public static final int activity_main = 2130903082;
    }
    public static final class string {
        public static final int action_settings = 2131165322;
        public static final int app_name = 2131165327;
        public static final int hello_world = 2131165458;
    }
    public static final class style {
        public static final int AppBaseTheme = 2131427478;
        public static final int AppTheme = 2131427391;
    }
}
