package com.bt.liankouyu;

public final class R {

public static final class string{
    	public final static int pull_to_refresh_from_bottom_pull_label=2131427328;
    	public final static int pull_to_refresh_from_bottom_release_label=2131427329;
    	public final static int pull_to_refresh_from_bottom_refreshing_label=2131427330;
    	public final static int textview=2131427331;
    	public final static int month=2131427333;
    	public final static int day=2131427334;
    	public final static int error=2131427335;
    	public final static int formatError=2131427336;
    	public final static int prompt=2131427337;
    	public final static int success = 2131427339;
    	public final static int sure = 2131427340;		
    	public final static int no = 2131427345;
    	public final static int dataError=2131427348;
    	public final static int serviceError=2131427347;
    	public final static int storeError=2131427349;
    	public final static int noSDcard=2131427350;
    				
    	public final static int title_activity_user_friend_list=2131427357;
    	public final static int title_activity_user_new_friend=2131427356;
        public final static int title_activity_user_info=2131427355;
        
        public final static int close=2131427342;
        
        public final static int title_activity_user_imlist = 2131427359;
        public final static int title_activity_user_iminfo = 2131427360;
        public final static int title_activity_user_imuser_list = 2131427361;
        
        public final static int title_activity_user_add_friend_search = 2131427362;
        public final static int title_activity_user_add_friend_list = 2131427358;
        public final static int title_activity_user_add_friend_result = 2131427363;
        
        public final static int mma_sex0 = 2131427602;
        public final static int mma_age0 = 2131427603;
        public final static int mma_age1 = 2131427604;
        public final static int mma_age2 = 2131427605;
        public final static int mma_age3 = 2131427606;
        
        public final static int mma_area0 = 2131427607;
        public final static int mma_area1 = 2131427608;
        public final static int mma_area2 = 2131427609;
        
        public final static int mma_topic0 = 2131427610;
        public final static int mma_topic1 = 2131427611;
        public final static int mma_topic2 = 2131427612;
        public final static int mma_topic22 = 2131427613;
        
        public final static int mma_time0 = 2131427614;
        public final static int mma_time1 = 2131427615;
        public final static int mma_time2 = 2131427616;
        public final static int mma_time3 = 2131427617;
        
        public final static int mma_word1 = 2131427618;
        public final static int mma_word2 = 2131427619;
        public final static int mma_word3 = 2131427620;
        public final static int mma_word4 = 2131427621;
        
        public final static int mma_word5 = 2131427622;
        public final static int mma_word6 = 2131427623;
        public final static int mma_word7 = 2131427624;
        
        public final static int mma_talk1 = 2131427625;
        public final static int mma_talk2 = 2131427626;
        public final static int mma_talk3 = 2131427627;
        public final static int mma_talk4 = 2131427628;
        public final static int mma_talk5 = 2131427629;
        public final static int mma_talk6 = 2131427630;
        public final static int mma_talk7 = 2131427631;
        
        public final static int mma_update1 = 2131427632;
        public final static int mma_update2 = 2131427633;
        public final static int mma_update3 = 2131427634;
        
        public final static int mma_bind0 = 2131427635;
        public final static int mma_bind1 = 2131427636;
        public final static int mma_bind2 = 2131427637;
        public final static int mma_bind3 = 2131427638;
        public final static int mma_bind4 = 2131427639;
        public final static int mma_bind5 = 2131427640;
        public final static int mma_bind6 = 2131427641;
        public final static int mma_bind7 = 2131427642;
        
        public final static int mma_match0 = 2131427643;
        public final static int mma_match1 = 2131427644;
        public final static int mma_match2 = 2131427645;
        
        public static final int mma_sui = 2131427646;
        public final static int mma_loading = 2131427647;
        
        public final static int rm_word1 = 2131427503;
        public final static int rm_word2 = 2131427504;
        public final static int rm_word3 = 2131427505;
        public final static int rm_word4 = 2131427506;
        public final static int rm_word5 = 2131427507;
        public final static int rm_word6 = 2131427508;
        public final static int rm_word7 = 2131427509;
        public final static int rm_word8 = 2131427510;
        
        public final static int rma_word1 = 2131427648;
        public final static int rma_word2 = 2131427649;
        public final static int rma_word3 = 2131427650;
        public final static int rma_word4 = 2131427651;
        public final static int rma_word5 = 2131427652;
        public final static int rma_word6 = 2131427653;
        
        public final static int im_word1 = 2131427654;
        public final static int im_word2 = 2131427655;
        public final static int im_word3 = 2131427656;
        public final static int im_word4 = 2131427657;
        public final static int im_word5 = 2131427658;
        public final static int im_word6 = 2131427659;
        public final static int im_word7 = 2131427660;
        public final static int im_word8 = 2131427661;
        public final static int im_word9 = 2131427662;
        public final static int im_word10 = 2131427663;
        public final static int im_word11 = 2131427664;
        public final static int im_word12 = 2131427665;
        public final static int im_word13 = 2131427666;
        public final static int im_word14 = 2131427667;
        public final static int im_word15 = 2131427668;
        public final static int im_word16 = 2131427669;
        public final static int im_word17 = 2131427670;
        public final static int im_word18 = 2131427671;
        public final static int im_word19 = 2131427672;
        public final static int im_word20 = 2131427673;
        public final static int im_word21 = 2131427674;
        public final static int im_word22 = 2131427675;
        public final static int im_word23 = 2131427676;
        public final static int im_word24 = 2131427677;
        public final static int im_word25 = 2131427678;
        public final static int im_word26 = 2131427679;
        public final static int im_word27 = 2131427680;
        public final static int im_word28 = 2131427681;
        public final static int im_word29 = 2131427682;
        public final static int im_word30 = 2131427683;
        public final static int im_word31 = 2131427684;
        public final static int im_word32 = 2131427685;
        public final static int im_word33 = 2131427686;
        public final static int im_word34 = 2131427687;
        public final static int im_word35 = 2131427688;
        public final static int im_word36 = 2131427689;
        public final static int im_word37 = 2131427690;
        public final static int im_word38 = 2131427691;
        public final static int im_word39 = 2131427692;
        public final static int im_word40 = 2131427693;
        public final static int im_word41 = 2131427694;
       
        public final static int ra_word1 = 2131427590;
        public final static int ra_word2 = 2131427591;
        public final static int ra_word3 = 2131427592;
        public final static int ra_word4 = 2131427593;
        public final static int ra_word5 = 2131427594;
        public final static int ra_word6 = 2131427595;
        public final static int ra_word7 = 2131427596;
        public final static int ra_word8 = 2131427597;
        
        public final static int sa_word = 2131427598;
        public final static int sa_word1 = 2131427599;
        public final static int sa_word2 = 2131427600;
        public final static int sa_word3 = 2131427601;
        
        public final static int nla_word1 = 2131427587;
        public final static int nla_word2 = 2131427588;
        
        public final static int la_word1 = 2131427568;
        public final static int la_word2 = 2131427569;
        public final static int la_word3 = 2131427570;
        public final static int la_word4 = 2131427571;
        public final static int la_word5 = 2131427572;
        public final static int la_word6 = 2131427573;
       
        public final static int ma_word1 = 2131427574;
        public final static int ma_word2 = 2131427575;
        public final static int ma_word3 = 2131427576;
        public final static int ma_word4 = 2131427577;
        public final static int ma_word5 = 2131427578;
        public final static int ma_word6 = 2131427579;
        public final static int ma_word7 = 2131427580;
        public final static int ma_word8 = 2131427581;
        
        public final static int na_word1 = 2131427582;
        public final static int na_word2 = 2131427583;
        public final static int na_word3 = 2131427584;
        public final static int na_word4 = 2131427585;
        public final static int na_word5 = 2131427586;
        
        public final static int uafs_word1 = 2131427521;
        public final static int uafs_word2 = 2131427522;
        
        public final static int uafl_word1 = 2131427516;
        public final static int uafl_word2 = 2131427517;
        public final static int uafl_word3 = 2131427518;
        
        public final static int uafr_word1 = 2131427519;
        public final static int uafr_word2 = 2131427520;
        public final static int uafr_word3 = 2131427721;
        
        public final static int uflc_word1 = 2131427523;
        
        public final static int ufl_word1 = 2131427524;
        
        public final static int tc_word1 = 2131427511;
        public final static int tc_word2 = 2131427512;
        public final static int tc_word3 = 2131427513;
        public final static int tc_word4 = 2131427514;
        public final static int tc_word5 = 2131427515;
     
        public final static int note_center0 = 2131427492;
        public final static int note_center1 = 2131427493;
        public final static int note_center2 = 2131427494;
        public final static int note_center3 = 2131427495;
        public final static int note_center4 = 2131427496;
        public final static int note_center5 = 2131427497;
        public final static int note_center6 = 2131427498;
        public final static int note_center7 = 2131427499;
        
        public final static int np_word1 = 2131427500;
        public final static int np_word2 = 2131427501;
        
        public final static int recommend_add = 2131427502;
        public final static int main_word = 2131427491;
        
        public final static int pull_to_refresh_release_label = 2131428559;
        public final static int pull_to_refresh_refreshing_label = 2131428560;
        public final static int pull_to_refresh_tap_label = 2131428561;
        public final static int pull_to_refresh_pull_label = 2131428558;
        
        public final static int uii_word1 = 2131427530;
        public final static int uii_word2 = 2131427531;
        public final static int uii_word3 = 2131427532;
        public final static int uii_word4 = 2131427533;
        public final static int uii_word5 = 2131427534;
        public final static int uii_word6 = 2131427535;
        
        public final static int com_facebook_choose_friends = 2131428546;
        
        public final static int find_word = 2131427525;
        public final static int find_word1 = 2131427526;
        public final static int find_word2 = 2131427527;
        public final static int find_word3 = 2131427528;
        public final static int find_word4 = 2131427529;
        
        public final static int cla_word1 = 2131427561;
        public final static int cla_word2 = 2131427562;
        
        public final static int edita_word1 = 2131427563;
        
        public final static int esa_word1 = 2131427564;
        public final static int esa_word2 = 2131427565;
        public final static int esa_word3 = 2131427566;
        public final static int esa_word4 = 2131427567;
        
        public final static int phone_bind = 2131427722;
        public final static int phone_type = 2131427723;
        public final static int phone_input = 2131427724;
        public final static int phone_send = 2131427725;
        public final static int phone_code = 2131427726;
        public final static int phone_code1 = 2131427727;
        public final static int phone_code2 = 2131427728;
        public final static int phone_code3 = 2131427729;
        
        public final static int ui_word1 = 2131427545;
        public final static int ui_word2 = 2131427546;
        
        public final static int uil_word1 = 2131427541;
        public final static int uil_word2 = 2131427542;
        public final static int uil_word3 = 2131427543;
        public final static int uil_word4 = 2131427544;
        
        public final static int uilcf_word1 = 2131427536;
        public final static int uilc_word1 = 2131427537;
        public final static int uilc_word2 = 2131427538;
        public final static int uilc_word3 = 2131427539;
        
        public final static int uilh_word1 = 2131427540;
        
        public final static int toast1 = 2131427730;    
        public final static int toast2 = 2131427731;
        public final static int toast3 = 2131427732;
        public final static int toast4 = 2131427733;
        public final static int toast5 = 2131427734;
        public final static int toast6 = 2131427735;
        public final static int toast7 = 2131427736;
        public final static int toast8 = 2131427737;
        public final static int toast9 = 2131427738;
        public final static int toast10 = 2131427739;
        public final static int toast11 = 2131427740;
        public final static int toast12 = 2131427741;
        
        public final static int star1 = 2131427716;
        public final static int star2 = 2131427717;
        public final static int star3 = 2131427718;
        public final static int star4 = 2131427719;
        public final static int star5 = 2131427720;

        public final static int phone_title = 2131427744;
        public final static int eva_title = 2131427742;
        public final static int phone_content = 2131427745;
        public final static int eva_content = 2131427743;
        public final static int evaluate_score = 2131427751;
        public final static int star_score = 2131427749;
        public final static int code_title = 2131427746;
        public final static int code_content = 2131427747;
        public final static int jump = 2131427748;
        public final static int receive_score = 2131427750;
        public final static int evaluate_comment = 2131427752;
        public final static int evaluate_for = 2131427753;
        public final static int evaluate_give = 2131427754;
        public final static int evaluate_show = 2131427755;
        
        public final static int ei_title = 2131427469;
        public final static int ei_nick = 2131427470;
        public final static int ei_city = 2131427471;
        public final static int ei_no_choose = 2131427472;
        public final static int ei_bir = 2131427473;
        public final static int ei_no_setting = 2131427474;
        public final static int ei_target = 2131427475;
        public final static int ei_more = 2131427476;
        public final static int ei_school = 2131427477;
        public final static int ei_occupation = 2131427478;
        public final static int ei_selfLev = 2131427479;
        public final static int ei_cancel = 2131427480;
        public final static int ei_selfintro = 2131427481;
        public final static int ei_remark = 2131427482;
        public final static int ei_weichar = 2131427483;
        
        public final static int mml_word1 = 2131427484;    
        public final static int mml_option1 = 2131427485;   
        public final static int mml_option2 = 2131427486;  
        public final static int mml_option3 = 2131427487;    
        public final static int mml_option4 = 2131427488;    
        public final static int mml_option5 = 2131427489;    
        public final static int mml_setting = 2131427490;  
        
        public final static int langue_word1 = 2131427701;  
        public final static int langue_zh = 2131427702;   
        public final static int langue_en = 2131427703;   
        
        public final static int service_word1 = 2131427695;   
        public final static int service_word2 = 2131427696;  
        public final static int service_word3 = 2131427697;  
        public final static int service_word4 = 2131427698;  
        public final static int service_word5 = 2131427699;  
        public final static int service_word6 = 2131427700;  
        
        public final static int phone_title111 = 2131427794;   
        
        public final static int play = 2131427768;
        public final static int pause = 2131427769;
        public final static int stop = 2131427770;
        public final static int quit = 2131427771;
        public final static int take_scrshot = 2131427767;
        public final static int shake_share = 2131427764;
        public final static int shake_openshare = 2131427765;
        public final static int shake_scrshot = 2131427766;
        public final static int share_by_weixin = 2131427761;
        public final static int share_by_qq = 2131427762;
        public final static int share_by_yixin = 2131427763;
        public final static int common = 2131427778;
        public final static int game = 2131427777;
        public final static int goto_game = 2131427774;
        public final static int goto_common = 2131427775;
        public final static int goto_video = 2131427773;
        
        //fb
        public final static int com_facebook_dialogloginactivity_ok_button = 2131428531;
        public final static int com_facebook_loginview_log_in_button = 2131428533;
        public final static int com_facebook_loginview_log_out_button = 2131428532;
        public final static int com_facebook_internet_permission_error_title = 2131428548;
        public final static int com_facebook_internet_permission_error_message = 2131428549;
        public final static int com_facebook_placepicker_subtitle_catetory_only_format = 2131428543;
        public final static int com_facebook_nearby = 2131428547;
        public final static int com_facebook_picker_done_button_text = 2131428545;
        public final static int com_facebook_placepicker_subtitle_format = 2131428542;
        public final static int com_facebook_placepicker_subtitle_were_here_only_format = 2131428544;
        public final static int com_facebook_loginview_cancel_action = 2131428537;
        public final static int com_facebook_loginview_log_out_action = 2131428536;
        public final static int com_facebook_logo_content_description = 2131428538;
        public final static int com_facebook_usersettingsfragment_log_in_button = 2131428539;
        public final static int com_facebook_usersettingsfragment_logged_in = 2131428540;
        public final static int com_facebook_usersettingsfragment_not_logged_in =  2131428541;
        public final static int com_facebook_loginview_logged_in_as = 2131428534;
        public final static int com_facebook_loginview_logged_in_using_facebook = 2131428535;
        
        public final static int fb_login = 2131427780;
        public final static int fb_logout = 2131427781;
        public final static int fb_share = 2131427782;
        public final static int photo_post = 2131427785;
        public final static int laiwang_share = 2131427783;
        public final static int status_update = 2131427787;
        public final static int successfully_posted_post = 2131427786;
        public final static int permission_not_granted = 2131427790;
        public final static int ok = 2131427788;
        
        public final static int goto_facebook = 2131427779;
        
        public final static int net_ok = 2131427800;
        public final static int net_cancle = 2131427801;
        public final static int net_message = 2131427802;
        
        public final static int fb_app_id = 2131427784;
        public final static int new_word1 = 2131427797;
        
        public final static int title_activity_baidu_location = 2131427820;
        public final static int title_activity_release = 2131427818;
        public final static int hello_world = 2131427819;
        public final static int ins_word1 = 2131427811;
        public final static int ins_word2 = 2131427812;
        public final static int ins_word3 = 2131427813;
        public final static int ins_word4 = 2131427814;
        public final static int ins_word5 = 2131427815;
        public final static int ins_word6 = 2131427816;
        public final static int ria_word1 = 2131427589;
        public final static int ria_word2 = 2131427822;
        public final static int title_activity_exit = 2131427821;
        
        public final static int com_facebook_requesterror_web_login = 2131428550;
        public final static int com_facebook_requesterror_relogin = 2131428551;
        public final static int com_facebook_requesterror_password_changed = 2131428552;
        public final static int com_facebook_requesterror_reconnect = 2131428553;
        public final static int com_facebook_requesterror_permissions = 2131428554;
        public final static int com_facebook_loading = 2131428615;
        public final static int fy_为空 = 2131428530;
        
        public final static int lky词典 = 2131428435;

        public final static int qj_你的幽灵已经提交 = 2131428519;
        public final static int qj_全部分类 = 2131428476;
        public final static int qj_默认排序 = 2131428484;
        public final static int qj_其他 = 2131428483;
        public final static int qj_商务职场 = 2131428478;
        public final static int qj_娱乐 = 2131428480;
        public final static int qj_情感 = 2131428481;
        public final static int qj_校园 = 2131428482;
        public final static int qj_日常生活 = 2131428477;
        public final static int qj_学习模式 = 2131428500;
        public final static int qj_旅游 = 2131428479;
        public final static int qj_中英 = 2131428504;
        public final static int qj_人人对练 = 2131428501;
        public final static int qj_免打扰 = 2131428502;
        public final static int qj_停止 = 2131428506;
        public final static int qj_英 = 2131428503;
        public final static int qj_播放 = 2131428505;
        public final static int qj_已获得评分 = 2131428495;
        public final static int qj_等待评测 = 2131428497;
        public final static int qj_我提交的 = 2131428494;
        public final static int qj_最多人练 = 2131428485;
        public final static int qj_最近更新 = 2131428486;
        public final static int qj_小编推荐 = 2131428487;
        
        public final static int qj_兴趣爱好 = 2131428515;
        public final static int qj_重来 = 2131428508;
        public final static int qj_提交 = 2131428507;
        public final static int qj_取消配对 = 2131428499;
        public final static int qj_对话结束 = 2131428514;
        public final static int qj_自评口语 = 2131428516;
        public final static int qj_语音介绍 = 2131428517;
        public final static int qj_关闭 = 2131428518;
        public final static int qj_提交所有的录音将有机会成为幽灵哦 = 2131428520;
        public final static int qj_AB = 2131428509;
        public final static int qj_BA = 2131428510;
        public final static int qj_A = 2131428512;
        public final static int qj_B = 2131428511;
        public final static int qj_diyici = 2131428488;
        public final static int qj_我的对话 = 2131428489;
        public final static int qj_我的情景 = 2131428490;
        public final static int qj_情景 = 2131428491;
        public final static int qj_我的收藏 = 2131428492;
        public final static int qj_练习搭档 = 2131428493;
        public final static int qj_已成为幽灵 = 2131428496;
        public final static int qj_配对 = 2131428498;
        
        public final static int qj_正在加载中 = 2131428513;
        
        public final static int oops_因网络情况评价失败_是否重试 = 2131428010;
        
        public final static int tj_发表动态 = 2131428525;
        public final static int tj_内容 = 2131428526;        
        public final static int tj_个人 = 2131428527;
        public final static int tj_欢迎  = 2131428528;

        public final static int sdCard不存在_该分享不能使用 = 2131428042;
        public final static int u_Yes_u = 2131428305;
        public final static int u_No_u = 2131428306;
        
        public final static int umeng_example_home_btn_plus = 2131428608;
        public final static int umeng_socialize_back = 2131428565;
        public final static int umeng_socialize_cancel_btn_str = 2131428611;
        public final static int umeng_socialize_comment = 2131428563;
        public final static int umeng_socialize_comment_detail = 2131428564;
        public final static int umeng_socialize_content_hint = 2131428610;
        public final static int umeng_socialize_friends = 2131428567;
        public final static int umeng_socialize_img_des = 2131428613;
        public final static int umeng_socialize_laiwang_default_content = 2131428557;
        public final static int umeng_socialize_login = 2131428578;
        public final static int umeng_socialize_login_qq = 2131428577;
        public final static int umeng_socialize_msg_hor = 2131428573;
        public final static int umeng_socialize_msg_min = 2131428572;
        public final static int umeng_socialize_msg_sec = 2131428571;
        public final static int umeng_socialize_near_At = 2131428566;
        public final static int umeng_socialize_network_break_alert = 2131428562;
        public final static int umeng_socialize_send = 2131428568;
        public final static int umeng_socialize_send_btn_str = 2131428612;
        public final static int umeng_socialize_share = 2131428614;
        public final static int umeng_socialize_share_content = 2131428576;
        public final static int umeng_socialize_text_add_custom_platform = 2131428607;
        public final static int umeng_socialize_text_authorize = 2131428580;
        public final static int umeng_socialize_text_choose_account = 2131428579;
        public final static int umeng_socialize_text_comment_hint = 2131428584;
        public final static int umeng_socialize_text_douban_key = 2131428604;
        public final static int umeng_socialize_text_friend_list = 2131428585;
        public final static int umeng_socialize_text_laiwang_dynamic_key = 2131428556;
        public final static int umeng_socialize_text_laiwang_key = 2131428555;
        public final static int umeng_socialize_text_login_fail = 2131428583;
        public final static int umeng_socialize_text_qq_key = 2131428601;
        public final static int umeng_socialize_text_qq_zone_key = 2131428602;
        public final static int umeng_socialize_text_renren_key = 2131428603;
        public final static int umeng_socialize_text_sina_key = 2131428600;
        public final static int umeng_socialize_text_tencent_key = 2131428599;
        
    }

}
