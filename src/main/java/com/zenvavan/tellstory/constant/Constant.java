/*
 * Gathers the fixed strings the app shares: endpoint URLs built from one base address, the success
 * code, preference keys, series tags and the WeChat app id. Each URL is a plain concatenation of
 * BASE_URL and a relative path, so without the trailing '/' a path such as "api/login" would run
 * into the base's last segment. OK is a String, so response codes are compared as text, not as
 * numbers.
 */
package com.zenvavan.tellstory.constant;

/**
 * 常量：服务器地址、接口地址和本地保存的键
 */
public class Constant {

    // The server's base URL comes from the system property tellstory.server; it ends with '/'.
    public static final String BASE_URL = System.getProperty("tellstory.server", "http://localhost:8080/");

    /**
     * All these fields are computed when Constant is first loaded, so setting tellstory.server
     * afterwards changes none of them.
     */
    public static final String LOGIN_URL = BASE_URL + "api/login";
    public static final String THIRD_LOGIN_URL = BASE_URL + "api/third_login";
    public static final String GET_CHECK_CODE_URL = BASE_URL + "api/get_check_code";
    public static final String REGISTER_URL = BASE_URL + "api/register";
    public static final String FORGET_PASSWORD_URL = BASE_URL + "api/forget_password";
    public static final String MODIFY_PASSWORD_URL = BASE_URL + "api/modify_password";
    public static final String SUBMIT_FEEDBACK_URL = BASE_URL + "api/submit_feedback";
    public static final String PERFECT_DATA_URL = BASE_URL + "api/perfect_data";
    public static final String UPLOAD_PICTURE_URL = BASE_URL + "api/upload_picture";
    public static final String GET_USER_INFO_URL = BASE_URL + "api/get_user_info";
    public static final String MY_MESSAGE_URL = BASE_URL + "api/my_message";
    public static final String MODIFY_MESSAGE_STATE_URL = BASE_URL + "api/modify_message_state";
    public static final String MY_COLLECTION_URL = BASE_URL + "api/my_collection";
    public static final String CLASS_URL = BASE_URL + "api/class";
    public static final String RANKING_URL = BASE_URL + "api/ranking";
    public static final String RECENT_PLAY_URL = BASE_URL + "api/recent_play";
    public static final String MY_RECORD_URL = BASE_URL + "api/my_record";
    public static final String SERIES_URL = BASE_URL + "api/series";
    public static final String MY_SUBJECT_URL = BASE_URL + "api/my_subject";
    public static final String SUBJECT_LIST_URL = BASE_URL + "api/subject_list";
    public static final String GET_HOT_SEARCH_KEY_URL = BASE_URL + "api/get_hot_search_key";
    public static final String GET_SEARCH_RESULT_URL = BASE_URL + "api/get_search_result";
    public static final String STORY_DETAIL_URL = BASE_URL + "api/story_detail";
    public static final String STORY_EPISODE_URL = BASE_URL + "api/story_episode";
    public static final String COLLECTION_URL = BASE_URL + "api/collection";
    public static final String ADMIRATION_URL = BASE_URL + "api/admiration";
    public static final String CREATE_ORDER_URL = BASE_URL + "api/create_order";
    public static final String CREATE_VIP_ORDER_URL = BASE_URL + "api/create_vip_order";
    public static final String VIP_CONFIRM_ORDER_URL = BASE_URL + "api/vip_confirm_order";
    public static final String PAY_INFO_URL = BASE_URL + "api/pay_info";
    public static final String VIP_CLASS_URL = BASE_URL + "api/vip_class";
    public static final String MY_ORDER_URL = BASE_URL + "api/my_order";
    // 分类页面（HTML，WebView 加载）
    public static final String CATEGORY_URL = BASE_URL + "category";

    // 首页轮播图、我的页面广告、未读消息数、添加播放记录、锁屏问题
    public static final String PICTURE_URL = BASE_URL + "api/picture";
    public static final String AD_URL = BASE_URL + "api/ad";
    public static final String MESSAGE_NUM_URL = BASE_URL + "api/message_num";
    public static final String ADD_PLAY_RECORD_URL = BASE_URL + "api/add_play_record";
    public static final String QUESTION_URL = BASE_URL + "api/question";

    // 请求成功的返回码
    public static final String OK = "200";

    // SharedPreferences 键
    public static final String USER_ID = "user_id";
    /**
     * Renaming a key orphans values already saved under the old one, since stored preferences are
     * looked up by this exact string.
     */
    public static final String IS_LOGIN = "is_login";

    // 系列标记（seriesTag）
    public static final String RECOMMEND_SERIES = "recommend";
    /**
     * Tags are plain strings; the two must stay different for any code that tells series apart by
     * them.
     */
    public static final String SLEEP_SERIES = "sleep";

    // 微信 AppId
    public static final String WX_APP_ID = "wx_tellstory_app";
}
