package app.plugin;

import android.text.TextUtils;

/**
 * Creates the plug-in object for a plug-in name.
 */
public class PluginFactory {

    /**
     * @return the plug-in for "plugin_ireader", or null for a name this SDK has no plug-in for
     */
    public static AbstractPlugin createPlugin(String name) {
        // Only plugin_ireader has a plug-in. Any other name gives null, and callers must check for
        // it.
        if (TextUtils.equals(name, PluginUtils.IREADER_PLUGIN)) {
            return new IreaderPlugin(name);
        }
        return null;
    }
}
