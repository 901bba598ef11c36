package com.dalralia.plug.book.download;

import com.dalralia.plug.book.IPCManager;

/**
 * The instance methods have empty bodies; the static methods only forward requests to the service.
 */
public class DownloadManager{


	public void downloadChanged() {
	}

	public void updateDownloadStatus(int bookId, int status) {
	}
	
	/**
	 * @return sendMessager success or not
	 */
	public static boolean startDownload(int mBookId, IPCManager ipcManager) {
		return ipcManager.sendMessageToService(100, mBookId);
	}

	/**
	 * Each action sends its own message code together with the book id.
	 */
	public static boolean pauseOrReStartDownload(int mBookId, IPCManager ipcManager) {
		return ipcManager.sendMessageToService(101, mBookId);
	}

	public static boolean stopDownload(int mBookId, IPCManager ipcManager) {
		return ipcManager.sendMessageToService(102, mBookId);
	}

}
