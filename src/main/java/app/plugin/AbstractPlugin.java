/*
 * Defines what each plugin implementation must supply: update detection, completeness checks,
 * loading, class-loader setup and version queries, all keyed by the name given at construction.
 * Two helpers are shared by every subclass. getCachedFileName reads the path info through
 * PluginUtils.readPathInfo once and reuses it while it is non-empty. getPluginType maps the name
 * to a PluginUtils type constant.
 */
package app.plugin;

import android.content.Context;
import android.text.TextUtils;

public abstract class AbstractPlugin {
	public static final double ZERO_VALUE = 0;
	public String pluginName;
	/**
	 * Empty until the first getCachedFileName call; if readPathInfo also gives an empty value, the
	 * next call reads again.
	 */
	protected String cachedFileName = "";

	public AbstractPlugin(String pluginName) {
		this.pluginName = pluginName;
	}

	public abstract boolean hasUpdate(Context context);

    public abstract boolean hasUpdateForVersion(int dstVer);

	public abstract boolean isPluginComplete(double dstVer, boolean check);

	public abstract int getMinAppVersion();

	public abstract int loadPlugin(Context context);

	/**
	 * Installs the downloaded update that hasUpdate found; returns a PlugMsg status.
	 */
	public abstract int loadUpdate(Context context);

	public abstract void initClassLoader(Context context);

	public abstract boolean applyUpdate();

    public abstract int getCurrentVersion();

    public abstract String getVersionName();

	public abstract int getRequiredVersion();
	
	public String getCachedFileName() {
        if (!TextUtils.isEmpty(cachedFileName)) {
            return cachedFileName;
        }
        cachedFileName = PluginUtils.readPathInfo(pluginName);
        return cachedFileName;
    }
	
	/**
	 * Exact names are tried first, then any non-empty name with the web prefix; every other name,
	 * null included, yields -1.
	 */
	public int getPluginType() {
        int pluginType = -1;
        if (PluginUtils.PDF_PLUGIN.equals(pluginName)) {
            pluginType = PluginUtils.PLUGIN_TYPE_PDF;
        } else if (PluginUtils.IREADER_PLUGIN.equals(pluginName)) {
            pluginType = PluginUtils.PLUGIN_TYPE_IREADER;
        } else if (PluginUtils.DICT_PLUGIN.equals(pluginName)) {
            pluginType = PluginUtils.PLUGIN_TYPE_DICT;
        } else if (PluginUtils.OFFICE_PLUGIN.equals(pluginName)) {
            pluginType = PluginUtils.PLUGIN_TYPE_OFFICE;
        } else if(!TextUtils.isEmpty(pluginName) && pluginName.startsWith(PluginUtils.WEB_PLUGIN_PREFIX)){
			pluginType = PluginUtils.PLUGIN_TYPE_WEB;
		}
        return pluginType;
    }
	
	public PluginMeta getPluginInfo() {
	    return null;
	}
}
