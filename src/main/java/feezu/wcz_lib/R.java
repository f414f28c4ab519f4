package feezu.wcz_lib;

public final class R {
    public static final class anim {
        public static final /* AnimRes */ int tip = 2131034138;
    }
    
    public static final class drawable {
        public static final /* DrawableRes */ int btn_white_bg = 2130837618;
        public static final /* DrawableRes */ int id_loading1 = 2130837865;
        public static final /* DrawableRes */ int id_loading10 = 2130837866;
        public static final /* DrawableRes */ int id_loading11 = 2130837867;
        public static final /* DrawableRes */ int id_loading2 = 2130837868;
        public static final /* DrawableRes */ int id_loading3 = 2130837869;
        public static final /* DrawableRes */ int id_loading4 = 2130837870;
        public static final /* DrawableRes */ int id_loading5 = 2130837871;
        public static final /* DrawableRes */ int id_loading6 = 2130837872;
        public static final /* DrawableRes */ int id_loading7 = 2130837873;
        public static final /* DrawableRes */ int id_loading8 = 2130837874;
        public static final /* DrawableRes */ int id_loading9 = 2130837875;
        public static final /* DrawableRes */ int loading = 2130837894;
        public static final /* DrawableRes */ int loading_shape_bg = 2130837895;
        public static final /* DrawableRes */ int updating_bg = 2130838053;
        public static final /* DrawableRes */ int updating_focus = 2130838054;
    }
    
    public static final class id {
        public static final /* IdRes */ int dialog_view = 2131493755;
        public static final /* IdRes */ int loading = 2131493615;
        public static final /* IdRes */ int tv_loading = 2131493756;
    }
    
    public static final class layout {
        public static final /* LayoutRes */ int layout_loading = 2130968713;
    }
    
    public static final class string {
        public static final /* StringRes */ int action_settings = 2131099669;
        public static final /* StringRes */ int app_name = 2131099677;
        public static final /* StringRes */ int hello_world = 2131099763;
        public static final /* StringRes */ int loading = 2131099806;
    }
    
    public static final class style {
        public static final /* StyleRes */ int AppTheme = 2131230766;
        public static final /* StyleRes */ int loading_dialog = 2131231050;
        public static final /* StyleRes */ int update_dialog1 = 2131231060;
    }
    
    public static final class mipmap {
        public static final /* MipmapRes */ int ic_launcher = 2130903040;
    }
    
    public static final class dimen {
        public static final /* DimenRes */ int activity_horizontal_margin = 2131165200;
        public static final /* DimenRes */ int activity_vertical_margin = 2131165249;
    }
}
