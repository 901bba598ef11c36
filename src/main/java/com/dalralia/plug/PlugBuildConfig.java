package com.dalralia.plug;

/**
 * Build settings of the SDK. Versions are MMmmpp ints, e.g. 10000 is 1.0.0.
 */
public final class PlugBuildConfig {
    /** Version of the plug-in package that the host ships as asset plug.zip; 0 skips the preset check. */
    public static final int VERSION_CODE = 10000;
    /** A plug-in update must have the same major part as this version. */
    public static final int MIN_HOST_VERSION_CODE = 10000;
    /**
     * These are compile-time constants, so classes that read them must be recompiled after a
     * change.
     */
    public static final boolean ENABLE_ANALYTICS = true;
    public static final boolean ENABLE_LOG = false;
}
