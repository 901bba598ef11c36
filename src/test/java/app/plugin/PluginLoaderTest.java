/*
 * Tests PluginLoader through the IreaderPlugApi entry points on a Robolectric host, plus the
 * update-version rules. setUp resets the host and the static class loader, then reports the test's
 * own pid under the SDK's process name as the only running process. Each test reads mPackageInfo
 * from the base context to see what the hook or the replacement changed.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.dalralia.plug.api.IreaderPlugApi;
import com.dalralia.plug.tools.FieldReflector;
import com.dalralia.plug.tools.Tools;
import com.dalralia.plug.utils.Constants;
import com.dalralia.plug.utils.IreaderUri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import plugin.loader.PluginClassLoader;
import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {
    private Application app;
    private Object packageInfo;

    @Before
    public void setUp() {
        app = TestHost.reset();
        // The static loader would otherwise carry over from one test to the next and make
        // hookPluginContext skip building its loader.
        PluginLoader.classLoader = null;
        packageInfo = FieldReflector.getFieldValue(app.getBaseContext(), "mPackageInfo");
        // The test's own pid is listed under this process name, so the init calls treat this
        // process as the SDK process.
        ActivityManager.RunningAppProcessInfo sdkProcess = new ActivityManager.RunningAppProcessInfo(
                "com.chaozh.iReader.plug.sdk", android.os.Process.myPid(), null);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(sdkProcess));
    }

    @Test
    public void initPluginWithoutAPluginChangesNoClassLoader() {
        Object before = FieldReflector.getFieldValue(packageInfo, "mClassLoader");
        // With no plug-in installed, hookPluginContext returns early; the class loader stays the
        // same, while the host package is still recorded.
        IreaderPlugApi.initPlugin(app, app.getBaseContext());
        assertSame(before, FieldReflector.getFieldValue(packageInfo, "mClassLoader"));
        assertEquals(app.getPackageName(), IreaderUri.hostPackage);
    }

    @Test
    public void hookPluginContextServesThePackageFromPlugJar() {
        PluginPaths.ensureDirs();
        // A one-byte plug.jar is all this test writes before expecting the hook; with classLoader
        // null, the hook builds a PluginClassLoader through initClassLoader.
        FileUtils.writeStreamToFile(new ByteArrayInputStream(new byte[] {1}), PluginPaths.getPlugJarPath());
        IreaderPlugApi.initPlugWhenAPPAttachBaseContext(app, app.getBaseContext());
        assertTrue(FieldReflector.getFieldValue(packageInfo, "mClassLoader") instanceof PluginClassLoader);
    }

    /** Stands for the plug-in's application class in plug.jar. */
    public static class PlugApplication extends Application {
        boolean created;

        @Override
        public void onCreate() {
            super.onCreate();
            created = true;
        }
    }

    @Test
    public void replaceApplicationStartsThePluginsApplicationInTheHostsPlace() throws Exception {
        PluginPaths.ensureDirs();
        FileUtils.writeStreamToFile(new ByteArrayInputStream(new byte[] {1}), PluginPaths.getPlugJarPath());
        // The loader answers the application class name with PlugApplication, so
        // replaceApplication can instantiate it without a real plug.jar.
        PluginLoader.classLoader = new ClassLoader(getClass().getClassLoader()) {
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException {
                return Constants.PACKAGE_NAME_APPLICATION.equals(name) ? PlugApplication.class : super.loadClass(name);
            }
        };
        IreaderPlugApi.initPlugWhenAPPOncreate(app);
        PlugApplication plugApp = (PlugApplication) FieldReflector.getFieldValue(packageInfo, "mApplication");
        assertTrue(plugApp.created);
        // Sharing the host's base context proves that attach received the host's base and not a
        // new context.
        assertSame(app.getBaseContext(), plugApp.getBaseContext());
    }

    @Test
    public void anUpdateNeedsTheHostsMajorVersionAndAHigherBuild() {
        BasePlugin plugin = new IreaderPlugin(PluginUtils.IREADER_PLUGIN);
        // 10002 has the same major part as 10000 and a higher build than 0 or 10001. 10001 and
        // 10000 are not higher than 10001, 20002 has major 2, and 1000000 has major 100, so all
        // four of those fail.
        assertTrue(plugin.isCompatibleUpdate(10002, 0));
        assertTrue(plugin.isCompatibleUpdate(10002, 10001));
        assertEquals(false, plugin.isCompatibleUpdate(10001, 10001));
        assertEquals(false, plugin.isCompatibleUpdate(10000, 10001));
        assertEquals(false, plugin.isCompatibleUpdate(20002, 10001));
        assertEquals(false, plugin.isCompatibleUpdate(1000000, 10001));
        // Version strings compare by number, not as text: "1.10.0" ranks above "1.9.0".
        assertTrue(Tools.convertVersionStr2Int("1.10.0") > Tools.convertVersionStr2Int("1.9.0"));
        assertTrue(Tools.convertVersionStr2Int("2.0.0") > Tools.convertVersionStr2Int("1.10.0"));
    }
}
