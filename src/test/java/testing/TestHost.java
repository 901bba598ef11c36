package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Looper;

import com.dalralia.plug.api.IreaderPlugApi;
import com.dalralia.plug.utils.PermissionUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.plugin.FileUtils;
import app.plugin.PluginPaths;
import plugin.update.PluginUpdater;

/**
 * The host's side in tests: mounted storage with no plug-in, an activity whose APK assets the test
 * chooses, listeners that record their calls, and a wait for the SDK's install thread.
 */
public class TestHost {

    /** A host activity; its APK holds the assets of hostApk, or none. */
    public static class HostActivity extends Activity {
        /**
         * Static so the activity Robolectric creates sees it; reset sets it back to null.
         */
        public static File hostApk;

        @Override
        public AssetManager getAssets() {
            if (hostApk == null) {
                return super.getAssets();
            }
            // A new AssetManager over hostApk on each call, so the host's assets are only those of
            // that file.
            AssetManager assets = new AssetManager();
            assets.addAssetPath(hostApk.getPath());
            return assets;
        }
    }

    /** Records the install and update callbacks in order. */
    public static class Events implements IreaderPlugApi.OnPluginInstallListener,
            IreaderPlugApi.OnPluginUpdateListener {
        public final List<String> calls = new ArrayList<String>();

        public void onInstall(boolean isInstallSuccess) { calls.add("onInstall(" + isInstallSuccess + ")"); }
        public void onHasNoPluginFile() { calls.add("onHasNoPluginFile"); }
        public void onError(int errorCode, String errorInfo) { calls.add("onError(" + errorCode + ", " + errorInfo + ")"); }
        public void onCheckUpdateStart() { calls.add("onCheckUpdateStart"); }
        public void onHasUpdate(int serverVersionCode) { calls.add("onHasUpdate(" + serverVersionCode + ")"); }
        public void onNoUpdate() { calls.add("onNoUpdate"); }
        public void onDownloadStart() { calls.add("onDownloadStart"); }
        public void onProgressChange(long currentSize, long totalSize) { calls.add("onProgressChange"); }
        public void onDownloadSuccess() { calls.add("onDownloadSuccess"); }
    }

    /** Mounted storage, no plug-in files, the SDK's settings at their defaults. */
    public static Application reset() {
        // Reports storage mounted for the SDK's storage checks.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Removes plug-in files left by an earlier test.
        FileUtils.deletePath(PluginPaths.getPluginRootDir());
        HostActivity.hostApk = null;
        // These settings are static; a test may change them, so each test starts from these
        // values.
        IreaderPlugApi.setEnableAutoUpdate(false);
        IreaderPlugApi.setPluginDownloadMaxTimes(5);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        return app;
    }

    /** Runs installPluginAndCheckUpdate and waits for all its callbacks. */
    public static List<String> install(Activity activity) throws InterruptedException {
        Events events = new Events();
        IreaderPlugApi.installPluginAndCheckUpdate(activity, events, events);
        // Joins the update-check thread, found by name, for up to 20 seconds; a thread started
        // after this loop is not waited on.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (PluginUpdater.CHECK_UPDATE_THREAD_NAME.equals(thread.getName())) {
                thread.join(20000);
            }
        }
        // Delivers callbacks the thread posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return events.calls;
    }
}
