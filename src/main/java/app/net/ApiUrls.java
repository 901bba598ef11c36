package app.net;

import com.dalralia.plug.utils.Constants;

/**
 * URL接口
 */
public class ApiUrls {
    /** Update API address; a host (or a test) may point it at another server. */
    public static String PARAM_URL= "https://api.bookapp.example/fm/u/p/api.php?Act=vendorGetParam";
    public static final String BASE_URL = "https://api.bookapp.example";

    /**
     * 拼接插件参数请求地址
     * @param pluginVersion
     * @param channel
     */
    public static String buildPluginUrl(int pluginVersion, String channel) {
        // PARAM_URL already has a query, so parameters are joined with '&'; channel_id comes from
        // Constants, not the channel argument, which goes unused.
        StringBuffer url = new StringBuffer();
        url.append(PARAM_URL);
        if(PARAM_URL.contains("?")) {
            url.append("&");
        } else {
            url.append("?");
        }
        url.append("plug_version="+pluginVersion);
        url.append("&channel_id="+Constants.CUSTOMER_ID);
        url.append("&plug_tool_version="+Constants.TOOL_VERSIOON);
        return url.toString();
    }
}
