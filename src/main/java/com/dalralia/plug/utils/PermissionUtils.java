/*
 * Wraps Android runtime permissions, treating every permission as granted below API 23. The
 * callback path works like this: requestPermissionsWithCallback drops held permissions through
 * getDeniedPermissions, stores the callback in pendingCallbacks under a fresh request code, and
 * asks the Activity. The Activity must then forward its result to onRequestPermissionsResult,
 * which looks up and removes the callback and reports allGranted. requestStoragePermission builds
 * on this path for the read/write storage pair and turns the boolean into one of two Runnables.
 * The two methods that touch the shared counter and map are synchronized on the class.
 */
package com.dalralia.plug.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * 权限工具类，用于处理API 23+的运行时权限
 */
public class PermissionUtils {
    
    private static final String TAG = "PermissionUtils";
    
    // 存储权限
    public static final String READ_STORAGE_PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE;
    public static final String WRITE_STORAGE_PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    
    // 读取手机状态权限
    public static final String READ_PHONE_STATE_PERMISSION = Manifest.permission.READ_PHONE_STATE;
    
    // 存储权限数组
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    
    // 权限请求回调接口
    private interface PermissionCallback {
        /**
         * Receives true without a dialog when nothing is missing or the API level is below 23.
         * Otherwise it receives the allGranted verdict for the permissions actually requested.
         */
        void onResult(boolean granted);
    }
    
    /**
     * 请求码计数器，用于生成唯一的请求码
     */
    private static int requestCodeCounter = 0;
    
    /**
     * 保存请求码与回调的映射关系
     */
    private static final SparseArray<PermissionCallback> pendingCallbacks = new SparseArray<>();
    
    // 私有构造函数，防止实例化
    private PermissionUtils() {
    }
    
    /**
     * 检查是否有指定权限
     *
     * @param context Context
     * @param permission 权限名称
     * @return 是否有该权限
     */
    public static boolean hasPermission(Context context, String permission) {
        // Android 6.0以下版本默认所有权限都被授予
        if (!isMarshmallowOrLater()) {
            // Returns before touching context, so context is not used at all below API 23.
            return true;
        }
        
        if (TextUtils.isEmpty(permission)) {
            // A null or empty permission name counts as granted. As a result, blank entries never
            // show up as denied.
            return true;
        }
        
        // From here on the answer comes from the system, so a null context on API 23 or later is
        // not handled.
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
    
    /**
     * 获取未授予的权限列表
     *
     * @param activity Activity
     * @param permissions 权限列表
     * @return 未授予的权限列表
     */
    public static String[] getDeniedPermissions(Activity activity, String[] permissions) {
        if (!isMarshmallowOrLater() || isEmptyPermissionArray(permissions)) {
            // Returns null rather than an empty array below API 23, or when no entry is non-blank.
            // Callers test the result with isEmptyPermissionArray, which treats null and empty the
            // same.
            return null;
        }
        
        ArrayList<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            // For example, with input {READ, WRITE} and only READ held, the result is {WRITE}.
            // Blank entries are skipped because hasPermission reports them as granted.
            if (!hasPermission(activity, permission)) {
                deniedPermissions.add(permission);
            }
        }
        
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }
    
    /**
     * 请求权限
     *
     * @param activity Activity
     * @param permissions 权限列表
     * @param requestCode 请求码
     * @return 是否成功发起请求
     */
    public static boolean requestPermissionsIfNeeded(Activity activity, String[] permissions, int requestCode) {
        if (activity == null) {
            // A null activity means no request is made, and false is returned.
            return false;
        }
        
        // Only blankness is checked here. Dropping already-held permissions is left to the caller,
        // which passes the denied list.
        boolean needToRequest = !isEmptyPermissionArray(permissions);
        if (needToRequest) {
            activity.requestPermissions(permissions, requestCode);
        }
        
        return needToRequest;
    }
    
    /**
     * 处理权限请求结果
     *
     * @param grantResults 请求结果
     * @return 是否所有权限都被授予
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            // A null result counts as denied, and so does an empty one from an interrupted request.
            return false;
        }
        
        // Any one non-granted entry fails the whole set. For example, {GRANTED, DENIED} gives
        // false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * 请求权限并设置回调，自动管理请求码
     *
     * @param activity Activity
     * @param permissions 权限列表
     * @param callback 回调函数
     */
    public static synchronized void requestPermissionsWithCallback(
            Activity activity, String[] permissions, PermissionCallback callback) {
        
        // Android 6.0以下版本默认所有权限都被授予
        if (!isMarshmallowOrLater() || isEmptyPermissionArray(permissions)) {
            // The callback runs synchronously on the calling thread, before this method returns.
            notifyCallback(callback, true);
            return;
        }
        
        // 获取未授予的权限
        String[] deniedPermissions = getDeniedPermissions(activity, permissions);
        // When every permission is already held, the denied array is empty, so no dialog is shown
        // and the callback gets true at once.
        if (isEmptyPermissionArray(deniedPermissions)) {
            // 所有权限都已授予
            notifyCallback(callback, true);
            return;
        }
        
        // 生成请求码并保存回调
        int requestCode = requestCodeCounter++;
        // Codes start at 0 and rise by one for each request that reaches the dialog. The callback
        // is stored before the request is issued, so the result can find it.
        pendingCallbacks.put(requestCode, callback);
        
        // 发起权限请求
        requestPermissionsIfNeeded(activity, deniedPermissions, requestCode);
    }
    
    /**
     * 处理权限请求结果，并调用相应的回调
     *
     * @param requestCode 请求码
     * @param grantResults 请求结果
     */
    public static synchronized void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // Both the verdict and the lookup use the code passed by the Activity. A code that is
        // unknown or already used gets a null callback, which notifyCallback ignores.
        boolean allGranted = allGranted(grantResults);
        PermissionCallback callback = pendingCallbacks.get(requestCode);
        
        // 移除回调
        pendingCallbacks.remove(requestCode);
        
        // 通知回调
        notifyCallback(callback, allGranted);
    }
    
    /**
     * 通知回调
     *
     * @param callback 回调
     * @param granted 是否授权
     */
    private static void notifyCallback(PermissionCallback callback, boolean granted) {
        // Null callbacks are allowed and are skipped silently.
        if (callback != null) {
            callback.onResult(granted);
        }
    }
    
    /**
     * 是否Marshmallow或更高版本
     *
     * @return 是否支持运行时权限
     */
    public static boolean isMarshmallowOrLater() {
        // True on API 23 itself and on every later level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
    
    /**
     * 权限数组是否为空
     *
     * @param permissions 权限数组
     * @return 是否为空
     */
    public static boolean isEmptyPermissionArray(String[] permissions) {
        // True for null or zero length, and also when every entry is null or "". For example,
        // {null, ""} gives true, while {"", CAMERA} gives false.
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        
        for (String permission : permissions) {
            if (permission != null && !permission.equals("")) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * 请求存储权限
     * 
     * @param activity Activity
     * @param onGranted 权限授予后的回调
     * @param onDenied 权限拒绝后的回调
     * @return 是否已授权
     */
    public static boolean requestStoragePermission(
            final Activity activity, 
            final Runnable onGranted, 
            final Runnable onDenied) {
        
        // Below API 23 this is null, which counts as empty. onGranted then runs right away and the
        // method returns true.
        String[] deniedPermissions = getDeniedPermissions(activity, STORAGE_PERMISSIONS);
        if (isEmptyPermissionArray(deniedPermissions)) {
            // 已有权限，直接执行回调
            if (onGranted != null) {
                onGranted.run();
            }
            // True means onGranted has already run synchronously. No callback is pending.
            return true;
        }
        
        // 请求权限
        requestPermissionsWithCallback(activity, deniedPermissions, new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    // 权限授予成功
                    if (onGranted != null) {
                        onGranted.run();
                    }
                } else {
                    // 权限被拒绝
                    if (onDenied != null) {
                        onDenied.run();
                    }
                }
            }
        });
        
        // False means the outcome arrives later, through the callback. This only happens once the
        // Activity forwards its result to onRequestPermissionsResult.
        return false;
    }
}
