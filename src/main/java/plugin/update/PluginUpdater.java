/*
 * Runs the plug-in install on a background thread, then asks the server for a newer plug-in and
 * downloads it for the next start. The install step tries a pending update first, then a newer
 * preset build or a complete existing plug-in, and falls back to a default load whenever no OK
 * status results. Both install and update listener callbacks are posted through one Handler that
 * start creates before it starts the thread. The shared static flag mIsPluginProcessing is true
 * while the install runs and is cleared on both exits of the thread.
 */
package plugin.update;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.dalralia.plug.PlugBuildConfig;
import com.dalralia.plug.api.IreaderPlugApi;
import com.dalralia.plug.tools.LOG;
import com.dalralia.plug.utils.Constants;
import com.dalralia.plug.utils.PlugMsg;
import com.dalralia.plug.utils.PluginPrefs;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.net.ApiUrls;
import app.net.HttpChannel;
import app.net.ResultCallback;
import app.plugin.AbstractPlugin;
import app.plugin.FileUtils;
import app.plugin.PluginFactory;
import app.plugin.PluginPaths;
import app.plugin.PluginUtils;

public class PluginUpdater {
    public static final String CHECK_UPDATE_THREAD_NAME = "thread-plugin-check-update";
    public static final String DIFF_INSTALL_THREAD_NAME = "thread-plugin-diff-install";
    /**
     * Set only by start, before the check thread exists, so every notify call from that thread
     * finds it assigned.
     */
    private Handler handler;

    /**
     * Each call replaces the handler and starts a separate check thread.
     */
    public void start(Context context) {
        handler = new Handler();
        new CheckUpdateThread(context, CHECK_UPDATE_THREAD_NAME).start();
    }

    /**
     * Inner class so it can post through the outer handler; its context is passed to every plug-in
     * call that needs one.
     */
    class CheckUpdateThread extends Thread {
        private Context context;

        public CheckUpdateThread(Context context, String name) {
            super(name);
            this.context = context;
        }

        @Override
        public void run() {
            Log.d(Constants.TAG_PLUGIN, "base info: channelid: 109929 preset version: " + PlugBuildConfig.VERSION_CODE + " tool version: " + PlugBuildConfig.MIN_HOST_VERSION_CODE + " mEnableAutoUpdate: " + IreaderPlugApi.mEnableAutoUpdate);
            IreaderPlugApi.mIsPluginProcessing = true;

            // Read once so the same listener gets both the started and the done callbacks, even if
            // the static field changes during the install.
            final IreaderPlugApi.OnPluginInstallListener listener = IreaderPlugApi.mOnPluginInstallProcessListener;

            long timeStart = System.currentTimeMillis();
            // Stays STATUS_PLUGIN_ERROR_UNKNOWN unless an update or a complete-plugin check sets
            // it, which forces the fallback load below.
            int installResult = PlugMsg.STATUS_PLUGIN_ERROR_UNKNOWN;
            LOG.d("plugin2 plug load start");

            // Runs before the plug-in object is created or asked about files.
            PluginPaths.ensureDirs();

            AbstractPlugin plug = PluginFactory.createPlugin(PluginUtils.IREADER_PLUGIN);
            // Returning here never notifies the listener.
            if (plug == null) {
                IreaderPlugApi.mIsPluginProcessing = false;
                return;
            }

            notifyInstallStarted(listener);


            // A pending update wins; the preset and completeness checks below run only when there
            // is none.
            boolean hasUpdate = plug.hasUpdate(context);
            LOG.d("plugin2 hasupdate: " + hasUpdate );
            if (hasUpdate ) {
                installResult = plug.loadUpdate(context);
                LOG.d("plugin2 update plug, install result status: " + installResult);
                if (isInstallSuccess(installResult)) {
                    //如果安装成功，结束SDK所有进程
                    PluginUtils.killSdkProcess(context);
                }
            } else {
                int presetVersion = PlugBuildConfig.VERSION_CODE;
                // A preset version of 0 skips this check. For example, with preset 12 and
                // hasUpdateForVersion(12) true, the old file is removed and applyUpdate runs, but
                // installResult stays unknown, so the fallback loadPlugin below still runs.
                if (presetVersion != 0 && plug.hasUpdateForVersion(presetVersion)) {
                    LOG.d("plugin2 preset has uodate presetVersion: " + presetVersion + ", so delete sdcard plug file");
                    String oldPath = PluginPaths.getPluginPath(plug.pluginName);
                    if (FileUtils.isExistingFile(oldPath)) {
                        FileUtils.removePath(oldPath);
                    }

                    plug.applyUpdate();
                } else if (plug.isPluginComplete(AbstractPlugin.ZERO_VALUE, false)) {
                    installResult = PlugMsg.STATUS_PLUGIN_OK;
                }
            }

            // Falls back to loadPlugin whenever the steps above left a status other than
            // STATUS_PLUGIN_OK, including the initial one.
            if (!isInstallSuccess(installResult)) {
                installResult = plug.loadPlugin(context);
                LOG.d("plugin2 installByDefault, install result status: " + installResult);
                if (isInstallSuccess(installResult)) {
                    PluginUtils.killSdkProcess(context);

                }
            }

            // Posted before the update check starts, so the install result reaches the listener
            // before any update callback.
            notifyInstallDone(installResult, listener);

            checkUpdate(context, plug);

            LOG.d("plugin2 plug load done, status: " + installResult + " time: "+(System.currentTimeMillis() - timeStart));
            IreaderPlugApi.mIsPluginProcessing = false;
        }
    }
    private void notifyInstallStarted(final IreaderPlugApi.OnPluginInstallListener listener) {
        // The Handler is created in start, so callbacks run on that caller's looper thread;
        // start must run on a looper thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInstall(false);
                }
            }
        });
    }

    /**
     * Success goes to onInstall(true); a null listener drops the status, which is only logged for
     * failures.
     */
    private void notifyInstallDone(final int status, final IreaderPlugApi.OnPluginInstallListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (isInstallSuccess(status)) {
                        listener.onInstall(true);
                    } else {
                        // A missing download or asset file goes to onHasNoPluginFile; every other
                        // failure goes to onError with its message.
                        if (status == PlugMsg.STATUS_PLUGIN_DOWNLOAD_FILE_NOT_EXIST
                                || status == PlugMsg.STATUS_PLUGIN_COPLY_FILE_FAILED_FROM_ASSET) {
                            LOG.d("plugin2 notifyInstallDone error status: " + status);
                            listener.onHasNoPluginFile();
                        } else {
                            LOG.d("plugin2 notifyInstallDone error status: " + status);
                            listener.onError(status, PlugMsg.getMsg(status));
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks the update API for a newer plug-in and, with auto update on or a forced update,
     * downloads it; the next start installs it.
     */
    private void checkUpdate(final Context context, final AbstractPlugin plug) {
        // onCheckUpdateStart is always the first update callback, posted before the request is
        // sent.
        notifyUpdate(new UpdateCall() {
            public void run(IreaderPlugApi.OnPluginUpdateListener l) {
                l.onCheckUpdateStart();
            }
        });
        // The request carries the installed version, so the reply describes what comes after it.
        String url = ApiUrls.buildPluginUrl(plug.getCurrentVersion(), Constants.CUSTOMER_ID);
        new HttpChannel().get(url, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                onUpdateInfo(context, plug, result);
            }

            @Override
            public void onError(int code, String msg) {
                notifyUpdateError(code, msg);
            }
        });
    }

    /**
     * Works through a chain of gates in order: parse, whether there is a newer version,
     * auto-update or forced, download quota, URL, download, save. Each gate that fails ends the
     * chain with exactly one onError or onNoUpdate. The download runs inline, on whatever thread
     * HttpChannel delivers onSuccess to.
     */
    private void onUpdateInfo(Context context, AbstractPlugin plug, String result) {
        final UpdateInfo info = new UpdateInfo();
        if (!info.parseJson(result)) {
            notifyUpdateError(PlugMsg.STATUS_PLUGIN_REQUEST_JSON_PARSE_FAILED);
            return;
        }
        // The server flag and the local version comparison must both agree, or the result is
        // reported as no update.
        if (!info.needUpdate || !plug.hasUpdateForVersion(info.version)) {
            notifyUpdate(new UpdateCall() {
                public void run(IreaderPlugApi.OnPluginUpdateListener l) {
                    l.onNoUpdate();
                }
            });
            return;
        }
        notifyUpdate(new UpdateCall() {
            public void run(IreaderPlugApi.OnPluginUpdateListener l) {
                l.onHasUpdate(info.version);
            }
        });
        // With auto update off and no forced flag, the chain stops after onHasUpdate without an
        // error.
        if (!IreaderPlugApi.mEnableAutoUpdate && !info.forced) {
            return;
        }
        if (!PluginPrefs.checkAndAddDownloadTimes(context)) {
            notifyUpdateError(PlugMsg.STATUS_PLUGIN_DOWNLOAD_TIMES_OVER);
            return;
        }
        // For example, update_type 1 makes fullUpdate false, so the diff URL is used and the diff
        // flag true is passed to both buildPath and saveVersion.
        String downloadUrl = info.fullUpdate ? info.downloadUrl : info.diffDownloadUrl;
        if (TextUtils.isEmpty(downloadUrl)) {
            notifyUpdateError(PlugMsg.STATUS_PLUGIN_DOWNLOAD_URL_EMPTY);
            return;
        }
        notifyUpdate(new UpdateCall() {
            public void run(IreaderPlugApi.OnPluginUpdateListener l) {
                l.onDownloadStart();
            }
        });
        if (!download(downloadUrl, PluginPaths.buildPath(plug.pluginName, !info.fullUpdate))) {
            notifyUpdateError(PlugMsg.STATUS_PLUGIN_FILE_DOWNLOAD_ERROR);
            return;
        }
        // The version is recorded only after a successful download, which is what the next start's
        // hasUpdate relies on.
        PluginPrefs.saveVersion(context, plug.pluginName, info.version, !info.fullUpdate);
        notifyUpdate(new UpdateCall() {
            public void run(IreaderPlugApi.OnPluginUpdateListener l) {
                l.onDownloadSuccess();
            }
        });
    }

    /**
     * Writes the file at url to path, reporting the progress; a failed download leaves no file.
     */
    private boolean download(String url, String path) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // A non-200 reply returns before any file is opened, so there is nothing to delete.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // getContentLength gives -1 when the server sends no length; that value goes to
            // onProgressChange unchanged.
            final long total = conn.getContentLength();
            FileUtils.makeParentDirs(path);
            in = conn.getInputStream();
            out = new FileOutputStream(path);
            byte[] buffer = new byte[FileUtils.BUFFER_SIZE];
            long current = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                current += len;
                // A final copy is taken because current keeps changing, and the posted call must
                // report the count reached at this read.
                final long done = current;
                // One progress callback is posted per buffer read, so a large file queues many
                // runnables on the handler's thread.
                notifyUpdate(new UpdateCall() {
                    public void run(IreaderPlugApi.OnPluginUpdateListener l) {
                        l.onProgressChange(done, total);
                    }
                });
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // The stream is closed before the partial file is deleted; the finally block closes it
            // again.
            FileUtils.closeQuietly(out);
            FileUtils.deleteFile(path);
            return false;
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Lets each notify site pick one listener method while notifyUpdate keeps the posting and the
     * null check in one place.
     */
    private interface UpdateCall {
        void run(IreaderPlugApi.OnPluginUpdateListener listener);
    }

    /**
     * Hands the call to the update listener, when one is set, on the handler's thread.
     */
    private void notifyUpdate(final UpdateCall call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, not when it is posted, so one set
                // or cleared in between is honored.
                IreaderPlugApi.OnPluginUpdateListener listener = IreaderPlugApi.mOnPluginDownloadListener;
                if (listener != null) {
                    call.run(listener);
                }
            }
        });
    }

    /**
     * Uses the PlugMsg text for the status as the error message.
     */
    private void notifyUpdateError(int status) {
        notifyUpdateError(status, PlugMsg.getMsg(status));
    }

    private void notifyUpdateError(final int code, final String msg) {
        notifyUpdate(new UpdateCall() {
            public void run(IreaderPlugApi.OnPluginUpdateListener l) {
                l.onError(code, msg);
            }
        });
    }

    /**
     * Only STATUS_PLUGIN_OK counts as success.
     */
    private boolean isInstallSuccess(int status) {
        return status == PlugMsg.STATUS_PLUGIN_OK;
    }
}
