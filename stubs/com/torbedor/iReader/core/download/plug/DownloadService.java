package com.torbedor.iReader.core.download.plug;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.SparseIntArray;

import com.dalralia.plug.utils.Constants;
import com.dalralia.plug.utils.PlugMsg;

/**
 * Stand-in for the host app's book download service, which can't be had here. Its Messenger takes
 * the register (1), start (100), pause-or-restart (101) and stop (102) messages of IPCManager and
 * answers the registered client with progress (1000) and status (1001) messages while a book
 * "downloads": each tick adds PROGRESS_STEP percent. It also takes acceleratePlugin's start intent.
 */
public class DownloadService extends Service {
    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_DONE = 3;
    public static final int PROGRESS_STEP = 25;
    public static final long TICK_MS = 100;
    private static final int MSG_TICK = -1;

    /** KEY_ACTION of the last start intent. */
    public String lastAction;

    private Messenger client;
    private final SparseIntArray statuses = new SparseIntArray();
    private final SparseIntArray progresses = new SparseIntArray();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int bookId = msg.arg1;
            switch (msg.what) {
                case PlugMsg.MSG_CONNECT_SUCCESS:
                    client = msg.replyTo;
                    break;
                case PlugMsg.MSG_START_DOWNLOAD:
                    setStatus(bookId, STATUS_DOWNLOADING);
                    break;
                case PlugMsg.MSG_PAUSE_OR_RESTART_BOOK:
                    setStatus(bookId, statuses.get(bookId) == STATUS_DOWNLOADING ? STATUS_PAUSED
                            : STATUS_DOWNLOADING);
                    break;
                case PlugMsg.MSG_STOP_DOWNLOAD:
                    progresses.delete(bookId);
                    setStatus(bookId, STATUS_STOPPED);
                    break;
                case MSG_TICK:
                    tick();
                    break;
            }
        }
    };

    private final Messenger messenger = new Messenger(handler);

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastAction = intent == null ? null : intent.getStringExtra(Constants.KEY_ACTION);
        return START_NOT_STICKY;
    }

    private void setStatus(int bookId, int status) {
        statuses.put(bookId, status);
        reply(PlugMsg.MSG_UPDATE_DOWNLOAD_STATUS, bookId, status);
        if (status == STATUS_DOWNLOADING && !handler.hasMessages(MSG_TICK)) {
            handler.sendEmptyMessageDelayed(MSG_TICK, TICK_MS);
        }
    }

    private void tick() {
        for (int i = 0; i < statuses.size(); i++) {
            int bookId = statuses.keyAt(i);
            if (statuses.valueAt(i) != STATUS_DOWNLOADING) {
                continue;
            }
            int progress = Math.min(100, progresses.get(bookId) + PROGRESS_STEP);
            progresses.put(bookId, progress);
            reply(PlugMsg.MSG_UPDATE_DOWNLOAD_PROGRESS, bookId, progress);
            if (progress == 100) {
                setStatus(bookId, STATUS_DONE);
            } else if (!handler.hasMessages(MSG_TICK)) {
                handler.sendEmptyMessageDelayed(MSG_TICK, TICK_MS);
            }
        }
    }

    private void reply(int what, int bookId, int value) {
        if (client == null) {
            return;
        }
        try {
            client.send(Message.obtain(null, what, bookId, value));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
