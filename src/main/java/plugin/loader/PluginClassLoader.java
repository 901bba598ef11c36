package plugin.loader;

import dalvik.system.DexClassLoader;

/**
 * Loads the plug-in's classes from plug.jar.
 */
public class PluginClassLoader extends DexClassLoader {

    /**
     * optDir receives the optimized dex. libPath is searched for native libraries.
     */
    public PluginClassLoader(String dexPath, String optDir, String libPath, ClassLoader parent) {
        super(dexPath, optDir, libPath, parent);
    }
}
