/*
 * Tests the page entry points of IreaderPlugApi with no plug-in installed. Each jump reports
 * onPluginNotInstall and starts nothing, and the page intents choose the day or night activity.
 * The openUrl URI carries the host package and the raw URL, the launch view is added to and
 * removed from the decor view, and acceleration starts no service.
 */
package com.dalralia.plug.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.TestHost;

@RunWith(RobolectricTestRunner.class)
public class PlugPagesTest {
    private Application app;
    private Activity activity;
    /**
     * Counts onPluginNotInstall calls across all the jumps in a test.
     */
    private int notInstalled;

    private final IreaderPlugApi.OnLaunchPluginCallback callback = new IreaderPlugApi.OnLaunchPluginCallback() {
        public int[] onGetLaunchAnimResIdArr() {
            return null;
        }

        public void onPluginNotInstall() {
            notInstalled++;
        }

        public void onError(int code, String errInfo) {
        }
    };

    @Before
    public void setUp() {
        app = TestHost.reset();
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void pagesOfAPluginThatIsNotInstalledCallOnPluginNotInstall() {
        IreaderPlugApi.jump2BookShelfPage(activity, callback);
        IreaderPlugApi.jump2BookStore(activity, callback);
        IreaderPlugApi.jump2BookStore(activity, 101, 1, callback);
        IreaderPlugApi.jump2PlugWebPage(activity, "http://reader.example/store", callback);
        // One call per jump: two book-store overloads, the shelf and the web page.
        assertEquals(4, notInstalled);
        // A null callback must neither throw nor start an activity.
        IreaderPlugApi.jump2BookShelfPage(activity, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void thePageIntentsNameTheThemesActivityAndTab() {
        // 101 picks the night activity with the "night" extra; 100 picks the day one, and both
        // open tab 0.
        Intent night = IreaderPlugApi.getBookShelfIntent(activity, 101);
        assertEquals("com.torbedor.iReader.main.MainActivityNight", night.getComponent().getClassName());
        assertEquals(true, night.getBooleanExtra("night", false));
        assertEquals(0, night.getIntExtra(IreaderPlugApi.KEY_TAB_INDEX, -1));
        Intent day = IreaderPlugApi.getBookShelfIntent(activity, 100);
        assertEquals("com.torbedor.iReader.main.MainActivity", day.getComponent().getClassName());
        // Only after initPlugWhenAPPOncreate is the URI's host expected to be the app's package.
        IreaderPlugApi.initPlugWhenAPPOncreate(app);
        assertEquals("ireader://" + app.getPackageName() + "/openurl?url=http://x/y",
                com.dalralia.plug.utils.IreaderUri.openUrlUri("http://x/y").toString());
        String url = "http://x/y?a=1&b=%41+c#top";
        // The query, the percent-escape, the plus sign and the fragment all come back unchanged
        // from the "url" parameter, so openUrlUri must encode the URL in full.
        assertEquals(url, com.dalralia.plug.utils.IreaderUri.openUrlUri(url).getQueryParameter("url"));
    }

    @Test
    public void theLaunchViewIsShownOnTheDecorViewAndRemoved() {
        View launchView = new View(activity);
        IreaderPlugApi.showPluginLaunchView(activity, launchView);
        assertSame(activity.getWindow().getDecorView(), launchView.getParent());
        IreaderPlugApi.removePluginLaunchView(activity, launchView);
        // Removing the view detaches it, so it can be shown again later.
        assertNull(launchView.getParent());
    }

    @Test
    public void accelerateStartsNothingWhileThePluginIsNotInstalled() {
        IreaderPlugApi.acceleratePlugin(activity);
        // Without a plug-in, acceleratePlugin starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
