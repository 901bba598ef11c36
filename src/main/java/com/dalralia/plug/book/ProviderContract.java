/*
 * Fixed names for a content provider's two tables, download and booklist. Each nested class holds
 * its content URI, table name and column names, so queries and cursor reads share the same
 * strings. The outer class and both nested classes have private constructors and hold only static
 * constants.
 */
package com.dalralia.plug.book;

import android.net.Uri;

public final class ProviderContract {

    // To prevent someone from accidentally instantiating the contract class,
    // give it an empty constructor.
    private ProviderContract() {
    }
    /**
     * SCHEME already ends with the scheme separator, so AUTHORITY and the paths are joined with no
     * separator other than each path's own leading slash.
     */
    public static final String SCHEME = "content://";
    public static final String AUTHORITY = "com.dalralia";
    
    /*DownLoad  */
    public static final class DownLoad {
        // This class cannot be instantiated
        private DownLoad() {
        }

        public static final String PATH_DOWNLOAD = "/download";
        /**
         * Built by concatenation of SCHEME, AUTHORITY and PATH_DOWNLOAD, so the URI's authority is
         * AUTHORITY and its path is /download. Changing either constant changes the URI for every
         * caller.
         */
        public static final Uri CONTENT_URI = Uri.parse(ProviderContract.SCHEME
                + ProviderContract.AUTHORITY + PATH_DOWNLOAD);


        public static final String TABLE_NAME = "download";

        /**
         * The id column here is _id, while BookList uses id, so each table must be queried with
         * its own class's constant.
         */
        public static final String COLUMN_NAME_ID = "_id";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_PATH_NAME = "path";
        public static final String COLUMN_NAME_SHOW_NAME = "name";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_IMAGE_URL = "image_url";
        public static final String COLUMN_NAME_FILE_SIZE = "file_size";
        public static final String COLUMN_NAME_STATUS = "status";
        public static final String COLUMN_NAME_SIZE_STR = "size_str";
    }

    /*BOOK_LIST*/
    public static final class BookList {
        // This class cannot be instantiated
        private BookList() {
        }

        public static final String PATH_BOOK_LIST = "/booklist";
        /**
         * Same pattern as DownLoad.CONTENT_URI, with /booklist as the path.
         */
        public static final Uri CONTENT_URI = Uri.parse(ProviderContract.SCHEME
                + ProviderContract.AUTHORITY + PATH_BOOK_LIST);

        /**
         * The table name equals the URI path without its leading slash; the same holds for
         * DownLoad.
         */
        public static final String TABLE_NAME = "booklist";

        public static final String COLUMN_NAME_ID = "id";
        public static final String COLUMN_NAME_BOOK_ID = "bookid";
        public static final String COLUMN_NAME_PATH = "path";
        public static final String COLUMN_NAME_NAME = "name";
        public static final String COLUMN_NAME_TYPE = "type";
        public static final String COLUMN_NAME_COVER_PATH = "coverpath";
        public static final String COLUMN_NAME_COVER_USE_DEF = "coverusedef";
        public static final String COLUMN_NAME_CHARSET = "charset";
        public static final String COLUMN_NAME_PINYIN = "pinyin";
        /**
         * Holds the string that OpenBookManager.getReadPaint parses for cartoons; a malformed
         * value makes it fall back to chapter 1, page 1.
         */
        public static final String COLUMN_NAME_READ_POSITION = "readposition";
        public static final String COLUMN_NAME_READ_PERCENT = "readpercent";
        public static final String COLUMN_NAME_READ_LAST_TIME = "readlasttime";
        public static final String COLUMN_NAME_READ_TOTAL_TIME = "readtotaltime";
        public static final String COLUMN_NAME_READ_SUMMARY = "readsummary";
        public static final String COLUMN_NAME_READ_ZOOM = "readzoom";
        public static final String COLUMN_NAME_READ_OFFSET_X = "readoffsetx";
        public static final String COLUMN_NAME_READ_OFFSET_Y = "readoffsety";
        public static final String COLUMN_NAME_AUTHOR = "author";
        public static final String COLUMN_NAME_ISBN = "isbn";
        /**
         * The stored column name is the string value, which is spelled differently from the
         * constant's name, so match on the constant rather than a retyped name.
         */
        public static final String COLUMN_NAME_PUBLISHER = "pubisher";
        public static final String COLUMN_NAME_PUBLISH_Date = "publishdate";
        public static final String COLUMN_NAME_CLASS = "class";
        public static final String COLUMN_NAME_TAGS = "tags";
        public static final String COLUMN_NAME_DOWN_STATUS = "downstatus";
        public static final String COLUMN_NAME_DOWN_URL = "downurl";
        public static final String COLUMN_NAME_DOWN_TOTAL_SIZE = "downtotalsize";
        public static final String COLUMN_NAME_SHELF_WEIGHT = "shelfweight";
        public static final String COLUMN_NAME_SHELF_CAN_DEL = "shelfcandel";
        public static final String COLUMN_NAME_SHELF_HIDE = "shelfhide";
        public static final String COLUMN_NAME_NEW_CHAP_COUNT = "newchapcount";
        public static final String COLUMN_NAME_AUTO_ORDER = "autoorder";
        public static final String COLUMN_NAME_BOOK_STATUS = "bookstatus";

        /**
         * These keys carry the same strings as COLUMN_NAME_DOWN_TOTAL_SIZE and
         * COLUMN_NAME_READ_POSITION, so each key and its column name are interchangeable.
         */
        public static final String KEY_BOOK_DOWN_TOTAL_SIZE = "downtotalsize";
        public static final String KEY_BOOK_READ_POSITION = "readposition"; //格式：$##paintId-pageId##$
    }
}
