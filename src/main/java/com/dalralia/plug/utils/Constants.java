/*
 * Holds the plugin's shared constants: the log tag, reader night-mode state values (100, 101 and
 * 102, each offset from the default), intent keys exchanged with the host app, host component
 * class names and the plugin process name. The static block runs once, when the class loads, and
 * sets CUSTOMER_ID and HOST_PACKAGE_NAME. Those two fields and TOOL_VERSIOON are not final, so
 * code that reads them later sees any value assigned at runtime.
 */
package com.dalralia.plug.utils;

import android.text.TextUtils;

import app.plugin.StorageUtils;

import com.dalralia.plug.PlugBuildConfig;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常量
 */
public class Constants {
    // 日志TAG
    public static final String TAG_PLUGIN = "plugin2";


    /** 阅读器状态值：常日间模式 */
    public static final int TYPE_NIGHT_MODE_DEFAULT = 100;
    /** 阅读器状态值：夜间模式 */
    public static final int TYPE_NIGHT_MODE_NIGHT = TYPE_NIGHT_MODE_DEFAULT + 1;
    /** 阅读器状态值：日间模式 */
    public static final int TYPE_NIGHT_MODE_DAY = TYPE_NIGHT_MODE_DEFAULT + 2;

    /** 意图的KEY：跳转方式 */
    public static final String KEY_ACTION = "KEY_ACTION";
    /** 插件启动加速 */
    public static final String ACTION_LAUNCH_PLUGIN_ACCELERATE = "ACTION_LAUNCH_PLUGIN_ACCELERATE";

    /** 宿主包名 */
    public static final String PACKAGE_NAME_IREADER = "com.chaozh.iReaderFree";
    /** 宿主组件名：宿主application文件*/
    public static final String PACKAGE_NAME_APPLICATION = "com.torbedor.iReader.app.IreaderApplication";
    /** 宿主组件名：书架*/
    public static final String PACKAGE_NAME_ACTIVITY_BOOKSHELF = "com.torbedor.iReader.main.MainActivity";
    /** 宿主组件名：夜间书架*/
    public static final String PACKAGE_NAME_ACTIVITY_BOOKSHELF_NIGHT = "com.torbedor.iReader.main.MainActivityNight";
    /** 宿主组件名：网页书城*/
    public static final String PACKAGE_NAME_ACTIVITY_WEB = "com.torbedor.iReader.online.ui.ActivityWeb";
    /** 宿主组件名：下载manager*/
    public static final String PACKAGE_NAME_DOWNLOAD_SERVICE = "com.torbedor.iReader.core.download.plug.DownloadService";
    /** 宿主组件名：漫画*/
    public static final String PACKAGE_NAME_ACTIVITY_CARTOON = "com.torbedor.iReader.cartoon.ui.ActivityCartoon";
    /** 宿主组件名：txt阅读*/
    public static final String PACKAGE_NAME_ACTIVITY_BOOKBROWSER_TXT = "com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT";

    /** 宿主Intent KEY：网页书城右上角是否展示入口*/
    public static final String KEY_INTENT_INVISIBLE_TITLEBAR_RIGHT_VIEW = "KEY_INTENT_INVISIBLE_TITLEBAR_RIGHT_VIEW";
    /** 宿主Intent KEY：navigation重展示取值关键字*/
    public static final String KEY_INTENT_URL = "url";
    /** 宿主Intent KEY：返回界面是否展示底部tab*/
    public static final String KEY_INTENT_IS_SHOW_BOTTOM_TAB = "isShowBottomTab";
    /** 宿主Intent KEY：是否展示下载管理入口*/
    public static final String KEY_INTENT_HAVE_DOWNLOAD_MANAGER = "haveDownloadManager";
    /** 打开图书失败提示*/
    public static final String STRING_OPEN_BOOK_ERROR = "无法打开图书";

    // 插件sdk的进程名
    public static final String PLUG_PROCESS_NAME = "com.chaozh.iReader.plug.sdk";

    /**
     * Starts at the build-config minimum host version code. Because it is not final, it can be
     * reassigned at runtime.
     */
    public static int TOOL_VERSIOON = PlugBuildConfig.MIN_HOST_VERSION_CODE;

    // 插件宿主
    public static String HOST_PACKAGE_NAME;

    static {
        // Assigning a field before its declaration is legal in a static initializer. The
        // declaration further down has no initializer, so this value is not reset.
        CUSTOMER_ID = "YOUR_CUSTOMER_ID";

        boolean isApkDebugable = false;

        // The file is only checked when isApkDebugable is true, because && short-circuits. The
        // dg.dg file must also exist in the storage directory before it is read.
        if(isApkDebugable && new File(StorageUtils.getStorageDir() + "dg.dg").exists()){
            String str = SystemUtils.readFileToString(StorageUtils.getStorageDir() + "dg.dg");
            if(!TextUtils.isEmpty(str)){
                try {
                    JSONObject json = new JSONObject(str.toString());
                    // optString returns an empty string, not the earlier value, when the JSON has
                    // no channelId key.
                    CUSTOMER_ID = json.optString("channelId");
                } catch (JSONException e) {
                    // A parse failure only logs the trace, so CUSTOMER_ID keeps the value assigned
                    // above.
                    e.printStackTrace();
                }
            }
        }

        //正常包包名
        HOST_PACKAGE_NAME = "com.meizu.media.mreader222";
    }

    /**
     * Static initializers run in textual order, and this declaration adds no initializer, so the
     * value set in the block stands.
     */
    public static String CUSTOMER_ID;
}
