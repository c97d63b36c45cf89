/*
 * Every server endpoint is a static string built once, when the class loads, from the server root,
 * the /api/ path and the client query. Callers take a constant and append their own fields with
 * "&". The web pages are the only entries built without the API prefix and the query.
 */
package com.lanmebex.util;

/**
 * 服务器地址。服务器根地址取系统属性 lanmebex.server，默认为本机。
 * 各接口地址都已带 "?"，调用处再接 "&k=v"。
 */
public class Configuration {

	/**
	 * Read once during class initialization, so the lanmebex.server property must be set before
	 * Configuration is first used. Setting it later changes none of the URLs.
	 */
	public static final String ruby_domain = System.getProperty("lanmebex.server", "http://localhost:3000");

	/**
	 * API and Q must stay above the constants that use them, because Java rejects a forward
	 * reference to a static field by its simple name.
	 */
	private static final String API = ruby_domain + "/api/";

	/**
	 * For example, GET_NEW_MESSAGE_URL ends in /api/new_message?client=android. With &userid=9
	 * appended, the request path becomes /api/new_message?client=android&userid=9, which is what
	 * the home-screen test expects.
	 */
	private static final String Q = "?client=android";

	// 定位不到时的默认位置（北京）
	public static final double DEFAULT_LAT = 39.90403;
	public static final double DEFAULT_LON = 116.407526;

	// 首页
	public static final String GET_APP_LIST = API + "app_list" + Q;
	/**
	 * The weather request adds userid, lat and lon after the client field, and the home-screen
	 * test checks them in the logged path.
	 */
	public static final String GET_WEATHER = API + "weather" + Q;
	public static final String GET_AD = API + "ads" + Q;

	// 帐户
	public static final String GET_REGIST_URL = API + "regist" + Q;
	public static final String GET_LOGIN_URL = API + "login" + Q;
	public static final String GET_ACT_ACCOUNT_URL = API + "act_account" + Q;
	public static final String GET_GPS_CORRECT_URL = API + "gps_correct" + Q;

	// 个人主页、好友
	public static final String GET_USER_DATA_URL = API + "user_data" + Q;
	public static final String GET_FRIEND_ALL_COUNT_URL = API + "friend_count" + Q;
	public static final String GET_ADD_FRIEND_URL = API + "add_friend" + Q;

	// 商铺
	public static final String GET_BUSINESS_URL = API + "business" + Q;
	public static final String ORDER_BIZ = API + "order_biz" + Q;

	// 最新动态、同步
	public static final String GET_USER_LIST_URL2 = API + "user_list" + Q;
	public static final String LATEST_NEWS_URL = API + "latest_news" + Q;
	public static final String GET_REPLY_URL = API + "reply" + Q;
	public static final String GET_UPDATE_FLAG = API + "update_flag" + Q;
	public static final String SETTING_SYN_URL = API + "setting_syn" + Q;

	// 生活服务、资讯
	public static final String GET_NOTICE = API + "notice" + Q;
	public static final String GET_HOTLINE_CATEGORY = API + "hotline_category" + Q;
	public static final String GET_HOTLINE = API + "hotline" + Q;
	public static final String SEARCH_HOTLINE = API + "search_hotline" + Q;
	public static final String GET_CITYNAME_BY_LAT_LON = API + "city_name" + Q;

	// 导航
	public static final String GET_NAVIGATION_DATA_GAODE = API + "navigation" + Q;

	// 车友会
	public static final String GET_CARCLUB_URL = API + "carclub" + Q;

	// 游戏
	public static final String GET_MESSAGE_URL = API + "message" + Q;
	public static final String GET_IMAGE_INFO_URL = API + "image_info" + Q;
	public static final String GET_INIT_TIGER_URL = API + "init_tiger" + Q;
	public static final String GET_TIGER_GROUP_URL = API + "tiger_group" + Q;
	public static final String TIGER_POST_URL = API + "tiger_post" + Q;

	// 网页
	public static final String WAP_ABOUT_US = ruby_domain + "/wap/about_us.html";
	/**
	 * Like WAP_ABOUT_US, this is a page path directly under the server root, with no /api/ prefix
	 * and no client query.
	 */
	public static final String WAP_HELP = ruby_domain + "/wap/help.html";

	// 最新动态：一条动态的回复列表
	public static final String GET_NEWS_REPLY_URL = API + "news_reply" + Q;

	// 商铺：周边检索、点评、回复、买地、装修
	public static final String GET_SEARCH_CATEGORY = API + "search_category" + Q;
	public static final String SEARCH_AROUND = API + "around" + Q;
	public static final String SEND_COMMENT = API + "comment" + Q;
	public static final String GET_COMMENT_REPLY = API + "comment_reply" + Q;
	public static final String SEND_COMMENT_REPLY = API + "send_comment_reply" + Q;
	public static final String BUY_BIZ = API + "buy_biz" + Q;
	public static final String DECORATE_BIZ = API + "decorate_biz" + Q;

	// 生活服务：用户反馈
	public static final String FEED_BACK_URL = API + "feedback" + Q;

	// 首页、设置、个人主页、消息中心
	public static final String GET_NEW_MESSAGE_URL = API + "new_message" + Q;
	public static final String GET_MESSAGE_LIST_URL = API + "message_list" + Q;
	public static final String SEND_LETTER_URL = API + "send_letter" + Q;
	public static final String UPLOAD_USER_IMAGE_URL = API + "user_image" + Q;
	public static final String GET_USER_HISTORY_URL = API + "user_history" + Q;
	public static final String GET_MY_FRIEND_URL = API + "my_friend" + Q;
	public static final String GET_USER_PROPERTY_URL = API + "user_property" + Q;
	// 违章查询
	public static final String GET_BREAKRULE_URL = API + "breakrule" + Q;
	// 车友会：活动详情、发表点评或签到
	public static final String GET_CARCLUB_DOINGS_URL = API + "carclub_doings" + Q;
	/**
	 * The comment endpoint receives its fields in a POST form body, while the doings URL gets
	 * &cfgai= appended to its query.
	 */
	public static final String SEND_CARCLUB_COMMENT = API + "carclub_comment" + Q;
	// 宝宝转：喝彩
	public static final String SEND_ROAR_URL = API + "send_roar" + Q;

}
