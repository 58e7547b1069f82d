/*
 * Maps resource names to int identifiers for a larger set than the sibling pusher and security
 * packages, split into nested holder classes by kind, including anim and xml kinds that those
 * packages lack. A name used in more than one package carries the same number in each, for example
 * black 2131034161 and app_name 2131820572, so either class yields the same value. Within every
 * nested class the numbers rise in declaration order, and the names follow character-code order,
 * with uppercase before underscore before lowercase. As in the other packages the fields are
 * static but not final, so readers fetch them at run time.
 */
package com.garrodex.xq.pusher2;

public final class AppResources {
  /**
   * Only this package declares anim entries, and their two consecutive values, 2130771980 and
   * 2130771981, are the lowest numbers in the file.
   */
  public static final class anim {
    private anim() {
    }

    public static int ai_popup_hide = 2130771980;

    public static int ai_popup_show = 2130771981;
  }

  /**
   * The colors shared with the other packages keep their numbers here: black is 2131034161 and
   * white is 2131035216.
   */
  public static final class color {
    private color() {
    }

    public static int aiTextColor = 2131034139;

    public static int aiTextHintColor = 2131034140;

    public static int black = 2131034161;

    public static int blue = 2131034162;

    public static int colorMain = 2131034213;

    /**
     * The seven colorSpeaker entries take the unbroken run 2131034215 through 2131034221, one
     * number per suffix digit 0 to 6; colorMain at 2131034213 leaves 2131034214 unused by any name
     * here.
     */
    public static int colorSpeaker0 = 2131034215;

    public static int colorSpeaker1 = 2131034216;

    public static int colorSpeaker2 = 2131034217;

    public static int colorSpeaker3 = 2131034218;

    public static int colorSpeaker4 = 2131034219;

    public static int colorSpeaker5 = 2131034220;

    public static int colorSpeaker6 = 2131034221;

    public static int secondTextColor = 2131035161;

    public static int white = 2131035216;

    public static int yellow = 2131035217;

    public static int yellow_dark = 2131035232;
  }

  /**
   * The first entry, ai_bg at 2131165308, comes directly after the pusher package's last
   * adverts_img_dialog drawable at 2131165307, and that package's ic_baseline_refresh_24
   * (2131165352) falls between ic_backword5 and ic_directory here, so the drawable numbers of both
   * files interleave in one name order without clashing at those points.
   */
  public static final class drawable {
    private drawable() {
    }

    public static int ai_bg = 2131165308;

    public static int ai_bg_on = 2131165309;

    public static int ai_item_bg = 2131165310;

    public static int asr_mode_select = 2131165311;

    public static int asr_mode_unselect = 2131165312;

    public static int baseline_access_time_24 = 2131165315;

    public static int baseline_arrow_back_24 = 2131165316;

    public static int baseline_arrow_downward_24 = 2131165317;

    public static int baseline_arrow_drop_down_24 = 2131165318;

    public static int baseline_arrow_upward_24 = 2131165319;

    public static int baseline_assignment_24 = 2131165320;

    public static int baseline_assignment_add_24 = 2131165321;

    public static int baseline_assistant_24 = 2131165322;

    public static int baseline_blur_on_24 = 2131165323;

    public static int baseline_book_24 = 2131165324;

    public static int baseline_calendar_month_24 = 2131165325;

    public static int baseline_close_24 = 2131165327;

    public static int baseline_content_paste_search_24 = 2131165328;

    public static int chat_message_assistant_bg = 2131165337;

    public static int chat_message_user_bg = 2131165338;

    public static int float_asr_bg = 2131165345;

    public static int ic_back = 2131165350;

    public static int ic_backword5 = 2131165351;

    public static int ic_directory = 2131165361;

    public static int ic_edit = 2131165362;

    public static int ic_forward5 = 2131165363;

    public static int ic_guifan = 2131165364;

    /**
     * ic_launcher_background and ic_launcher_foreground carry 2131165366 and 2131165367, the same
     * pair used in the pusher and security packages.
     */
    public static int ic_launcher_background = 2131165366;

    public static int ic_launcher_foreground = 2131165367;

    public static int ic_more = 2131165371;

    public static int ic_photo = 2131165376;

    public static int ic_play = 2131165377;

    public static int ic_qq_weixin = 2131165378;

    public static int ic_robot = 2131165379;

    public static int ic_search = 2131165380;

    public static int ic_share = 2131165382;

    public static int ic_zimu = 2131165383;

    public static int item_add = 2131165385;

    public static int item_chat_bg = 2131165386;

    public static int item_chat_input_bg = 2131165387;

    public static int item_chat_input_bg_on = 2131165388;

    public static int item_chat_send_btn = 2131165389;

    public static int item_chat_send_btn_off = 2131165390;

    public static int item_delete = 2131165391;

    public static int item_move = 2131165392;

    public static int item_reduce = 2131165393;

    public static int item_speech_text = 2131165394;

    /**
     * logo, logo_st and logo_t take 2131165395 through 2131165397, directly after
     * item_speech_text, because logo sorts right after the item_ names.
     */
    public static int logo = 2131165395;

    public static int logo_st = 2131165396;

    public static int logo_t = 2131165397;

    public static int main_top_bg = 2131165409;

    public static int mark_btn = 2131165410;

    public static int meet_btn_bg = 2131165421;

    public static int meet_lang_bg = 2131165422;

    public static int popup_mark_top = 2131165478;

    public static int popup_top = 2131165479;

    public static int search_bg = 2131165542;

    public static int submit_btn = 2131165543;

    public static int title_item_bg = 2131165545;
  }

  /**
   * Holds the largest group in the file; ids from the pusher package that are not declared here,
   * such as image (2131231001) and tip (2131231410), still fit the same ascending order, landing
   * just below imageContent and tip_submit respectively.
   */
  public static final class id {
    private id() {
    }

    /**
     * close has the same value as in com.garrodex.xq.pusher (2131230864), and content, main and title
     * match there too.
     */
    public static int back = 2131230815;

    public static int backward = 2131230816;

    /**
     * button1 to button3 are consecutive, 2131230835 to 2131230837.
     */
    public static int button1 = 2131230835;

    public static int button2 = 2131230836;

    public static int button3 = 2131230837;

    public static int clearView = 2131230859;

    public static int close = 2131230864;

    public static int closeView = 2131230865;

    public static int content = 2131230878;

    public static int contentAssistant = 2131230879;

    public static int contentAssistantProgress = 2131230880;

    public static int contentUser = 2131230882;

    public static int contentView = 2131230883;

    public static int controller = 2131230886;

    public static int currentTime = 2131230896;

    public static int description = 2131230907;

    public static int editContent = 2131230935;

    public static int editSubmit = 2131230936;

    public static int flowLayout = 2131230968;

    public static int forward = 2131230972;

    public static int gone = 2131230980;

    public static int hotKeys = 2131230995;

    public static int imageContent = 2131231002;

    public static int imageView = 2131231003;

    public static int imagesView = 2131231011;

    public static int inputBackground = 2131231016;

    public static int inputSend = 2131231017;

    public static int inputView = 2131231018;

    /**
     * item, the 26 entries from itemAI to itemZimu and the five item_ names form the unbroken run
     * 2131231022 to 2131231053; itemZimu precedes item_asr because an uppercase letter has a lower
     * character code than an underscore.
     */
    public static int item = 2131231022;

    public static int itemAI = 2131231023;

    public static int itemApp = 2131231024;

    public static int itemBackgroundColor = 2131231025;

    public static int itemChat = 2131231026;

    public static int itemCopy = 2131231027;

    public static int itemDirectory = 2131231028;

    public static int itemDoc = 2131231029;

    public static int itemEdit = 2131231030;

    public static int itemFile = 2131231031;

    public static int itemFloat = 2131231032;

    public static int itemMark = 2131231033;

    public static int itemMarks = 2131231034;

    public static int itemMind = 2131231035;

    public static int itemMoreSet = 2131231036;

    public static int itemPPT = 2131231037;

    public static int itemPhoto = 2131231038;

    public static int itemRobot = 2131231039;

    public static int itemSearch = 2131231040;

    public static int itemShare = 2131231041;

    public static int itemSubmit = 2131231042;

    public static int itemTextColor = 2131231043;

    public static int itemTranslate = 2131231044;

    public static int itemTxt = 2131231045;

    public static int itemVoice = 2131231046;

    public static int itemWait = 2131231047;

    public static int itemZimu = 2131231048;

    public static int item_asr = 2131231049;

    public static int item_asr_long = 2131231050;

    public static int item_help = 2131231051;

    public static int item_image = 2131231052;

    public static int item_meet = 2131231053;

    /**
     * key1 to key4 run from 2131231065 to 2131231068, so keyView at 2131231069 directly follows
     * key4, since digits sort before uppercase letters.
     */
    public static int key1 = 2131231065;

    public static int key2 = 2131231066;

    public static int key3 = 2131231067;

    public static int key4 = 2131231068;

    public static int keyView = 2131231069;

    public static int keywordView = 2131231070;

    public static int language = 2131231072;

    public static int large = 2131231073;

    public static int loading = 2131231087;

    public static int loadingView = 2131231088;

    public static int main = 2131231092;

    public static int markInput = 2131231093;

    public static int marks = 2131231094;

    public static int modeAi = 2131231126;

    public static int modePerson = 2131231127;

    public static int move = 2131231135;

    public static int playOrStop = 2131231214;

    public static int recordAnimView = 2131231243;

    public static int recordTime = 2131231244;

    public static int recyclerview = 2131231248;

    public static int recyclerviewImage = 2131231249;

    public static int refreshLayout = 2131231250;

    public static int scope = 2131231273;

    public static int scrollView = 2131231278;

    /**
     * The search group from searchBtn to searchInput spans 2131231280 to 2131231287 without gaps.
     */
    public static int searchBtn = 2131231280;

    public static int searchCancel = 2131231281;

    public static int searchContent = 2131231282;

    public static int searchControllerContent = 2131231283;

    public static int searchControllerLast = 2131231284;

    public static int searchControllerNext = 2131231285;

    public static int searchControllerText = 2131231286;

    public static int searchInput = 2131231287;

    public static int setView = 2131231302;

    public static int showSpeaker = 2131231308;

    public static int showTime = 2131231309;

    public static int simple1 = 2131231311;

    public static int simple2 = 2131231312;

    public static int simple3 = 2131231313;

    public static int small = 2131231318;

    public static int source = 2131231324;

    public static int speakerName = 2131231330;

    public static int speakerStartTime = 2131231331;

    public static int speed = 2131231333;

    public static int start = 2131231345;

    public static int startMeet = 2131231347;

    public static int stateView = 2131231350;

    public static int stopOrStatView = 2131231357;

    public static int stopView = 2131231358;

    public static int submit = 2131231361;

    public static int submitServer = 2131231362;

    /**
     * summary1 through summaryView occupy 2131231364 to 2131231368 in a row.
     */
    public static int summary1 = 2131231364;

    public static int summary2 = 2131231365;

    public static int summary3 = 2131231366;

    public static int summaryText = 2131231367;

    public static int summaryView = 2131231368;

    public static int svgBtn = 2131231371;

    public static int tab1 = 2131231372;

    public static int tab2 = 2131231373;

    public static int time = 2131231407;

    public static int timerSeek = 2131231408;

    public static int times = 2131231409;

    /**
     * tip_submit and tip_trans (2131231411, 2131231412) sit between the pusher package's tip at
     * 2131231410 and the shared title at 2131231413.
     */
    public static int tip_submit = 2131231411;

    public static int tip_trans = 2131231412;

    public static int title = 2131231413;

    public static int toolContent = 2131231420;

    public static int toolDelete = 2131231421;

    public static int toolKeyword = 2131231422;

    public static int toolShare = 2131231423;

    public static int totalTime = 2131231430;

    public static int viewBackgroundColor = 2131231469;

    public static int viewPager = 2131231471;

    public static int viewTextColor = 2131231472;

    public static int viewTextSize = 2131231473;

    public static int window = 2131231486;

    public static int zimuView = 2131231500;
  }

  /**
   * The pusher package's adverts layouts, 2131427366 to 2131427370, fall in the gap between
   * activity_title (2131427364) and float_asr_view (2131427390) here, so the combined layout
   * numbers stay in name order.
   */
  public static final class layout {
    private layout() {
    }

    /**
     * activity_main has the same value as in com.garrodex.xq.pusher (2131427360).
     */
    public static int activity_asr = 2131427356;

    /**
     * The activity_ layouts run consecutively from 2131427356 to 2131427364.
     */
    public static int activity_detail = 2131427357;

    public static int activity_download = 2131427358;

    public static int activity_file = 2131427359;

    public static int activity_main = 2131427360;

    public static int activity_markmap = 2131427361;

    public static int activity_meetting = 2131427362;

    public static int activity_splash = 2131427363;

    public static int activity_title = 2131427364;

    public static int float_asr_view = 2131427390;

    public static int fragment_chat = 2131427391;

    public static int fragment_summary = 2131427392;

    public static int layout_speark_top = 2131427395;

    public static int list_image_small = 2131427396;

    public static int list_mark = 2131427397;

    public static int list_meet = 2131427398;

    public static int list_speaker = 2131427399;

    public static int list_speaker_image = 2131427400;

    /**
     * The six popup_ layouts take 2131427459 to 2131427464 in a row.
     */
    public static int popup_ai = 2131427459;

    public static int popup_export_file = 2131427460;

    public static int popup_marks = 2131427461;

    public static int popup_select_file = 2131427462;

    public static int popup_select_qq = 2131427463;

    public static int popup_set_meet = 2131427464;

    public static int widget_chat_message = 2131427500;
  }

  /**
   * Every mipmap value here is exactly one above the previous, from asr_ai at 2131623936 to stop
   * at 2131623968, so the 33 entries leave no gap; ic_launcher and ic_launcher_round keep the
   * 2131623956 and 2131623957 used by the other two packages.
   */
  public static final class mipmap {
    private mipmap() {
    }

    public static int asr_ai = 2131623936;

    public static int asr_peple = 2131623937;

    public static int btn_record = 2131623938;

    public static int color_seekbar_thum = 2131623939;

    public static int guide1 = 2131623940;

    public static int guide2 = 2131623941;

    public static int ic_ai_chat = 2131623942;

    public static int ic_ai_copy = 2131623943;

    public static int ic_ai_db = 2131623944;

    public static int ic_ai_ppt = 2131623945;

    public static int ic_ai_share = 2131623946;

    public static int ic_ai_swdt = 2131623947;

    public static int ic_ai_trans = 2131623948;

    public static int ic_error = 2131623949;

    public static int ic_ing = 2131623950;

    public static int ic_item_camera = 2131623951;

    public static int ic_item_float = 2131623952;

    public static int ic_item_mark = 2131623953;

    public static int ic_item_pause = 2131623954;

    public static int ic_item_voice = 2131623955;

    public static int ic_launcher = 2131623956;

    public static int ic_launcher_round = 2131623957;

    public static int ic_person = 2131623958;

    public static int ic_server = 2131623959;

    public static int ic_success = 2131623960;

    public static int ic_time = 2131623961;

    public static int item_chat_message = 2131623962;

    public static int item_long_tts = 2131623963;

    public static int item_meet = 2131623964;

    public static int item_speech = 2131623965;

    public static int item_tts = 2131623966;

    public static int item_voice_content = 2131623967;

    public static int stop = 2131623968;
  }

  /**
   * app_name keeps 2131820572 as in the other packages, while cancel and ok appear only here.
   */
  public static final class string {
    private string() {
    }

    public static int app_name = 2131820572;

    public static int cancel = 2131820587;

    public static int ok = 2131820703;
  }

  public static final class style {
    private style() {
    }

    /**
     * Base_Theme_VoiceHelper and Theme_VoiceHelper match the values in com.garrodex.xq.pusher, and
     * Theme_VoiceHelper also matches com.garrodex.xq.security.
     */
    public static int AppTheme_Transparent = 2131886091;

    public static int Base_Theme_VoiceHelper = 2131886202;

    public static int Theme_VoiceHelper = 2131886720;

    /**
     * ai_popup_anim_style at 2131887221 lies one above the pusher package's
     * adverts_img_dialog_theme at 2131887220, so the style numbers of both files also fit one
     * name-ordered numbering.
     */
    public static int ai_popup_anim_style = 2131887221;
  }

  /**
   * Only this package has xml entries; their three consecutive values, 2132017152 to 2132017154,
   * are the highest in the file.
   */
  public static final class xml {
    private xml() {
    }

    public static int backup_rules = 2132017152;

    public static int data_extraction_rules = 2132017153;

    public static int file_paths = 2132017154;
  }
}
