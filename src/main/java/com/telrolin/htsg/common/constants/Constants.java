/*
 * Gathers the shared keys and codes that let separate parts of the app agree on a value: database
 * file names, navigation tags, share platform codes, activity request and result codes, extra
 * keys, download statuses, cache path names, tab titles, world label tags, message push types and
 * length limits. Every member is a public static final constant with no behavior, so two
 * components match only when both reference the same constant. Integer codes are grouped by
 * purpose and numbers repeat across groups, so the group decides what a value means.
 */
package com.telrolin.htsg.common.constants;

public class Constants {

	// database file names
	public final static String DB_HTSG = "htsg.db";
	/**
	 * The two names differ, so each refers to its own database file.
	 */
	public final static String DB_ZHITU = "zhitu.db";

	// fragment
	public final static String NAV_TYPE = "nav_type";
	/**
	 * NAV_LOCAL through NAV_SET are five distinct lowercase strings, all different from the
	 * NAV_TYPE key string, so no navigation value collides with the key name.
	 */
	public final static String NAV_LOCAL = "nav_local";
	public final static String NAV_ZT = "nav_zt";
	public final static String NAV_FRIENDS = "nav_friends";
	public final static String NAV_MESSAGE = "nav_message";
	public final static String NAV_SET = "nav_set";

	// share platform code
	public final static int SHARE_PLATFORM_CODE_ZHITU = 0;
	/**
	 * Platform codes run from 0 to 6 without gaps; WEIXIN_FRIENDS is 5 rather than sitting next to
	 * WEIXIN at 1, so code must not assume related platforms have adjacent codes, and a new
	 * platform would take 7.
	 */
	public final static int SHARE_PLATFORM_CODE_WEIXIN = 1;
	public final static int SHARE_PLATFORM_CODE_SINA = 2;
	public final static int SHARE_PLATFORM_CODE_RENREN = 3;
	public final static int SHARE_PLATFORM_CODE_QZONE = 4;
	public final static int SHARE_PLATFORM_CODE_WEIXIN_FRIENDS = 5;
	public final static int SHARE_PLATFORM_CODE_QQ = 6;

	/* sina初始化值 */
	public final static String SHARE_PLATFORM_SINA_CONSUMER_KEY = "YOUR_SINA_CONSUMER_KEY";
	public final static String SHARE_PLATFORM_SINA_REDIRECT_URL = "http://www.photo-app.example";
	/* weixin初始化值 */
	public final static String SHARE_PLATFORM_WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
	public final static int SHARE_PLATFORM_WEIXIN_TIMELINE_SUPPORTED_VERSION = 0x21020001;

	// house keeping
	public final static String REQUEST_CODE = "request_code";
	/**
	 * Request codes run 1 to 25 with no gaps and no repeats, so each identifies exactly one
	 * request; a new request should take 26, since reusing a number would make two requests
	 * indistinguishable when their results are handled.
	 */
	public final static int REQUEST_CODE_CREATE_WORLD = 1;
	public final static int REQUEST_CODE_SHARE_WORLD = 2;
	public final static int REQUEST_CODE_UPDATE_LABEL = 3;
	public final static int REQUEST_CODE_UPDATE_DESC = 4;
	public final static int REQUEST_CODE_UPDATE_WORLD = 5;
	public final static int REQUEST_CODE_ADD_COMMENT = 6;
	public final static int REQUEST_CODE_SHOW_WORLD = 7;
	public final static int REQUEST_CODE_SHOW_WORLD_INFO = 8;
	public final static int REQUEST_CODE_SETTING = 9;
	public final static int REQUEST_CODE_SETTING_COVER = 10;
	public final static int REQUEST_CODE_SETTING_LOCATION = 11;
	public final static int REQUEST_CODE_GET_AT_USERS = 12;
	public final static int REQUEST_CODE_ACTION_PICK = 13;
	public final static int REQUEST_CODE_ACTION_IMAGE_CAPTURE = 14;
	public final static int REQUEST_CODE_ACTION_CROP = 15;
	public final static int REQUEST_CODE_ACTION_PROCESS = 16;
	public final static int REQUEST_CODE_ACTION_PROCESS_BG = 17;
	public final static int REQUEST_CODE_ACTION_USER_SETTING = 18;
	public final static int REQUEST_CODE_ACTION_SIGNATURE = 19;
	public final static int REQUEST_CODE_ACTION_INVITE = 20;
	public final static int REQUEST_CODE_ACTION_SEARCH = 21;
	public final static int REQUEST_CODE_ACTION_OTHER_HOME = 22;
	public final static int REQUEST_CODE_ACTION_FORWARD_EXPERINENCE = 23;
	public final static int REQUEST_CODE_ACTION_PROFILE = 24;
	public final static int REQUEST_CODE_ACTION_PROFILE_LABEL = 25;

	/**
	 * Result codes 1 to 3 reuse numbers already taken by request codes; they form a separate set,
	 * so a result of 1 has nothing to do with REQUEST_CODE_CREATE_WORLD.
	 */
	public final static int RESULT_CODE_REVERT_ZOOMTOUR_GUIDE = 1;
	public final static int RESULT_CODE_ENTER_INTRODUCTION = 2;
	public final static int RESULT_CODE_CANCEL = 3;

	// WorldInfo
	public final static String EXTRAS_WORLD_INFO = "worldInfo";
	public final static String EXTRAS_WORLD_LIST = "worldList";
	public final static String EXTRAS_PUSH_ACTION = "pushAction";
	/**
	 * Declared right after the EXTRAS_PUSH_ACTION key and the only push action value defined here.
	 */
	public final static int PUSH_ACTION_UPDATE = 1;
	public final static String EXTRAS_POSITION = "position";
	/**
	 * The constant names spell REQUSTE while the string values spell request; callers must type
	 * the names as written, and only the values, such as "zhituinfo_request_square", are what is
	 * put in and looked up.
	 */
	public final static String EXTRAS_ZHITUINFO_REQUSTE_PAGE = "zhituinfo_request_page";
	public final static String EXTRAS_ZHITUINFO_REQUSTE_SQUARE = "zhituinfo_request_square";
	public final static String EXTRAS_ZHITUINFO_REQUSTE_COLLECTION = "zhituinfo_request_collection";
	public final static String EXTRAS_ZHITUINFO_REQUSTE_MESSAGE_LIKED = "zhituinfo_request_message_liked";
	public final static String EXTRAS_ZHITUINFO_REQUSTE_MESSAGE_COMMENT = "zhituinfo_request_message_comment";

	public final static String EXTRAS_COMMENT = "comment";
	public final static String EXTRAS_COMMENT_REQUSTE_PAGE = "comment_request_page";
	public final static String EXTRAS_COMMENT_REQUSTE_SQUARE = "comment_request_square";
	public final static String EXTRAS_COMMENT_REQUSTE_HOME = "comment_request_home";

	// network
	public final static int SERVER_HTTP_TIMEOUT_LIMIT = 3000;

	/**
	 * Codes 0 to 3 cover load outcomes for a child and for a whole world, each as success then
	 * failure, and 4 to 7 cover add, start, stop and remove; all eight are distinct.
	 */
	public final static int DOWNLOAD_STATUS_LOAD_CHILD_SUCCESS = 0;
	public final static int DOWNLOAD_STATUS_LOAD_CHILD_FAILED = 1;
	public final static int DOWNLOAD_STATUS_LOAD_WORLD_SUCCESS = 2;
	public final static int DOWNLOAD_STATUS_LOAD_WORLD_FAILED = 3;
	public final static int DOWNLOAD_STATUS_ADD = 4;
	public final static int DOWNLOAD_STATUS_START = 5;
	public final static int DOWNLOAD_STATUS_STOP = 6;
	public final static int DOWNLOAD_STATUS_REMOVE = 7;

	public final static String EXTRAS_PATH = "path";
	public final static String EXTRAS_SIZE = "size";

	public final static String EXTRAS_SHARE_PLATFORM_CODE = "sharePlatformCode";
	public final static String EXTRAS_SHARE_INFO = "share_info";

	/**
	 * Extra key values mix camelCase and snake_case and do not always spell the same as their
	 * constant names, for example EXTRAS_DEGREE holds "drgree"; sender and receiver must both use
	 * the constant, because retyping the text from the name gives a different key.
	 */
	public final static String EXTRAS_ID = "id";
	public final static String EXTRAS_USER_ID = "userId";
	public final static String EXTRAS_USER_AVATAR = "userAvatar";
	public final static String EXTRAS_USER_AVATAR_L = "userAvatarL";
	public final static String EXTRAS_USER_NAME = "userName";
	public final static String EXTRAS_IS_MUTUTAL = "isMututal";
	public final static String EXTRAS_USER_SOCIAL_ACCOUNT_INFO = "userSocialAccountInfo";
	public final static String EXTRAS_SHARE_TEXT = "shareText";
	public final static String EXTRAS_SHARE_URL = "shareURL";
	public final static String EXTRAS_MENTION = "mention";
	public final static String EXTRAS_COUNT = "count";
	public final static String EXTRAS_CURSOR = "cursor";
	public final static String EXTRAS_NEXT_CURSOR = "next_cursor";
	public final static String EXTRAS_PREVIOUS_CURSOR = "previous_cursor";
	public final static String EXTRAS_WORLD_ID = "worldId";
	public final static String EXTRAS_WORLD_LABEL = "worldLabel";
	public final static String EXTRAS_WORLD_DESC = "worldDesc";
	public final static String EXTRAS_TITLE_ID = "titleId";
	public final static String EXTRAS_ADDRESS = "address";
	public final static String EXTRAS_FRIEND_SHARE = "friend_share";
	public final static String EXTRAS_BIND_SHARE = "bind_share";
	public final static String EXTRAS_BIND_SHARE_TYPE = "bind_share_type";
	public final static String EXTRAS_DEGREE = "drgree";
	public final static String EXTRAS_USER_INFO = "userInfo";
	public final static String EXTRAS_WORLD_TAG_LABEL = "worldTagLabel";
	public final static String EXTRAS_WORLD_COUNT = "worldCount";
	public final static String EXTRAS_FRIEND = "friend";
	public final static String EXTRAS_FRIEND_TYPE = "friend_type";
	public final static String EXTRAS_FRIEND_SOCIAL = "friend_social";
	public final static String EXTRAS_FRIEND_MANAGER = "friend_manager";
	public final static String EXTRAS_FRIEND_SINA = "friend_sina";
	public final static String EXTRAS_FRIEND_RENREN = "friend_renren";
	public final static String EXTRAS_FRIEND_QQ = "friend_qq";
	public final static String EXTRAS_FRIEND_ZT = "friend_ZT";
	public final static String EXTRAS_SINA_MENTION_LIST = "sina_mention_list";
	public final static String EXTRAS_RENREN_MENTION_LIST = "renren_mention_list";
	public final static String EXTRAS_FRIEND_OPT_TYPE = "friend_opt_type";
	public final static String EXTRAS_TAB_TAG = "tab_tag";
	public final static String EXTRAS_TOTAL_COUNT = "totalCount";
	public final static String EXTRAS_PAGE = "page";
	public final static String EXTRAS_APP_TOTAL_COUNT = "app_total_count";
	public final static String EXTRAS_LOAD_CACHE = "load_cache";
	public final static String EXTRAS_SINA_FRIEND_LIST = "sina_fiend_list";
	public final static String EXTRAS_RENREN_FRIEND_LIST = "renren_friend_list";
	public final static String EXTRAS_COMMON_FLAG = "commonFlag";
	public final static String EXTRAS_COMMON_CONTENT = "commonContent";
	public final static String EXTRAS_COMMON_NAME = "commonName";
	public final static String EXTRAS_COMMON_NAMES = "commonNames";
	public final static String EXTRAS_SIGNATURE = "signature";
	public final static String EXTRAS_LONGITUDE = "longitude";
	public final static String EXTRAS_LATITUDE = "latitude";
	public final static String EXTRAS_HEIGHT = "height";
	public final static String EXTRAS_WIDTH = "width";
	public final static String EXTRAS_LOCATION = "location";
	public final static String EXTRAS_SORT_DESC = "sortDesc";
	public final static String EXTRAS_SORT = "sort";
	public final static String EXTRAS_PROGRESS = "progress";
	public final static String EXTRAS_DOWNLOAD_WORLD_INFO = "downloadWorldInfo";
	public final static String EXTRAS_ZOOMTOUR_INFO = "zoomtourInfo";
	public final static String EXTRAS_ZOOMTOUR_THUMB_INFO = "zoomtourThumbInfo";
	public final static String EXTRAS_DOWNLOAD_STATUS = "download_status";
	public final static String EXTRAS_CACHE = "cache";
	public final static String EXTRAS_LOGIN_SOUCIAL_ACCOUNT = "login_soucial_account";
	public final static String EXTRAS_SEARCH_TYPE = "search_type";
	public final static String EXTRAS_SEARCH_ATTENTION = "search_attention";
	public final static String EXTRAS_SEARCH_INVITE = "search_invite";
	public final static String EXTRAS_SEARCH_MENTION = "search_mention";
	/**
	 * Operation type codes 1 to 11 are distinct but not in declaration order: UPDATE is 1 and
	 * CREATE is 2, so code should compare against the named constants rather than rely on
	 * position; EXTRAS_OPT_TYPE below is the key string, not a code.
	 */
	public final static int EXTRAS_OPT_TYPE_CREATE = 2;
	public final static int EXTRAS_OPT_TYPE_UPDATE = 1;
	public final static int EXTRAS_OPT_TYPE_LIKED = 3;
	public final static int EXTRAS_OPT_TYPE_KEEP = 4;
	public final static int EXTRAS_OPT_TYPE_DELECTE = 5;
	public final static int EXTRAS_OPT_TYPE_SHARE = 6;
	public final static int EXTRAS_OPT_TYPE_REPORT = 7;
	public final static int EXTRAS_OPT_TYPE_CONCERN = 8;
	public final static int EXTRAS_OPT_TYPE_CONCERN_CANCEL = 9;
	public final static int EXTRAS_OPT_TYPE_BATCH_CONCERN = 10;
	public final static int EXTRAS_OPT_TYPE_LIKED_CANCEL = 11;
	public final static String EXTRAS_OPT_TYPE = "optType";
	public final static String EXTRAS_ERROR_MSG = "errorMsg";
	public final static String EXTRAS_SUCCESS_MSG = "successMsg";
	
	// cache path
	public final static String PATH_ALBUM_THUMB = "zhitu_album_thumb";
	/**
	 * Cache path names are all distinct, so no two caches share a name; most carry a zhitu_
	 * prefix, while the avatar names further down do not.
	 */
	public final static String CACHE_PATH_ALBUM_IMAGE = "zhitu_album_image";
	public final static String CACHE_PATH_ALBUM_BUCKET = "zhitu_album_bucket";
	public final static String CACHE_PATH_CAMERA_PREVIEW = "zhitu_camera_preview";
	public final static String CACHE_PATH_CAMERA_THUMB = "zhitu_camera_thumb";
	public final static String CACHE_PATH_ZOOMTOUR = "zhitu_zoomtour";
	public final static String CACHE_PATH_ZOOMTOUR_THUMB = "zhitu_zoomtour_thumb";
	public final static String CACHE_PATH_ZOOMTOUR_SCALE_THUMB = "zhitu_zoomtour_scale_thumb";
	public final static String CACHE_PATH_ZOOMTOUR_PREVIEW = "zhitu_zoomtour_preview";
	public final static String CACHE_PATH_ZOOMTOUR_INFO_TITLE_WORLD = "zhitu_zoomtourinfo_titleworld";
	public final static String CACHE_PATH_ZOOMTOUR_INFO_AVATAR = "zhitu_zoomtourinfo_avatar";
	public final static String CACHE_PATH_TITLE_WORLD = "zhitu_title_world";
	public final static String CACHE_PATH_TITLE_WORLD_COLLECTION = "zhitu_title_world_collection";
	public final static String CACHE_PATH_TITLE_WORLD_ZT = "zhitu_title_world_zt";
	public final static String CACHE_PATH_TITLE_WORLD_EXPERIENCE = "zhitu_title_world_experience";
	public final static String CACHE_PATH_TITLE_WORLD_MESSAGE_LIKED = "zhitu_title_world_message_liked";
	public final static String CACHE_PATH_TITLE_WORLD_MESSAGE_COMMENT = "zhitu_title_world_message_comment";
	public final static String CACHE_PATH_TITLE_WORLD_DRAFTS = "zhitu_title_world_drafts";
	public final static String CACHE_PATH_SQUARE_PUSH_HEADER = "zhitu_squarepush_header";
	public final static String CACHE_PATH_SQUARE_PUSH_INDEX = "zhitu_squarepush_index";
	public final static String CACHE_PATH_AVATAR = "avatar";
	public final static String CACHE_PATH_AVATAR_THUMB = "avatar_thumb";
	public final static String CACHE_PATH_WELCOME_AVATAR = "welcome_avatar";
	public final static String CACHE_PATH_HOME_PAGE_AVATAR = "home_page_avatar";
	public final static String CACHE_PATH_BIND_SHARE_AVATAR = "bind_share_avatar";
	public final static String CACHE_PATH_LOCAL_CENTER_AVATAR = "local_center_avatar";
	public final static String CACHE_PATH_LOCAL_CENTER_AVATAR_THUMB = "local_center_avatar_thumb";
	public final static String CACHE_PATH_OTHER_HOME_AVATAR = "other_home_avatar";
	public final static String CACHE_PATH_MESSAGE_LIKED_AVATAR = "message_liked_avatar";
	public final static String CACHE_PATH_MESSAGE_COMMENT_AVATAR = "message_comment_avatar";
	public final static String CACHE_PATH_PROFILE_SETTINGS = "zhitu_profile_settings";
	public final static String CACHE_PATH_SHARE_THUMB = "zhitu_share_thumb";
	public final static String CACHE_PATH_SHARE_TITLE = "zhitu_share_title";
	public final static String CACHE_PATH_UPDATELOC_TEXT = "zhitu_updateloc_text";
	public final static String CACHE_PATH_ATTENTION_AVATAR = "attention_avatar";
	public final static String CACHE_PATH_FANS_AVATAR = "fans_avatar";
	public final static String CACHE_PATH_RECOMMEND_AVATAR = "recommend_avatar";
	
	public final static String CACHE_PATH_INDEX_COVER = "zhitu_index_cover";
	public final static String CACHE_PATH_INTRODUCTION = "zhitu_intro";
	
	// fragment name
	public final static String TAB_PROFILES = "个人资料";
	/**
	 * These values are Chinese display text, and per the heading above they also serve as fragment
	 * names, so rewording one title changes that name as well; TAB_ZT and TAB_ZT_OTHER are
	 * different strings.
	 */
	public final static String TAB_ZT = "已织图";
	public final static String TAB_ZT_OTHER = "织图";
	public final static String TAB_FANS = "粉丝";
	public final static String TAB_ATTENTION = "关注";
	public final static String TAB_COLLECTION = "收藏";
	public final static String TAB_PHOTOVIEW = "图景";
	public final static String TAB_DRAFTS= "草稿箱";
	
	/**
	 * Four label texts, each paired by name with a numeric tag below.
	 */
	public final static String WORLD_LABEL_TRAVEL = "旅行";
	public final static String WORLD_LABEL_SCENE = "场景";
	public final static String WORLD_LABEL_OTHERS = "其他";
	public final static String WORLD_LABEL_PUSH = "广场推送";
	/**
	 * Tag numbers do not follow declaration order: OTHERS is 1, TRAVEL 2, SCENE 3 and PUSH 4, so
	 * match a label to its tag by name, as in WORLD_LABEL_TRAVEL with WORLD_LABEL_TAG_TRAVEL.
	 */
	public final static int WORLD_LABEL_TAG_TRAVEL = 2;
	public final static int WORLD_LABEL_TAG_SCENE = 3;
	public final static int WORLD_LABEL_TAG_OTHERS = 1;
	public final static int WORLD_LABEL_TAG_PUSH = 4;
	
	public final static String PRIVATEMSG_TYPE = "privatemsg_type";
	/**
	 * Two distinct values, 1 and 2, for normal and square private messages; PRIVATEMSG_TYPE above
	 * is a key string, not one of them.
	 */
	public final static int PRIVATEMSG_NORMAL = 1;
	public final static int PRIVATEMSG_SQUARE = 2;

	/**
	 * A two-valued flag, 1 for valid and 0 for invalid.
	 */
	public final static int ATTR_GUIDED_VALID = 1;
	public final static int ATTR_GUIDED_INVALID = 0;
	
	/**
	 * Same 1 and 0 shape as the guided flag, but a separate pair.
	 */
	public final static int MESSAGE_PUSH_INVALID = 0;
	public final static int MESSAGE_PUSH_VALID = 1;
	
	/**
	 * Push types run 1 to 8 and share the MESSAGE_PUSH_ prefix with the 0 and 1 flags above, so 1
	 * means both MESSAGE_PUSH_VALID and MESSAGE_PUSH_SYS; which set applies depends on the field
	 * being read, not on the number.
	 */
	public final static int MESSAGE_PUSH_SYS = 1;
	public final static int MESSAGE_PUSH_COMMENT = 2;
	public final static int MESSAGE_PUSH_REPLY = 3;
	public final static int MESSAGE_PUSH_LIKED = 4;
	public final static int MESSAGE_PUSH_KEEP = 5;
	public final static int MESSAGE_PUSH_CONCERN = 6;
	public final static int MESSAGE_PUSH_PRIVATEMSG = 7;
	public final static int MESSAGE_PUSH_CHAT_PRIVATEMSG = 8;
	
	// length limits
	public final static int userNameLenMax = 50;
	/**
	 * With passwordLenMin these give a password length range of 6 to 16, while user names are
	 * capped at 50; unlike the rest of the class, these names are camelCase.
	 */
	public final static int passwordLenMax = 16;
	public final static int passwordLenMin = 6;
}
