package me.nereo.multiimageselector;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class color {
		public static final int default_text_color=0x7f09009b;

		public static final int folder_text_color=0x7f09009c;
    }
    public static final class dimen {
		public static final int activity_horizontal_margin=0x7f060000;


		public static final int activity_vertical_margin=0x7f060001;


		public static final int folder_cover_size=0x7f060004;


		public static final int image_size=0x7f060002;


		public static final int space_size=0x7f060003;
    }
    public static final class drawable {
		public static final int action_btn=0x7f020006;


		public static final int asv=0x7f020012;


		public static final int asy=0x7f020013;

		public static final int btn_back=0x7f020041;
		public static final int btn_selected=0x7f02006e;


		public static final int btn_unselected=0x7f020078;


		public static final int default_check=0x7f020194;


		public static final int default_check_s=0x7f020195;


		public static final int default_error=0x7f020196;


		public static final int ic_launcher=0x7f02025b;


		public static final int ic_menu_back=0x7f02025c;


		public static final int selector_indicator=0x7f0203cf;


		public static final int text_indicator=0x7f02042c;
    }
    public static final class id {
		public static final int btn_back=0x7f0a0032;


		public static final int button=0x7f0a015d;


		public static final int category_btn=0x7f0a0400;


		public static final int checkmark=0x7f0a05b2;


		public static final int choice_mode=0x7f0a0156;


		public static final int commit=0x7f0a0341;


		public static final int cover=0x7f0a05af;


		public static final int footer=0x7f0a03ff;


		public static final int grid=0x7f0a03fd;


		public static final int image=0x7f0a023f;


		public static final int image_grid=0x7f0a00d8;


		public static final int indicator=0x7f0a03db;


		public static final int mask=0x7f0a05b1;


		public static final int multi=0x7f0a0157;


		public static final int name=0x7f0a006d;


		public static final int no_show=0x7f0a015c;


		public static final int preview=0x7f0a0401;


		public static final int request_num=0x7f0a0159;


		public static final int result=0x7f0a015e;


		public static final int show=0x7f0a015b;


		public static final int show_camera=0x7f0a015a;


		public static final int single=0x7f0a0158;


		public static final int size=0x7f0a05b0;


		public static final int timeline_area=0x7f0a03fe;
    }
    public static final class layout {
		public static final int activity_default=0x7f030017;


		public static final int activity_main=0x7f030030;


		public static final int cmp_customer_actionbar=0x7f030082;


		public static final int fragment_multi_image=0x7f0300ca;


		public static final int list_item_camera=0x7f03011f;


		public static final int list_item_folder=0x7f030120;


		public static final int list_item_image=0x7f030121;
    }
    public static final class string {
		public static final int action_settings=0x7f070001;


		public static final int app_name=0x7f070000;


		public static final int disable=0x7f070009;


		public static final int enable=0x7f070008;


		public static final int enable_camera=0x7f070007;


		public static final int folder_all=0x7f07000b;


		public static final int go_select=0x7f07000a;


		public static final int hint_default_amount=0x7f070006;


		public static final int max_select_amount=0x7f070005;


		public static final int mode_multi=0x7f070004;


		public static final int mode_single=0x7f070003;


		public static final int msg_amount_limit=0x7f07000e;


		public static final int msg_no_camera=0x7f07000d;


		public static final int preview=0x7f07000c;


		public static final int select_mode=0x7f070002;
    }
    public static final class style {
		public static final int AppBaseTheme=0x7f080000;
		public static final int AppTheme=0x7f080001;
    }
}
