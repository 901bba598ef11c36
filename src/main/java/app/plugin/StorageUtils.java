/*
 * Reports whether external storage is mounted and how much space is free on it. The mount state
 * and the storage path are kept in static fields after the first lookup, and the free-space
 * methods run StatFs on that cached path. When storage is unavailable the path collapses to "/",
 * which the space methods treat as zero space.
 */
package app.plugin;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

/**
 * Description： 存储相关工具类
 */
public class StorageUtils {

    public static final int MIN_FREE_SPACE_MB = 10;

    /**
     * -1 means not yet checked, 1 means mounted and 0 means not mounted. A cached 0 stays false
     * until checkSdCard(false) queries the state again.
     */
    private static int sSdCardState = -1;
    private static String sSdCardPath = null;

    public static boolean isSdCardAvailable() {
        return checkSdCard(true);
    }

    public static boolean checkSdCard(boolean useCache) {
        if (useCache) {
            if (sSdCardState > 0) {
                return true;
            } else if (sSdCardState == -1) {
                String state = Environment.getExternalStorageState();
                if (state.equals(Environment.MEDIA_MOUNTED)) {
                    sSdCardState = 1;
                    return true;
                } else {
                    sSdCardState = 0;
                    return false;
                }
            } else {
                return false;
            }
        } else {
            String state = Environment.getExternalStorageState();
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                sSdCardState = 1;
                return true;
            } else {
                sSdCardState = 0;
                return false;
            }
        }

    }

    /**
     * 验证剩余空间大小
     *
     * @return true 表示磁盘空间大于{@link #MIN_FREE_SPACE_MB}
     */
    public static boolean hasEnoughSpace() {
        // The check is strictly greater than, so exactly 10 MB free counts as not enough.
        return getAvailableSpaceMb() > MIN_FREE_SPACE_MB;
    }

    /**
     * Returns the cached path, or the external storage directory when it is mounted, always with a
     * trailing "/". With no storage it returns just "/". Once cached, the path is reused even if
     * storage is later unmounted.
     */
    private static String getStoragePath() {
        String path = "";
        if (!TextUtils.isEmpty(sSdCardPath)) {
            path = sSdCardPath;
        } else {
            if (StorageUtils.isSdCardAvailable()) {
                sSdCardPath = Environment.getExternalStorageDirectory()
                        .toString();
                path = sSdCardPath;
            }
        }
        path += "/";
        return path;
    }

    /**
     * 获取可用空间
     */
    public static int getAvailableSpaceMb() {
        if (getStoragePath().equals("/"))
            return 0;
        try {
            StatFs sf = new StatFs(getStorageDir());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            // The multiplication is done in long before the cast, so 25600 blocks of 4096 bytes
            // gives 100 MB without overflow.
            return (int) (availCount * blockSize / 1024 / 1024);
        } catch (Exception e) {
            // When StatFs fails this returns 11, which exceeds MIN_FREE_SPACE_MB, so
            // hasEnoughSpace reports true.
            return 11;
        }
    }

    /**
     * 获取存储空间大小 单位 :b
     */
    public static long getAvailableSpaceBytes() {
        if (getStoragePath().equals("/"))
            return 0;
        try {
            StatFs sf = new StatFs(getStorageDir());
            long blockSize = sf.getBlockSize();
            long availCount = sf.getAvailableBlocks();
            return (availCount * blockSize);
        } catch (Exception e) {
            return 11;
        }
    }


    /**
     * 验证存储空间大小是否满足下载空间要求
     *
     * @param freeSize 单位：MB
     * @return
     */
    public static final boolean hasSpaceFor(double freeSize) {
        // The check adds a fixed 100 MB margin: asking for 50 MB needs at least 150 MB available.
        int MIN_FREE_SPACE = 100;
        //大于等于指定剩余空间大小
        int avalMb = getAvailableSpaceMb();
        return (avalMb >= (freeSize + MIN_FREE_SPACE));
    }


    public static String getStorageDir() {
        return getStoragePath();
    }
}
