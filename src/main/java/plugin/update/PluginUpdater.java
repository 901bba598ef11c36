package plugin.update;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dalralia.plug.PlugBuildConfig;
import com.dalralia.plug.api.IreaderPlugApi;
import com.dalralia.plug.tools.LOG;
import com.dalralia.plug.utils.PlugMsg;

import app.plugin.AbstractPlugin;
import plugin.FileUtils;
import app.plugin.PluginFactory;
import plugin.PluginPaths;
import app.plugin.PluginUtils;

public class PluginUpdater {
    public static final String CHECK_UPDATE_THREAD_NAME = "thread-plugin-check-update";
    public static final String DIFF_INSTALL_THREAD_NAME = "thread-plugin-diff-install";
    private Handler handler;

    /**
     * Runs the update check on a background thread; repeated calls replace the handler and start
     * another thread.
     */
    public void start2(Context context) {
        handler = new Handler();
        new CheckUpdateThread(context, CHECK_UPDATE_THREAD_NAME).start();
    }

    class CheckUpdateThread extends Thread {
        private Context context;

        public CheckUpdateThread(Context context, String name) {
            super(name);
            this.context = context;
        }

        @Override
        public void run() {
            Log.d("plugin2", "base info: channelid: 109929 preset version: " + PlugBuildConfig.VERSION_CODE + " tool version: " + PlugBuildConfig.MIN_HOST_VERSION_CODE + " mEnableAutoUpdate: " + IreaderPlugApi.mEnableAutoUpdate);
            IreaderPlugApi.mIsPluginProcessing = true;

            // The listener is read once here, so a later change to the shared field does not
            // affect this run.
            final IreaderPlugApi.OnPluginInstallListener listener = IreaderPlugApi.mOnPluginInstallProcessListener;

            long timeStart = System.currentTimeMillis();
            // Stays 212 unless an update or a complete-plugin check sets it, which forces the
            // fallback load below.
            int installResult = 212;
            LOG.d("plugin2 plug load start");

            PluginPaths.ensureDirs();

            AbstractPlugin plug = PluginFactory.createPlugin("plugin_ireader");
            // Returning here leaves mIsPluginProcessing true and never notifies the listener.
            if (plug == null) {
                return;
            }

            notifyInstallStarted(listener);


            boolean hasUpdate ;
            hasUpdate=plug.hasUpdate(context);
            LOG.d("plugin2 hasupdate: " + hasUpdate );
            if (hasUpdate ) {
                installResult = plug.getMinAppVersion();
                LOG.d("plugin2 update plug, install result status: " + installResult);
                if (isInstallSuccess(installResult)) {
                    //如果安装成功，结束SDK所有进程
                    PluginUtils.killSdkProcess(context);
                }
            } else {
                int presetVersion = PlugBuildConfig.VERSION_CODE;
                // A zero preset version skips this check. If the preset is newer, the sdcard copy
                // is deleted before applyUpdate so the stale file is not loaded.
                if (presetVersion != 0 && plug.hasUpdateForVersion(presetVersion)) {
                    LOG.d("plugin2 preset has uodate presetVersion: " + presetVersion + ", so delete sdcard plug file");
                    String oldPath = PluginPaths.getPluginPath(plug.pluginName);
                    if (FileUtils.isExistingFile(oldPath)) {
                        FileUtils.removePath(oldPath);
                    }

                    plug.applyUpdate();
                } else if (plug.isPluginComplete(0.0, false)) {
                    installResult = 200;
                }
            }

            // Falls back to loadPlugin whenever the steps above left a non-200 status, including
            // the initial 212.
            if (!isInstallSuccess(installResult)) {
                installResult = plug.loadPlugin(context);
                LOG.d("plugin2 installByDefault, install result status: " + installResult);
                if (isInstallSuccess(installResult)) {
                    PluginUtils.killSdkProcess(context);

                }
            }

            notifyInstallDone(installResult, listener);

            LOG.d("plugin2 plug load done, status: " + installResult + " time: "+(System.currentTimeMillis() - timeStart));
            IreaderPlugApi.mIsPluginProcessing = false;
        }
    }
    private void notifyInstallStarted(final IreaderPlugApi.OnPluginInstallListener listener) {
        // The Handler is created in start2, so callbacks run on that caller's looper thread;
        // start2 must run on a looper thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInstall(false);
                }
            }
        });
    }

    private void notifyInstallDone(final int status, final IreaderPlugApi.OnPluginInstallListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    if (isInstallSuccess(status)) {
                        listener.onInstall(true);
                    } else {
                        // Statuses 202 and 209 go to onHasNoPluginFile; every other failure goes
                        // to onError with its message.
                        if (status == 202 || status == 209) {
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
     * Only status 200 counts as success.
     */
    private boolean isInstallSuccess(int status) {
        return status == 200;
    }
}
