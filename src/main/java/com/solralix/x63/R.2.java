package com.solralix.x63;

public final class R
  {
  public static final class id
  	{
    public static final int alarm_title=2131099780;
    public static final int alarm_type=2131099781;
    
    public static final int five_min=2131099785;
    
    public static final int alarm_ring=2131099789;
    public static final int alarm_delete=2131099790;
    public static final int alarm_preview=2131099791;
    public static final int alarm_save=2131099792;
    public static final int close_pop=2131099794;
    
    public static final int filter_view=2131099775;

    public static final int all=2131099716;
    public static final int always=2131099695;
    public static final int alwaysScroll=2131099721;
    public static final int animation=2131099714;
    public static final int anyRtl=2131099706;
	
    public static final int alarm_type_image=2131099798;
    public static final int alarm_switcher=2131099800;
    public static final int alarm_time=2131099799;
    public static final int alarm_list=2131099805;
    public static final int current_time=2131099808;
    public static final int hint=2131099809;
    public static final int content_title=2131099803;
    public static final int alarm_group_title=2131099806;

    public static final int delay_time = 2131099812;
    public static final int delay_start = 2131099811;
    
    public static final int applist = 2131100834;
    public static final int app_icon = 2131099821;
    public static final int app_name = 2131099823;
    public static final int app_down = 2131099822;
    public static final int app_list = 2131099826;
    public static final int download_app=2131099824;
    public static final int app_listview=2131099863;
    public static final int authorizationView = 2131099836;
    public static final int btn_refresh = 2131099820;

    public static final int content = 2131099839;
    public static final int icon = 2131099838;
    public static final int img = 2131099837;

    public static final int avatar_layout = 2131100298;

    public static final int com_facebook_body_frame = 2131099958;
    public static final int com_facebook_button_xout = 2131099960;
    public static final int com_facebook_fragment_container = 2131099956;
    public static final int com_facebook_login_activity_progress_bar = 2131099957;
    public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131099962;
    public static final int com_facebook_tooltip_bubble_view_text_body = 2131099961;
    public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131099959;
    
    public static final int com_uploading = 2131099968;
    
    public static final int comment_gif = 2131099966;
    
    public static final int author_image = 2131099993;
    public static final int author_name = 2131099992;
    public static final int concern = 2131099972;
    public static final int content_line = 2131099994;

    public static final int img_item = 2131099860;
    public static final int chat_new = 2131100573;
    public static final int comment = 2131100391;
    public static final int head_img = 2131099971;

    public static final int fans_layout = 2131100516;
    public static final int fans_img = 2131100119;
    public static final int fans_name = 2131100120;
    public static final int fans_score = 2131100121;
    public static final int fans_top_list = 2131100122;
    
    public static final int fans = 2131100447;

    public static final int chat_list = 2131099940;
    public static final int follow_list_layout = 2131099901;
    public static final int follow_list = 2131099902;
    public static final int classify_img = 2131099899;
    public static final int btn_pre_month = 2131099905;
    public static final int btn_next_month = 2131099906;
    public static final int deadline = 2131101124;
    public static final int content_pic_item = 2131100023;
    public static final int discovery = 2131101045;
    public static final int balance_line = 2131100357;
    public static final int comment_layout = 2131099880;
    public static final int img_down = 2131100597;
    public static final int img_container = 2131100155;
    public static final int get_more_score = 2131100162;
    public static final int buy_vip_discount = 2131099894;
    public static final int buy_vip_alloted_time = 2131099893;
    public static final int buy_vip_price = 2131099895;
    
    public static final int attention = 2131100671;
    public static final int attention_text = 2131100672;

    public static final int find_new_tips = 2131100143;
    public static final int grid_icon = 2131100278;
    public static final int grid_name = 2131100279;
    public static final int group_icon = 2131100282;
    public static final int group_rank = 2131100283;
    public static final int group_create_time = 2131100284;
    public static final int group_add_apply = 2131100285;
    public static final int extend_group = 2131100286;
    public static final int group_name_clear = 2131100027;
    public static final int group_name = 2131100028;
    public static final int group_ok = 2131100026;
    public static final int group_add_bg = 2131100288;
    public static final int group_add_bg_frame = 2131100289;
    public static final int group_list = 2131100293;
    public static final int group_line = 2131100294;
    public static final int create_group = 2131100291;
    public static final int group_title = 2131100304;
    public static final int hint_count = 2131100300;
    public static final int group_avatar = 2131100299;
    public static final int ftang_group_footview = 2131100170;
    public static final int getmore_score_layout = 2131100939;
    public static final int help_layout = 2131100946;
    public static final int freescore_layout = 2131100266;
    public static final int date = 2131100057;
    public static final int go_mila_layout = 2131100049;
    public static final int ftang_hotgroup_fans = 2131100195;
    public static final int discover_listview_item = 2131100073;
    public static final int discover_item_name = 2131100076;
    public static final int discovery_listview_lastline = 2131100077;
    public static final int download_layout = 2131100727;
    public static final int down_star = 2131100010;
    public static final int down_image = 2131100022;
    public static final int image_gif = 2131100024;
    public static final int daily_task = 2131100260;
    public static final int del = 2131100000;
    public static final int download = 2131100005;
    public static final int app_intro = 2131100836;
    public static final int download_container = 2131100096;
    public static final int clearcache = 2131100948;
    public static final int color_layout = 2131100080;
    public static final int discover_icon = 2131100074;
    public static final int download_thumbs = 2131100083;
    public static final int fileinfo = 2131100084;
    public static final int file_size = 2131100086;
    public static final int download_progress = 2131100088;
    public static final int download_precent = 2131100089;
    public static final int download_list = 2131100091;
    public static final int download_time = 2131100085;
    public static final int download_ctrl = 2131100095;
    public static final int chice_point = 2131100063;
    public static final int contribute = 2131100338;
    public static final int download_sticker_btn = 2131100399;
    public static final int change_headface = 2131100253;
    public static final int download_tip_layout = 2131100398;
    public static final int edit_email = 2131100137;
    public static final int discovery_view = 2131100079;
    public static final int discovery_bottom_line = 2131100075;
    public static final int discover_listview_emptyitem = 2131100078;
    public static final int discover_title = 2131100082;
    public static final int filephoto_imgview = 2131100383;
    public static final int filecount_textview = 2131100385;
    public static final int filename_textview = 2131100384;
    public static final int first_followcount = 2131100232;
    public static final int follow = 2131100064;
    public static final int game_intro_container = 2131100224;
    public static final int game_intro = 2131100204;
    
    public static final int get_freescore_list = 2131100267;
    public static final int get_score_btn = 2131100430;

    public static final int getnews = 2131100848;
    public static final int getnews_check = 2131100849;
    public static final int fifa_world_cup = 2131100153;
    
    public static final int extends_vip = 2131100369;

    public static final int group_find = 2131100657;

    public static final int group_main_icon = 2131100309;
    
    public static final int group_hint = 2131100518;

    public static final int follow_layout = 2131100514;

    public static final int follow_count = 2131100241;

    public static final int flower_user_count = 2131101176;

    public static final int flower_count = 2131100149;
	
	public static final int app_cover  =2131099861;
	
	public static final int cancle_publish = 2131100797;

	public static final int buy_store_list = 2131099886;
	
	public static final int ftang_label_list = 2131100789;
	public static final int friend = 2131100165;
	
	public static final int has_get_score = 2131100263;
	public static final int count = 2131101125;
	public static final int count_label = 2131101110;
	public static final int ftag_name = 2131100115;
	public static final int cancle_wrapper = 2131100933;
	public static final int download_mila_layout = 2131100264;  
	public static final int first_img = 2131100124;
	public static final int first_name = 2131100125;
	public static final int first_score = 2131100126;
	
	public static final int flower_image = 2131100020;
	public static final int first_row = 2131100123;
	
    public static final int buy_flower = 2131100009;
    
    public static final int fantang_name = 2131101044;
    public static final int fantuan_name = 2131101048;
    
    public static final int choose_layout=2131100164;
    
    public static final int indicator = 2131100401;
    public static final int download_history_layout=2131100937;
    
    public static final int create_at=2131101263;
    public static final int followed_count = 2131101255; 
    public static final int friends_count = 2131101256;
    public static final int bottom_layout = 2131099976;
    public static final int ftang_label = 2131100782;
    public static final int ftang_content = 2131100783;
    public static final int compose_trigger = 2131100801;
    public static final int ftang = 2131101041;
    public static final int author_header=2131100171;
    public static final int commentcount_layout=2131099871;
    public static final int commentcount=2131099872;
    
    public static final int at_friends = 2131101259;
    
    public static final int close_vip_layout = 2131101222;
    
    public static final int frameLayout1 = 2131100903;
    public static final int backlist = 2131100604;
    
    public static final int chage_title_star = 2131100873;
    public static final int del_star = 2131100872;
    
    public static final int buy = 2131101128;
    
    public static final int group_intr_clear = 2131100039;
    
    public static final int dialog_split_v=2131100071;
    public static final int bottom_line=2131101101;

    public static final int background_image_1 = 2131100346;
    public static final int background_image_2 = 2131100347;
    public static final int background_image = 2131099937;
    public static final int headface_layout = 2131100555;
    public static final int delete_comment = 2131100748;
    public static final int bottom_comment = 2131099977;

    public static final int album_select = 2131100775;
    public static final int album_select_layout = 2131100774;
    public static final int albums_thumbs = 2131101199;
    public static final int all_settings = 2131100664;
    public static final int all_settings_check = 2131100666;
    public static final int all_settings_text = 2131100665;
    public static final int all_time = 2131101216;
    public static final int app_desc = 2131100432;
    public static final int app_desc_layout = 2131100405;
    public static final int app_icon_img = 2131101274;
    public static final int app_name_txt = 2131101275;
    public static final int arraw_icon = 2131100255;
    public static final int arrow_v = 2131100961;
    public static final int attention_check = 2131100673;
    public static final int audio = 2131100812;
    public static final int audio_layout = 2131100811;
    public static final int audio_select = 2131100777;
    public static final int auto = 2131099692;
    public static final int automatic = 2131099658;
    public static final int back = 2131099973;
    public static final int back_img = 2131100140;
    public static final int back_photo = 2131100793;
    public static final int backgroup_image = 2131100032;
    public static final int become_vip = 2131099746;
    public static final int become_vip_txt = 2131100367;
    public static final int beforeDescendants = 2131099717;
    public static final int best_win = 2131100726;
    public static final int bevel = 2131099656;
    public static final int birthday = 2131100545;
    public static final int blocksDescendants = 2131099719;
    public static final int blue_color = 2131101022;
    public static final int both = 2131099654;
    public static final int bottom = 2131099649;
    public static final int bottom_gift = 2131099978;
    public static final int bottom_parent_layout = 2131099975;
    public static final int bottom_support = 2131099979;
    public static final int botton_head = 2131100703;
    public static final int box_count = 2131099669;
    public static final int browse = 2131099990;
    public static final int button = 2131099668;
    public static final int c_time = 2131101214;
    public static final int c_title = 2131101215;
    public static final int cancel = 2131099955;
    public static final int cb = 2131100613;
    public static final int center = 2131099671;
    public static final int center_img = 2131101157;
    public static final int changeLayout = 2131100897;
    public static final int change_1_headface = 2131100246;
    public static final int change_1_layout = 2131100245;
    public static final int change_2_headface = 2131100244;
    public static final int change_2_layout = 2131100243;
    public static final int change_3_headface = 2131100248;
    public static final int change_3_layout = 2131100247;
    public static final int change_finish_time_text = 2131101152;
    public static final int change_icon = 2131100254;
    public static final int change_layout = 2131100252;
    public static final int change_start_time_text = 2131101149;
    public static final int change_title = 2131099987;
    public static final int channel_actionbar = 2131100328;
    public static final int channel_name = 2131100169;
    public static final int channels_name = 2131100176;
    public static final int charge_btn = 2131100360;
    public static final int chat_backgroup = 2131100031;
    public static final int chat_time = 2131099908;
    public static final int check = 2131100964;
    public static final int checkBox1 = 2131100389;
    public static final int check_box = 2131099883;
    public static final int check_user = 2131099944;
    public static final int checkbox = 2131100565;
    public static final int checked = 2131100099;
    public static final int city = 2131100549;
    public static final int classify_role = 2131100898;
    public static final int clear = 2131099982;
    public static final int click_count = 2131101170;
    public static final int click_list = 2131100896;
    public static final int comment_check = 2131100674;
    public static final int comment_count = 2131100177;
    public static final int comment_footer_tip = 2131100151;
    public static final int comment_head = 2131100016;
    public static final int comment_head_layout = 2131100015;
    public static final int comment_list = 2131099983;
    public static final int comment_text = 2131100394;
    public static final int comment_upcount = 2131099963;
    public static final int commodity_layout = 2131101121;
    public static final int common_listview = 2131100471;
    public static final int compose_layer = 2131100792;
    public static final int compose_layout = 2131100791;
    public static final int compose_thumb_layout = 2131100799;
    public static final int constellation = 2131100548;
    public static final int container = 2131099845;
    public static final int container_fragment = 2131100577;
    public static final int content_layout = 2131100081;
    public static final int content_text = 2131099964;
    public static final int content_voice = 2131099967;
    public static final int copyright = 2131100949;
    public static final int copyright_layout = 2131100958;
    public static final int ctrl = 2131100148;
    public static final int current_headimage = 2131100732;
    public static final int custom = 2131100943;
    public static final int custom_splash = 2131100942;
    public static final int date_and_time = 2131100813;
    public static final int date_day = 2131101096;
    public static final int date_layout = 2131100485;
    public static final int date_select_layout = 2131100050;
    public static final int date_year_month = 2131101097;
    public static final int day = 2131100053;
    public static final int day_ok = 2131100051;
    public static final int dbtcal = 2131100059;
    public static final int dbtok = 2131100058;
    public static final int defaultPosition = 2131099698;
    public static final int delete_pic = 2131100322;
    public static final int deny = 2131100311;
    public static final int detail_report = 2131100589;
    public static final int dialog_button_group = 2131100069;
    public static final int dialog_content_view = 2131100068;
    public static final int dialog_divider = 2131100066;
    public static final int dialog_list = 2131100483;
    public static final int dialog_message = 2131100067;
    public static final int dialog_title = 2131100065;
    public static final int ding = 2131100746;
    public static final int dining_hall = 2131100324;
    public static final int disabled = 2131099720;
    public static final int discard = 2131100043;
    public static final int discory = 2131101090;
    public static final int display_always = 2131099659;
    public static final int down_layout = 2131100021;
    public static final int downing_tab = 2131100093;
    public static final int downline = 2131100684;
    public static final int duration = 2131100600;
    public static final int edit_feedback = 2131100136;
    public static final int edit_news = 2131100592;
    public static final int editor_header = 2131100479;
    public static final int egg = 2131100018;
    public static final int emoji = 2131100568;
    public static final int emoji_chooser = 2131100411;
    public static final int emoji_gridview = 2131100117;
    public static final int emoji_img = 2131100412;
    public static final int emoji_layout = 2131100397;
    public static final int emoji_pager = 2131100400;
    public static final int emoji_switcher = 2131100393;
    public static final int emojimood = 2131100403;
    public static final int facebook = 2131100512;
    public static final int fans_num = 2131101154;
    public static final int fantuan = 2131100166;
    public static final int fav_count = 2131100725;
    public static final int fav_list = 2131100134;
    public static final int feed_image = 2131100139;
    public static final int feedback = 2131100522;
    public static final int find_friends_layout = 2131100936;
    public static final int find_list = 2131100141;
    public static final int finish_time = 2131101150;
    public static final int finish_time_text = 2131101151;
    public static final int firstStrong = 2131099705;
    public static final int first_image = 2131100230;
    public static final int first_nick = 2131100231;
    public static final int flipper = 2131099866;
    public static final int flower = 2131100017;
    public static final int flower_icon = 2131100567;
    public static final int flower_layout = 2131099984;
    public static final int flower_list = 2131099985;
    public static final int flower_list_container = 2131100178;
    public static final int flower_price = 2131100150;
    public static final int flower_text = 2131100012;
    public static final int friend_list = 2131100168;
    public static final int friend_rank = 2131100160;
    public static final int friend_rank_list = 2131100163;
    public static final int friend_score = 2131100159;
    public static final int friend_title = 2131100154;
    public static final int fromlogin = 2131099752;
    public static final int fromlogin_relativeLayout = 2131099751;
    public static final int front_cover = 2131101120;
    public static final int ftang_hotgroup = 2131100197;
    public static final int ftang_hotgroup_image = 2131100193;
    public static final int ftang_hotgroup_title = 2131100194;
    public static final int ftang_left = 2131101089;
    public static final int ftang_mid = 2131101091;
    public static final int ftang_mygroup_image = 2131100184;
    public static final int ftang_mygroup_level = 2131100188;
    public static final int ftang_mygroup_news = 2131100189;
    public static final int ftang_mygroup_title = 2131100186;
    public static final int ftang_mygroup_underline_mar = 2131100191;
    public static final int ftang_mygroup_underline_max = 2131100190;
    public static final int ftang_mygroup_unreadcount = 2131100185;
    public static final int ftang_mygroup_vip = 2131100187;
    public static final int ftang_right = 2131101093;
    public static final int ftang_title = 2131100196;
    public static final int ftangeditor = 2131100181;
    public static final int ftangeditor_havegroup = 2131100182;
    public static final int ftangmain_group_hotgroup = 2131100192;
    public static final int ftangmain_group_mygroup = 2131100183;
    public static final int ftuan_search_expandablelistview = 2131100198;
    public static final int ftuan_search_listview = 2131100199;
    public static final int full = 2131101219;
    public static final int game_image = 2131100218;
    public static final int game_list_container = 2131100380;
    public static final int game_master_pager = 2131100221;
    public static final int game_name = 2131100223;
    public static final int game_singer_list = 2131100242;
    public static final int getScores = 2131099854;
    public static final int get_score_desc = 2131100436;
    public static final int getfree_score_btn = 2131100261;
    public static final int gif_icon = 2131100699;
    public static final int gift_count = 2131100831;
    public static final int gift_icon = 2131100830;
    public static final int gift_members = 2131101126;
    public static final int gift_words = 2131101127;
    public static final int giftsender_txt = 2131101116;
    public static final int giftview = 2131100272;
    public static final int goGallery = 2131100603;
    public static final int go_sign = 2131101158;
    public static final int go_to_main_app = 2131100337;
    public static final int gone = 2131099684;
    public static final int good_text = 2131100588;
    public static final int goto_market = 2131100944;
    public static final int gravity = 2131099707;
    public static final int green_color = 2131101021;
    public static final int gridView1 = 2131100714;
    public static final int gridview = 2131099672;
    public static final int group = 2131101092;
    public static final int group_add = 2131100035;
    public static final int group_chat = 2131100678;
    public static final int group_chat_check = 2131100680;
    public static final int group_chat_text = 2131100679;
    public static final int group_face = 2131100030;
    public static final int group_intr = 2131100040;
    public static final int group_level_hint = 2131100292;
    public static final int group_list_title = 2131100656;
    public static final int group_member = 2131100036;
    public static final int group_member_layout = 2131100034;
    public static final int group_member_list = 2131100033;
    public static final int group_more = 2131100038;
    public static final int groupmember_image = 2131100312;
    public static final int groupmemberowner_groupmember = 2131100314;
    public static final int groupmemberowner_groupowner = 2131100313;
    public static final int guidance_rel = 2131100500;
    public static final int h_group_view = 2131101182;
    public static final int hardware = 2131099700;
    public static final int head_image = 2131099945;
    public static final int header_layout = 2131099986;
    public static final int headface = 2131100238;
    public static final int headface_fram = 2131100953;
    public static final int headview = 2131100097;
    public static final int heart_left = 2131100709;
    public static final int heart_right = 2131100711;
    public static final int help_publish = 2131100816;
    public static final int high = 2131099694;
    public static final int hint_dialog_setting = 2131100506;
    public static final int hint_dialog_text = 2131100507;
    public static final int history_tab = 2131100094;
    public static final int hlist_pic_item = 2131100321;
    public static final int hlistview = 2131100175;
    public static final int home_bottom_layout = 2131100339;
    public static final int home_item_image = 2131100333;
    public static final int home_timeline_title = 2131100326;
    public static final int home_title = 2131100323;
    public static final int homepage_list = 2131100344;
    public static final int horizontal = 2131099686;
    public static final int hot_Ftuan = 2131100899;
    public static final int hot_UserName = 2131101005;
    public static final int hotgrouplist_listview = 2131100382;
    public static final int hottopics = 2131100056;
    public static final int icon_money = 2131100585;
    public static final int id = 2131100542;
    public static final int id_lbl = 2131100353;
    public static final int ifContentScrolls = 2131099696;
    public static final int image = 2131100041;
    public static final int imageView1 = 2131100388;
    public static final int image_chooser = 2131100413;
    public static final int image_container = 2131100334;
    public static final int image_dir_list = 2131100387;
    public static final int image_edit = 2131100540;
    public static final int image_flipper = 2131100770;
    public static final int image_frame = 2131101162;
    public static final int image_img = 2131100414;
    public static final int image_layout = 2131101156;
    public static final int image_left = 2131100105;
    public static final int image_left_layout = 2131100104;
    public static final int image_middle = 2131100107;
    public static final int image_middle_layout = 2131100106;
    public static final int image_right = 2131100109;
    public static final int image_right_layout = 2131100108;
    public static final int img_bg = 2131100724;
    public static final int img_count = 2131100719;
    public static final int info_layout = 2131099867;
    public static final int inherit = 2131099703;
    public static final int inline = 2131099670;
    public static final int input_container = 2131100395;
    public static final int input_sel = 2131100410;
    public static final int insideInset = 2131099689;
    public static final int insideOverlay = 2131099688;
  	}
}
