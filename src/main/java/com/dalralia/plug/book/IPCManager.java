package com.dalralia.plug.book;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.dalralia.plug.tools.LOG;
import com.dalralia.plug.utils.Constants;
import com.dalralia.plug.utils.PlugMsg;

/**
 * @note 进程间通信管理类
 */
public class IPCManager {
	
    
	/*
     * Flag indicating whether the service is connected.
     */
	private boolean connected;

	/*
     * Messenger for communicating with the service.
     */
	private Messenger serviceMessenger = null;

	/*
     * Target we publish for clients to send messages to IncomingHandler.
     */
	private final Messenger replyMessenger;
	
    /*
     * 接受侦听
     */
    private OnDownloadListener listener;

	/**
	 * Created on the thread that builds IPCManager, so that thread needs a Looper and receives
	 * every reply. Other message codes are ignored.
	 */
	private Handler incomingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
                // arg1 is the book id and arg2 the progress, passed on unchanged to the listener.
                case PlugMsg.MSG_UPDATE_DOWNLOAD_PROGRESS:
                    LOG.d("plug2 mIncomingHandler handleMessage bookId: " + msg.arg1
                            + "progress: " + msg.arg2);
                    handleProgressMessage(msg);
                    break;
                case PlugMsg.MSG_UPDATE_DOWNLOAD_STATUS:
                    LOG.d("plug2 mIncomingHandler handleMessage bookId:" + msg.arg1
                            + " status:" + msg.arg2);
                    // The status in arg2 is only logged; the listener gets no arguments and must
                    // read the state itself.
                    handleStatusMessage();
                    break;
            }
		}
	};

    private void handleProgressMessage(Message msg) {
        if (listener != null) {
            listener.onUpdateDownloadProgress(msg.arg1, msg.arg2);
        }
    }
    
    private void handleStatusMessage() {
        if (listener != null) {
            listener.onUpdateDownloadStatus();
        }
    }

    /**
     * The reply messenger is built here so replies reach incomingHandler, with or without a
     * listener.
     */
    public IPCManager(OnDownloadListener listener) {
		this.replyMessenger = new Messenger(incomingHandler);
		this.listener = listener;
	}
	
	public IPCManager() {
		this.replyMessenger = new Messenger(incomingHandler);
	}
	
	public void setOnDownloadListener(OnDownloadListener listener) {
	    this.listener = listener;
	}
	
	/**
	 * The connection only becomes usable once onServiceConnected runs, so sends made right after
	 * this return false.
	 */
	public void bindService(Context context) {
		// 绑定iReader下载远程服务
		Intent newConnection = new Intent();
		newConnection.setClassName(context.getPackageName(),
				Constants.PACKAGE_NAME_DOWNLOAD_SERVICE);
		context.bindService(newConnection, serviceConnection,
				Context.BIND_AUTO_CREATE);
		
		LOG.d("plug2 start bindService");
	}

    /**
     * Guarded by connected so unbinding twice, or after a disconnect, is skipped.
     */
    public void unBindService(Context context) {
        if (connected) {
            // 取消绑定远程服务
            context.unbindService(serviceConnection);
            connected = false;
        }
    }
    
    /**
     * Unlike the one-argument form, this message carries no replyTo, so the service gets no way to
     * answer on it.
     */
    public boolean sendMessageToService(int what, int arg1) {
        if (!isConnected()) {
            Log.e("", "IPCManager service not connected");
            return false;
        }
        
        boolean res = false;

        // If we have received the service, and hence registered with it, then
        // now is the time to call down into the service.
        if (null != serviceMessenger && connected) {

            Message msg = new Message();

            msg.what = what;
            msg.arg1 = arg1;
            
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            
            // True means the message was handed over, even if send threw a RemoteException.
            res = true;
        }
        return res;
    }
	
	/**
	 * No early not-connected log here; it simply returns false when there is no service messenger.
	 */
	public boolean sendMessageToService(int what) {
		
		boolean res = false;

		// If we have received the service, and hence registered with it, then
		// now is the time to call down into the service.
		if (null != serviceMessenger && connected) {

			Message msg = new Message();
			msg.replyTo = this.replyMessenger;

			msg.what = what;
			
			try {
				serviceMessenger.send(msg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			res = true;
		}
		Log.i("plug_host","what: " + what);
		return res;
	}
    
    /**
     * On disconnect the messenger is dropped and connected cleared, so later sends return false
     * until the service reconnects.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        /**
         * This is called when the connection with the service has been
         * unexpectedly disconnected -- that is, its process crashed.
         */
        public void onServiceDisconnected(ComponentName arg0) {
            LOG.d("plug2 IPCManager onServiceDisConnect");
            serviceMessenger = null;
            connected = false;
        }

        /**
         * Called when the connection with the service is established
         * 
         * @param service
         */
        public void onServiceConnected(ComponentName className, IBinder service) {
            LOG.d("plug2 IPCManager onServiceConnect");
            serviceMessenger = new Messenger(service);
            connected = true;
            
            // Registers at once so progress and status messages start flowing to this client.
            initConnect();
        }
    };
	
	public boolean isConnected() {
		return connected;
	}
	
	/**
	 * MSG_CONNECT_SUCCESS registers the replyTo messenger with the service; called with a null
	 * serviceMessenger it throws.
	 */
	public void initConnect() {
		// register this client with the service
		Message msg = Message.obtain(null,
				PlugMsg.MSG_CONNECT_SUCCESS, 0, 0);
		msg.replyTo = this.replyMessenger;
		try {
			serviceMessenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
