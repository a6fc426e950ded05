package com.tencent.qt.network;

public final class R {
	public static final class string {
		public static final int app_name = 2131165184;
		public static final int hello_world = 2131165339;
		public static final int menu_settings = 2131165340;
		public static final int title_activity_main = 2131165342;
	}
	public static final class drawable {
		public static final int btn_drop_down = 2130837523;
		public static final int btn_login_start = 2130837524;
		public static final int common_searchbar_bkg = 2130837550;
		public static final int common_searchbar_clear = 2130837551;
		public static final int common_searchbar_icon = 2130837552;
		public static final int drop_down_normal = 2130837557;
		public static final int drop_down_selected = 2130837558;
		public static final int ic_action_search = 2130837561;
		public static final int load_input1 = 2130837593;
		public static final int load_input2 = 2130837594;
		public static final int quiz_stage_start_disable = 2130837604;
		public static final int quiz_stage_start_normal = 2130837605;
		public static final int quiz_stage_start_pressed = 2130837606;
		
	}
	public static final class dimen {
		public static final int BasicTextSize = 2131034115;
		public static final int LargeTextSize = 2131034116;
		public static final int LargerTextSize = 2131034117;
		public static final int LargestTextSize = 2131034118;
		public static final int PreferenceItemHeight = 2131034119;
		public static final int padding_large = 2131034112;
		public static final int padding_medium = 2131034113;
		public static final int padding_small = 2131034114;
		public static final int SmallTextSize = 2131034120;
		public static final int SmallerTextSize = 2131034121;
		public static final int SmallestTextSize = 2131034122;
		public static final int news_type_text_size = 2131034153;
		public static final int TitleTextSize = 2131034123;
		public static final int XLargeTextSize = 2131034124;
	}
	public static final class color {
		public static final int background = 2131296270;
		public static final int black = 2131296271;
		public static final int char_seperate_text = 2131296272;
		public static final int chat_name = 2131296273;
		public static final int corps_item_point = 2131296285;
		public static final int detail_bgColor = 2131296286;
		public static final int gray = 2131296290;
		public static final int guide_back_color = 2131296291;
		public static final int guide_item_color = 2131296292;
		public static final int guide_title_color = 2131296293;
		public static final int header_normal = 2131296294;
		public static final int header_pressed = 2131296295;
		public static final int hero_bg = 2131296296;
		public static final int hero_normal_bg = 2131296297;
		public static final int hero_tab_bg_unselect = 2131296298;
		public static final int news_list_bg = 2131296305;
		public static final int progress_bg = 2131296307;
		public static final int quiz_answer_normal = 2131296308;

		public static final int quiz_choice_selected = 2131296309;
		public static final int quiz_question_text_highlight = 2131296310;
		public static final int quiz_question_text_normal = 2131296311;
		public static final int quiz_text_highlight = 2131296312;
		public static final int quiz_text_normal = 2131296313;
		public static final int quiz_tip_highlight = 2131296314;
		public static final int textFocus = 2131296319;
		public static final int white = 2131296333;
		public static final int window_bkg = 2131296334;
		
	}
}
