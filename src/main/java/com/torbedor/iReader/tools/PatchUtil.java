/*
 * Loads the native patchMerge library once and exposes its patch routine, which takes the old APK,
 * output and patch paths.
 */
package com.torbedor.iReader.tools;

public class PatchUtil {

    static {
        System.loadLibrary("patchMerge");
    }

    public static native int patch(String oldApk, String outApk, String patch );
}
