/*
 * Checks under Robolectric how the plug-in SDK installs from a host activity's assets and what it
 * reports. Four cases each end in a recorded callback sequence: no asset, an unsigned package, a
 * zip entry that climbs out of the plug-in root, and a denied storage permission. Other tests call
 * the zip, file and uninstall helpers directly. Each test starts from TestHost.reset, which mounts
 * storage, removes the plug-in files and grants permissions. It then sets HostActivity.hostApk to
 * choose the assets before TestHost.install runs the install and waits for its callbacks.
 */
package com.dalralia.plug.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import com.dalralia.plug.utils.PermissionUtils;
import com.dalralia.plug.utils.PlugMsg;
import com.dalralia.plug.utils.SystemUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.net.ApiUrls;
import app.plugin.FileUtils;
import app.plugin.PluginPaths;
import app.plugin.ZipUtils;
import stub.PluginPackage;
import testing.TestHost;
import testing.TestHost.HostActivity;

@RunWith(RobolectricTestRunner.class)
public class PluginInstallTest {
    private Application app;
    private HostActivity activity;

    @Before
    public void setUp() {
        app = TestHost.reset();
        // setupActivity takes the activity through create, start and resume, so the install gets a
        // live activity to work with.
        activity = Robolectric.setupActivity(HostActivity.class);
        // No update server: each check ends in an error after the install's callbacks.
        ApiUrls.PARAM_URL = "http://127.0.0.1:1/fm/u/p/api.php?Act=vendorGetParam";
    }

    @Test
    public void withoutAnAssetTheHostHasNoPluginFile() throws Exception {
        List<String> calls = TestHost.install(activity);
        // Only the first two calls are compared because the failing update check appends its own
        // callbacks after the install's.
        assertEquals(Arrays.asList("onInstall(false)", "onHasNoPluginFile"), calls.subList(0, 2));
        assertFalse(IreaderPlugApi.isPluginInstalled());
    }

    @Test
    public void anUnsignedAssetStopsAtTheMetaCheckAndLeavesNoPlugJar() throws Exception {
        // TestHost's getAssets adds hostApk's path to a fresh AssetManager, so the package written
        // here becomes the activity's only asset source.
        HostActivity.hostApk = PluginPackage.hostApk(PluginPackage.unsigned(app.getCacheDir()));
        List<String> calls = TestHost.install(activity);
        // The expected text comes from PlugMsg.getMsg, so the test follows the message table
        // rather than a copied string.
        assertEquals(Arrays.asList("onInstall(false)", "onError(206, " + PlugMsg.getMsg(206) + ")"),
                calls.subList(0, 2));
        // A failed meta check must leave nothing at the jar path, not even a partial copy.
        assertFalse(new File(PluginPaths.getPlugJarPath()).exists());
        assertFalse(IreaderPlugApi.isPluginInstalled());
    }

    @Test
    public void anAssetWithAnEntryOutsideTheRootFailsTheUnzip() throws Exception {
        // The package's single entry is named ../../escaped.txt, so writing it relative to the
        // plug-in root would place it two directories above.
        File pkg = PluginPackage.zip(new File(app.getCacheDir(), "evil.zip"), "../../escaped.txt", "x");
        HostActivity.hostApk = PluginPackage.hostApk(pkg);
        List<String> calls = TestHost.install(activity);
        assertEquals("onError(204, " + PlugMsg.getMsg(204) + ")", calls.get(1));
        // Resolving the same name against the root checks that nothing was written where the entry
        // points.
        assertFalse(new File(PluginPaths.getPluginRootDir(), "../../escaped.txt").exists());
    }

    @Test
    public void aDeniedStoragePermissionIsReported() throws Exception {
        // With the permissions denied, the install asks the activity for them, which the shadow
        // records as its last request.
        shadowOf(app).denyPermissions(PermissionUtils.STORAGE_PERMISSIONS);
        TestHost.Events events = new TestHost.Events();
        IreaderPlugApi.installPluginAndCheckUpdate(activity, events, events);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request code is taken from the recorded request rather than a constant, so the test
        // doesn't depend on its value.
        IreaderPlugApi.onRequestPermissionsResult(request.requestCode,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A single call is expected: with the permission refused, neither onInstall nor the update
        // check reports anything.
        assertEquals(Arrays.asList("onError(217, " + PlugMsg.getMsg(217) + ")"), events.calls);

        // An interrupted request answers with no results at all.
        IreaderPlugApi.installPluginAndCheckUpdate(activity, events, events);
        // events is reused, so calls accumulate; an empty result array must add exactly one call,
        // the same error as a plain denial.
        IreaderPlugApi.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new int[0]);
        assertEquals(2, events.calls.size());
        assertEquals(events.calls.get(0), events.calls.get(1));
        // Any context may ask for the device id.
        assertEquals("", SystemUtils.getDeviceId2(app));
    }

    @Test
    public void unzippingWritesTheFilesUnderDirectoryEntriesAndOverwritesOnlyWhenAsked() throws Exception {
        // Entries are given as name and content pairs: a directory entry lib/x86/ and a file
        // lib/x86/a.so holding new.
        File pkg = PluginPackage.zip(new File(app.getCacheDir(), "lib.zip"), "lib/x86/", "", "lib/x86/a.so", "new");
        File dir = new File(app.getCacheDir(), "out");
        dir.mkdirs();
        File so = new File(dir, "lib/x86/a.so");
        assertTrue(ZipUtils.extractByPrefix(pkg.getPath(), dir.getPath() + "/", "lib/x86"));
        assertEquals("new", FileUtils.readFileAsString(so.getPath()));
        FileUtils.deletePath(dir.getPath() + "/lib");
        // The extracted tree is removed first so extractMatching has to write a.so again; it must
        // return that file's canonical path.
        assertEquals(so.getCanonicalPath(), ZipUtils.extractMatching(pkg.getPath(), dir.getPath() + "/", "lib/x86", false));

        // With a.so now holding old, the three unzips show the overwrite flag: false keeps the
        // existing file and true replaces it.
        FileUtils.writeStreamToFile(new ByteArrayInputStream("old".getBytes()), so.getPath());
        assertTrue(new ZipUtils().unzipFile(pkg.getPath(), dir.getPath(), false));
        assertEquals("old", FileUtils.readFileAsString(so.getPath()));
        assertTrue(new ZipUtils().unzipWithRename(pkg.getPath(), "plug", pkg.getPath(), dir.getPath(), false));
        assertEquals("old", FileUtils.readFileAsString(so.getPath()));
        assertTrue(new ZipUtils().unzipWithRename(pkg.getPath(), "plug", pkg.getPath(), dir.getPath(), true));
        assertEquals("new", FileUtils.readFileAsString(so.getPath()));
    }

    @Test
    public void removingAPathDeletesAFileOrADirectoryWithItsFiles() throws Exception {
        File root = new File(app.getCacheDir(), "rm");
        File file = new File(root, "a/b/c.txt");
        // The parent directories a/b are created before the first write so it has a directory to
        // go into.
        FileUtils.makeParentDirs(file.getPath());
        FileUtils.writeStreamToFile(new ByteArrayInputStream("c".getBytes()), file.getPath());
        FileUtils.deletePath(file.getPath());
        assertFalse(file.exists());
        FileUtils.writeStreamToFile(new ByteArrayInputStream("c".getBytes()), file.getPath());
        FileUtils.removePath(new File(root, "a").getPath());
        // removePath on a takes b and c.txt with it while root survives; root.list() would return
        // null, and length throw, if root were gone too.
        assertEquals(0, root.list().length);
    }

    @Test
    public void uninstallRemovesThePluginFiles() throws Exception {
        File jar = new File(PluginPaths.getPlugJarPath());
        // The parent must be created because reset deleted the whole plug-in root.
        jar.getParentFile().mkdirs();
        FileUtils.writeStreamToFile(new java.io.ByteArrayInputStream(new byte[] {1}), jar.getPath());
        assertTrue(IreaderPlugApi.uninstallPlugin());
        // The check is on the whole plug-in root, not just the one-byte jar.
        assertFalse(new File(PluginPaths.getPluginRootDir()).exists());
    }
}
