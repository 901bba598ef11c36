package stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.dalralia.plug.book.ProviderContract.BookList;

/**
 * Stand-in for the host app's book-list provider at content://com.dalralia/booklist, which can't
 * be had here: the booklist table over SQLite, with the query, insert and delete calls that a
 * host's shelf serves.
 */
public class BookListProvider extends ContentProvider {
    private static final String[] TEXT_COLUMNS = {
            BookList.COLUMN_NAME_PATH, BookList.COLUMN_NAME_NAME, BookList.COLUMN_NAME_COVER_PATH,
            BookList.COLUMN_NAME_CHARSET, BookList.COLUMN_NAME_PINYIN, BookList.COLUMN_NAME_READ_POSITION,
            BookList.COLUMN_NAME_READ_SUMMARY, BookList.COLUMN_NAME_AUTHOR, BookList.COLUMN_NAME_ISBN,
            BookList.COLUMN_NAME_PUBLISHER, BookList.COLUMN_NAME_PUBLISH_Date, BookList.COLUMN_NAME_CLASS,
            BookList.COLUMN_NAME_TAGS, BookList.COLUMN_NAME_DOWN_URL,
    };
    private static final String[] INTEGER_COLUMNS = {
            BookList.COLUMN_NAME_BOOK_ID, BookList.COLUMN_NAME_TYPE, BookList.COLUMN_NAME_COVER_USE_DEF,
            BookList.COLUMN_NAME_READ_PERCENT, BookList.COLUMN_NAME_READ_LAST_TIME,
            BookList.COLUMN_NAME_READ_TOTAL_TIME, BookList.COLUMN_NAME_READ_ZOOM,
            BookList.COLUMN_NAME_READ_OFFSET_X, BookList.COLUMN_NAME_READ_OFFSET_Y,
            BookList.COLUMN_NAME_DOWN_STATUS, BookList.COLUMN_NAME_DOWN_TOTAL_SIZE,
            BookList.COLUMN_NAME_SHELF_WEIGHT, BookList.COLUMN_NAME_SHELF_CAN_DEL,
            BookList.COLUMN_NAME_SHELF_HIDE, BookList.COLUMN_NAME_NEW_CHAP_COUNT,
            BookList.COLUMN_NAME_AUTO_ORDER, BookList.COLUMN_NAME_BOOK_STATUS,
    };

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "booklist.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                StringBuilder sql = new StringBuilder("CREATE TABLE " + BookList.TABLE_NAME + " ("
                        + BookList.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
                for (String column : TEXT_COLUMNS) {
                    sql.append(", ").append(column).append(" TEXT");
                }
                for (String column : INTEGER_COLUMNS) {
                    sql.append(", ").append(column).append(" INTEGER");
                }
                db.execSQL(sql.append(")").toString());
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return helper.getReadableDatabase().query(BookList.TABLE_NAME, projection, selection,
                selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(BookList.TABLE_NAME, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(BookList.TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(BookList.TABLE_NAME, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
