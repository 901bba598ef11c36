package com.dalralia.plug.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.dalralia.plug.PlugBuildConfig;
import com.dalralia.plug.tools.LOG;
import com.dalralia.plug.utils.Constants;
import com.dalralia.plug.utils.PlugMsg;
import com.dalralia.plug.utils.PermissionUtils;
import com.dalralia.plug.utils.IreaderUri;

import app.plugin.AbstractPlugin;
import app.plugin.PluginFactory;
import app.plugin.PluginLoader;
import app.plugin.PluginUtils;

import plugin.update.PluginUpdater;

/**
 * iReader plugin api
 */
public class IreaderPlugApi {
    
    /** Tab index */ 
    public static final String KEY_TAB_INDEX = "tabIndex";
    
    /** IS from outside*/
    public static final String KEY_IS_FROM_OUTSIDE = "isFromOutside";
    
    /** Test url*/
    public static final String TEST_URL_ADDRESS = "http://reader.example/u/p/book.php?usr=testuser&rgt=7&sid=00000000000000000000000000000000";
    
    /** IMEI of device*/
    public static String mIMEI;
    
    /** Plugin downloading flag*/
    public static boolean mIsPluginProcessing = false;
    
    /** Whether enable auto update*/
    public static boolean mEnableAutoUpdate = false;
    
    /** Plugin download max times, 5 by default */
    public static int mPluginDownloadMaxTimes = 5;
    
    /** Plugin install process listener*/
    public static OnPluginInstallListener mOnPluginInstallProcessListener;
    
    /** Plugin download listener*/
    public static OnPluginUpdateListener mOnPluginDownloadListener;
    
    /**
     * inject pluginFlag to IReader Application
     * 
     * @param application
     *            the app's Application, not the plugin's
     * @param base
     * 		      context, the host application's base context.
     * 
     */
    public static void initPlugin(Application application, Context base) {
        // Runs before the process check, so the host package name is set in every process, even
        // where no hooking follows.
        try {
            updatePluginNecessaryField(application);
            // Hooking and replacing the application happen only in the SDK process; elsewhere just
            // the package name fields are updated.
            if(PluginUtils.isInSdkProcess(application)) {
                // Also set by updatePluginNecessaryField just above, so here it restates the same
                // value.
                Constants.HOST_PACKAGE_NAME = application.getPackageName();
                // step1: hook plugin context to play host application's resource
                PluginLoader.hookPluginContext(application, base);
            
                // step2: replace host app's context with plugin's application(OutApplication)
                PluginLoader.replaceApplication(application);
            }
        } catch (Exception e) {
            // Any failure during setup is only printed, so the host app keeps starting with the
            // plugin not hooked.
            e.printStackTrace();
        }
    }
    
    /**
     * inject pluginFlag to IReader Application
     * 
     * @param application
     *            the app's Application, not the plugin's
     * @param base
     * 		      context, the host application's base context.
     * 
     */
    public static void initPlugWhenAPPAttachBaseContext(Application application, Context base) {
        // First half of initPlugin, meant for attachBaseContext; pair it with
        // initPlugWhenAPPOncreate so the hook precedes the application replacement.
        try {
            updatePluginNecessaryField(application);
            if(PluginUtils.isInSdkProcess(application)) {
                PluginLoader.hookPluginContext(application, base);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * invoke the PluginLoader in onCreate()
     */
    public static void initPlugWhenAPPOncreate(Application application) {
        // Second half of initPlugin, meant for onCreate, after initPlugWhenAPPAttachBaseContext
        // has hooked the context.
        try {
            updatePluginNecessaryField(application);
            if(PluginUtils.isInSdkProcess(application)) {
                PluginLoader.replaceApplication(application);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * update necessary field for plugin
     */
    private static void updatePluginNecessaryField(Context context) {
        // Shared by every entry point so Constants and IreaderUri always hold the same host
        // package name.
        String packageName = context.getPackageName();
        Constants.HOST_PACKAGE_NAME = packageName;
        IreaderUri.hostPackage = packageName;
    }
    
    /**
     * Install plugin and check update.<br>
     * Notice: Storage permission requested here
     * @param activity
     * @param onPluginInstallProcessListener listener of plugin installing process
     * @param onPluginDownloadListener listener of plugin downloading
     */
    public static void installPluginAndCheckUpdate(final Activity activity,
            OnPluginInstallListener onPluginInstallProcessListener,
            OnPluginUpdateListener onPluginDownloadListener) {
        // Listeners are stored even when an install is already in progress, so a second call
        // replaces the listeners of the running one.
        Constants.HOST_PACKAGE_NAME = activity.getPackageName();
        mOnPluginDownloadListener = onPluginDownloadListener;
        mOnPluginInstallProcessListener = onPluginInstallProcessListener;
        
        // Returns without starting a second updater while mIsPluginProcessing is set; nothing
        // shown here sets or clears it.
        if (mIsPluginProcessing) {
            return;
        }
        // The first runnable runs once storage permission is granted, the second when it is
        // denied.
        PermissionUtils.requestStoragePermission(activity, new Runnable() {
            
            @Override
            public void run() {
                new PluginUpdater().start(activity);
            }
        }, new Runnable() {
            
            @Override
            public void run() {
                if (mOnPluginInstallProcessListener != null) {
                    // A denied permission is reported with its status text from PlugMsg.
                    int errNo = PlugMsg.STATUS_PLUGIN_NO_NECESSARY_PERMISSION;
                    mOnPluginInstallProcessListener.onError(errNo, PlugMsg.getMsg(errNo));
                }
            }
        });
    }
    
    /**
     * Install plugin and check update.<br>
     * Notice: Storage permission requested here
     * @param activity
     */
    public static void installPluginAndCheckUpdate(final Activity activity) {
        // Same as the three-argument form with no listeners, so permission denial is reported to
        // nobody unless a listener was set earlier.
        installPluginAndCheckUpdate(activity, null, null);
    }
    
    /**
     * @return plugin is installed completed
     */
    public static boolean isPluginInstalled() {
        // Returns false when the factory gives no plugin object; otherwise completeness is decided
        // by isPluginComplete.
        AbstractPlugin plugin = PluginFactory.createPlugin(PluginUtils.IREADER_PLUGIN);
        if(plugin == null) {
            return false;
        }
        return plugin.isPluginComplete(AbstractPlugin.ZERO_VALUE, false);
    }
    
    /**
     * Plugin acceleration.
     * 
     *  Call this when open app. If plugin uninstalled, do nothing; if plugin installed, start
     * download plugin service.
     * 
     * @param context
     */
    public static void acceleratePlugin(Context context) {
        // Does nothing at all unless ENABLE_ANALYTICS is on in the build config.
        if(!PlugBuildConfig.ENABLE_ANALYTICS) {
            return;
        }
        
        if(!isPluginInstalled()) {
            LOG.d("time2 acceleratePlugin, not install, so return");
            return;
        }
        
        Intent intent = new Intent();
        intent.putExtra(Constants.KEY_ACTION, Constants.ACTION_LAUNCH_PLUGIN_ACCELERATE);
        // Starts the download service inside the host package, so it depends on that class name
        // existing in the host.
        intent.setClassName(context.getPackageName(), Constants.PACKAGE_NAME_DOWNLOAD_SERVICE);
        context.startService(intent);
        
        LOG.d("time2 acceleratePlugin");
    }
    
    /**
     * Uninstall plugin
     */
    public static boolean uninstallPlugin() {
        // Returns the result of applyUpdate, or false when no plugin object can be created.
        AbstractPlugin plugin = PluginFactory.createPlugin(PluginUtils.IREADER_PLUGIN);
        if(plugin == null) {
            return false;
        }
        return plugin.applyUpdate();
    }
    
    /**
     * Forward the activity's permission request result.
     * @param requestCode
     * @param grantResults
     */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Must be called from the activity's permission callback, otherwise the runnables passed
        // in installPluginAndCheckUpdate never run.
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
    }

    /**
     * Jump to bookshelf page(default theme)
     * 
     * Note: if plugin is not installed, callback.onPluginNotInstall() is called.
     * 
     * @param activity
     * @param callback
     */
    public static void jump2BookShelfPage(Activity activity, OnLaunchPluginCallback callback) {
        // The default theme falls through to the day theme in getPluginHomePageIntent.
        jump2BookShelfPage(activity, Constants.TYPE_NIGHT_MODE_DEFAULT, callback);
    }

    /**
     * Jump to bookshelf page
     *
     * Note: if plugin is not installed, callback.onPluginNotInstall() is called.
     *
     * @param activity
     * @param callback
     */
    public static void jump2BookShelfPage(Activity activity, int theme, OnLaunchPluginCallback callback) {
        // Unlike jump2BookStore there is no null check here, so a null activity throws inside
        // getBookShelfIntent.
        Intent intent = getBookShelfIntent(activity, theme);
        launchPlugin(activity, intent, callback);
    }
    
    /**
     * Jump to book store page(default theme)
     * 
     * Note: if plugin is not installed, callback.onPluginNotInstall() is called.
     * 
     * @param activity
     * @param callback
     */
    public static void jump2BookStore(Activity activity, OnLaunchPluginCallback callback) {
        jump2BookStore(activity, Constants.TYPE_NIGHT_MODE_DEFAULT, callback);
    }

    /**
     * Jump to book store page
     *
     * Note: if plugin is not installed, callback.onPluginNotInstall() is called.
     *
     * @param activity
     * @param callback
     */
    public static void jump2BookStore(Activity activity, int theme, OnLaunchPluginCallback callback) {
        if (activity == null) {
            return;
        }
        Intent intent = getBookStoreIntent(activity, theme);
        launchPlugin(activity, intent, callback);
    }

    /**
     * Jump to plugin home page with given tab index
     *
     * Note: if plugin is not installed, callback.onPluginNotInstall() is called.
     *
     * @param activity
     * @param theme plugin display theme
     * @param defaultTabIndex tab index
     * @param callback
     *
     */
    public static void jump2BookStore(Activity activity, int theme, int defaultTabIndex, OnLaunchPluginCallback callback) {
        // Despite the name this opens the bookshelf intent and then overrides its tab index with
        // defaultTabIndex.
        if (activity == null) {
            return;
        }
        //Get book shelf intent
        Intent intent = getBookShelfIntent(activity, theme);
        // Replaces the 0 that getBookShelfIntent put under the same key.
        intent.putExtra(KEY_TAB_INDEX, defaultTabIndex);
        launchPlugin(activity, intent, callback);
    }

    /**
     * Jump to plugin web page<br>
     * Notice: Activity can be Activity or plugin Activity
     * </br>
     * Note: if plugin is not installed, callback.onPluginNotInstall() is called.
     * 
     * @param activity
     * @param url
     * @param callback
     */
    public static void jump2PlugWebPage(Activity activity, String url, OnLaunchPluginCallback callback) {
        jump2PlugWebPage(activity, url, Constants.TYPE_NIGHT_MODE_DEFAULT, callback);
    }

    /**
     * Jump to plugin web page<br>
     * Notice: Activity can be Activity or plugin Activity
     *
     * </br>
     * Note: if plugin is not installed, callback.onPluginNotInstall() is called.
     *
     * @param activity
     * @param url
     * @param callback
     * @param theme display theme.
     *
     */
    public static void jump2PlugWebPage(Activity activity, String url, int theme, OnLaunchPluginCallback callback) {
        // A null activity throws here before launchPlugin can ignore it.
        Intent intent = getBookShelfIntent(activity, theme);
        intent.setData(IreaderUri.openUrlUri(url));
        launchPlugin(activity, intent, callback);
    }

    /**
     * Return intent which used to go to bookshelf page
     * @param context
     * @param theme
     * @return
     */
    public static Intent getBookShelfIntent(Context context, int theme) {
        Intent intent = getPluginHomePageIntent(context, theme);
        // Tab 0 is the bookshelf; getBookStoreIntent uses tab 1 on the same home page.
        intent.putExtra(KEY_TAB_INDEX, 0);
        return intent;
    }
    
    /**
     * Return intent which used to go to bookstore page
     * @param context
     * @param theme
     * @return
     */
    private static Intent getBookStoreIntent(Context context, int theme) {
        Intent intent = getPluginHomePageIntent(context, theme);
        intent.putExtra(KEY_TAB_INDEX, 1);
        return intent;
    }
    
    /**
     * The night theme selects the night activity and night extra; every other value, the default
     * theme included, gives the day activity.
     */
    private static Intent getPluginHomePageIntent(Context context, int theme) {
        Intent intent = new Intent();
        // The target class is looked up under the caller's own package, while the package is fixed
        // to this name; both must match for the intent to resolve.
        intent.setPackage(Constants.PACKAGE_NAME_IREADER);
        // A fresh timestamp on each call makes every intent carry a different extra.
        intent.putExtra("time", System.currentTimeMillis());
        intent.putExtra(KEY_IS_FROM_OUTSIDE, true);

        switch (theme) {
        case Constants.TYPE_NIGHT_MODE_NIGHT:
            intent.putExtra("night", true);
            intent.setClassName(context.getPackageName(), Constants.PACKAGE_NAME_ACTIVITY_BOOKSHELF_NIGHT);
            break;
        default:
            intent.putExtra("night", false);
            intent.setClassName(context.getPackageName(), Constants.PACKAGE_NAME_ACTIVITY_BOOKSHELF);
            break;
        }
    	return intent;
    }
    
    /**
     * Launch to plugin page
     * @param activity
     * @param intent, jump intent
     * @param callback, if plugin is not installed, onPluginNotInstall() is called
     *                  to deal some other events
     */
    private static void launchPlugin(Activity activity, Intent intent, OnLaunchPluginCallback callback) {
        // A null callback cancels the launch silently, even when the plugin is installed.
        if(activity == null || callback == null || intent == null) {
            return;
        }
        
        boolean isPluginInstalled = isPluginInstalled();
        if(!isPluginInstalled) {
        	// When the plugin is missing no activity is started; the callback decides what to
        	// show.
        	callback.onPluginNotInstall();
            return;
        }
        
        int[] animArr = callback.onGetLaunchAnimResIdArr();
        
        // Fewer than two ids means the system default transition is used; extra entries past two
        // are ignored.
        if(animArr != null && animArr.length >= 2) {
            activity.startActivity(intent);
            activity.overridePendingTransition(animArr[0], animArr[1]);
        } else {
            activity.startActivity(intent);
        }
    }
    
    public static void setIMEI(String IMEI) {
        mIMEI = IMEI;
    }
    
    /**
     * 设置插件安装进度监听器
     * @param onPluginInstallProcessListener
     */
    public static void setOnPluginInstallListener(OnPluginInstallListener onPluginInstallProcessListener) {
        mOnPluginInstallProcessListener = onPluginInstallProcessListener;
    }
    
    /**
     * 设置插件下载监听器
     * @param onPluginDownloadListener
     */
    public static void setOnPluginUpdateListener(OnPluginUpdateListener onPluginDownloadListener) {
        mOnPluginDownloadListener = onPluginDownloadListener;
    }
    
    /**
     * Set whether auto update.
     * 
     * @param enableAutoUpdate
     */
    public static void setEnableAutoUpdate(boolean enableAutoUpdate) {
        mEnableAutoUpdate = enableAutoUpdate;
    }
    
    /**
     * Set download max times
     * 
     * @param downloadMaxTimes
     */
    public static void setPluginDownloadMaxTimes(int downloadMaxTimes) {
        mPluginDownloadMaxTimes = downloadMaxTimes;
    }

    /**
     * Enable debug mode.
     */
    public static void setDebugMode(boolean isDebug) {
        LOG.DEBUG = isDebug;
    }

    /**
     * Show plugin launch view.
     * 
     * Call this method in {@link OnLaunchPluginCallback#onPluginNotInstall()}.
     * 
     * @param activity
     * @param launchView
     */
    public static void showPluginLaunchView(Activity activity, View launchView) {
        // Each call adds the view again, so callers must remove it with removePluginLaunchView
        // before showing it a second time.
        if(activity == null || activity.isFinishing() || launchView == null) {
            return;
        }
        
        launchView.setVisibility(View.VISIBLE);
        
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        
        ViewGroup decorViewGroup = (ViewGroup)activity.getWindow().getDecorView();
        decorViewGroup.addView(launchView, params);
        
        //开始动画
        float width = activity.getWindowManager().getDefaultDisplay().getWidth();
        TranslateAnimation anim = new TranslateAnimation(width, 0, 0, 0);
        anim.setDuration(200);
        launchView.startAnimation(anim);
    }
    
    /**
     * Remove plugin launch view from decor view
     * @param activity
     * @param launchView
     */
    public static void removePluginLaunchView(Activity activity, View launchView) {
        if(activity == null || activity.isFinishing() || launchView == null) {
            return;
        }
        
        ViewGroup decorViewGroup = (ViewGroup)activity.getWindow().getDecorView();
        decorViewGroup.removeView(launchView);
    }

    /**
     * Callback when plugin open event occur.
     */
    public interface OnLaunchPluginCallback {
        
        /** 
         * Return animation res id array used for plugin launch. If return null or array length less 2, 
         * will not showing animation.</br>
         * 
         * Return array[] = {a, b}, used as enter and exit animation of
         * overridePendingTransition when the plugin page is started.
         * 
         * @return
         */
        public int[] onGetLaunchAnimResIdArr();

        /**
         * Code who wants to jump to plugin should implement this to
         * offer logic when plugin is not installed. Do whatever you want.<br>
         * 
         * For example, show plugin launch view.
         * 
         */
        public void onPluginNotInstall();
        
        /**
         * Not called by anything in this class.
         */
        public void onError(int code, String errInfo);
    }
    
    /**
     * Plugin update interface 
     */
    public interface OnPluginUpdateListener {
        /** 检查更新开始 **/
        public void onCheckUpdateStart();
        /** 有新版本就绪 **/
        public void onHasUpdate(int serverVersionCode);
        /** 没有新版本 **/
        public void onNoUpdate();
        /** 下载开始 **/
        public void onDownloadStart();
        /** 下载进度变化：当前已下载的大小，总大小 **/
        public void onProgressChange(long currentSize, long totalSize);
        /** 下载成功 **/
        public void onDownloadSuccess();
        /** 出错，包括：检查更新错误， 下载错误 **/
        public void onError(int errorCode, String errorInfo);
    }
    
    /**
     * Plugin install process listener
     */
    public interface OnPluginInstallListener {
        /** 安装监听 **/
        public void onInstall(boolean isInstallSuccess);
        /** 本地没有插件 **/
        public void onHasNoPluginFile();
        /** 安装出错 **/
        public void onError(int errorCode, String errorInfo);
    }
}
