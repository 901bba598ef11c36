/*
 * Plain mutable holder for one book's data, with public fields read and written directly;
 * OpenBookManager uses mType to spot cartoons and mBookId and mReadPosition to open them. toString
 * leaves out mReadPosition, mType and mIsSelected.
 */
package com.dalralia.plug.book;

/**
 * 记录书的信息的一个bean 
 */
public class BookBean {
	public String mName;
	public String mCoverPath;
	public String mBookPath;
	
	public int mDownloadStatus;
	public int mDownloadProgress;
	public int mBookId;
	public int mBookStatus;
	public String mReadPosition;
	public int mType;
	
	public int mIsSelected = 0;
	
	public BookBean() {
		//容器类
	}
	
	public BookBean(int bookId, String name, String coverUrl, String bookPath) {
		super();
		this.mBookId = bookId;
		this.mName = name;
		this.mCoverPath = coverUrl;
		this.mBookPath = bookPath;
	}


	@Override
	public String toString() {
		return "BookBean [mName=" + mName + ", mCoverPath=" + mCoverPath
				+ ", mBookPath=" + mBookPath + ", mDownloadStatus="
				+ mDownloadStatus + ", mDownloadProgress=" + mDownloadProgress
				+ ", mBookId=" + mBookId + ", mBookStatus=" + mBookStatus + "]";
	}
}
