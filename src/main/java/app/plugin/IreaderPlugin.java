package app.plugin;

import android.content.Context;

import com.dalralia.plug.utils.PlugMsg;
import com.dalralia.plug.utils.PluginPrefs;
import com.torbedor.iReader.tools.PatchUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * The reader plug-in: installs the package that the host app ships as asset plug.zip, or a
 * downloaded update. A package is a zip of the plug-in's .apk and its plugin.meta.
 */
public class IreaderPlugin extends BasePlugin {
    /** The name the package's .apk is unzipped under: plug.jar without its suffix. */
    private static final String PLUG_NAME = PluginUtils.PLUG_JAR_NAME.substring(0,
            PluginUtils.PLUG_JAR_NAME.length() - PluginUtils.JAR_SUFFIX.length());

    public IreaderPlugin(String pluginName) {
        super(pluginName);
    }

    @Override
    public int loadPlugin(Context context) {
        // If the host ships no plug.zip, this returns the same status as a failed copy.
        InputStream in;
        try {
            in = context.getAssets().open(PluginUtils.PLUG_ZIP_NAME);
        } catch (IOException e) {
            return PlugMsg.STATUS_PLUGIN_COPLY_FILE_FAILED_FROM_ASSET;
        }
        String packagePath = PluginPaths.getPluginPath(pluginName);
        // The plugins/ directory may not exist yet, so it is made before the write.
        FileUtils.makeParentDirs(packagePath);
        if (FileUtils.writeStreamToFile(in, packagePath) != 0) {
            return PlugMsg.STATUS_PLUGIN_COPLY_FILE_FAILED_FROM_ASSET;
        }
        return install(context);
    }

    /**
     * Installs the update that hasUpdate found: the full package, or the diff merged with the
     * installed package. Success clears the pending version.
     */
    @Override
    public int loadUpdate(Context context) {
        String updatePath = PluginPaths.buildPath(pluginName, false);
        // isDiffUpdate says whether the downloaded update is a diff. A diff is first merged into a
        // full package at updatePath.
        if (isDiffUpdate) {
            int status = mergeDiff(updatePath);
            if (status != PlugMsg.STATUS_PLUGIN_OK) {
                return status;
            }
        } else if (!FileUtils.isExistingFile(updatePath)) {
            return PlugMsg.STATUS_PLUGIN_DOWNLOAD_FILE_NOT_EXIST;
        }
        // The update replaces the installed package, so install unzips it, and the next diff
        // update patches it.
        FileUtils.moveFile(updatePath, PluginPaths.getPluginPath(pluginName));
        int status = install(context);
        if (status == PlugMsg.STATUS_PLUGIN_OK) {
            // The pending version is cleared only after a successful install. A failed install
            // leaves it saved.
            PluginPrefs.saveVersion(context, pluginName, 0, false);
        }
        return status;
    }

    /**
     * Patches the installed package with the downloaded diff into the full package at updatePath.
     */
    private int mergeDiff(String updatePath) {
        if (!FileUtils.isExistingFile(PluginPaths.getPluginDiffPath(pluginName))) {
            return PlugMsg.STATUS_PLUGIN_DOWNLOAD_DIFF_FILE_NOT_EXIST;
        }
        // The installed plug-in is checked before it is patched.
        if (!PluginUtils.verifyPlugin(pluginName, PLUG_NAME)) {
            applyUpdate();
            return PlugMsg.STATUS_PLUGIN_UNZIP_DIFF_FILE_FAILED;
        }
        // The old output is deleted first. Then the existence check below shows only what this
        // patch wrote.
        FileUtils.deleteFile(updatePath);
        try {
            // Arguments are the installed package, the output path, and the plug.jar unzipped from
            // the diff. A missing native library is caught. The existence of the output then
            // decides the result.
            PatchUtil.patch(PluginPaths.getPluginPath(pluginName), updatePath,
                    PluginPaths.getDiffDirPath(pluginName) + PLUG_NAME + PluginUtils.JAR_SUFFIX);
        } catch (LinkageError e) {
            // The host app's patchMerge library is missing.
            e.printStackTrace();
        }
        if (!FileUtils.isExistingFile(updatePath)) {
            applyUpdate();
            return PlugMsg.STATUS_PLUGIN_DIFF_PATCH_ERROR;
        }
        return PlugMsg.STATUS_PLUGIN_OK;
    }

    /**
     * Unzips the package at getPluginPath and checks it; on failure removes what was unzipped.
     */
    private int install(Context context) {
        // The class loader is built only after every check has passed.
        int status = unzipAndVerify();
        if (status == PlugMsg.STATUS_PLUGIN_OK) {
            initClassLoader(context);
        } else {
            applyUpdate();
        }
        return status;
    }

    /**
     * Checks run in order: unzip, meta, native libraries, file MD5s. Each failure returns its own
     * status.
     */
    private int unzipAndVerify() {
        if (!PluginUtils.installPlugin(pluginName, PLUG_NAME)) {
            return PlugMsg.STATUS_PLUGIN_UNZIP_FILE_FAILED;
        }
        PluginMeta meta = getPluginInfo();
        if (meta == null) {
            return PlugMsg.STATUS_PLUGIN_META_FILE_PARSE_ERROR;
        }
        if (!verifyAndExtract(PluginPaths.getPlugJarPath(), PluginUtils.getCpuType())) {
            return PlugMsg.STATUS_PLUGIN_COPLY_SO_FILE_FAILED;
        }
        if (!isPluginComplete(meta.version, true)) {
            return PlugMsg.STATUS_PLUGIN_CHECK_INSTALL_FAILED_INCLUDE_MD5;
        }
        return PlugMsg.STATUS_PLUGIN_OK;
    }
}
