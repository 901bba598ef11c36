/*
 * Provides the shared file-based behaviour for plugins: update detection from a downloaded version
 * stored in PluginPrefs, completeness checks against the file list in the plugin's PluginMeta,
 * cleanup after an update, and class-loader creation. hasUpdate records in isDiffUpdate whether a
 * diff download is present, and isInstalled and applyUpdate read that flag, so hasUpdate must run
 * first. Versions are integers read as major*10000 + minor*100 + patch. An update needs the same
 * major part as the host's required version and a larger value in the last four digits. A full
 * check compares each file's MD5 with a digest decrypted by the embedded RSA public key.
 */
package app.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.dalralia.plug.PlugBuildConfig;
import com.dalralia.plug.tools.LOG;
import com.dalralia.plug.utils.PluginPrefs;

import java.io.File;

import plugin.loader.PluginClassLoader;

public abstract class BasePlugin extends AbstractPlugin {
    protected boolean isDiffUpdate = false;
    public static final int STATE_READY = 1;
    public static final int STATE_PENDING = 2;
    public static final int STATE_ERROR = 3;
    
    static final String RSA_PUBLIC_KEY_BACKUP = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNf/Rpgdfom9qA+gxTKiYyKNw6BXjUAtIs9K6sFInwUw7lz+CHpFpRIfaJk4UbhpvkrGPAdqVxw9F2IFARMhbMQAgRf4Qt0h0QuozFzSEIuT2NZ7XtAVnJSKBk+VAUnHSgdZ1RGp7x3YdhW8PF2els9vn+uJ7iFlMlpfzT7r1TXQIDAQAB";
    static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC43ybfty3yUYJylo3daJTH9CCqHp0jQBCoyb81qgo2Pkuczv0xrrn74/vml6w8l1xsU5T2CMPZvuijIA84Rkfp1bD8+8vZLRprCSSwtn+cdObkx45uIBWZj5p/JpTErwXFTNZNhi7MxoxwzpNnBK51tTOyycAeCO421FQXq4C/2wIDAQAB";

    public BasePlugin(String pluginName) {
        super(pluginName);
    }

    @Override
    public boolean hasUpdate(Context context) {
        int downloadVersion = PluginPrefs.getVersion(context, pluginName);
        isDiffUpdate = hasDownloadedDiff(context);
        LOG.d("plugin2 diff2 BasePlugin hasUpdate downloadVersion: " + downloadVersion + " mIsDiff: "
                + isDiffUpdate);
        // A stored version of 0 is treated as no pending download.
        if (downloadVersion == 0) {
            return false;
        }

        // isInstalled picks the diff or full download path from isDiffUpdate, so the flag set just
        // above decides which file must exist.
        if (!isInstalled()) {
            return false;
        }

        boolean updatable = hasUpdateForVersion(downloadVersion);
        LOG.d("plugin2 diff2 BasePlugin hasUpdate hasUpdate: " + updatable);
        return updatable;
    }

    private boolean hasDownloadedDiff(Context context) {
        boolean downloaded = PluginPrefs.isDiff(context, pluginName);
        if (downloaded) {
            // The preference alone is not enough; the diff file must also exist at its download
            // path.
            String diffPath = PluginPaths.buildPath(pluginName, true);
            File diffFile = new File(diffPath);
            downloaded = diffFile != null && diffFile.exists();
        }
        return downloaded;
    }

    private boolean isInstalled() {
        String path = PluginPaths.buildPath(pluginName, isDiffUpdate);
        File file = new File(path);
        return file != null && file.exists();
    }

    @Override
    public boolean hasUpdateForVersion(int dstVer) {
        int currVersion = getCurrentVersion();
        LOG.d("plugin2 BasePlugin hasUpdate currVersion: " + currVersion + " dstVer: " + dstVer);
        
        return isCompatibleUpdate(dstVer, currVersion);
    }

    @Override
    public boolean isPluginComplete(double dstVer, boolean check) {
        PluginMeta pluginInfo = getPluginInfo();
        if (pluginInfo == null) {
            return false;
        }
        // A dstVer of zero skips the version test; otherwise the recorded version must be at least
        // dstVer.
        if (dstVer != AbstractPlugin.ZERO_VALUE && dstVer > pluginInfo.version) {
            return false;
        }

        if (pluginInfo.files != null) {
            String libName = PluginUtils.getLibDir(PluginUtils.getCpuType());
            File file;
            
           
            String libTopPath = "";
            
            // The IREADER plugin keeps its files directly under the plugin root. Other plugins use
            // a per-name directory, and their libraries sit one level further down, under the
            // value read by readPathInfo.
            if (TextUtils.equals(pluginInfo.cfgName, PluginUtils.IREADER_PLUGIN)) {
                libTopPath = PluginPaths.getPluginRootDir();
            } else {
                libTopPath = PluginPaths.getPluginRootDir() + pluginInfo.cfgName+File.separator+
                        PluginUtils.readPathInfo(pluginInfo.cfgName) + File.separator;
            }
           
            String topPath = "";
            if (TextUtils.equals(pluginInfo.cfgName, PluginUtils.IREADER_PLUGIN)) {
                topPath = PluginPaths.getPluginRootDir();
            } else {
                
                topPath = PluginUtils.getPluginDir(pluginInfo.cfgName);
            }
            for (PluginMeta.FileEntry fileInfo : pluginInfo.files) {
                file = null;
                
                
                // Native libraries in the current CPU's lib directory are looked up by plain name
                // first, then by the name with the cached file-name suffix. Entries with the APK
                // suffix resolve to getPluginPath, and every other entry sits under topPath.
                if (fileInfo.fileName.endsWith(".so") && fileInfo.fileName.startsWith(libName)) {
                    if (FileUtils.isExistingFile(libTopPath + fileInfo.fileName)) {
                        file = new File(libTopPath + fileInfo.fileName);
                    } else {
                        file = new File(libTopPath + PluginUtils.addNameSuffix(fileInfo.fileName,getCachedFileName()));
                    }
                    
                } else if (fileInfo.fileName.endsWith(PluginUtils.APK_SUFFIX)) {
                    file = new File(getPluginPath(pluginName));
                } else {
                    file = new File(topPath + fileInfo.fileName);
                }
                
                if (check) {
                    if (! file.exists()) { 
                        return false;
                    }
                    
                    // fileMd5 is the hex of an RSA-encrypted digest. Decrypting it with the public
                    // key gives the expected MD5, which is compared as hex with the file's own
                    // MD5. A failed decryption leaves md5Bytes null and fails the check.
                    byte[] decryptMd5 = HashUtil.hexToBytes(fileInfo.fileMd5);
                    byte[] md5Bytes = null;
                    try {
                        md5Bytes = RsaUtils.decryptBytesByPublicKey(decryptMd5,
                                RSA_PUBLIC_KEY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (md5Bytes == null) {
                        return false;
                    }
                    byte[] localMd5 = HashUtil.md5File(file);
                    if (localMd5 == null) {
                        return false;
                    }
                    
                    if (! HashUtil.toHexString(localMd5).equals(HashUtil.toHexString(md5Bytes))) {                       
                        return false;
                    }

                } else {
                    if (! file.exists()) {
                        return false;
                    }
                }
            }
        }
        return true;       
    }

    @Override
    public int getMinAppVersion() {
        return 200;
    }

    @Override
    public boolean applyUpdate() {
        try {
            // A diff update removes the diff file and its directory and resets the flag. A full
            // update deletes only the downloaded plugin file. Both then delete the whole plugin
            // root directory recursively.
            if (isDiffUpdate) {
                FileUtils.removePath(PluginPaths.getPluginDiffPath(pluginName));
                FileUtils.deletePath(PluginPaths.getDiffDirPath(pluginName));
                isDiffUpdate = false;
            } else {
                FileUtils.deleteFile(PluginUtils.getPluginFile(pluginName));
            }
            String cacheDir = PluginPaths.getPluginRootDir();
            FileUtils.deleteRecursively(new File(cacheDir));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public int getCurrentVersion() {
        // Checks only that the listed files exist, not their digests. A missing file or missing
        // metadata gives 0, which isCompatibleUpdate accepts for any target.
        if (isPluginComplete(ZERO_VALUE, false)) {
            PluginMeta pluginInfo = getPluginInfo();
            if (pluginInfo != null) {
                return pluginInfo.version;
            }
        }
        return 0;
    }

    @Override
    public int getRequiredVersion() {      
        return PlugBuildConfig.MIN_HOST_VERSION_CODE;
    }

    @Override
    public String getVersionName() {
        PluginMeta pluginInfo = getPluginInfo();
        if (pluginInfo != null) {
            return pluginInfo.pluginName;
        }
        return null;
    }

    @Override
    public PluginMeta getPluginInfo() {      
        return PluginUtils.loadPluginInfo(pluginName);
    }

    /**
     * Creates the plugin home directory, then passes the plugin package path, that directory and
     * the lib directory name for cpuType to ZipUtils.extractByPrefix and returns its result.
     */
    protected boolean verifyAndExtract(String filePath, int cpuType) {
        String cacheDir = PluginPaths.getPluginHomeDir(pluginName);
        FileUtils.createDirectory(cacheDir);
        String localNativeDir = PluginUtils.getLibDir(cpuType);
        return ZipUtils.extractByPrefix(getPluginPath(pluginName), cacheDir, localNativeDir); 
    }

    public String getPluginPath(String pluginName) {
        // Web plugins use the cached file name with the APK suffix, IREADER uses the shared jar
        // path, and all others use the cached file name with the jar suffix; the web and other
        // paths sit under the plugin's directory.
        if (PluginUtils.isWebPlugin(pluginName)) {
            return PluginUtils.getPluginDir(pluginName) + getCachedFileName() + PluginUtils.APK_SUFFIX;
        }
        if (TextUtils.equals(pluginName, PluginUtils.IREADER_PLUGIN)) {
            return PluginPaths.getPlugJarPath();
        }
        return PluginUtils.getPluginDir(pluginName) + getCachedFileName() + PluginUtils.JAR_SUFFIX;
    }

    @Override
    public void initClassLoader(Context context) {
        String nativeLibDir = PluginPaths.getNativeLibPath(context);
        // The loader is built on the shared jar path and the dalvik cache directory, with the
        // parent of the app's own class loader as its parent. It is stored in the static
        // PluginLoader.classLoader field.
        PluginLoader.classLoader = new PluginClassLoader(PluginPaths.getPlugJarPath(),
                PluginPaths.getDalvikCacheDir(), nativeLibDir,
                context.getClassLoader().getParent());
    }

    
    protected boolean isCompatibleUpdate(int dstVer, int currVersion) {
        // A current version of 0 accepts any target, even one that fails validation.
        if (currVersion == 0) {
            return true;
        }

        
        int[] dstParts = splitVersion(dstVer);
        if (dstParts == null) {
            return false;
        }

        
        // The major part is compared with the host's required version, not the current one.
        // Example: with required 20105 (major 2), target 20300 against current 20210 passes the
        // major test, and build 300 beats 210, so it is accepted; 30000 would be refused.
        int[] currParts = splitVersion(getRequiredVersion());     
        if (currParts == null) {          
            return false;
        }

        
        if (dstParts[0] != currParts[0]) {         
            return false;
        }

        // A non-zero current version outside 1..999999 cannot be split and is treated as
        // updatable.
        if (splitVersion(currVersion) == null) {          
            return true;
        }
               
        if (getBuildNumber(dstVer) > getBuildNumber(currVersion)) {
            return true;
        }
       
        return false;
    } 

    
    protected int[] splitVersion(int version) {
        if (! isValidVersion(version)) {
            return null;
        }
        int[] parts = new int[3];
        // Example: 20305 splits into 2, 3 and 5.
        parts[0] = version / 10000;
        parts[1] = (version / 100) % 100;
        parts[2] = version % 100;
        return parts;
    }

    
    /**
     * partIndex is 1-based: 1 is major, 2 minor, 3 patch. Other indexes and invalid versions give
     * 0.
     */
    protected int getVersionPart(int version, int partIndex) {
        int[] parts = splitVersion(version);
        if (parts == null) {
            return 0;
        }

        int ret = 0;
        if (partIndex == 1) {
            ret = parts[0];
        } else if (partIndex == 2) {
            ret = parts[1];
        } else if (partIndex == 3) {
            ret = parts[2];
        }
        return ret;
    }

    
    protected int getBuildNumber(int version) {
        if (! isValidVersion(version)) {
            return 0;
        }
        // Drops only the major part, so minor and patch compare together; 20305 gives 305.
        return version % 10000;
    }

    
    private boolean isValidVersion(int version) {
        // Accepts 1 through 999999, which leaves at most two digits for the major part.
        return !(version <= 0 || version > 999999);
    }
    
  
}
