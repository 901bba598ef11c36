/*
 * Resolves where each plugin lives on disk, installs and patches plugins by unzipping them, reads
 * plugin metadata, detects the CPU type and manages the plugin process. Names starting with
 * WEB_PLUGIN_PREFIX go under PluginPaths' root directory, and all other names go under its plugins
 * directory. Metadata is read by loadPluginInfo: readSignature decrypts plugin.meta with
 * RsaUtils.decryptByPublicKey, and PluginMeta.parseJson parses the resulting text.
 * getPluginVersion falls back to DEFAULT_VERSION whenever that chain yields nothing. The process
 * helpers look up running processes through ActivityManager and match them by name or pid.
 */
package app.plugin;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.dalralia.plug.utils.Constants;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class PluginUtils {
    public static final String META_FILE_NAME = "plugin.meta";
    public static final String JAR_SUFFIX = ".jar";
    public static final String APK_SUFFIX = ".apk";
    public static final String PATH_INFO_FILE = "pathinfo";
    public static final String INDEX_SUFFIX = ".i";
    public static final String PLUG_JAR_NAME = "plug.jar";
    public static final String PLUG_ZIP_NAME = "plug.zip";

    /**
     * These codes are returned by getCpuType and mapped to native library subdirectories by
     * getLibDir.
     */
    public static final int CPU_ARM = 1;
    public static final int CPU_X86 = 2;
    public static final int CPU_MIPS = 3;

    public static final String PDF_PLUGIN = "plugin_pdf";
    public static final String DICT_PLUGIN = "plugin_dict";
    public static final String OFFICE_PLUGIN = "plugin_office";
    public static final String WEB_SEARCH_PLUGIN = "pluginweb_search";
    public static final String IREADER_PLUGIN = "plugin_ireader";
    public static final String WEB_PLUGIN_PREFIX = "pluginweb";

    public static final int PLUGIN_TYPE_PDF = 1;
    public static final int PLUGIN_TYPE_2 = 2;
    public static final int PLUGIN_TYPE_DICT = 3;
    public static final int PLUGIN_TYPE_OFFICE = 4;
    public static final int PLUGIN_TYPE_WEB = 5;
    public static final int PLUGIN_TYPE_IREADER = 6;

    /**
     * getPluginVersion returns this value when no readable, parseable meta file exists.
     */
    public static final int DEFAULT_VERSION = 10000;

    /**
     * Web plugins sit directly under the root directory, so "pluginweb_search" maps to root +
     * "pluginweb_search/", while "plugin_pdf" maps to plugins dir + "plugin_pdf/". The trailing
     * slash lets callers append file names, as readPathInfo does with PATH_INFO_FILE.
     */
    public static String getPluginDir(String pluginName) {
        if (isWebPlugin(pluginName)) {
            return PluginPaths.getPluginRootDir() + pluginName + "/";
        } else {
            return PluginPaths.getPluginsDir() + pluginName + "/";
        }
    }

    /**
     * The prefix match is case-sensitive, and a null or empty name counts as not web, so such
     * names take the plugins-directory branch elsewhere.
     */
    public static boolean isWebPlugin(String pluginName) {
        if (!TextUtils.isEmpty(pluginName) && pluginName.startsWith(WEB_PLUGIN_PREFIX))
            return true;
        return false;
    }

    /**
     * A web plugin's file is named after the plugin and sits inside its own directory. Other
     * plugins use whatever path PluginPaths.getPluginPath gives.
     */
    public static String getPluginFile(String pluginName) {
        if (isWebPlugin(pluginName)) {
            return PluginUtils.getPluginDir(pluginName) + pluginName;
        } else {
            return PluginPaths.getPluginPath(pluginName);
        }
    }

    /**
     * Returns the whole pathinfo file as UTF-8 text. It returns null when the file is absent or
     * any read fails, because exceptions are swallowed and pathInfo is only set after the full
     * read. An empty file gives "".
     */
    public static String readPathInfo(String pluginName) {
        BufferedInputStream is = null;
        ByteArrayOutputStream bao = null;
        String pathInfo = null;
        String pathfile = PluginUtils.getPluginDir(pluginName) + PATH_INFO_FILE;
        try {
            if (!FileUtils.isExistingFile(pathfile))
                return null;
            is = new BufferedInputStream(new FileInputStream(pathfile));
            bao = new ByteArrayOutputStream();

            byte[] buffer = new byte[4 * 1024];
            int len = 0;
            // read returns -1 only at end of stream, so a zero-length read keeps looping instead
            // of ending the copy early.
            while ((len = is.read(buffer, 0, buffer.length)) > -1) {
                bao.write(buffer, 0, len);
            }
            pathInfo = new String(bao.toByteArray(), "UTF-8");
            bao.close();
        } catch (Exception e) {
        } finally {
            FileUtils.closeQuietly(is);
            FileUtils.closeQuietly(bao);
        }

        return pathInfo;
    }

    /**
     * Scans /proc/cpuinfo for "key: value" lines and returns the first match. For example, "model
     * name : Intel(R) Atom" gives CPU_X86. If nothing matches or the file can't be read, the
     * result stays at 1, which is CPU_ARM.
     */
    public static int getCpuType() {
        int cpuType = 1;
        try {
            FileInputStream fis = new FileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(ir);
            try {
                String nameProcessor = "Processor";
                String nameModel = "model name";
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    // Lines without a colon, or with extra colons inside the value, don't split
                    // into exactly two parts and are skipped.
                    String[] pairs = line.split(":");
                    if (pairs.length != 2)
                        continue;

                    String key = pairs[0].trim();
                    String value = pairs[1].trim();

                    // The ARM check compares "Processor" case-sensitively, while the MIPS check
                    // ignores case, so a "processor" key can match MIPS but not ARM.
                    if (key.compareTo(nameProcessor) == 0 && value.contains("ARM"))
                        return CPU_ARM;
                    if (key.compareToIgnoreCase(nameModel) == 0 && value.contains("Intel"))
                        return CPU_X86;
                    if (key.compareToIgnoreCase(nameProcessor) == 0 && value.contains("MIPS"))
                        return CPU_MIPS;
                }
            } finally {
                // The finally block also runs on the early returns inside the loop, so the readers
                // are closed on every path that opened them.
                br.close();
                ir.close();
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cpuType;
    }

    /**
     * Any code other than the three CPU constants falls back to the ARM directory.
     */
    public static String getLibDir(int cpuType) {
        switch (cpuType) {
            case CPU_ARM:
                return "lib/armeabi";
            case CPU_X86:
                return "lib/x86/";
            case CPU_MIPS:
                return "lib/mips/";
            default:
                return "lib/armeabi/";
        }
    }

    /**
     * Extracts the archive at pluginFilePath through ZipUtils.unzipWithRename, sending the plugin
     * file and native libraries to their PluginPaths locations. The boolean is ZipUtils' result
     * unchanged.
     */
    public static boolean installPlugin(String pluginName, String pluginFilePath) {
        ZipUtils unzipInstance = new ZipUtils();
        boolean result = unzipInstance.unzipWithRename(pluginName, pluginFilePath, PluginUtils.getPluginFile(pluginName),
                PluginPaths.getNativeLibPath(pluginName), true);
        return result;
    }

    /**
     * Unpacks the delta archive into the plugin's diff file and diff directory rather than the
     * install locations, and returns ZipUtils' result.
     */
    public static boolean verifyPlugin(String pluginName, String pathDelta) {
        ZipUtils unzipInstance = new ZipUtils();
        boolean result = unzipInstance.unzipWithRename(pluginName, pathDelta, PluginPaths.getPluginDiffPath(pluginName),
                PluginPaths.getDiffDirPath(pluginName), true);
        return result;
    }

    /**
     * Inserts the suffix before the last dot, so "dir/a.jar" with ".i" becomes "dir/a.i.jar". A
     * path with no dot makes substring throw; the catch then returns the input unchanged.
     */
    public static String addNameSuffix(String filePath, String suffix) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(filePath.substring(0, filePath.lastIndexOf(".")));
            sb.append(suffix);
            sb.append(filePath.substring(filePath.lastIndexOf(".")));
            return sb.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * 是否是插件进程执行环境
     *
     * @param context
     * @return
     */
    public static boolean isInSdkProcess(Context context) {
        return getCurrentProcessName(context).equals(Constants.PLUG_PROCESS_NAME);
    }

    /**
     * Finds the running app process whose pid equals this process's pid, and returns null if none
     * is listed.
     */
    private static String getCurrentProcessName(Context context) {

        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }

        return null;
    }

    public static String getHostPackageName() {
        return Constants.HOST_PACKAGE_NAME;
    }

    /**
     * A plugin counts as installed when the file at PluginPaths.getPlugJarPath exists.
     */
    public static boolean isPluginInstalled(Context context) {
        boolean ret = false;
        String path = PluginPaths.getPlugJarPath();
        File checkFile = new File(path);
        if (checkFile != null) {
            ret = checkFile.exists();
        }
        return ret;
    }

    /**
     * 删除已安装的插件
     *
     * @return
     */
    public static boolean deletePlugin() {
        //先删除dalvik缓存目录
        File dalvikDir = new File(PluginPaths.getDalvikCacheDir());
        // The cache deletion result is not checked; only the jar deletion below decides the return
        // value.
        if (dalvikDir != null && dalvikDir.exists())
            FileUtils.deleteRecursively(dalvikDir);
        //再删除plug包
        File checkFile = new File(PluginPaths.getPlugJarPath());
        if (checkFile != null && checkFile.exists()) {
            // The method returns true only when the jar existed and was deleted; it returns false
            // when the jar was already absent.
            return checkFile.delete();
        }
        return false;
    }

    //==================插件签名相关处理===================
    private static String readSignature(String pluginName) {
        // Reads the whole meta file, treats its contents as Base64 RSA ciphertext and decrypts it
        // with the embedded public key into the metadata text. It returns null when the file is
        // missing or empty, or when decryption fails, since decryptByPublicKey returns null on
        // error.
        String metaFile = PluginPaths.getPluginMetaPath(pluginName);
        File fileMeta = new File(metaFile);
        if (fileMeta.exists()) {
            InputStream inMeta = null;
            try {
                inMeta = new FileInputStream(fileMeta);
                ByteArrayOutputStream bao = new ByteArrayOutputStream();

                byte sigCode[] = new byte[512];
                int readLen = 0;
                int suffixLen = 0;
                while ((readLen = inMeta.read(sigCode, 0, sigCode.length)) > 0) {
                    bao.write(sigCode, 0, readLen);
                    // suffixLen totals the bytes read across chunks, so a zero-byte file is caught
                    // by the check below.
                    suffixLen += readLen;
                }

                if (suffixLen <= 0) {
                    inMeta.close();
                    bao.close();
                    return null;
                }

                String enSign = new String(bao.toByteArray(), "UTF-8");
                // The key must be a Base64 X.509 public key, which is the form decryptByPublicKey
                // decodes.
                String pubKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNf/Rpgdfom9qA+gxTKiYyKNw6BXjUAtIs9K6sFInwUw7lz+CHpFpRIfaJk4UbhpvkrGPAdqVxw9F2IFARMhbMQAgRf4Qt0h0QuozFzSEIuT2NZ7XtAVnJSKBk+VAUnHSgdZ1RGp7x3YdhW8PF2els9vn+uJ7iFlMlpfzT7r1TXQIDAQAB";
                String sign = RsaUtils.decryptByPublicKey(enSign, pubKey);

                inMeta.close();
                bao.close();

                return sign;
            } catch (Exception e) {
                e.printStackTrace();
                FileUtils.closeQuietly(inMeta);
            }
        }

        return null;
    }

    /**
     * Returns a PluginMeta only when the decrypted text is non-empty and parseJson accepts it;
     * every other case gives null.
     */
    public static PluginMeta loadPluginInfo(String pluginName) {
        String sign = readSignature(pluginName);
        if (!TextUtils.isEmpty(sign)) {
            PluginMeta info = new PluginMeta();
            if (info.parseJson(sign)) {
                return info;
            }
        }
        return null;
    }

    public static int getPluginVersion(String pluginName) {
        final PluginMeta dp = loadPluginInfo(pluginName);
        if (dp != null) {
            return dp.version;
        }
        return DEFAULT_VERSION;
    }

    /**
     * Returns the pid of the first running process whose name equals processName, or -1 if none
     * matches. TextUtils.equals lets a null name be compared without throwing.
     */
    public static int getProcessPid(Context context, String processName) {
        int pid = -1;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo proc : procList) {
            if (TextUtils.equals(processName, proc.processName)) {
                pid = proc.pid;
                break;
            }
        }

        return pid;
    }

    /**
     * 杀掉sdk进程
     *
     * @param context
     */
    public static void killSdkProcess(Context context) {
        killProcessByName(context, Constants.PLUG_PROCESS_NAME);
    }

    public static void killProcessByName(Context context, String processName) {
        int pid = getProcessPid(context, processName);
        // A -1 pid means no such process was running, so nothing is killed.
        if (pid != -1) {
            android.os.Process.killProcess(pid);
        }
    }
}
