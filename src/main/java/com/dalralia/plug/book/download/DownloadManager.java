/*
 * Sends download control requests for one book to a service through the IPCManager passed in,
 * pairing each request with a PlugMsg code and the book id.
 */
package com.dalralia.plug.book.download;

import com.dalralia.plug.book.IPCManager;
import com.dalralia.plug.utils.PlugMsg;

public class DownloadManager{


	public void downloadChanged() {
	}

	public void updateDownloadStatus(int bookId, int status) {
	}
	
	/**
	 * @return sendMessager success or not
	 */
	public static boolean startDownload(int bookId, IPCManager ipcManager) {
		// Each static method returns what sendMessageToService reports, with no retry.
		return ipcManager.sendMessageToService(PlugMsg.MSG_START_DOWNLOAD, bookId);
	}

	public static boolean pauseOrReStartDownload(int bookId, IPCManager ipcManager) {
		return ipcManager.sendMessageToService(PlugMsg.MSG_PAUSE_OR_RESTART_BOOK, bookId);
	}

	public static boolean stopDownload(int bookId, IPCManager ipcManager) {
		return ipcManager.sendMessageToService(PlugMsg.MSG_STOP_DOWNLOAD, bookId);
	}

}
