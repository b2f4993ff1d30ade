package com.DrameRo;

public final class R {
    public static final class attr {
    }
    public static final class string {
        public static int app_name = 2130837504;
        public static int hello_world = 2130837505;
        public static int menu_settings = 2130837506;
    }
    public static final class style {
        public static int AppBaseTheme = 2130903040;
        public static int AppTheme = 2130903041;
    }
}
