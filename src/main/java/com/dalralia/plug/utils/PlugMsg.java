/*
 * Defines two families of integer codes. Message ids cover connection, account, download control
 * and progress. Plugin status codes use 200 for OK, and the errors run consecutively from 201 to
 * 219, each offset from STATUS_PLUGIN_TYPE_NOT_EXIST. Every error code has a matching Chinese text
 * constant, and getMsg maps a code to its text. The message ids do not fall inside 200 to 219, but
 * getMsg only knows the status errors.
 */
package com.dalralia.plug.utils;

/**
 * The status offsets must stay distinct. If two constants shared an offset they would be equal,
 * and the switch in getMsg would no longer compile because of a duplicate case label.
 */
public class PlugMsg {
	// 连接服务成功
	public static final int MSG_CONNECT_SUCCESS = 1;

	// 账户有了token
	public static final int MSG_ACCOUNT_HASTOKEN = 1000001;

	// 账户已绑定
	public static final int MSG_ACCOUNT_BINDING = 1000002;

	// 开始下载
	public static final int MSG_START_DOWNLOAD = 100;
	// 暂停或重新开始下载
	public static final int MSG_PAUSE_OR_RESTART_BOOK = 101;
	// 停止下载
	public static final int MSG_STOP_DOWNLOAD = 102;

	// 下载进度
	public static final int MSG_UPDATE_DOWNLOAD_PROGRESS = 1000;
	// 下载状态
	public static final int MSG_UPDATE_DOWNLOAD_STATUS = 1001;

	// 正常
	public static final int STATUS_PLUGIN_OK = 200;

	/** 插件类型不存在 */
    public static final int STATUS_PLUGIN_TYPE_NOT_EXIST = 201;

    /** 下载的插件文件不存在 */
    public static final int STATUS_PLUGIN_DOWNLOAD_FILE_NOT_EXIST = STATUS_PLUGIN_TYPE_NOT_EXIST + 1;
    
    /** 下载的diff文件不存在 */
    public static final int STATUS_PLUGIN_DOWNLOAD_DIFF_FILE_NOT_EXIST = STATUS_PLUGIN_TYPE_NOT_EXIST + 2;

    /** 解压文件失败 */
    public static final int STATUS_PLUGIN_UNZIP_FILE_FAILED = STATUS_PLUGIN_TYPE_NOT_EXIST + 3;
    
    /** 解压diff文件失败 */
    public static final int STATUS_PLUGIN_UNZIP_DIFF_FILE_FAILED = STATUS_PLUGIN_TYPE_NOT_EXIST + 4;
    
    /** parse meta文件错误 */
    public static final int STATUS_PLUGIN_META_FILE_PARSE_ERROR = STATUS_PLUGIN_TYPE_NOT_EXIST + 5;

    /** 拷贝so库文件失败 */
    public static final int STATUS_PLUGIN_COPLY_SO_FILE_FAILED = STATUS_PLUGIN_TYPE_NOT_EXIST + 6;

    /** 检查插件到没有安装，可能插件文件存在但是md5校验不对 */
    public static final int STATUS_PLUGIN_CHECK_INSTALL_FAILED_INCLUDE_MD5 = STATUS_PLUGIN_TYPE_NOT_EXIST + 7;

    /** 从asset拷贝文件失败 */
    public static final int STATUS_PLUGIN_COPLY_FILE_FAILED_FROM_ASSET = STATUS_PLUGIN_TYPE_NOT_EXIST + 8;

    /** 插件未安装 */
    public static final int STATUS_PLUGIN_NOT_INSTALL = STATUS_PLUGIN_TYPE_NOT_EXIST + 9;

    /** 网络请求json解析失败 */
    public static final int STATUS_PLUGIN_REQUEST_JSON_PARSE_FAILED = STATUS_PLUGIN_TYPE_NOT_EXIST + 10;
    
    /** 未知错误 */
    public static final int STATUS_PLUGIN_ERROR_UNKNOWN = STATUS_PLUGIN_TYPE_NOT_EXIST + 11;

    /** 增量检测合并失败 */
    public static final int STATUS_PLUGIN_DIFF_PATCH_ERROR = STATUS_PLUGIN_TYPE_NOT_EXIST + 12;

    /** 插件当天下载次数超过限制 */
    public static final int STATUS_PLUGIN_DOWNLOAD_TIMES_OVER = STATUS_PLUGIN_TYPE_NOT_EXIST + 13;
    
    /** 下载地址为空 */
    public static final int STATUS_PLUGIN_DOWNLOAD_URL_EMPTY = STATUS_PLUGIN_TYPE_NOT_EXIST + 14;
    
    /** 文件下载出错 */
    public static final int STATUS_PLUGIN_FILE_DOWNLOAD_ERROR = STATUS_PLUGIN_TYPE_NOT_EXIST + 15;

    /** 没有必要的权限 */
    public static final int STATUS_PLUGIN_NO_NECESSARY_PERMISSION = STATUS_PLUGIN_TYPE_NOT_EXIST + 16;
    
    /** 启动页面为空 */
    public static final int STATUS_PLUGIN_LAUNCH_VIEW_EMPTY = STATUS_PLUGIN_TYPE_NOT_EXIST + 17;
    
    /** 启动页动画为空 */
    public static final int STATUS_PLUGIN_LAUNCH_ANIM_EMPTY = STATUS_PLUGIN_TYPE_NOT_EXIST + 18;

    // 插件类型不存在
 	public static final String VALUE_STATUS_PLUGIN_TYPE_NOT_EXIST = "插件类型不存在";

 	// 下载的插件文件不存在
 	public static final String VALUE_STATUS_PLUGIN_DOWNLOAD_FILE_NOT_EXIST = "下载的插件文件不存在";

 	// 下载的插件diff文件不存在
 	public static final String VALUE_STATUS_PLUGIN_DOWNLOAD_DIFF_FILE_NOT_EXIST = "下载的插件diff文件不存在";

 	// 解压文件失败
 	public static final String VALUE_STATUS_PLUGIN_UNZIP_FILE_FAILED = "解压文件失败";

 	// 解压diff文件失败
 	public static final String VALUE_STATUS_PLUGIN_UNZIP_DIFF_FILE_FAILED = "解压diff文件失败";

 	// parse meta文件错误
 	public static final String VALUE_STATUS_PLUGIN_META_FILE_PARSE_ERROR = "meta文件解析错误";

 	// 拷贝so库文件失败
 	public static final String VALUE_STATUS_PLUGIN_COPLY_SO_FILE_FAILED = "拷贝so库文件失败";

 	// 检查插件到没有安装，可能插件文件缺失或md5校验失败
    public static final String VALUE_STATUS_PLUGIN_CHECK_INSTALL_FAILED_INCLUDE_MD5 = "检查插件到没有安装，插件文件缺失或md5校验失败";

    /** 从asset拷贝文件失败 */
    public static final String VALUE_STATUS_PLUGIN_COPLY_FILE_FAILED_FROM_ASSET = "从asset目录拷贝文件失败";
 	
 	// 插件未安装
 	public static final String VALUE_STATUS_PLUGIN_NOT_INSTALL = "插件未安装";

 	// 网络请求json解析失败
 	public static final String VALUE_STATUS_PLUGIN_REQUEST_JSON_PARSE_FAILED = "网络json解析失败";
 	
 	// 未知错误
 	public static final String VALUE_STATUS_PLUGIN_ERROR_UNKNOWN = "未知错误";

 	// 增量检测合并失败
    public static final String VALUE_STATUS_PLUGIN_DIFF_PATCH_ERROR = "增量处理失败";

    // 插件当天下载次数超过限制
 	public static final String VALUE_STATUS_PLUGIN_DOWNLOAD_TIMES_OVER = "插件当天下载次数超过限制";
 	
 	// 下载地址为空
 	public static final String VALUE_STATUS_PLUGIN_DOWNLOAD_URL_EMPTY = "下载地址为空";
 	
 	// 文件下载出错
 	public static final String VALUE_STATUS_PLUGIN_FILE_DOWNLOAD_ERROR = "文件下载出错";

 	// 没有必要的权限
 	public static final String VALUE_STATUS_PLUGIN_NO_NECESSARY_PERMISSION = "没有必要的权限";
 	
 	// 启动页面不能为空
 	public static final String VALUE_STATUS_PLUGIN_LAUNCH_VIEW_EMPTY = "启动页面不能为空";
 	
 	// 启动动画为空
 	public static final String VALUE_STATUS_PLUGIN_LAUNCH_ANIM_EMPTY = "启动动画为空";
    
    
    /**
     * Returns the text for a status error code. Any other value, including STATUS_PLUGIN_OK (200)
     * and every MSG_ id, falls to the default and gets the unknown-error text, so the result is
     * never null.
     */
    public static String getMsg(int code) {
        String msg;
        // Every case label is a compile-time constant, so the offsets resolve at compile time. For
        // example, 205 is 201 + 4, STATUS_PLUGIN_UNZIP_DIFF_FILE_FAILED, and yields its unzip-diff
        // text.
        switch (code) {
            case STATUS_PLUGIN_TYPE_NOT_EXIST:
                msg = VALUE_STATUS_PLUGIN_TYPE_NOT_EXIST;
                break;
            case STATUS_PLUGIN_DOWNLOAD_FILE_NOT_EXIST:
                msg = VALUE_STATUS_PLUGIN_DOWNLOAD_FILE_NOT_EXIST;
                break;
            case STATUS_PLUGIN_DOWNLOAD_DIFF_FILE_NOT_EXIST:
            	msg = VALUE_STATUS_PLUGIN_DOWNLOAD_DIFF_FILE_NOT_EXIST;
                break;
            case STATUS_PLUGIN_UNZIP_FILE_FAILED:
                msg = VALUE_STATUS_PLUGIN_UNZIP_FILE_FAILED;
                break;
            case STATUS_PLUGIN_UNZIP_DIFF_FILE_FAILED:
            	msg = VALUE_STATUS_PLUGIN_UNZIP_DIFF_FILE_FAILED;
                break;
            case STATUS_PLUGIN_META_FILE_PARSE_ERROR:
                msg = VALUE_STATUS_PLUGIN_META_FILE_PARSE_ERROR;
                break;
            case STATUS_PLUGIN_COPLY_SO_FILE_FAILED:
                msg = VALUE_STATUS_PLUGIN_COPLY_SO_FILE_FAILED;
                break;
            // Code 208 (201 + 7) maps to a text that names both missing files and md5 failure, not
            // only an md5 mismatch.
            case STATUS_PLUGIN_CHECK_INSTALL_FAILED_INCLUDE_MD5:
            	msg = VALUE_STATUS_PLUGIN_CHECK_INSTALL_FAILED_INCLUDE_MD5;
            	break;
            case STATUS_PLUGIN_COPLY_FILE_FAILED_FROM_ASSET:
            	msg = VALUE_STATUS_PLUGIN_COPLY_FILE_FAILED_FROM_ASSET;
            	break;
            case STATUS_PLUGIN_NOT_INSTALL:
                msg = VALUE_STATUS_PLUGIN_NOT_INSTALL;
                break;
            case STATUS_PLUGIN_REQUEST_JSON_PARSE_FAILED:
            	msg = VALUE_STATUS_PLUGIN_REQUEST_JSON_PARSE_FAILED;
                break;
            // Code 212 (201 + 11) gives the same text as the default branch. An explicit unknown
            // error and an unrecognised code therefore read the same to the user.
            case STATUS_PLUGIN_ERROR_UNKNOWN:
                msg = VALUE_STATUS_PLUGIN_ERROR_UNKNOWN;
                break;
            case STATUS_PLUGIN_DIFF_PATCH_ERROR:
                msg = VALUE_STATUS_PLUGIN_DIFF_PATCH_ERROR;
                break;
            // Code 214 is 201 + 13, the per-day download limit.
            case STATUS_PLUGIN_DOWNLOAD_TIMES_OVER:
            	msg = VALUE_STATUS_PLUGIN_DOWNLOAD_TIMES_OVER;
                break;
            case STATUS_PLUGIN_DOWNLOAD_URL_EMPTY:
            	msg = VALUE_STATUS_PLUGIN_DOWNLOAD_URL_EMPTY;
                break;
            case STATUS_PLUGIN_FILE_DOWNLOAD_ERROR:
            	msg = VALUE_STATUS_PLUGIN_FILE_DOWNLOAD_ERROR;
                break;
            // Code 217 is 201 + 16, the missing-permission status.
            case STATUS_PLUGIN_NO_NECESSARY_PERMISSION:
            	msg = VALUE_STATUS_PLUGIN_NO_NECESSARY_PERMISSION;
                break;
            case STATUS_PLUGIN_LAUNCH_VIEW_EMPTY:
            	msg = VALUE_STATUS_PLUGIN_LAUNCH_VIEW_EMPTY;
                break;
            // Code 219 (201 + 18) is the highest status. A code added after it needs its own case
            // here, or it falls through to the unknown-error text.
            case STATUS_PLUGIN_LAUNCH_ANIM_EMPTY:
            	msg = VALUE_STATUS_PLUGIN_LAUNCH_ANIM_EMPTY;
                break;
            // This branch also catches STATUS_PLUGIN_OK, so an OK code is shown as an unknown
            // error if passed here.
            default:
                msg = VALUE_STATUS_PLUGIN_ERROR_UNKNOWN;
                break;
        }
         // msg is assigned on every path through the switch, so the compiler accepts it without an
         // initial value.
         return msg;
    }
}
