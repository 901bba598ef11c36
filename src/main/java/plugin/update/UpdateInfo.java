/*
 * Holds the update server's JSON reply as public fields filled by parse, which PluginUpdater reads
 * to decide whether and how to download. parseJson builds the JSONObject first, and returns false
 * only when that object is null.
 */
package plugin.update;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
    public static final int TYPE_FULL = 0;
    public static final int TYPE_DIFF = 1;

    public boolean needUpdate;
    public int version;
    public String downloadUrl;
    public String diffDownloadUrl;
    public boolean forced; // 是否强制升级
    public boolean fullUpdate = true;

    public boolean parseJson(String responseString) {
        return parse(toJsonObject(responseString));
    }

    public boolean parse(JSONObject json) {
        if (json == null) return false;
        needUpdate = json.optBoolean("need_update");
        version = json.optInt("version");
        // optString yields an empty string for a missing key, and the updater rejects an empty
        // URL.
        downloadUrl = json.optString("download_url");
        diffDownloadUrl = json.optString("diff_download_url");
        // Only a value that reads as the integer 1 sets forced; a missing key gives 0.
        forced = json.optInt("forced") == 1;

        // Any update_type other than 1 means a full update, including a missing key, which reads
        // as 0.
        fullUpdate = json.optInt("update_type") != TYPE_DIFF;
        return true;
    }

    /**
     * Malformed text is logged and gives null.
     */
    public JSONObject toJsonObject(String responseString) {
        JSONObject result = null;
        try {
            result = new JSONObject(responseString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
