package com.dalralia.plug.utils;

import android.net.Uri;

public class IreaderUri {

	public static final String SCHEME = "ireader";
	/**
	 * Not final: each builder concatenates its current value, so a reassignment affects only URIs
	 * built after it.
	 */
	public static String hostPackage = "com.torbedor.ireader";
	public static final String PATH_SHOW_DETAIL = "/showdetail";
	public static final String PATH_READ_BOOK = "/readbook";
	public static final String PATH_DOWNLOAD_BOOK = "/downloadbook";
	public static final String PATH_OPEN_URL = "/openurl";
	public static final String PARAM_PVER = "pver";
	public static final String PARAM_FROM = "from";
	public static final String PARAM_TRACE_ID = "traceid";
	public static final String PARAM_URL = "url";
	public static final String PARAM_BOOK_ID = "bookid";
	public static final String PARAM_BOOK_PATH = "bookpath";
	public static final String PARAM_CATEGORY_ID = "categoryid";
	public static final String PARAM_CATEGORY_NAME = "categoryname";
	public static final String PARAM_FILTER = "filter";

	/**
	 * The url is encoded but for ":/?=", so that any &, # or % inside it stays in the url value.
	 */
	public static Uri openUrlUri(String url) {
		return Uri.parse(SCHEME + "://" + hostPackage + PATH_OPEN_URL + "?"
				+ PARAM_URL + "=" + Uri.encode(url, ":/?="));
	}

	public static Uri showDetailUri(int bookId) {
		// 显示图书详情
		return Uri.parse(SCHEME + "://" + hostPackage + PATH_SHOW_DETAIL + "?"
				+ PARAM_BOOK_ID + "=" + bookId);
	}

	/**
	 * Shares the /readbook path with readBookPathUri. The two differ only in the query key, bookid
	 * here and bookpath there.
	 */
	public static Uri readBookUri(int bookId) {
		// 阅读图书
		return Uri.parse(SCHEME + "://" + hostPackage + PATH_READ_BOOK + "?"
				+ PARAM_BOOK_ID + "=" + bookId);
	}

	/**
	 * As with openUrlUri, the path is encoded but for ":/?=".
	 */
	public static Uri readBookPathUri(String bookPath) {
		// 阅读本地图书
		return Uri.parse(SCHEME + "://" + hostPackage + PATH_READ_BOOK + "?"
				+ PARAM_BOOK_PATH + "=" + Uri.encode(bookPath, ":/?="));
	}

}
