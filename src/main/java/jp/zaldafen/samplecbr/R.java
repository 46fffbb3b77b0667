package jp.zaldafen.samplecbr;

public final class R {
    private R() {}

    public static final class array {
        public static final int codingType = 2130837513;
        public static final int codingTypeValues = 2130837514;
        public static final int colorType = 2130837515;
        public static final int colorTypeValues = 2130837516;
        public static final int preset = 2130837525;
        public static final int presetValues = 2130837526;

        private array() {}
    }

    public static final class color {
        public static final int default_text_fgcolor = 2131034157;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099715;
        public static final int activity_vertical_margin = 2131099716;

        private dimen() {}
    }

    public static final class drawable {
        public static final int btn_bg_style = 2131165266;
        public static final int clear = 2131165284;
        public static final int colorbar_item_style = 2131165289;
        public static final int colorbar_style = 2131165290;
        public static final int conentlayout_bg = 2131165315;
        public static final int ic_launcher = 2131165358;

        private drawable() {}
    }

    public static final class id {
        public static final int Confirm;
        public static final int action_settings;
        public static final int ccIdList;
        public static final int ccid_text;
        public static final int clear;
        public static final int colorbit_failure = 2131230838;
        public static final int colorbit_success = 2131230839;
        public static final int columnLinearLayout = 2131230840;
        public static final int count;
        public static final int count_title;
        public static final int delete;
        public static final int failure_info;
        public static final int flash_open;
        public static final int id_title;
        public static final int innerImage;
        public static final int linearLayout = 2131230970;
        public static final int linearLayout1 = 2131230971;
        public static final int linearLayout_right;
        public static final int linearLayout_right_top;
        public static final int movie = 2131231018;
        public static final int name_title;
        public static final int number_text;
        public static final int previewFrame;
        public static final int quantity_val;
        public static final int select;
        public static final int targetNO_val;
        public static final int textCount;
        public static final int textID;
        public static final int textName;
        public static final int warehouse_val;

        static {
            Confirm = 2131230721;
            action_settings = 2131230750;
            ccIdList = 2131230824;
            ccid_text = 2131230825;
            clear = 2131230833;
            count = 2131230849;
            count_title = 2131230850;
            delete = 2131230867;
            failure_info = 2131230896;
            flash_open = 2131230908;
            id_title = 2131230924;
            innerImage = 2131230937;
            linearLayout_right = 2131230972;
            linearLayout_right_top = 2131230973;
            name_title = 2131231022;
            number_text = 2131231032;
            previewFrame = 2131231043;
            quantity_val = 2131231056;
            select = 2131231112;
            targetNO_val = 2131231166;
            textCount = 2131231170;
            textID = 2131231171;
            textName = 2131231172;
            warehouse_val = 2131231217;
        }

        private id() {}
    }

    public static final class layout {
        public static final int colorbit;
        public static final int colorbit_glasses_failure;
        public static final int colorbit_glasses_success;
        public static final int colorbit_orientation;
        public static final int colorbit_orientation_glasses;
        public static final int innercolorbit;
        public static final int list_low;

        static {
            colorbit = 2131361845;
            colorbit_glasses_failure = 2131361846;
            colorbit_glasses_success = 2131361847;
            colorbit_orientation = 2131361848;
            colorbit_orientation_glasses = 2131361849;
            innercolorbit = 2131361881;
            list_low = 2131361887;
        }

        private layout() {}
    }

    public static final class menu {
        public static final int main = 2131427331;

        private menu() {}
    }

    public static final class raw {
        public static final int shutter;

        static {
            shutter = 2131558428;
        }

        private raw() {}
    }

    public static final class string {
        public static final int action_settings = 2131623967;
        public static final int app_name = 2131623977;
        public static final int auto_focus = 2131623985;
        public static final int codingType = 2131624069;
        public static final int colorType = 2131624070;
        public static final int color_code_count;
        public static final int downscale_off = 2131624114;
        public static final int downscale_on = 2131624115;
        public static final int downscale_title = 2131624116;
        public static final int light = 2131624215;
        public static final int mode_movie_title = 2131624245;
        public static final int preset = 2131624373;
        public static final int resolution = 2131624404;
        public static final int sound = 2131624483;

        static {
            color_code_count = 2131624074;
        }

        private string() {}
    }

    public static final class style {
        public static final int AppBaseTheme = 2131689476;
        public static final int AppTheme = 2131689477;

        private style() {}
    }

    public static final class xml {
        public static final int prefs;

        static {
            prefs = 2131820547;
        }

        private xml() {}
    }
}
