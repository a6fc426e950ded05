package com.tencent.qqgame.framework;

public final class R {
	
	public static final class attr {
		public static final int columnWidth=0x7f010003;
		public static final int horizontalSpacing=0x7f010000;
		public static final int numColumns=0x7f010004;
		public static final int stretchMode=0x7f010002;
		public static final int verticalSpacing=0x7f010001;
	}
	public static final class string {
		public static final int appfw_access_db_error=0x7f07007c;
		public static final int appfw_app_name=0x7f07007d;
		public static final int appfw_low_storage_warning=0x7f070081;
		public static final int appfw_login_get_pic_error=0x7f07007e;
		public static final int appfw_login_net_error=0x7f07007f;
		public static final int appfw_login_password_error=0x7f070080;
		public static final int appfw_pull_to_refresh_day=0x7f070082;
		public static final int appfw_pull_to_refresh_from_bottom_pull_label=0x7f070083;
		public static final int appfw_pull_to_refresh_from_bottom_refreshing_label=0x7f070084;
		public static final int appfw_pull_to_refresh_from_bottom_release_label=0x7f070085;
		public static final int appfw_pull_to_refresh_last_refresh_time=0x7f070086;
		public static final int appfw_pull_to_refresh_load_more=0x7f070087;
		public static final int appfw_pull_to_refresh_load_more_no_data=0x7f070088;
		public static final int appfw_pull_to_refresh_loading=0x7f070089;
		public static final int appfw_pull_to_refresh_loading_more=0x7f07008a;
		public static final int appfw_pull_to_refresh_month=0x7f07008b;
		public static final int appfw_pull_to_refresh_no_content=0x7f07008c;
		public static final int appfw_pull_to_refresh_pull_label=0x7f07008d;
		public static final int appfw_pull_to_refresh_refreshing_label=0x7f07008e;
		public static final int appfw_pull_to_refresh_release_label=0x7f07008f;
		public static final int appfw_pull_to_refresh_today=0x7f070090;
		public static final int appfw_pull_to_refresh_year=0x7f070091;
		public static final int default_error_msg=0x7f070023;
		public static final int error_minor_1=0x7f070095;
		public static final int error_minor_2=0x7f070096;
		public static final int error_minor_20509=0x7f070097;
		
		public static final int error_minor_5=0x7f070098;
		public static final int error_minor_6=0x7f070099;
		public static final int app_name=0x7f070000;
	}
	public static final class style {
		public static final int Animations=0x7f0b0001;
		public static final int Animations_GrowFromBottom=0x7f0b0002;
		public static final int Animations_GrowFromTop=0x7f0b0003;
		public static final int Animations_PopDownMenu=0x7f0b0004;
	}
	public static final class drawable {
		public static final int appfw_background_list_divider_normal=0x7f020094;
		public static final int appfw_nor_icon=0x7f020009;
		
		public static final int appfw_switch_btn_unpressed=0x7f02000e;
		public static final int appfw_switch_btn_pressed=0x7f02000d;
		public static final int ic_launcher=0x7f02003e;
		public static final int appfw_textblue=0x7f020096;
		public static final int appfw_home_list_devider=0x7f020005;
		public static final int appfw_list_item_color=0x7f020095;
		public static final int appfw_shape_indicator_top=0x7f02000b;
		public static final int appfw_shape_indicator_bottom=0x7f02000a;
		public static final int appfw_switch_frame=0x7f02000f;
		public static final int appfw_switch_mask=0x7f020010;
		public static final int appfw_switch_bottom=0x7f02000c;
		public static final int appfw_game_loading=0x7f020004;
		public static final int appfw_icon_loading=0x7f020006;
		public static final int appfw_icon_refresh_down=0x7f020007;
		public static final int appfw_icon_refresh_up=0x7f020008;
		public static final int appfw_arrow_up=0x7f020002;
		public static final int appfw_arrow_down=0x7f020001;
		public static final int appfw_default_ptr=0x7f020003;
	}
	public static final class layout {
		public static final int main=0x7f030011;
		public static final int appfw_pull_to_refresh_header=0x7f030001;
	}
	public static final class integer {
		public static final int appfw_main_text_size=0x7f0a0001;
		public static final int appfw_sub_text_size=0x7f0a0002;
	}
	public static final class id {
		public static final int appfw_framelayout=0x7f060002;
		public static final int appfw_scrollview=0x7f060003;
		public static final int appfw_viewpager=0x7f060004;
		public static final int columnWidth=0x7f060007;
		public static final int spacingWidth=0x7f06000a;
		public static final int none=0x7f060008;
		public static final int auto_fit=0x7f06000c;
		public static final int noneExceed=0x7f060009;
		public static final int spacingWidthUniform=0x7f06000b;
		public static final int pull_to_refresh_header=0x7f06001d;
		public static final int pull_to_refresh_image=0x7f060020;
		public static final int pull_to_refresh_sub_text=0x7f06001f;
		public static final int pull_to_refresh_text=0x7f06001e;
	}
	public static final class color {
		public static final int title_bg_color=0x7f090040;
		public static final int appfw_black=0x7f090006;
		public static final int appfw_pull_to_refresh_color_hint_text_white=0x7f090008;
		public static final int appfw_pull_to_refresh_color_hint_text=0x7f090007;
		public static final int appfw_pull_to_refresh_text_sub=0x7f090009;
		public static final int appfw_pull_to_refresh_text_sub_white=0x7f09000a;
		public static final int appfw_textcolor_black_disable=0x7f09000b;
		public static final int appfw_textcolor_black_press=0x7f09000c;
		public static final int appfw_white=0x7f09000d;
	}
	public static final class dimen {
		public static final int appfw_pull_to_refresh_foot_text_size=0x7f050014;
		public static final int left_margin=0x7f050023;
		public static final int right_margin=0x7f050049;
		public static final int appfw_b_size=0x7f050010;
		public static final int appfw_indicator_corner_radius=0x7f050011;
		public static final int appfw_indicator_internal_padding=0x7f050012;
		public static final int appfw_indicator_right_padding=0x7f050013;
		public static final int appfw_textsize_b=0x7f050015;
		public static final int appfw_textsize_xm=0x7f050016;
	}

	public static final class styleable {
		public static final int[] CustomGridLayout={
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004
		};
			public static final int CustomGridLayout_columnWidth=3;
			public static final int CustomGridLayout_horizontalSpacing=0;
			public static final int CustomGridLayout_numColumns=4;
				public static final int CustomGridLayout_stretchMode=2;
					
					public static final int CustomGridLayout_verticalSpacing=1;
		};
	
		public static final class anim {
			public static final int appfw_comm_slide_in_from_bottom=0x7f040004;
			public static final int appfw_comm_slide_in_from_top=0x7f040005;
			public static final int appfw_comm_slide_out_to_bottom=0x7f040006;
			public static final int appfw_comm_slide_out_to_top=0x7f040007;
			 
			public static final int appfw_grow_from_bottom=0x7f040008;
			public static final int appfw_grow_from_top=0x7f040009;
			public static final int appfw_grow_from_topleft_to_bottomright=0x7f04000a;
			public static final int appfw_shrink_from_bottom=0x7f04000b;
			public static final int appfw_shrink_from_bottomright_to_topleft=0x7f04000c;
			public static final int appfw_shrink_from_top=0x7f04000d;
		}
		
		
	}
