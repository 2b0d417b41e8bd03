package com.bravodex.turboradio;

public final class R {

	public static final class drawable {
		public static final int program_alarm=0x7f020153;
		public static final int program_alarm_2=0x7f020154;
		public static final int program_list=0x7f020155;
		public static final int program_list_hot=0x7f020156;
		public static final int progress=0x7f020157;
		public static final int progresscolor=0x7f020158;
		public static final int qiqiu=0x7f020159;
		public static final int radio_bg=0x7f02015a;
		public static final int radio_bg_2=0x7f02015b;
		public static final int radio_line=0x7f02015c;
		public static final int radio_play=0x7f02015d;
		public static final int radio_play_1=0x7f02015e;
		public static final int radio_play_2=0x7f02015f;
		public static final int radio_program_list=0x7f020160;
		public static final int radio_program_list_1=0x7f020161;
		public static final int radio_program_list_2=0x7f020162;
		public static final int radio_stop=0x7f020163;
		public static final int radio_stop_1=0x7f020164;
		public static final int radio_stop_2=0x7f020165;
		public static final int reach_list=0x7f020166;
		public static final int reach_query=0x7f020167;
		public static final int recommend=0x7f020168;
		public static final int reduce=0x7f020169;
		public static final int refreshable_listview_arrow=0x7f02016a;
		public static final int result_bg=0x7f02016b;
		public static final int right=0x7f02016c;
		public static final int scenery_list_gb=0x7f02016d;
		public static final int scenery_list_item_font=0x7f02016e;
		public static final int score=0x7f02016f;
		public static final int search_1=0x7f020170;
		public static final int search_2=0x7f020171;
		public static final int search_2_se=0x7f020172;
		public static final int search_clean=0x7f020173;
		public static final int seekbar_style=0x7f020174;
		public static final int selectedpoint_1=0x7f020175;
		public static final int selectedpoint_2=0x7f020176;
		public static final int selectpoint=0x7f020177;
		public static final int setting=0x7f020178;
		public static final int setting_about_1=0x7f020179;
		public static final int setting_about_2=0x7f02017a;
		public static final int setting_about_3=0x7f02017b;
		public static final int setting_about_4=0x7f02017c;
		public static final int setting_forget_password=0x7f02017d;
		public static final int setting_icon_clean=0x7f02017e;
		public static final int setting_icon_gyyy=0x7f02017f;
		public static final int setting_icon_rjtj=0x7f020180;
		public static final int setting_icon_wddd=0x7f020181;
		public static final int setting_icon_wdsc=0x7f020182;
		public static final int setting_icon_wdxx=0x7f020183;
		public static final int setting_index_edit=0x7f020184;
		public static final int setting_login_bg_02=0x7f020185;
		public static final int setting_login_bg_03=0x7f020186;
		public static final int setting_login_bg_04=0x7f020187;
		public static final int setting_login_bg_05=0x7f020188;
		public static final int setting_login_reg=0x7f020189;
		public static final int setting_login_reg_1=0x7f02018a;
		public static final int setting_login_reg_2=0x7f02018b;
		public static final int setting_msg_area=0x7f02018c;
		public static final int setting_no_press_bg=0x7f02025f;
		public static final int setting_personal_female=0x7f02018d;
		public static final int setting_personal_info_1=0x7f02018e;
		public static final int setting_personal_info_10=0x7f02018f;
		public static final int setting_personal_info_11=0x7f020190;
		public static final int setting_personal_info_12=0x7f020191;
		public static final int setting_personal_info_13=0x7f020192;
		public static final int setting_personal_info_2=0x7f020193;
		public static final int setting_personal_info_3=0x7f020194;
		public static final int setting_personal_info_4=0x7f020195;
		public static final int setting_personal_info_5=0x7f020196;
		public static final int setting_personal_info_6=0x7f020197;
		public static final int setting_personal_info_7=0x7f020198;
		public static final int setting_personal_info_8=0x7f020199;
		public static final int setting_personal_info_9=0x7f02019a;
		public static final int setting_personal_male=0x7f02019b;
		public static final int setting_press=0x7f02019c;
		public static final int setting_press_bg=0x7f02025e;
		public static final int setting_reg_bg1=0x7f02019d;
		public static final int shopping_car=0x7f02019e;
		public static final int shopping_default=0x7f02019f;
		public static final int shopping_touch=0x7f0201a0;
		public static final int smile=0x7f0201a1;
		public static final int songinfo_normal=0x7f0201a2;
		public static final int splash=0x7f0201a3;
		public static final int splash1=0x7f0201a4;
		public static final int splash2=0x7f0201a5;
		public static final int splash3=0x7f0201a6;
		public static final int split_line=0x7f0201a7;
		public static final int step_1=0x7f0201a8;
		public static final int step_2=0x7f0201a9;
		public static final int step_3=0x7f0201aa;
		public static final int step_4=0x7f0201ab;
		public static final int step_5=0x7f0201ac;
		public static final int step_default=0x7f0201ad;
		public static final int step_point=0x7f0201ae;
		public static final int success=0x7f0201af;
		public static final int tab=0x7f0201b0;
		public static final int tab_2=0x7f0201b1;
		public static final int testing=0x7f0201b2;
		public static final int text_oval=0x7f0201b3;
		public static final int ticket_list=0x7f0201b4;
		public static final int ticket_praper_ding=0x7f0201b5;
		public static final int ticket_result=0x7f0201b6;
		public static final int title_bg=0x7f0201b7;
		public static final int transparent=0x7f0201b8;
		public static final int turbo_line=0x7f0201b9;
		public static final int turbo_top=0x7f0201ba;
		public static final int branoren=0x7f0201bb;
		public static final int uncheck=0x7f0201bc;
		public static final int upomp_bypay_btn_big=0x7f0201bd;
		public static final int upomp_bypay_btn_big_bg=0x7f0201be;
		public static final int upomp_bypay_btn_big_bg_click=0x7f0201bf;
		public static final int upomp_bypay_btn_button=0x7f0201c0;
		public static final int upomp_bypay_btn_enter=0x7f0201c1;
		public static final int upomp_bypay_btn_esc=0x7f0201c2;
		public static final int upomp_bypay_btn_esc_bg=0x7f0201c3;
		public static final int upomp_bypay_btn_esc_bg_click=0x7f0201c4;
		public static final int upomp_bypay_btn_letter=0x7f0201c5;
		public static final int upomp_bypay_btn_month=0x7f0201c6;
		public static final int upomp_bypay_btn_newweb=0x7f0201c7;
		public static final int upomp_bypay_btn_number=0x7f0201c8;
		public static final int upomp_bypay_btn_small_bg=0x7f0201c9;
		public static final int upomp_bypay_btn_small_bg_click=0x7f0201ca;
		public static final int upomp_bypay_btn_sub1=0x7f0201cb;
		public static final int upomp_bypay_btn_sub2=0x7f0201cc;
		public static final int upomp_bypay_btn_sub3=0x7f0201cd;
		public static final int upomp_bypay_btn_webv=0x7f0201ce;
		public static final int upomp_bypay_btn_xzm=0x7f0201cf;
		public static final int upomp_bypay_btn_xzm_click=0x7f0201d0;
		public static final int upomp_bypay_btn_year=0x7f0201d1;
		public static final int upomp_bypay_card_btn1=0x7f0201d2;
		public static final int upomp_bypay_card_btn2=0x7f0201d3;
		public static final int upomp_bypay_card_btn3=0x7f0201d4;
		public static final int upomp_bypay_card_btn4=0x7f0201d5;
		public static final int upomp_bypay_card_btn_1=0x7f0201d6;
		public static final int upomp_bypay_card_btn_1_on=0x7f0201d7;
		public static final int upomp_bypay_card_btn_1a=0x7f0201d8;
		public static final int upomp_bypay_card_btn_2=0x7f0201d9;
		public static final int upomp_bypay_card_btn_2_on=0x7f0201da;
		public static final int upomp_bypay_card_btn_3=0x7f0201db;
		public static final int upomp_bypay_card_btn_3_on=0x7f0201dc;
		public static final int upomp_bypay_card_btn_4=0x7f0201dd;
		public static final int upomp_bypay_card_btn_4_on=0x7f0201de;
		public static final int upomp_bypay_card_btn_bg=0x7f0201df;
		public static final int upomp_bypay_card_info_bg=0x7f0201e0;
		public static final int upomp_bypay_card_info_bot=0x7f0201e1;
		public static final int upomp_bypay_card_info_title=0x7f0201e2;
		public static final int upomp_bypay_card_list=0x7f0201e3;
		public static final int upomp_bypay_card_list_bg=0x7f0201e4;
		public static final int upomp_bypay_card_list_bg_click=0x7f0201e5;
		public static final int upomp_bypay_icon=0x7f0201e6;
		public static final int upomp_bypay_icon_what=0x7f0201e7;
		public static final int upomp_bypay_input_bg=0x7f0201e8;
		public static final int upomp_bypay_input_bg_on=0x7f0201e9;
		public static final int upomp_bypay_input_btn2=0x7f0201ea;
		public static final int upomp_bypay_input_btn4=0x7f0201eb;
		public static final int upomp_bypay_input_btn_2=0x7f0201ec;
		public static final int upomp_bypay_input_btn_2_click=0x7f0201ed;
		public static final int upomp_bypay_input_btn_4=0x7f0201ee;
		public static final int upomp_bypay_input_btn_4_click=0x7f0201ef;
		public static final int upomp_bypay_input_btn_hq=0x7f0201f0;
		public static final int upomp_bypay_input_btn_hq_click=0x7f0201f1;
		public static final int upomp_bypay_keyboard_bg=0x7f0201f2;

		public static final int upomp_bypay_keyboard_btn1_default=0x7f0201f3;

		public static final int upomp_bypay_keyboard_btn1_on=0x7f0201f4;

		public static final int upomp_bypay_keyboard_btn_clear=0x7f0201f5;

		public static final int upomp_bypay_keyboard_btn_clear_default=0x7f0201f6;

		public static final int upomp_bypay_keyboard_btn_clear_on=0x7f0201f7;

		public static final int upomp_bypay_keyboard_btn_enter=0x7f0201f8;

		public static final int upomp_bypay_keyboard_btn_enter_default=0x7f0201f9;

		public static final int upomp_bypay_keyboard_btn_enter_on=0x7f0201fa;

		public static final int upomp_bypay_keyboard_btn_l_clear=0x7f0201fb;

		public static final int upomp_bypay_keyboard_input_bg=0x7f0201fc;

		public static final int upomp_bypay_keyboard_letter_a1=0x7f0201fd;

		public static final int upomp_bypay_keyboard_letter_a2=0x7f0201fe;

		public static final int upomp_bypay_keyboard_letter_bg=0x7f0201ff;

		public static final int upomp_bypay_keyboard_letter_bg_on=0x7f020200;

		public static final int upomp_bypay_keyboard_letter_clear_bg=0x7f020201;

		public static final int upomp_bypay_keyboard_letter_clear_bg_on=0x7f020202;

		public static final int upomp_bypay_keyboard_nav_bg=0x7f020203;

		public static final int upomp_bypay_keyboard_number_bg=0x7f020204;

		public static final int upomp_bypay_keyboard_number_bg_on=0x7f020205;

		public static final int upomp_bypay_keyboard_pw_bg=0x7f020206;

		public static final int upomp_bypay_loading=0x7f020207;

		public static final int upomp_bypay_loading_bg=0x7f020208;

		public static final int upomp_bypay_loading_bg2=0x7f020209;

		public static final int upomp_bypay_loading_dialog=0x7f02020a;

		public static final int upomp_bypay_main_bg=0x7f02020b;

		public static final int upomp_bypay_member_btn_bg=0x7f02020c;

		public static final int upomp_bypay_my_checkbox=0x7f02020d;

		public static final int upomp_bypay_my_radiobutton=0x7f02020e;

		public static final int upomp_bypay_nav1_click=0x7f02020f;

		public static final int upomp_bypay_nav1_default=0x7f020210;

		public static final int upomp_bypay_nav1_on=0x7f020211;

		public static final int upomp_bypay_nav2_click=0x7f020212;

		public static final int upomp_bypay_nav2_default=0x7f020213;

		public static final int upomp_bypay_nav2_on=0x7f020214;

		public static final int upomp_bypay_nav3_click=0x7f020215;

		public static final int upomp_bypay_nav3_default=0x7f020216;

		public static final int upomp_bypay_nav3_on=0x7f020217;

		public static final int upomp_bypay_nav4_click=0x7f020218;

		public static final int upomp_bypay_nav4_default=0x7f020219;

		public static final int upomp_bypay_progress=0x7f02021a;

		public static final int upomp_bypay_progress_init=0x7f02021b;

		public static final int upomp_bypay_psw_bg=0x7f02021c;

		public static final int upomp_bypay_select_card_add=0x7f02021d;

		public static final int upomp_bypay_select_card_bg=0x7f02021e;

		public static final int upomp_bypay_select_card_default_bg=0x7f02021f;

		public static final int upomp_bypay_select_card_on_bg=0x7f020220;

		public static final int upomp_bypay_select_dx=0x7f020221;

		public static final int upomp_bypay_select_dx_on=0x7f020222;

		public static final int upomp_bypay_select_month=0x7f020223;

		public static final int upomp_bypay_select_month_on=0x7f020224;

		public static final int upomp_bypay_select_year=0x7f020225;

		public static final int upomp_bypay_select_year_on=0x7f020226;

		public static final int upomp_bypay_spinner=0x7f020227;

		public static final int upomp_bypay_sub10_default=0x7f020228;

		public static final int upomp_bypay_sub10_on=0x7f020229;

		public static final int upomp_bypay_sub11_default=0x7f02022a;

		public static final int upomp_bypay_sub11_on=0x7f02022b;
		public static final int upomp_bypay_sub1_click=0x7f02022c;
		public static final int upomp_bypay_sub1_default=0x7f02022d;
		public static final int upomp_bypay_sub1_on=0x7f02022e;
		public static final int upomp_bypay_sub2_click=0x7f02022f;
		public static final int upomp_bypay_sub2_default=0x7f020230;
		public static final int upomp_bypay_sub2_on=0x7f020231;
		public static final int upomp_bypay_sub3_click=0x7f020232;
		public static final int upomp_bypay_sub3_default=0x7f020233;
		public static final int upomp_bypay_sub3_on=0x7f020234;
		public static final int upomp_bypay_sub_bg=0x7f020235;
		public static final int upomp_bypay_tips3_bg=0x7f020236;
		public static final int upomp_bypay_tips3_bot=0x7f020237;
		public static final int upomp_bypay_tips3_top1=0x7f020238;
		public static final int upomp_bypay_tips3_top2=0x7f020239;
		public static final int upomp_bypay_tips3_top3=0x7f02023a;
		public static final int upomp_bypay_tips_bg=0x7f02023b;
		public static final int upomp_bypay_tips_bot=0x7f02023c;
		public static final int upomp_bypay_tips_title=0x7f02023d;
		public static final int upomp_bypay_title_bg=0x7f02023e;

		public static final int upomp_bypay_title_logo=0x7f02023f;

		public static final int upomp_bypay_toast_bg=0x7f020240;

		public static final int upomp_bypay_user_title_bg1=0x7f020241;

		public static final int upomp_bypay_user_title_bg2=0x7f020242;

		public static final int upomp_bypay_user_title_icon=0x7f020243;

		public static final int upomp_bypay_view_xy=0x7f020244;

		public static final int upomp_bypay_xieyi_select_1=0x7f020245;

		public static final int upomp_bypay_xieyi_select_2=0x7f020246;

		public static final int username=0x7f020247;

		public static final int verify_code=0x7f020248;

		public static final int version_label=0x7f020249;

		public static final int weibo=0x7f02024a;

		public static final int weibo_bq=0x7f02024b;

		public static final int weibo_camera=0x7f02024c;

		public static final int weibo_content_loading=0x7f02024d;

		public static final int weibo_content_pic_bg=0x7f02024e;

		public static final int weibo_list_bg_1=0x7f02024f;

		public static final int weibo_list_bg_2=0x7f020250;

		public static final int weibo_list_pic=0x7f020251;

		public static final int weibo_list_user_bg=0x7f020252;

		public static final int weibo_picture=0x7f020253;

		public static final int weibo_retweeted_line=0x7f020254;

		public static final int weibo_userpic=0x7f020255;

		public static final int weibo_userv=0x7f020256;

		public static final int weibobiaoqingbar=0x7f020257;

		public static final int weiboduihuakuang=0x7f020258;

		public static final int zishu=0x7f020259;

		public static final int zishu_touch=0x7f02025a;

		public static final int zoon=0x7f02025b;

	}

	public static final class dimen {
		public static final int btn_margin=0x7f08000a;

		public static final int city_index_height=0x7f080033;

		public static final int city_index_size=0x7f080013;

		public static final int city_list_top=0x7f080035;

		public static final int city_pading=0x7f080008;

		public static final int city_size=0x7f080014;

		public static final int dialog_bottom_margin=0x7f080043;

		public static final int dialog_btn_close_right_margin=0x7f080044;

		public static final int dialog_btn_close_top_margin=0x7f080045;

		public static final int dialog_left_margin=0x7f080040;

		public static final int dialog_right_margin=0x7f080042;

		public static final int dialog_title_height=0x7f080047;

		public static final int dialog_title_logo_left_margin=0x7f080046;

		public static final int dialog_top_margin=0x7f080041;

		public static final int fifteen=0x7f080019;

		public static final int font_big=0x7f080038;

		public static final int font_small=0x7f080037;

		public static final int gallery=0x7f080021;

		public static final int gallery_spas=0x7f080020;

		public static final int gallery_width=0x7f08001f;

		public static final int hotel_button_margin=0x7f080029;

		public static final int hotel_nearly_seekBar_linear=0x7f08002f;

		public static final int hotel_paddingLeft=0x7f080028;

		public static final int hotel_paddingTop=0x7f080027;

		public static final int hotel_seekBar_marginTop=0x7f08002a;

		public static final int hotel_sortType_height=0x7f080032;

		public static final int hotel_sortType_width=0x7f080031;

		public static final int icon_margin=0x7f080009;

		public static final int icon_margin_2=0x7f08000b;

		public static final int list_divi=0x7f080034;

		public static final int list_item_heihgt=0x7f080030;

		public static final int list_padding=0x7f08000c;

		public static final int map_popupView_height=0x7f080022;

		public static final int map_popupView_width=0x7f080023;

		public static final int map_tv_width=0x7f080024;

		public static final int margin_r=0x7f080036;

		public static final int margin_r_r=0x7f08003b;

		public static final int medicament_generally_item_bg_height=0x7f08003f;

		public static final int mediciment_height=0x7f08002d;

		public static final int opinion_top=0x7f08001e;

		public static final int order_detail=0x7f080012;

		public static final int photo_margin=0x7f080039;

		public static final int popu_top=0x7f08004f;

		public static final int radion_padding_top=0x7f080051;

		public static final int radion_progressbar=0x7f080052;

		public static final int reach_city_top=0x7f080017;

		public static final int reach_item_margin=0x7f080018;

		public static final int reach_tour_et_margin=0x7f08001a;

		public static final int reach_tour_et_size=0x7f080011;

		public static final int reach_tour_margin=0x7f080015;

		public static final int reach_tour_top=0x7f08001b;

		public static final int reach_tour_top_2=0x7f08001c;

		public static final int reach_tour_top_3=0x7f08001d;

		public static final int scenery_detail_content_height=0x7f080056;

		public static final int scenery_detial=0x7f08003a;

		public static final int scenry_title_address_height=0x7f08003d;

		public static final int seekBar_height=0x7f08002c;

		public static final int seekBar_hint_top=0x7f08002b;

		public static final int setting_bar_height=0x7f080010;

		public static final int setting_feekback_height=0x7f08003e;

		public static final int setting_field_margin=0x7f08000f;

		public static final int setting_title_margin=0x7f08000e;

		public static final int sort_width=0x7f080050;

		public static final int template_bottom_logo_padding=0x7f080054;

		public static final int template_bottom_padding=0x7f080053;

		public static final int template_bottom_padding_bottom=0x7f080055;

		public static final int ten=0x7f080016;

		public static final int textsize_h0=0x7f080003;

		public static final int textsize_h1=0x7f080000;

		public static final int textsize_h2=0x7f080001;

		public static final int textsize_h3=0x7f080002;

		public static final int textsize_news_subtitle=0x7f080005;

		public static final int textsize_news_title=0x7f080004;

		public static final int textsize_t1=0x7f080006;

		public static final int textsize_t2=0x7f080007;

		public static final int title_font_size=0x7f080026;

		public static final int toast_show=0x7f080025;

		public static final int user_bound_maigin=0x7f080049;

		public static final int user_btn_edit_spall=0x7f08004e;

		public static final int user_btn_long_font_size=0x7f08004a;

		public static final int user_btn_middle_font_size=0x7f08004b;

		public static final int user_btn_small_font_size=0x7f08004c;

		public static final int user_edit_spall=0x7f08004d;

		public static final int user_title_size=0x7f080048;

		public static final int weibo_userpic=0x7f08000d;

		public static final int widget_height=0x7f08003c;

		public static final int zero=0x7f08002e;

	}

	public static final class color {
		public static final int bg_cover=0x7f070004;

		public static final int bg_dark=0x7f070003;

		public static final int bg_e3=0x7f070006;

		public static final int bg_f4=0x7f070005;

		public static final int bg_light=0x7f070002;

		public static final int black=0x7f070010;

		public static final int btn_text_color_long=0x7f07000f;

		public static final int cityList_bg=0x7f070012;

		public static final int city_name_bg=0x7f070013;

		public static final int color_dragover=0x7f07001d;

		public static final int color_text=0x7f07001e;

		public static final int drag_hilight=0x7f070000;

		public static final int drag_normal=0x7f070001;

		public static final int gray=0x7f070011;

		public static final int hint_color=0x7f07001b;

		public static final int setting_bg=0x7f070017;

		public static final int setting_font_color=0x7f070018;

		public static final int setting_user_btn_charater=0x7f07001a;

		public static final int setting_user_charater_hinding=0x7f070019;

		public static final int text_gray=0x7f07000a;

		public static final int text_hint=0x7f07000d;

		public static final int text_hot=0x7f07000b;

		public static final int text_hotline_title=0x7f07000c;

		public static final int text_normal=0x7f070008;

		public static final int text_red=0x7f070007;

		public static final int text_white=0x7f070009;

		public static final int toast_bg=0x7f070014;

		public static final int transparent=0x7f070015;

		public static final int transparent_background=0x7f070016;

		public static final int user_tv_notify_charater=0x7f07001c;

		public static final int white=0x7f07000e;

	}

	public static final class attr {
	}

	public static final class array {
		public static final int city_index=0x7f0a0000;

		public static final int hotel_price=0x7f0a0001;

		public static final int hotel_star=0x7f0a0002;

		public static final int hotel_time_choose=0x7f0a0004;

		public static final int order_cancel=0x7f0a0003;

		public static final int setting_time_close=0x7f0a0006;

		public static final int useraddress_special_state=0x7f0a0008;

		public static final int userinfo_gender=0x7f0a0007;

		public static final int weibo_face_name=0x7f0a0005;

	}

	public static final class anim {
		public static final int choice_left=0x7f040000;

		public static final int choice_right=0x7f040001;

		public static final int fade=0x7f040002;

		public static final int icon_drag_hilight=0x7f040003;

		public static final int init_image=0x7f040004;

		public static final int left_in=0x7f040005;

		public static final int left_out=0x7f040006;

		public static final int logo_in=0x7f040007;

		public static final int logo_out=0x7f040008;

		public static final int program_1=0x7f040009;

		public static final int program_2=0x7f04000a;

		public static final int progress=0x7f04000b;

		public static final int right_in=0x7f04000c;

		public static final int right_out=0x7f04000d;

		public static final int rotate=0x7f04000e;

	}
}
