/*
 * Small system helpers: today's date as an int, an API-level check, a device id guarded by a
 * permission check, a transform that turns digits into letters in a key, and a reader that loads a
 * whole file as UTF-8.
 */
package com.dalralia.plug.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

import app.plugin.FileUtils;

/**
 * 系统工具类
 */
public class SystemUtils {

    public static int getTodayDate() {

        // The yyyyMMdd digits are parsed as year*10000 + month*100 + day, so the same local date
        // always gives the same int.
        String curDate = DateFormat.format("yyyyMMdd", new Date()).toString();
        return Integer.parseInt(curDate);
    }

    public static boolean isAboveMarshmallow(){
        // True on API 23 itself, not only on later levels.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 获取设备ID（需要READ_PHONE_STATE权限）
     */
    public static String getDeviceId2(Context context) {
        // 首先检查权限
        if (!PermissionUtils.hasPermission(context, PermissionUtils.READ_PHONE_STATE_PERMISSION)) {
            // 如果没有权限，返回空字符串
            return "";
        }

        // Below API 23, hasPermission returns true, so this line is reached there without any
        // runtime grant.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    // 将数字字符'0'-'9'平移为'A'-'J'
    public static String decryptAppKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        int len = key.length();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char ch = key.charAt(i);
            // Only ASCII digits shift by 0x11, and all other characters are copied as they are.
            // For example, "k7x0" becomes "kHxA".
            if (ch >= 0x30 && ch <= 0x39) {
                ch += 0x11;
            }
            sb.append(ch);
        }
        return sb.toString();
    }


    public static String readFileToString(String filePath) {
        String data = null;
        FileInputStream is = null;
        try {
            File f = new File(filePath);
            if (f == null || !f.exists())
                return null;
            is = new FileInputStream(f);
            byte[] buf = new byte[1024];
            int readLen;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads up to 1024 bytes per pass until read returns -1 at end of file.
            while ((readLen = is.read(buf, 0, 1024)) > 0) {
                out.write(buf, 0, readLen);
            }
            // An empty file returns null, the same as a missing file or a read error.
            if (out.size() > 0) {
                data = new String(out.toByteArray(), "UTF-8");
            }
            is.close();
        } catch (Exception e) {
            // On any exception the stream is closed quietly, and the null data is returned.
            FileUtils.closeQuietly(is);
        }
        return data;
    }
}
