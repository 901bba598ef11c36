package com.dalralia.plug.book;

/**
 * Callbacks arrive on the thread that created the IPCManager.
 */
public interface OnDownloadListener {

    /**
     * 更新下载进度接口
     * 
     * @param bookid
     * @param progress
     */
    public void onUpdateDownloadProgress(int bookid, int progress);

    /**
     * 更新下载状态接口
     * 
     */
    public void onUpdateDownloadStatus();
}
