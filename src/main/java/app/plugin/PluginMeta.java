/*
 * Holds the fields of plugin.meta; parseJson fills them from the decrypted JSON text. Absent keys
 * fall back to the defaults of opt*: 0 for the version and "" for names and MD5s.
 */
package app.plugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in's plugin.meta, read after its RSA decryption.
 */
public class PluginMeta {
    /**
     * 0 when the "version" key is absent or not a number.
     */
    public int version;
    public String pluginName;
    public String cfgName;
    public List<FileEntry> files;

    public static class FileEntry {
        public String fileName;
        /** Hex of the RSA-encrypted MD5 of the file. */
        public String fileMd5;
    }

    /**
     * @return false when the text is not a JSON object
     */
    public boolean parseJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            version = obj.optInt("version");
            pluginName = obj.optString("plugin_name");
            cfgName = obj.optString("cfg_name");
            JSONArray array = obj.optJSONArray("files");
            // Replaced on every parse and left empty when "files" is missing, so it is non-null
            // after any parse that returns true.
            files = new ArrayList<FileEntry>();
            for (int i = 0; array != null && i < array.length(); i++) {
                // A "files" element that is not an object throws here, so parseJson returns false
                // with the earlier fields already set.
                JSONObject item = array.getJSONObject(i);
                FileEntry entry = new FileEntry();
                entry.fileName = item.optString("file_name");
                entry.fileMd5 = item.optString("file_md5");
                files.add(entry);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
