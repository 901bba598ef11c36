/*
 * Drives IPCManager against the DownloadService test service, bound in process, and checks two
 * things: DownloadManager's start, pause and stop reach the service, and its replies come back
 * through OnDownloadListener. Before binding and after unbinding, those calls return false. Time
 * moves only when the test advances the main looper, which runs both the service's ticks and the
 * delivery of replies.
 */
package com.dalralia.plug.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.dalralia.plug.book.download.DownloadManager;
import com.torbedor.iReader.core.download.plug.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class IPCManagerTest {

    @Test
    public void downloadsAreSteeredOverIpcAndReported() {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.setupService(DownloadService.class);
        // Without this mapping bindService would find no service; the shadow hands out the stub's
        // binder for its component name.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), DownloadService.class.getName()), service.onBind(null));
        final List<String> calls = new ArrayList<String>();
        IPCManager ipc = new IPCManager(new OnDownloadListener() {
            public void onUpdateDownloadProgress(int bookid, int progress) {
                calls.add(bookid + ":" + progress);
            }

            public void onUpdateDownloadStatus() {
                calls.add("status");
            }
        });
        assertFalse(DownloadManager.startDownload(7, ipc));

        ipc.bindService(app);
        // idle runs the queued connection callback, so ipc is connected before the first start.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DownloadManager.startDownload(7, ipc));
        shadowOf(Looper.getMainLooper()).idleFor(DownloadService.TICK_MS, TimeUnit.MILLISECONDS);
        assertTrue(DownloadManager.pauseOrReStartDownload(7, ipc));
        shadowOf(Looper.getMainLooper()).idleFor(DownloadService.TICK_MS * 3, TimeUnit.MILLISECONDS);
        assertTrue(DownloadManager.stopDownload(7, ipc));
        shadowOf(Looper.getMainLooper()).idle();
        // Trace: start sends a status. One tick raises book 7 to 25. Pause sends a status. In the
        // three ticks' time that follow, the single pending tick finds the book paused and
        // schedules no more. Stop sends the last status.
        assertEquals(Arrays.asList("status", "7:25", "status", "status"), calls);

        ipc.unBindService(app);
        assertFalse(DownloadManager.stopDownload(7, ipc));
    }
}
