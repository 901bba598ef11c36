/*
 * Drives the SDK's public calls end to end inside a Robolectric host and prints each result
 * without asserting anything. The application initializes the plug-in in attachBaseContext. The
 * test then registers the book-list provider and the download service, serves plug.zip through the
 * activity's assets, and points the update check at a local server. It runs install-and-update
 * twice, granting the storage permission on the first run. It then opens plug-in pages, fills and
 * queries the book list, opens books through the intents they start, and drives a download over a
 * bound IPC connection by advancing the main looper.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.dalralia.plug.api.IreaderPlugApi;
import com.dalralia.plug.book.IPCManager;
import com.dalralia.plug.book.OnDownloadListener;
import com.dalralia.plug.book.OpenBookManager;
import com.dalralia.plug.book.ProviderContract.BookList;
import com.dalralia.plug.book.ProviderManager;
import com.dalralia.plug.book.download.DownloadManager;
import com.dalralia.plug.utils.Constants;
import com.torbedor.iReader.core.download.plug.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import app.net.ApiUrls;
import plugin.update.PluginUpdater;
import stub.BookListProvider;
import stub.PluginPackage;
import stub.UpdateServer;

/**
 * Host example: what a host app does with the SDK, with Robolectric as the host app and the
 * stand-ins of stubs/ registered as its manifest would. Run it with
 * mvn -B test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 * It prints what each step returns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleRun.HostApplication.class)
public class ExampleRun {

    /**
     * Marks external storage as mounted before initPlugin runs, so the SDK's initialization
     * already sees mounted storage while the application is still attaching.
     */
    public static class HostApplication extends Application {
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            IreaderPlugApi.initPlugin(this, base);
        }
    }

    /**
     * One object serves as the install, update and launch listener; each callback only prints,
     * except onPluginNotInstall, which also shows the launch view.
     */
    public static class HostActivity extends Activity implements IreaderPlugApi.OnPluginInstallListener,
            IreaderPlugApi.OnPluginUpdateListener, IreaderPlugApi.OnLaunchPluginCallback {
        /** The host APK's assets, with the plug.zip that the host ships. */
        static AssetManager hostAssets;
        /**
         * Created in onCreate; onPluginNotInstall shows it, and run removes it after each jump.
         */
        TextView launchView;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            launchView = new TextView(this);
            launchView.setText("Loading the reader…");
        }

        /**
         * Returns the asset manager that run built around plug.zip, so the SDK's
         * context.getAssets().open(...) reads that package; it is null until run sets hostAssets,
         * which run does before setupActivity.
         */
        @Override
        public AssetManager getAssets() {
            return hostAssets;
        }

        /**
         * Robolectric does not deliver permission results by itself, so run calls this by hand;
         * only the request code and the grant results reach the SDK.
         */
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            IreaderPlugApi.onRequestPermissionsResult(requestCode, grantResults);
        }

        public void onInstall(boolean isInstallSuccess) { print("  install: onInstall(" + isInstallSuccess + ")"); }
        public void onHasNoPluginFile() { print("  install: onHasNoPluginFile"); }
        public void onError(int errorCode, String errorInfo) { print("  onError(" + errorCode + ", " + errorInfo + ")"); }
        public void onCheckUpdateStart() { print("  update: onCheckUpdateStart"); }
        public void onHasUpdate(int serverVersionCode) { print("  update: onHasUpdate(" + serverVersionCode + ")"); }
        public void onNoUpdate() { print("  update: onNoUpdate"); }
        public void onDownloadStart() { print("  update: onDownloadStart"); }
        public void onProgressChange(long currentSize, long totalSize) { print("  update: onProgressChange(" + currentSize + ", " + totalSize + ")"); }
        public void onDownloadSuccess() { print("  update: onDownloadSuccess"); }
        /**
         * No animation resource ids are supplied to the launch.
         */
        public int[] onGetLaunchAnimResIdArr() { return null; }

        public void onPluginNotInstall() {
            print("  onPluginNotInstall: showing the launch view");
            IreaderPlugApi.showPluginLaunchView(this, launchView);
        }
    }

    /**
     * The order matters: the provider, the service binding, the assets and the update URL must all
     * be in place before the first installPluginAndCheckUpdate call.
     */
    @Test
    public void run() throws Exception {
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        print("initPlugin ran in attachBaseContext: host package " + Constants.HOST_PACKAGE_NAME);

        // The host's manifest: the book-list provider and the download service.
        Robolectric.setupContentProvider(BookListProvider.class, "com.dalralia");
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // Makes a bindService call for the DownloadService component receive this service's
        // binder, which IPCManager.bindService relies on later.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), DownloadService.class.getName()), service.onBind(null));

        // The host ships plug.zip (here an unsigned one, so the signature check stops it at 206),
        // and an update server on this machine offers version 10001.
        File dir = new File(app.getCacheDir(), "example");
        File plugZip = PluginPackage.unsigned(dir);
        HostActivity.hostAssets = new AssetManager();
        // Builds a host APK holding plug.zip and adds it as the only asset path that getAssets
        // returns.
        HostActivity.hostAssets.addAssetPath(PluginPackage.hostApk(plugZip).getPath());
        UpdateServer server = new UpdateServer(plugZip, 10001);
        // Sends the SDK's update-parameter request to the local server instead of the real
        // endpoint.
        ApiUrls.PARAM_URL = server.paramUrl();
        // Without this, installPluginAndCheckUpdate would not ask the server for an update.
        IreaderPlugApi.setEnableAutoUpdate(true);

        HostActivity activity = Robolectric.setupActivity(HostActivity.class);
        // The second run repeats the call once the permission is held, showing how a later launch
        // behaves.
        for (int run = 1; run <= 2; run++) {
            print("installPluginAndCheckUpdate, run " + run + ":");
            IreaderPlugApi.installPluginAndCheckUpdate(activity, activity, activity);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // getLastRequestedPermission still returns the first request on run 2, so the run
            // check keeps the grant from happening twice.
            if (request != null && run == 1) {
                print("  storage permission asked: " + Arrays.toString(request.requestedPermissions) + ", granted");
                // Takes the activity started by the permission request off the queue, so that the
                // getNextStartedActivity calls later in the test see only the SDK's intents.
                shadowOf(activity).getNextStartedActivity();
                shadowOf(app).grantPermissions(request.requestedPermissions);
                // An array of PERMISSION_GRANTED, one entry per requested permission, e.g. two
                // permissions give {0, 0}.
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            // Lets the background install/update thread finish and its posted callbacks print
            // before the next run begins.
            awaitUpdater();
        }
        server.stop();

        print("isPluginInstalled: " + IreaderPlugApi.isPluginInstalled());
        IreaderPlugApi.jump2BookShelfPage(activity, activity);
        // This is true only if onPluginNotInstall ran and added the view to the decor view.
        print("  launch view on the decor view: " + (activity.launchView.getParent() == activity.getWindow().getDecorView()));
        // Removing the view before the next jump matters because adding a view that already has a
        // parent throws.
        IreaderPlugApi.removePluginLaunchView(activity, activity.launchView);
        IreaderPlugApi.jump2BookStore(activity, activity);
        IreaderPlugApi.removePluginLaunchView(activity, activity.launchView);
        IreaderPlugApi.jump2PlugWebPage(activity, "http://reader.example/store", activity);
        IreaderPlugApi.removePluginLaunchView(activity, activity.launchView);
        // Prints only the first queued started activity, or null if nothing was started.
        print("plug-in pages started: " + shadowOf(activity).getNextStartedActivity());
        IreaderPlugApi.acceleratePlugin(activity);
        print("acceleratePlugin started: " + shadowOf(app).getNextStartedService());

        // The type column decides which reader activity openBook starts for each path.
        addBook(activity, 1001, "First Book", "/sdcard/books/first.txt", OpenBookManager.BOOKTYPE_TXT, null);
        addBook(activity, 1002, "Second Book", "/sdcard/books/second.epub", OpenBookManager.BOOKTYPE_OEB, null);
        addBook(activity, 1003, "A Cartoon", "/sdcard/books/cartoon.zip", OpenBookManager.BOOKTYPE_CARTOON, "$##3-12##$");
        print("ProviderManager.getBookBean: " + ProviderManager.getBookBean(activity));
        print("  by path: " + ProviderManager.getBookBean(activity, "/sdcard/books/second.epub"));
        print("  by id: " + ProviderManager.getBookBean(activity, 1003));
        // The count printed after the delete shows whether exactly one row was removed.
        print("  deleteBook: " + ProviderManager.deleteBook(activity, "/sdcard/books/second.epub")
                + ", left: " + ProviderManager.getBookBean(activity).size());

        OpenBookManager.openBook(activity, "/sdcard/books/first.txt");
        Intent book = shadowOf(activity).getNextStartedActivity();
        print("openBook: " + book.getComponent().getClassName() + " FilePath=" + book.getStringExtra("FilePath"));
        OpenBookManager.openBook(activity, "/sdcard/books/cartoon.zip");
        Intent cartoon = shadowOf(activity).getNextStartedActivity();
        print("openCartoon: " + cartoon.getComponent().getClassName() + " chapter "
                + cartoon.getIntExtra("paintId", 0) + " page " + cartoon.getIntExtra("pageId", 0));

        IPCManager ipc = new IPCManager(new OnDownloadListener() {
            public void onUpdateDownloadProgress(int bookid, int progress) {
                print("  onUpdateDownloadProgress(" + bookid + ", " + progress + ")");
            }

            public void onUpdateDownloadStatus() {
                print("  onUpdateDownloadStatus");
            }
        });
        // Shows what startDownload returns while the IPC connection is not yet bound.
        print("startDownload before the connection: " + DownloadManager.startDownload(1001, ipc));
        ipc.bindService(activity);
        // Runs the queued service-connection callback, so the IPCManager holds the binder before
        // the next call.
        shadowOf(Looper.getMainLooper()).idle();
        print("startDownload: " + DownloadManager.startDownload(1001, ipc));
        // Advances the main looper by two service ticks, so the service can post progress that the
        // listener prints.
        shadowOf(Looper.getMainLooper()).idleFor(DownloadService.TICK_MS * 2, TimeUnit.MILLISECONDS);
        print("pauseOrReStartDownload: " + DownloadManager.pauseOrReStartDownload(1001, ipc));
        shadowOf(Looper.getMainLooper()).idle();
        print("stopDownload: " + DownloadManager.stopDownload(1001, ipc));
        shadowOf(Looper.getMainLooper()).idle();
        ipc.unBindService(activity);
    }

    /**
     * A null position is stored as a null column value; only the cartoon passes one.
     */
    private static void addBook(Context context, int bookId, String name, String path, int type, String position) {
        ContentValues values = new ContentValues();
        values.put(BookList.COLUMN_NAME_BOOK_ID, bookId);
        values.put(BookList.COLUMN_NAME_NAME, name);
        values.put(BookList.COLUMN_NAME_PATH, path);
        values.put(BookList.COLUMN_NAME_TYPE, type);
        values.put(BookList.COLUMN_NAME_READ_POSITION, position);
        context.getContentResolver().insert(BookList.CONTENT_URI, values);
    }

    /** Waits for the SDK's install and update thread, then runs the callbacks it posted. */
    private static void awaitUpdater() throws InterruptedException {
        // Finds the update thread by its name; if it has already ended or never started, there is
        // nothing to join. The wait is capped at 20 seconds.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (PluginUpdater.CHECK_UPDATE_THREAD_NAME.equals(thread.getName())) {
                thread.join(20000);
            }
        }
        // Runs the callbacks that the thread posted to the main looper, so their prints appear in
        // order.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
