/*
 * Groups the local database schema as string constants. Each nested class stands for one table:
 * NAME holds the table name and the other fields hold its column names. Every nested class extends
 * BaseTableConstants, so each also exposes ID as its "_id" column, reached for example as
 * ZHITU.ZTWorld.ID. The nested classes have no methods or instance state, and callers only read
 * the constants through the outer class name, such as ZHITU.UserInfo.NAME. All values are
 * compile-time constants, so the strings are copied into the code that uses them, which must be
 * recompiled after any change.
 */
package com.telrolin.htsg.base.database;

/**
 * 说明 本地表常量表 以内嵌类的方式定义各个表的表名、字段名，以便使用调用
 **/
public class ZHITU {

  /**
   * World table. Besides descriptive text and image paths, it holds location data (LATITUDE,
   * LONGITUDE, address and place name) and CHILD_COUNT, the number of child worlds, whose rows in
   * ZTChildWorld point back through their WORLD_ID column.
   */
  public class ZTWorld extends BaseTableConstants {

    public static final String NAME = "zhitu_world"; // 数据库表名

    public static final String SHARE_ID = "share_id"; // 世界分享Id

    public static final String COVER_PATH = "cover_path"; // 世界封面路径

    public static final String TITLE_PATH = "title_path"; // 标题图片的路径

    public static final String WORLD_DESC = "world_desc"; // 世界描述

    public static final String WORLD_URL = "world_url"; // 世界的H5 url

    public static final String DATE_ADDED = "date_added"; // 添加日期

    public static final String DATE_MODIFIED = "date_modified"; // 修改日期

    public static final String IS_SYNCED = "is_synced"; //是否已同步至服务器

    public static final String CHILD_COUNT = "child_count"; // 子世界数量

    public static final String TITLE_THUMB_PATH = "title_thumb_path"; // 标题图片thumb路径

    public static final String LATITUDE = "latitude"; // 纬度坐标

    public static final String LONGITUDE = "longitude"; // 经度坐标

    public static final String LOCATION_ADDR = "location_addr"; // 地址信息

    public static final String LOCATION_NAME = "location_name"; // 地址名称

    public static final String WORLD_NAME = "world_name"; // 世界名称

    public static final String WORLD_LABEL = "world_label"; // 世界标签
  }

  /**
   * Cover images for the world list. PATH is the local image file, COVER_ID links it to the
   * server-side background, and VALID marks whether the image can still be used.
   */
  public class ZTCover extends BaseTableConstants {

    public static final String NAME = "zhitu_world_list_cover"; // 数据库表名

    public static final String PATH = "path";

    public static final String COVER_ID = "cover_id";//云端BackgroundId

    public static final String VALID = "valid";//图片是否有效

  }

  /**
   * Child worlds placed inside a parent world. WORLD_ID refers to the parent, COORDINATE_X,
   * COORDINATE_Y and ANGLE place the image within it, and IS_TITLE is 1 only for the child whose
   * image serves as the parent's cover.
   */
  public class ZTChildWorld extends BaseTableConstants {

    public static final String NAME = "zhitu_child_world"; // 数据库表名

    public static final String PATH = "path"; //时间点对应本地图片的地址

    public static final String WORLD_ID = "world_id"; // 父世界id

    public static final String AT_ID = "at_id"; // 关联id

    public static final String ANGLE = "angle"; // 角度

    public static final String COORDINATE_X = "coordinate_x"; // 世界中的x坐标

    public static final String COORDINATE_Y = "coordinate_y"; // 世界中的y坐标

    public static final String IS_TITLE = "is_title"; // 0：已不是父世界封面 1：是父世界封面

    public static final String THUMB_PATH = "thumb_path"; // 缩略图路径

    public static final String CHILD_WORLD_DESC = "child_world_desc"; // 描述

  }

  public class SysAttribute extends BaseTableConstants {

    public static final String NAME = "maintain_sys_attribute"; // 数据库表名

    /**
     * ATTR_NAME and ATTR_VALUE form a name/value pair. The ATTR_ strings that follow are named
     * after single settings, such as a delayed update, a first login or a guide screen.
     */
    public static final String ATTR_NAME = "attr_name"; // 属性名

    public static final String ATTR_VALUE = "attr_value"; //属性值

    //延迟更新
    public static final String ATTR_DELAY_UPDATE = "delay_update";

    //是否已接收过消息
    public static final String ATTR_RECEIVE_MSG = "receive_msg";

    //是否是第一次登录app
    public static final String ATTR_FIRST_LOGIN = "first_login";

    //广场页引导图
    public static final String ATTR_INDEX_GUIDE = "index_guide";

    //离线Zoom时的引导图
    public static final String ATTR_ZOOMTOUR_GUIDE = "zoomtour_guide";

    //在线Zoom时的引导图
    public static final String ATTR_ONLINE_ZOOMTOUR_GUIDE = "online_zoomtour_guide";

    public static final String ATTR_INSTALLATION_TIP = "installation_tip";
  }

  /**
   * Holds third-party account details by platform code. UserSocialAccount below repeats these
   * fields and adds a local USER_ID, a large avatar and the platform token.
   */
  public class SocialAccount extends BaseTableConstants {

    public static final String NAME = "maintain_social_account"; // 数据库表名

    public static final String PLATFORM_CODE = "platform_code"; // 第三方平台代码

    public static final String USER_ID = "user_id"; // 第三方平台用户id

    public static final String USER_NAME = "user_name"; // 第三方平台用户昵称

    public static final String USER_AVATAR = "user_avatar"; // 第三方平台用户头像

  }

  /**
   * Files kept in cloud storage, with their storage path, image WIDTH and HEIGHT, byte SIZE and
   * the date they were stored.
   */
  public class CloudStorageFile extends BaseTableConstants {

    public static final String NAME = "maintain_cloud_storage_file"; // 数据库表名

    public static final String FILE_NAME = "file_name";

    public static final String STORAGE_PATH = "storage_path";

    public static final String WIDTH = "width";

    public static final String HEIGHT = "height";

    public static final String SIZE = "size";

    public static final String STORAGE_DATE = "storage_date";

  }

  /**
   * Only two columns besides the inherited ID: a cover image path and the date it was added.
   */
  public class LocalcenterCoverList extends BaseTableConstants {

    public static final String NAME = "maintain_localcenter_cover_list";

    public static final String COVER_PATH = "cover_path";

    public static final String DATE_ADDED = "date_added";

  }

  /**
   * One user's profile, counters, third-party login data and push settings. Each ACCEPT_ column
   * stands for one kind of push, such as likes, comments, replies, follows, system notices,
   * private messages or new collections.
   */
  public class UserInfo extends BaseTableConstants {

    public static final String NAME = "user_info"; // 数据库表名

    public static final String LOGIN_CODE = "login_code"; // 用户登录编号

    /**
     * Column strings such as user_id, platform_code and world_id recur in several tables as
     * separate constants, so renaming one here leaves the others unchanged.
     */
    public static final String USER_ID = "user_id"; // 用户ID

    public static final String USER_NAME = "user_name"; // 用户昵称

    public static final String USER_AVATAR = "user_avatar"; // 用户头像

    public static final String USER_AVATAR_L = "user_avatar_l"; // 用户大头像

    public static final String USER_LABEL = "user_label"; // 用户标签

    public static final String PASSWORD = "password"; // 用户密码

    public static final String SEX = "sex"; // 用户性别

    public static final String BIRTHDAY = "birthday"; // 用户生日

    public static final String ADDRESS = "address"; // 用户地址

    public static final String EMAIL = "email"; // 用户邮箱

    public static final String SIGNATURE = "signature"; // 用户签名

    public static final String PLATFORM_CODE = "platform_code"; // 第三方平台代码

    public static final String PLATFORM_ID = "platform_id"; // 第三方平台ID

    public static final String PLATFORM_TOKEN = "platform_token"; // 第三方平台token

    /**
     * Pairs with PLATFORM_TOKEN above; it records when that token stops being valid.
     */
    public static final String PLATFORM_TOKEN_EXPIRES = "platform_token_expires"; // 第三方平台token过期时间

    public static final String WORLD_COUNT = "world_count"; // 世界总数量

    public static final String KEEP_COUNT = "keep_count"; // 收藏总数量

    public static final String FOLLOW_COUNT = "follow_count"; // 关注总数量

    public static final String CONCERN_COUNT = "concern_count"; // 粉丝总数量

    public static final String LIKED_COUNT = "liked_count"; // 赞数量
    //推送token
    public static final String PUSH_TOKEN = "push_token";

    //区分赞的推送
    public static final String ACCEPT_LIKEDPUSH = "accept_liked_push";

    //区分评论的推送
    public static final String ACCEPT_COMMENTPUSH = "accept_comment_push";

    //区分回复的推送
    public static final String ACCEPT_REPLYPUSH = "accept_reply_push";

    //区分关注的推送
    public static final String ACCEPT_CONCERNPUSH = "accept_concern_push";

    //区分系统提醒的推送
    public static final String ACCEPT_SYSPUSH = "accept_sys_push";

    //区分私信的推送
    public static final String ACCEPT_PRIVATEMSG_PUSH = "accept_privatemsg_push";

    //区分聊天里的新消息的推送
    public static final String ACCEPT_CHAT_PRIVATEMSG_PUSH =
        "accept_chat_privatemsg_push";

    //区分新收藏的推送
    public static final String ACCEPT_KEEPPUSH = "accept_keep_push";

  }

  public class UserSocialAccount extends BaseTableConstants {

    public static final String NAME = "user_social_account"; // 数据库表名

    public static final String USER_ID = "user_id"; // 用户编号

    public static final String PLATFORM_CODE = "platform_code"; // 第三方平台代码

    public static final String PLATFORM_ID = "platform_id"; // 第三方平台ID

    public static final String PLATFORM_NAME = "platform_name"; // 第三方平台用户昵称

    public static final String PLATFORM_AVATAR = "platform_avatar"; // 第三方平台用户头像

    public static final String PLATFORM_AVATAR_L = "platform_avatar_l"; // 第三方平台用户大头像

    public static final String PLATFORM_TOKEN = "platform_token"; // 第三方平台token

  }

  /**
   * Square pushes: a topic with normal and HD image paths, the interval between pushes, and the
   * date and count of pushes made.
   */
  public class SquarePush extends BaseTableConstants {

    public static final String NAME = "ztmaintain_squarepush";

    public static final String TOPIC_PATH = "topic_path";

    public static final String TOPIC_PATH_HD = "topic_path_hd";

    public static final String TOPIC = "topic";

    public static final String TIME_INTERVAL = "time_interval";

    public static final String SQUARE_PUSH_DATE = "square_push_date";

    public static final String SQUARE_PUSH_TIMES = "square_push_times";

  }

  // 用户点赞过的世界表
  public class LikeWorlds extends BaseTableConstants {

    /**
     * Worlds liked online, with platform code and like date. LikeWorlds4Phone below keeps only the
     * world id for likes made offline.
     */
    public static final String NAME = "ztmaintain_liked_worlds"; // 数据库表名

    public static final String WORLD_ID = "world_id"; // 父世界id

    public static final String PLATFORM_CODE = "platform_code"; // 第三方平台代码

    public static final String LIKED_DATE = "liked_date"; // 点赞日期
  }

  // 用户离线点赞过的世界表
  public class LikeWorlds4Phone extends BaseTableConstants {

    public static final String NAME = "offline_liked_world"; // 数据库表名

    public static final String WORLD_ID = "world_id";
  }

  /**
   * Downloaded worlds. IS_FINISHED is 1 only when the download succeeded, and DOWNLOAD_DATE
   * records when it ran.
   */
  public class DownLoadWorldInfo extends BaseTableConstants {

    public static final String NAME = "ztmaintain_download_world_info";

    public static final String WORLD_ID = "world_id";

    public static final String IS_FINISHED = "is_finished";//是否下载成功,1为下载成功

    public static final String DOWNLOAD_DATE = "download_date";
  }
}
