package app.plugin;

import android.content.Context;
import android.text.TextUtils;

/**
 * Where plug-ins live: one root under the host's storage. plugin_ireader's plug.jar, plugin.meta
 * and lib/ sit directly in the root; packages, downloads and other plug-ins sit in plugins/.
 * Directories end in "/".
 */
public class PluginPaths {
    /**
     * Ends in "/" because paths are built by concatenation.
     */
    public static final String ROOT_DIR_NAME = "ireader_plug/";

    public static String getPluginRootDir() {
        return StorageUtils.getStorageDir() + ROOT_DIR_NAME;
    }

    public static String getPluginsDir() {
        return getPluginRootDir() + "plugins/";
    }

    public static String getDalvikCacheDir() {
        return getPluginRootDir() + "dalvik-cache/";
    }

    public static String getPlugJarPath() {
        return getPluginRootDir() + PluginUtils.PLUG_JAR_NAME;
    }

    /**
     * The directory that holds the plug-in's unzipped files.
     */
    public static String getPluginHomeDir(String pluginName) {
        // plugin_ireader lives directly in the root; every other plug-in gets its own directory.
        if (TextUtils.equals(pluginName, PluginUtils.IREADER_PLUGIN)) {
            return getPluginRootDir();
        }
        return PluginUtils.getPluginDir(pluginName);
    }

    /**
     * Where the plug-in package is unzipped; its lib/ lands there too.
     */
    public static String getNativeLibPath(String pluginName) {
        return getPluginHomeDir(pluginName);
    }

    /**
     * The native libraries of this CPU for the plug-in's class loader.
     */
    public static String getNativeLibPath(Context context) {
        // Unlike the overload above, this does not take a plug-in name. It always gives the root's
        // lib directory for this CPU.
        return getPluginRootDir() + PluginUtils.getLibDir(PluginUtils.getCpuType());
    }

    public static String getPluginMetaPath(String pluginName) {
        return getPluginHomeDir(pluginName) + PluginUtils.META_FILE_NAME;
    }

    /**
     * The installed plug-in package (zip), kept for diff updates.
     */
    public static String getPluginPath(String pluginName) {
        // For plugin_ireader this is <storage>ireader_plug/plugins/plugin_ireader.zip. The diff is
        // plugin_ireader_diff.zip and is unzipped into plugin_ireader_diff/.
        return getPluginsDir() + pluginName + ".zip";
    }

    /**
     * The downloaded diff package.
     */
    public static String getPluginDiffPath(String pluginName) {
        return getPluginsDir() + pluginName + "_diff.zip";
    }

    /**
     * Where the diff package is unzipped.
     */
    public static String getDiffDirPath(String pluginName) {
        return getPluginsDir() + pluginName + "_diff/";
    }

    /**
     * The downloaded update: the diff package, or else the full package.
     */
    public static String buildPath(String pluginName, boolean isDiff) {
        if (isDiff) {
            return getPluginDiffPath(pluginName);
        }
        // The full update goes to plugin_ireader_update.zip, next to the installed package.
        return getPluginsDir() + pluginName + "_update.zip";
    }

    public static void ensureDirs() {
        FileUtils.createDirectory(getPluginsDir());
        FileUtils.createDirectory(getDalvikCacheDir());
    }
}
