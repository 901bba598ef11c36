/*
 * Tests the plug-in update check against a local UpdateServer that serves an unsigned package and
 * announces version 10001. It covers announcing, downloading, the daily download limit, errors for
 * a bad answer or a stopped server, UpdateInfo's parsing, and loading a pending update. setUp
 * points ApiUrls.PARAM_URL at a fresh server and tearDown stops it, so no server outlives its
 * test. Most tests run TestHost.install and keep only the callbacks after the install's first two,
 * which checkCalls cuts off.
 */
package plugin.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dalralia.plug.api.IreaderPlugApi;
import com.dalralia.plug.utils.PlugMsg;
import com.dalralia.plug.utils.PluginPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import app.net.ApiUrls;
import app.plugin.AbstractPlugin;
import app.plugin.PluginFactory;
import app.plugin.PluginPaths;
import app.plugin.PluginUtils;
import stub.UpdateServer;
import stub.PluginPackage;
import testing.TestHost;
import testing.TestHost.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdateTest {
    private static final String NAME = PluginUtils.IREADER_PLUGIN;
    private Application app;
    private HostActivity activity;
    private File pkg;
    private UpdateServer server;

    @Before
    public void setUp() throws Exception {
        app = TestHost.reset();
        activity = Robolectric.setupActivity(HostActivity.class);
        pkg = PluginPackage.unsigned(app.getCacheDir());
        // The server announces 10001 unless a test calls setVersion(0), which the tests expect to
        // count as no update.
        server = new UpdateServer(pkg, 10001);
        ApiUrls.PARAM_URL = server.paramUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The update check's callbacks, after the install's two. */
    private List<String> checkCalls() throws InterruptedException {
        List<String> calls = TestHost.install(activity);
        return calls.subList(2, calls.size());
    }

    @Test
    public void aNewerVersionIsDownloadedAndInstalledOnTheNextStart() throws Exception {
        // The same unsigned package is the host asset, so the install fails with 206 and the
        // update check follows it.
        HostActivity.hostApk = PluginPackage.hostApk(pkg);
        // With auto update on, an announced version is downloaded instead of only reported.
        IreaderPlugApi.setEnableAutoUpdate(true);
        List<String> calls = checkCalls();
        assertEquals(Arrays.asList("onCheckUpdateStart", "onHasUpdate(10001)", "onDownloadStart"), calls.subList(0, 3));
        assertTrue(calls.contains("onProgressChange"));
        assertEquals("onDownloadSuccess", calls.get(calls.size() - 1));
        File update = new File(PluginPaths.buildPath(NAME, false));
        // The downloaded file must match the served package byte for byte, and the announced
        // version must be saved in PluginPrefs.
        assertArrayEquals(Files.readAllBytes(pkg.toPath()), Files.readAllBytes(update.toPath()));
        assertEquals(10001, PluginPrefs.getVersion(app, NAME));

        server.setVersion(0);
        // On the next start the downloaded file is gone afterwards; being the same unsigned
        // package, it still fails the install with 206.
        List<String> next = TestHost.install(activity);
        assertEquals(Arrays.asList("onInstall(false)", "onError(206, " + PlugMsg.getMsg(206) + ")",
                "onCheckUpdateStart", "onNoUpdate"), next);
        assertFalse(update.exists());
    }

    @Test
    public void withoutAutoUpdateAnUpdateIsOnlyAnnounced() throws Exception {
        // reset turned auto update off, so the check stops at onHasUpdate and writes no file.
        assertEquals(Arrays.asList("onCheckUpdateStart", "onHasUpdate(10001)"), checkCalls());
        assertFalse(new File(PluginPaths.buildPath(NAME, false)).exists());
    }

    @Test
    public void anEqualVersionIsNoUpdate() throws Exception {
        server.setVersion(0);
        assertEquals(Arrays.asList("onCheckUpdateStart", "onNoUpdate"), checkCalls());
    }

    @Test
    public void anAnswerThatIsNotJsonIsAnError() throws Exception {
        // Pointing the parameter URL at the download address makes the check read an answer that
        // is not JSON, reported as 211.
        ApiUrls.PARAM_URL = server.downloadUrl();
        assertEquals(Arrays.asList("onCheckUpdateStart", "onError(211, " + PlugMsg.getMsg(211) + ")"), checkCalls());
    }

    @Test
    public void downloadsPastTheDailyLimitAreRefused() throws Exception {
        IreaderPlugApi.setEnableAutoUpdate(true);
        IreaderPlugApi.setPluginDownloadMaxTimes(1);
        PluginPrefs.checkAndAddDownloadTimes(app);
        // With a limit of one and one download already counted, the third callback is error 214 in
        // place of onDownloadStart.
        assertEquals("onError(214, " + PlugMsg.getMsg(214) + ")", checkCalls().get(2));
    }

    @Test
    public void aStoppedServerIsAnError() throws Exception {
        server.stop();
        List<String> calls = checkCalls();
        // A refused connection ends the check with one error after onCheckUpdateStart; the code
        // itself is left open.
        assertEquals(2, calls.size());
        assertTrue(calls.get(1).startsWith("onError("));
    }

    @Test
    public void onlyTheNumberOneForcesAnUpdateAndOnlyTypeOneIsADiff() {
        UpdateInfo info = new UpdateInfo();
        // forced is true only for the number 1 and update_type 1 marks a diff; a boolean true
        // leaves forced false, and a missing update_type means a full update.
        assertTrue(info.parseJson("{\"forced\":1,\"update_type\":1}"));
        assertTrue(info.forced);
        assertFalse(info.fullUpdate);
        assertTrue(info.parseJson("{\"forced\":true}"));
        assertFalse(info.forced);
        assertTrue(info.fullUpdate);
    }

    @Test
    public void aPendingUpdateThatCantBeMergedOrFoundIsReported() throws Exception {
        PluginPaths.ensureDirs();
        // A pending diff is made by hand: a zip holding patch.apk at the diff path, and version
        // 10001 saved with the diff flag.
        PluginPackage.zip(new File(PluginPaths.buildPath(NAME, true)), "patch.apk", "diff");
        PluginPrefs.saveVersion(app, NAME, 10001, true);
        AbstractPlugin plug = PluginFactory.createPlugin(NAME);
        assertTrue(plug.hasUpdate(app));
        // The host's patchMerge library can't load here.
        assertEquals(PlugMsg.STATUS_PLUGIN_DIFF_PATCH_ERROR, plug.loadUpdate(app));
        // A failed merge also deletes the diff file.
        assertFalse(new File(PluginPaths.getPluginDiffPath(NAME)).exists());

        // Saved as a full update, for which no package file exists, the same version isn't
        // pending, and loadUpdate reports the file missing.
        PluginPrefs.saveVersion(app, NAME, 10001, false);
        assertFalse(plug.hasUpdate(app));
        assertEquals(PlugMsg.STATUS_PLUGIN_DOWNLOAD_FILE_NOT_EXIST, plug.loadUpdate(app));
    }
}
