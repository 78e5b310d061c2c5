package com.bt.liankouyu;

// Constant resource identifiers for animations, attributes, colours, dimensions and drawables.
public final class R {
    public static final class anim {
        public static final int back_bar_in=0x7f040000;
        public static final int back_bar_out=0x7f040001;

        public static final int dialoganimation = 0x7f040002;
        public static final int fanyi_in=0x7f040003;
        public static final int fanyi_out=0x7f040004;

        public static final int hor_back_in=0x7f040005;
        public static final int hor_back_out=0x7f040006;

        public static final int hor_in=0x7f040007;
        public static final int hor_out=0x7f040008;

        public static final int huihui_dialog_rotate=0x7f040009;
        public static final int in=0x7f04000a;

        public static final int photo_in=0x7f04000b;
        public static final int photo_out=0x7f04000c;

        public static final int popup_in=0x7f04000d;
        public static final int popup_out=0x7f04000e;
        public static final int rotate=0x7f04000f;
        public static final int select_pic_in=0x7f040010;
        public static final int select_pic_out=0x7f040011;
        public static final int shake_umeng_socialize_cycle_5=0x7f040012;
        public static final int shake_umeng_socialize_dlg_alpha=0x7f040013;
        public static final int shake_umeng_socialize_dlg_scale=0x7f040014;
        public static final int shake_umeng_socialize_edit_anim=0x7f040015;
        public static final int shake_umeng_socialize_imageview_rotate=0x7f040016;
        public static final int shake_umeng_socialize_scrshot_dlg=0x7f040017;


        public static final int slide_in_from_bottom=0x7f040018;
        public static final int slide_in_from_top=0x7f040019;
        public static final int slide_out_to_bottom=0x7f04001a;
        public static final int slide_out_to_top=0x7f04001b;
        public static final int talk_back_in=0x7f04001c;
        public static final int talk_back_out=0x7f04001d;
        public static final int talk_in=0x7f04001e;
        public static final int talk_out=0x7f04001f;


        public static final int translate_left=0x7f040020;
        public static final int translate_right=0x7f040021;
        public static final int tuijian_search_in=0x7f040022;
        public static final int tuijian_search_out=0x7f040023;
        public static final int umeng_socialize_fade_in=0x7f040024;
        public static final int umeng_socialize_fade_out=0x7f040025;
        public static final int umeng_socialize_shareboard_animation_in=0x7f040026;
        public static final int umeng_socialize_shareboard_animation_out=0x7f040027;
        public static final int umeng_socialize_slide_in_from_bottom=0x7f040028;
        public static final int umeng_socialize_slide_out_from_bottom=0x7f040029;

        public static final int user_friend_list_toleft=0x7f04002a;
        public static final int user_friend_list_toright=0x7f04002b;
        public static final int word_menu_in=0x7f04002c;
        public static final int word_menu_out=0x7f04002d;
        public static final int zoom_back_in=0x7f04002e;
        public static final int zoom_back_out=0x7f04002f;
        public static final int zoom_in=0x7f040030;
        public static final int zoom_out=0x7f040031;
        public static final int zoomin=0x7f040032;
        public static final int zoomout=0x7f040033;

    }

    public static final class attr {
        public static final int barColor=0x7f010025;
        public static final int barWeight=0x7f010024;
        public static final int behindOffset=0x7f010004;
        public static final int behindScrollScale=0x7f010006;
        public static final int behindWidth=0x7f010005;
        public static final int border_color=0x7f01002f;
        public static final int border_width=0x7f01002e;
        public static final int connectingLineColor=0x7f010027;
        public static final int connectingLineWeight=0x7f010026;
        public static final int corner_radius=0x7f01002d;
        public static final int fadeDegree=0x7f01000c;
        public static final int fadeEnabled=0x7f01000b;
        public static final int max=0x7f010037;
        public static final int mode=0x7f010001;
        public static final int mutate_background=0x7f010030;
        public static final int oval=0x7f010031;
        public static final int ptrAdapterViewBackground=0x7f01001f;
        public static final int ptrAnimationStyle=0x7f01001b;
        public static final int ptrDrawable=0x7f010015;
        public static final int ptrDrawableBottom=0x7f010021;
        public static final int ptrDrawableEnd=0x7f010017;
        public static final int ptrDrawableStart=0x7f010016;
        public static final int ptrDrawableTop=0x7f010020;
        public static final int ptrHeaderBackground=0x7f010010;
        public static final int ptrHeaderSubTextColor=0x7f010012;
        public static final int ptrHeaderTextAppearance=0x7f010019;
        public static final int ptrHeaderTextColor=0x7f010011;
        public static final int ptrListViewExtrasEnabled=0x7f01001d;
        public static final int ptrMode=0x7f010013;
        public static final int ptrOverScroll=0x7f010018;
        public static final int ptrRefreshableViewBackground=0x7f01000f;
        public static final int ptrRotateDrawableWhilePulling=0x7f01001e;
        public static final int ptrScrollingWhileRefreshingEnabled=0x7f01001c;
        public static final int ptrShowIndicator=0x7f010014;
        public static final int ptrSubHeaderTextAppearance=0x7f01001a;
        public static final int roundColor=0x7f010032;
        public static final int roundProgressColor=0x7f010033;
        public static final int roundWidth=0x7f010034;
        public static final int selectorDrawable=0x7f01000e;
        public static final int selectorEnabled=0x7f01000d;
        public static final int shadowDrawable=0x7f010009;
        public static final int shadowWidth=0x7f01000a;
        public static final int style=0x7f010039;
        public static final int textColor=0x7f010035;
        public static final int textIsDisplayable=0x7f010038;
        public static final int textSize=0x7f010036;
        public static final int thumbColorNormal=0x7f01002b;
        public static final int thumbColorPressed=0x7f01002c;
        public static final int thumbImageNormal=0x7f010029;
        public static final int thumbImagePressed=0x7f01002a;
        public static final int thumbRadius=0x7f010028;
        public static final int tickCount=0x7f010022;
        public static final int tickHeight=0x7f010023;
        public static final int title=0x7f010000;
        public static final int touchModeAbove=0x7f010007;
        public static final int touchModeBehind=0x7f010008;
        public static final int viewAbove=0x7f010002;
        public static final int viewBehind=0x7f010003;
    }
    public static final class color {
        public static final int TextColor=0x7f090019;
        public static final int accent_1=0x7f090022;
        public static final int actionbar_background_end=0x7f090055;
        public static final int actionbar_background_item_pressed_end=0x7f090058;
        public static final int actionbar_background_item_pressed_start=0x7f090057;
        public static final int actionbar_background_start=0x7f090054;
        public static final int actionbar_separator=0x7f090053;
        public static final int actionbar_title=0x7f090056;
        public static final int all_track_color=0x7f090027;
        public static final int backgroundColor=0x7f090004;
        public static final int backgroundColor2=0x7f090005;
        public static final int backgroundColor3=0x7f090006;
        public static final int background_1=0x7f090025;
        public static final int barcode_menu_normal=0x7f090031;
        public static final int barcode_menu_selected=0x7f090030;
        public static final int bgColor=0x7f09001a;
        public static final int bg_bottom_bar=0x7f090038;
        public static final int bg_list_item_white=0x7f090035;
        public static final int black=0x7f09000a;
        public static final int block_column_1=0x7f090028;
        public static final int block_column_2=0x7f090029;
        public static final int block_column_3=0x7f09002a;
        public static final int blue=0x7f09000c;
        public static final int blue_90=0x7f09000e;
        public static final int blue_change=0x7f09000d;
        public static final int blue_change1=0x7f09000f;
        public static final int blue_deep=0x7f090010;
        public static final int body_text_1=0x7f09001c;
        public static final int body_text_1_inverse=0x7f090020;
        public static final int body_text_2=0x7f09001d;
        public static final int body_text_2_inverse=0x7f090021;
        public static final int body_text_disabled=0x7f09001e;
        public static final int body_text_disabled1=0x7f09001f;
        public static final int bt_bg_pressed=0x7f090034;
        public static final int btnchooseColor=0x7f09001b;
        public static final int color_000000=0x7f09003a;
        public static final int color_1caae7=0x7f090043;
        public static final int color_2493cd=0x7f090042;
        public static final int color_3ab8ea=0x7f090041;
        public static final int color_555555=0x7f090047;
        public static final int color_75a800=0x7f090040;
        public static final int color_7d7d7d=0x7f09003b;
        public static final int color_83b600=0x7f09003e;
        public static final int color_bbbbbb=0x7f090044;
        public static final int color_c0bfc3=0x7f090046;
        public static final int color_cad1cc=0x7f09003f;
        public static final int color_dfdfdf=0x7f090045;
        public static final int color_e1a347=0x7f090049;
        public static final int color_f8c351=0x7f090048;
        public static final int color_ff8a00=0x7f09003d;
        public static final int color_ff9105=0x7f09003c;
        public static final int color_ffffff=0x7f090039;
        public static final int color_table_backgroud=0x7f090051;
        public static final int color_table_black=0x7f09004e;
        public static final int color_table_black_20=0x7f09004f;
        public static final int color_table_bottom_text_normal=0x7f09004b;
        public static final int color_table_bottom_text_select=0x7f09004c;
        public static final int color_table_or=0x7f090052;
        public static final int color_table_translate=0x7f090050;
        public static final int color_table_white=0x7f09004d;
        public static final int color_table_xiaoxi_point=0x7f09004a;
        public static final int editTextColor=0x7f090002;
        public static final int font_black=0x7f090036;
        public static final int font_small=0x7f090037;
        public static final int gray_dd=0x7f090012;
        public static final int gray_deep=0x7f090011;
        public static final int green=0x7f090014;
        public static final int green1=0x7f090015;
        public static final int guidColor=0x7f090007;
        public static final int hintColor=0x7f090018;
        public static final int hyperlink=0x7f090024;
        public static final int inner_line=0x7f090033;
        public static final int mainleft_text=0x7f090003;
        public static final int menu_choose=0x7f090013;
        public static final int possible_result_points=0x7f09002b;
        public static final int progressBackgroundColor=0x7f090017;
        public static final int red=0x7f090009;
        public static final int result_view=0x7f09002c;
        public static final int stroke=0x7f090032;
        public static final int title=0x7f090023;
        public static final int touming_half=0x7f09000b;
        public static final int transparent=0x7f090001;
        public static final int umeng_socialize_color_group=0x7f09005a;
        public static final int umeng_socialize_comments_bg=0x7f090059;
        public static final int umeng_socialize_divider=0x7f09005d;
        public static final int umeng_socialize_edit_bg=0x7f090064;
        public static final int umeng_socialize_grid_divider_line=0x7f090065;
        public static final int umeng_socialize_list_item_bgcolor=0x7f09005c;
        public static final int umeng_socialize_list_item_textcolor=0x7f09005b;
        public static final int umeng_socialize_text_friends_list=0x7f090060;
        public static final int umeng_socialize_text_share_content=0x7f090061;
        public static final int umeng_socialize_text_time=0x7f09005e;
        public static final int umeng_socialize_text_title=0x7f09005f;
        public static final int umeng_socialize_text_ucenter=0x7f090063;
        public static final int umeng_socialize_ucenter_bg=0x7f090062;
        public static final int user_list_public_bg=0x7f090000;
        public static final int viewfinder_frame=0x7f09002d;
        public static final int viewfinder_laser=0x7f09002e;
        public static final int viewfinder_mask=0x7f09002f;
        public static final int whats_on_separator=0x7f090026;
        public static final int white=0x7f090008;
        public static final int yellow=0x7f090016;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0017;
        public static final int activity_vertical_margin=0x7f0a0018;
        public static final int actionbar_height=0x7f0a0014;
        public static final int actionbar_item_height=0x7f0a0015;
        public static final int actionbar_item_width=0x7f0a0016;

        public static final int alphabet_size=0x7f0a0025;
        public static final int list_title_size=0x7f0a0005;
        public static final int list_hint_size=0x7f0a0006;
        public static final int list_mark_content_size=0x7f0a0007;
        public static final int big_button_text_size=0x7f0a0001;
        public static final int edit_hinttext_size=0x7f0a0002;
        public static final int edit_text_size=0x7f0a0003;
        public static final int edit_textright_size=0x7f0a0004;

        public static final int body_padding_large=0x7f0a000a;
        public static final int body_padding_medium=0x7f0a0009;
        public static final int bottomalert_buttontext_size = 0x7f0a0008;

        public static final int text_size_16large = 0x7f0a000e;
        public static final int text_size_large = 0x7f0a000f;
        public static final int text_size_medium = 0x7f0a000d;
        public static final int text_size_mini = 0x7f0a000b;
        public static final int text_size_small = 0x7f0a000c;
        public static final int text_size_xlarge = 0x7f0a0010;
        public static final int title = 0x7f0a0000;



        public static final int speaker_image_padding = 0x7f0a0012;
        public static final int speaker_image_size = 0x7f0a0011;
        public static final int vendor_image_size = 0x7f0a0013;
        public static final int font_big = 0x7f0a001c;
        public static final int font_middle = 0x7f0a001b;
        public static final int font_small = 0x7f0a001a;
        public static final int header_footer_internal_padding = 0x7f0a0024;
        public static final int header_footer_left_right_padding = 0x7f0a0022;
        public static final int header_footer_top_bottom_padding = 0x7f0a0023;
        public static final int indicator_corner_radius = 0x7f0a0020;
        public static final int indicator_internal_padding = 0x7f0a0021;
        public static final int indicator_right_padding = 0x7f0a001f;
        public static final int padding_nomal = 0x7f0a001e;
        public static final int padding_small = 0x7f0a001d;
        public static final int radius = 0x7f0a0019;





        public static final int umeng_socialize_pad_window_height = 0x7f0a0026;
        public static final int umeng_socialize_pad_window_width = 0x7f0a0027;
    }

    public static final class drawable {
        public static final int _card=0x7f020000;
        public static final int _medal=0x7f020001;
        public static final int a_talk_back=0x7f020002;
        public static final int a_talk_delete=0x7f020003;
        public static final int a_talk_up=0x7f020004;

        public static final int actionbar_back_indicator=0x7f020005;
        public static final int actionbar_background=0x7f020006;
        public static final int actionbar_btn=0x7f020007;
        public static final int actionbar_btn_normal=0x7f020008;
        public static final int actionbar_btn_pressed=0x7f020009;
        public static final int actionbar_compat_background=0x7f02000a;
        public static final int actionbar_compat_button=0x7f02000b;
        public static final int actionbar_compat_logo=0x7f02000c;
        public static final int actionbar_compat_separator=0x7f02000d;
        public static final int add_white=0x7f02000e;

        public static final int album_default=0x7f02000f;
        public static final int album_failure=0x7f020010;
        public static final int arrow_gray=0x7f020011;
        public static final int arrow_white=0x7f020012;
        public static final int arrows_button_bottom=0x7f020013;
        public static final int at_check=0x7f020014;
        public static final int at_uncheck=0x7f020015;
        public static final int backgroud_color=0x7f0203ad;
        public static final int bg=0x7f020016;
        public static final int bg_bt_commit=0x7f02001a;
        public static final int bg_bt_commited=0x7f02001b;
        public static final int bg_bt_blue_r22=0x7f020019;
        public static final int bg_bt_blue_andan_r22=0x7f020018;
        public static final int bg_bt_black_r25=0x7f020017;

        public static final int bg_bt_news_select=0x7f02001c;

        public static final int bg_bt_play=0x7f02001d;
        public static final int bg_bt_popup_green=0x7f02001e;
        public static final int bg_bt_popup_juse=0x7f02001f;
        public static final int bg_bt_popup_yl=0x7f020020;
        public static final int bg_bt_pvp_blue=0x7f020021;
        public static final int bg_bt_pvp_blue_one=0x7f020022;
        public static final int bg_bt_pvp_or=0x7f020023;
        public static final int bg_bt_qj=0x7f020024;

        public static final int bg_bt_qj_blue=0x7f020025;
        public static final int bg_bt_qj_or=0x7f020026;
        public static final int bg_bt_r1=0x7f020027;

        public static final int bg_bt_r3_gray=0x7f020028;



        public static final int bg_bt_stop=0x7f020029;

        public static final int bg_bt_yys=0x7f02002a;

        public static final int bg_r3_white=0x7f02002b;
        public static final int bg_r3up_white=0x7f02002c;
        public static final int bind_press_selector=0x7f02002d;
        public static final int black=0x7f0203aa;

        public static final int blog_bg = 0x7f02002e;

        public static final int border_green = 0x7f02002f;
        public static final int bottom_11 = 0x7f020030;

        public static final int brif_style=0x7f020031;
        public static final int bt_arrow_select=0x7f020032;
        public static final int bt_bg=0x7f020033;

        public static final int bt_bg_fanyi=0x7f020035;

        public static final int bt_bg_register=0x7f020036;
        public static final int bt_bg_xuexi_model_finish=0x7f020038;

        public static final int bt_bg_xuexi_model=0x7f020037;
        public static final int bt_bg_xuexi_yijian=0x7f020039;

        public static final int bt_bg_00000000=0x7f020034;
        public static final int bt_comment_gray=0x7f02003a;
        public static final int bt_delete_gray=0x7f02003b;
        public static final int bt_find_blue=0x7f02003c;
        public static final int bt_find_orange=0x7f02003d;
        public static final int bt_peidui_select=0x7f02003e;
        public static final int bt_praise_gray=0x7f02003f;
        public static final int bt_praise_red=0x7f020040;
        public static final int bt_refresh_gray=0x7f020041;
        public static final int bt_text_select=0x7f020042;
        public static final int bt_yuliao_select=0x7f020043;
        public static final int btn_add=0x7f020044;
        public static final int btn_add_press=0x7f020045;
        public static final int btn_between=0x7f020046;
        public static final int btn_between_press=0x7f020047;

        public static final int btn_bg_pressed=0x7f020048;
        public static final int btn_bg_selected=0x7f020049;
        public static final int btn_blue=0x7f02004a;
        public static final int btn_blue_active=0x7f02004b;
        public static final int btn_blue_selector=0x7f02004c;
        public static final int btn_check=0x7f02004d;
        public static final int btn_check_press=0x7f02004e;
        public static final int btn_delete=0x7f02004f;
        public static final int btn_email=0x7f020050;
        public static final int btn_email_press=0x7f020051;
        public static final int btn_gray=0x7f020052;
        public static final int btn_gray_active=0x7f020053;
        public static final int btn_grkj_add=0x7f020054;
        public static final int btn_grkj_between=0x7f020055;
        public static final int btn_grkj_check=0x7f020056;
        public static final int btn_grkj_email=0x7f020057;
        public static final int btn_login_out=0x7f020058;
        public static final int btn_login_select=0x7f020059;
        public static final int btn_mark=0x7f02005a;
        public static final int btn_mark_active=0x7f02005b;
        public static final int btn_microphone=0x7f02005c;
        public static final int btn_microphone_active=0x7f02005d;
        public static final int btn_mp_style=0x7f02005e;
        public static final int btn_orange=0x7f02005f;
        public static final int btn_orange_active=0x7f020060;
        public static final int btn_radio_blue=0x7f020061;
        public static final int btn_radio_blue_active=0x7f020062;
        public static final int btn_radio_yellow=0x7f020063;
        public static final int btn_radio_yellow_active=0x7f020064;
        public static final int btn_recommond=0x7f020065;
        public static final int btn_recommond_orange=0x7f020066;
        public static final int btn_report=0x7f020067;
        public static final int btn_top_bottom=0x7f020068;
        public static final int btn_write=0x7f020069;
        public static final int btn_write_press=0x7f02006a;

        public static final int btnclose=0x7f02006b;

        public static final int btndelete=0x7f02006c;
        public static final int btnopen=0x7f02006d;
        public static final int btnsearch=0x7f02006e;
        public static final int callboard_list_item_selection=0x7f02006f;
        public static final int callboard_sound_bg=0x7f020070;
        public static final int callboard_tv_conners_3ab8ea=0x7f020071;
        public static final int callboard_tv_conners_83b600=0x7f020072;
        public static final int callboard_tv_conners_ff8a00=0x7f020073;
        public static final int camera=0x7f020074;
        public static final int camera_selected=0x7f020075;
        public static final int cb_yuyinshuoming=0x7f020076;

        public static final int chat_footer_bg=0x7f020077;
        public static final int chat_send_btn=0x7f020078;
        public static final int chat_send_time_bg=0x7f020079;
        public static final int chatfrom_bg=0x7f02007a;
        public static final int chatfrom_bg_normal=0x7f02007b;
        public static final int chatplaying_left=0x7f02007c;
        public static final int chatplaying_left_note=0x7f02007d;
        public static final int chatplaying_right=0x7f02007e;
        public static final int chatto_bg=0x7f02007f;
        public static final int chatto_bg_normal=0x7f020080;
        public static final int circle_green_16=0x7f020081;
        public static final int close2=0x7f020082;
        public static final int close_delete=0x7f020083;
        public static final int comment_selector=0x7f020084;
        public static final int communicate=0x7f020085;
        public static final int cut_btn_style=0x7f020086;
        public static final int cut_style_talk_left=0x7f020087;

        public static final int cut_style_talk_right=0x7f020088;

        public static final int d1=0x7f020089;

        public static final int d2=0x7f02008a;
        public static final int dailog_blue=0x7f02008b;
        public static final int dailog_blue_left=0x7f02008c;
        public static final int dailog_blue_left_selected=0x7f02008d;
        public static final int dailog_blue_selected=0x7f02008e;
        public static final int default_camera=0x7f02008f;
        public static final int default_head=0x7f020090;
        public static final int default_head_w=0x7f020091;

        public static final int default_indicator_arrow=0x7f020092;
        public static final int default_indicator_rotate=0x7f020093;
        public static final int delate=0x7f020094;
        public static final int delete=0x7f020095;

        public static final int delete_active=0x7f020096;

        public static final int delete_line_blue=0x7f020097;

        public static final int delete_line_gray=0x7f020098;
        public static final int delete_line_white=0x7f020099;
        public static final int delete_new=0x7f02009a;
        public static final int device=0x7f02009b;
        public static final int dialog_condition_bg=0x7f02009c;
        public static final int dialog_condition_tv_background=0x7f02009d;
        public static final int dialog_gray=0x7f02009e;
        public static final int dialog_gray_selected=0x7f02009f;
        public static final int dialog_left=0x7f0200a0;
        public static final int dialog_left_selected=0x7f0200a1;
        public static final int dialog_middle=0x7f0200a2;
        public static final int dialog_middle_selected=0x7f0200a3;
        public static final int dialog_noarrow_gray=0x7f0200a4;
        public static final int dialog_noarrow_gray_selected=0x7f0200a5;
        public static final int dialog_right=0x7f0200a6;
        public static final int dialog_right_selected=0x7f0200a7;
        public static final int dictionary=0x7f0200a8;
        public static final int edit_down=0x7f0200a9;
        public static final int edit_jump=0x7f0200aa;
        public static final int edit_jump_gray=0x7f0200ab;
        public static final int edit_ok=0x7f0200ac;
        public static final int edit_ok_press=0x7f0200ad;
        public static final int edit_select=0x7f0200ae;
        public static final int edit_sytle=0x7f0200af;
        public static final int edit_text=0x7f0200b0;

        public static final int editok_btn_style=0x7f0200b1;
        public static final int edittext_multiline_focus=0x7f0200b2;
        public static final int edittext_multiline_normal=0x7f0200b3;
        public static final int email_bind=0x7f0200b4;
        /**表情1
         */
        public static final int emoji_1=0x7f0200b5;
        /**表情10
         */

        public static final int emoji_10=0x7f0200b6;
        /**表情11
         */

        public static final int emoji_11=0x7f0200b7;
        /**表情12
         */

        public static final int emoji_12=0x7f0200b8;
        /**表情13
         */

        public static final int emoji_13=0x7f0200b9;
    }
}
