/*
 * Stores per-plugin version metadata and a daily download quota in shared preferences through
 * PreferenceUtils. The version and diff flag are saved under keys built from a caller-supplied
 * tag, so each plugin's pair is independent. The quota uses two fixed keys: the day, stored as a
 * yyyyMMdd integer, and the count of downloads allowed on that day, which is compared with
 * IreaderPlugApi.mPluginDownloadMaxTimes.
 */
package com.dalralia.plug.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalralia.plug.api.IreaderPlugApi;
import com.dalralia.plug.tools.LOG;
import com.dalralia.plug.tools.PreferenceUtils;

public class PluginPrefs {
    
    private static final String DOWNLOAD_TIMES_KEY = "KEY_PLUGIN_DOWNLOAD_TIMES";
    
    private static final String CUR_DATE_KEY = "KEY_CUR_DATE";
    
    /**
     * For example, the tag "epub" writes "epub_version" and "epub_isDiff". These are two separate
     * puts, so the pair is not written as one unit.
     */
    public static void saveVersion(Context context, String tag, int version, boolean isDiff) {
        String versionKey = tag + "_version";
        PreferenceUtils.putInt(context, versionKey, version);
        
        String isDiffKey = tag + "_isDiff";
        PreferenceUtils.putBoolean(context, isDiffKey, isDiff);
    }
    
    public static int getVersion(Context context, String tag) {
        String str = tag + "_version";
        // Returns 0 for a tag whose version was never saved.
        return PreferenceUtils.getInt(context, str, 0);
    }
    
    public static boolean isDiff(Context context, String tag) {
        String str = tag + "_isDiff";
        // Returns false for a tag that was never saved.
        return PreferenceUtils.getBoolean(context, str, false);
    }
    
    /**
     * 检查并增加下载次数
     * 
     * @return true：下载次数没达到上限，可下载
     *             false：下载次数达到上限，不可下载
     */
    public static boolean checkAndAddDownloadTimes(Context context) {
        
        SharedPreferences pf = PreferenceUtils.getPreferences(context);
        SharedPreferences.Editor editor = pf.edit();
        
        if (pf == null || editor == null) {
            return false;
        }
        
        // The day comes from the device's local date. Only equality with the saved day is tested.
        int curDate = SystemUtils.getTodayDate();
        int savedDate = pf.getInt(CUR_DATE_KEY, 0);
        
        LOG.d(Constants.TAG_PLUGIN + " checkAndAdddDownloadTimes curDate: " + curDate + " savedDate: " + savedDate);
        
        // Suppose the max is 3 on the same day. Stored counts 0, 1 and 2 are incremented and
        // return true, while a stored 3 returns false and writes nothing.
        if (curDate == savedDate) {
            // 在同一天
            int times = pf.getInt(DOWNLOAD_TIMES_KEY, 0);
            
            LOG.d(Constants.TAG_PLUGIN + " checkAndAdddDownloadTimes times: " + times + " max: " + IreaderPlugApi.mPluginDownloadMaxTimes);
            
            if (times >= IreaderPlugApi.mPluginDownloadMaxTimes) {
                return false;
            } else {
                // The pre-increment stores the new count. commit writes synchronously, so the next
                // call reads the updated value.
                editor.putInt(DOWNLOAD_TIMES_KEY, ++times);
                editor.commit();
                return true;
            }
        } else {
            // savedDate之前保存的日期，curDate是新的一天
            editor.putInt(CUR_DATE_KEY, curDate);
            
            // The count starts at 1 because it includes this call. A stored date that differs in
            // any way, including the initial 0, resets the quota.
            editor.putInt(DOWNLOAD_TIMES_KEY, 1);
            editor.commit();
            return true;
        }
    }
}
