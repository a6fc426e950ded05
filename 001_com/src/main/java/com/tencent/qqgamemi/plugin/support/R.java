package com.tencent.qqgamemi.plugin.support;

public final class R
{
  public static final class anim
  {
    public static final int appfw_comm_slide_in_from_bottom = 2130968580;
    public static final int appfw_comm_slide_in_from_top = 2130968581;
    public static final int appfw_comm_slide_out_to_bottom = 2130968582;
    public static final int appfw_comm_slide_out_to_top = 2130968583;
    public static final int appfw_grow_from_bottom = 2130968584;
    public static final int appfw_grow_from_top = 2130968585;
    public static final int appfw_grow_from_topleft_to_bottomright = 2130968586;
    public static final int appfw_shrink_from_bottom = 2130968587;
    public static final int appfw_shrink_from_bottomright_to_topleft = 2130968588;
    public static final int appfw_shrink_from_top = 2130968589;
  }

  public static final class attr
  {
    public static final int columnWidth = 2130771971;
    public static final int horizontalSpacing = 2130771968;
    public static final int numColumns = 2130771972;
    public static final int stretchMode = 2130771970;
    public static final int verticalSpacing = 2130771969;
  }

  public static final class color
  {
    public static final int appfw_black = 2131296262;
    public static final int appfw_pull_to_refresh_color_hint_text = 2131296263;
    public static final int appfw_pull_to_refresh_color_hint_text_white = 2131296264;
    public static final int appfw_pull_to_refresh_text_sub = 2131296265;
    public static final int appfw_pull_to_refresh_text_sub_white = 2131296266;
    public static final int appfw_textcolor_black_disable = 2131296267;
    public static final int appfw_textcolor_black_press = 2131296268;
    public static final int appfw_white = 2131296269;
    public static final int title_bg_color = 2131296320;
  }

  public static final class dimen
  {
    public static final int appfw_b_size = 2131034128;
    public static final int appfw_indicator_corner_radius = 2131034129;
    public static final int appfw_indicator_internal_padding = 2131034130;
    public static final int appfw_indicator_right_padding = 2131034131;
    public static final int appfw_pull_to_refresh_foot_text_size = 2131034132;
    public static final int appfw_textsize_b = 2131034133;
    public static final int appfw_textsize_xm = 2131034134;
    public static final int left_margin = 2131034147;
    public static final int right_margin = 2131034185;
  }

  public static final class drawable
  {
    public static final int appfw_arrow_down = 2130837505;
    public static final int appfw_arrow_up = 2130837506;
    public static final int appfw_background_list_divider_normal = 2130837652;
    public static final int appfw_default_ptr = 2130837507;
    public static final int appfw_game_loading = 2130837508;
    public static final int appfw_home_list_devider = 2130837509;
    public static final int appfw_icon_loading = 2130837510;
    public static final int appfw_icon_refresh_down = 2130837511;
    public static final int appfw_icon_refresh_up = 2130837512;
    public static final int appfw_list_item_color = 2130837653;
    public static final int appfw_nor_icon = 2130837513;
    public static final int appfw_shape_indicator_bottom = 2130837514;
    public static final int appfw_shape_indicator_top = 2130837515;
    public static final int appfw_switch_bottom = 2130837516;
    public static final int appfw_switch_btn_pressed = 2130837517;
    public static final int appfw_switch_btn_unpressed = 2130837518;
    public static final int appfw_switch_frame = 2130837519;
    public static final int appfw_switch_mask = 2130837520;
    public static final int appfw_textblue = 2130837654;
    public static final int ic_launcher = 2130837566;
  }

  public static final class id
  {
    public static final int appfw_framelayout = 2131099650;
    public static final int appfw_scrollview = 2131099651;
    public static final int appfw_viewpager = 2131099652;
    public static final int auto_fit = 2131099660;
    public static final int columnWidth = 2131099655;
    public static final int none = 2131099656;
    public static final int noneExceed = 2131099657;
    public static final int pull_to_refresh_header = 2131099677;
    public static final int pull_to_refresh_image = 2131099680;
    public static final int pull_to_refresh_sub_text = 2131099679;
    public static final int pull_to_refresh_text = 2131099678;
    public static final int spacingWidth = 2131099658;
    public static final int spacingWidthUniform = 2131099659;
  }

  public static final class integer
  {
    public static final int appfw_main_text_size = 2131361793;
    public static final int appfw_sub_text_size = 2131361794;
  }

  public static final class layout
  {
    public static final int appfw_pull_to_refresh_header = 2130903041;
    public static final int main = 2130903057;
  }

  public static final class string
  {
    public static final int app_name = 2131165184;
    public static final int appfw_access_db_error = 2131165308;
    public static final int appfw_app_name = 2131165309;
    public static final int appfw_login_get_pic_error = 2131165310;
    public static final int appfw_login_net_error = 2131165311;
    public static final int appfw_login_password_error = 2131165312;
    public static final int appfw_low_storage_warning = 2131165313;
    public static final int appfw_pull_to_refresh_day = 2131165314;
    public static final int appfw_pull_to_refresh_from_bottom_pull_label = 2131165315;
    public static final int appfw_pull_to_refresh_from_bottom_refreshing_label = 2131165316;
    public static final int appfw_pull_to_refresh_from_bottom_release_label = 2131165317;
    public static final int appfw_pull_to_refresh_last_refresh_time = 2131165318;
    public static final int appfw_pull_to_refresh_load_more = 2131165319;
    public static final int appfw_pull_to_refresh_load_more_no_data = 2131165320;
    public static final int appfw_pull_to_refresh_loading = 2131165321;
    public static final int appfw_pull_to_refresh_loading_more = 2131165322;
    public static final int appfw_pull_to_refresh_month = 2131165323;
    public static final int appfw_pull_to_refresh_no_content = 2131165324;
    public static final int appfw_pull_to_refresh_pull_label = 2131165325;
    public static final int appfw_pull_to_refresh_refreshing_label = 2131165326;
    public static final int appfw_pull_to_refresh_release_label = 2131165327;
    public static final int appfw_pull_to_refresh_today = 2131165328;
    public static final int appfw_pull_to_refresh_year = 2131165329;
    public static final int default_error_msg = 2131165219;
    public static final int error_minor_1 = 2131165333;
    public static final int error_minor_2 = 2131165334;
    public static final int error_minor_20509 = 2131165335;
    public static final int error_minor_5 = 2131165336;
    public static final int error_minor_6 = 2131165337;
  }

  public static final class style
  {
    public static final int Animations = 2131427329;
    public static final int Animations_GrowFromBottom = 2131427330;
    public static final int Animations_GrowFromTop = 2131427331;
    public static final int Animations_PopDownMenu = 2131427332;
  }

  public static final class styleable
  {
    public static final int[] CustomGridLayout = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972 };
    public static final int CustomGridLayout_columnWidth = 3;
    public static final int CustomGridLayout_horizontalSpacing = 0;
    public static final int CustomGridLayout_numColumns = 4;
    public static final int CustomGridLayout_stretchMode = 2;
    public static final int CustomGridLayout_verticalSpacing = 1;
  }
}
