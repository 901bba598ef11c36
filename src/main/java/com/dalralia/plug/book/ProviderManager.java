/*
 * Reads and deletes book rows through the content resolver at the book-list URI from
 * ProviderContract. Each lookup runs a query and returns null on a null or empty cursor. Otherwise
 * readBook turns rows into BookBean objects, and the cursor is closed before returning. Deletes
 * build an "or" chain of "column=?" terms sized to the number of keys, so the selection arguments
 * bind one per placeholder. Rows that readBook classes as net books come back as null from it and
 * are left out of every result.
 */
package com.dalralia.plug.book;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalralia.plug.tools.LOG;
import com.dalralia.plug.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class ProviderManager {

	private static final Uri BOOKLIST_URI = ProviderContract.BookList.CONTENT_URI;

	/*
	 * public list
	 */
	public static List<BookBean> getBookBean(Context context) {
		// Returns null, not an empty list, when the query fails or finds no rows; a non-empty
		// cursor whose rows are all net books gives an empty list instead.
		Cursor cursor = queryBooks(context);
		if (cursor == null || cursor.getCount() == 0) {
			closeCursor(cursor);
			return null;
		}

		List<BookBean> bookList = readBookList(cursor);
		closeCursor(cursor);
		return bookList;
	}

	public static BookBean getBookBean(Context context, String path) {
		Cursor cursor = queryBookByPath(context, path);
		if (cursor == null || cursor.getCount() == 0) {
			closeCursor(cursor);
			return null;
		}
		BookBean book = null;
		// Walks rows until the first one readBook keeps, so a matching net-book row is passed
		// over, and null comes back if every match is one.
		while (cursor.moveToNext()) {
			book = readBook(cursor);
			if (book != null) {
				break;
			}
		}
		closeCursor(cursor);
		return book;
	}

	public static BookBean getBookBean(Context context, int bookId) {
		Cursor cursor = queryBookById(context, bookId);
		if (cursor == null || cursor.getCount() == 0) {
			closeCursor(cursor);
			return null;
		}
		BookBean book = null;
		// Same first-kept-row search as the path lookup, keyed on the bookid column.
		while (cursor.moveToNext()) {
			book = readBook(cursor);
			if (book != null) {
				break;
			}
		}
		closeCursor(cursor);
		return book;
	}

	/**
	 * 删除书籍
	 * 
	 * @param context
	 * @param path
	 * @return the number of rows deleted.
	 */
	public static int deleteBook(Context context, String path) {
		// Wraps the single path so it goes through the array overload's placeholder building.
		return deleteBook(context, new String[] { path });
	}

	/**
	 * 删除书籍
	 * 
	 * @param context
	 * @param paths
	 * @return the number of rows deleted.
	 */
	public static int deleteBook(Context context, List<String> paths) {
		// The list is copied into an array first, so an empty list ends in the array overload's
		// early return of 0.
		return deleteBook(context, Tools.convertStringList2StringArr(paths));
	}

	/**
	 * 删除书籍
	 * 
	 * @param context
	 * @param strs
	 * @return the number of rows deleted.
	 */
	public static int deleteBook(Context context, String[] strs) {
		// One "path=?" term per entry joined with "or", so the argument count always equals the
		// placeholder count. An empty array deletes nothing, as an empty selection would match
		// every row.
		if (strs.length == 0) {
			return 0;
		}
		// For three paths this gives "path=? or path=? or path=?", with the three paths as its
		// arguments.
		String selection = buildPathPlaceholders(strs.length);
		LOG.d("plug2 sql: " + selection);
		return context.getContentResolver().delete(BOOKLIST_URI, selection,
				strs);
	}

	public static int deleteBookById(Context context, int bookId) {
		return deleteBookById(context, new int[] { bookId });
	}

	public static int deleteBookById(Context context, List<Integer> bookIds) {
		// An empty list becomes an empty array and deletes nothing.
		return deleteBookById(context, Tools.convertIntList2IntArr(bookIds));
	}
	
	public static int deleteBookById(Context context, int[] ints) {
		// Returning here keeps an empty selection, which would match all rows, from reaching
		// delete.
		if (ints.length == 0) {
			return 0;
		}
		String selection = buildBookIdPlaceholders(ints.length);
		// Selection arguments are strings, so ids 5 and 7 become {"5", "7"} for "bookid=? or
		// bookid=?".
		String[] strs = Tools.convertIntArr2StringArr(ints);
		LOG.d("plug2 sql: " + selection);
		return context.getContentResolver().delete(BOOKLIST_URI, selection,
				strs);
	}

	/*
	 * private query
	 */
	private static Cursor queryBooks(Context context) {
		// Null projection, selection and sort order fetch every column of every row in the
		// provider's default order.
		return context
				.getContentResolver()
				.query(BOOKLIST_URI, null, null, null,
						null);
	}

	private static Cursor queryBookByPath(Context context, String path) {
		return context.getContentResolver().query(
				BOOKLIST_URI, null, "path=?",
				new String[] { path }, null);
	}

	private static Cursor queryBookById(Context context, int bookId) {
		return context.getContentResolver().query(
				BOOKLIST_URI, null, "bookid=?",
				new String[] { String.valueOf(bookId) }, null);
	}

	/*
	 * private parse
	 */
	private static List<BookBean> readBookList(Cursor cursor) {
		List<BookBean> bookList = new ArrayList<BookBean>();
		while (cursor.moveToNext()) {
			BookBean book = readBook(cursor);
			if (book != null) {
				bookList.add(book);
			}
		}
		return bookList;
	}

	private static BookBean readBook(Cursor cursor) {
		// Columns are looked up by name on each call, so the cursor must carry all of them; the
		// query methods here pass a null projection to get every column.
		int id = cursor.getInt(cursor
				.getColumnIndex(ProviderContract.BookList.COLUMN_NAME_BOOK_ID));
		String bookName = cursor.getString(cursor
				.getColumnIndex(ProviderContract.BookList.COLUMN_NAME_NAME));
		String coverPath = cursor.getString(cursor
				.getColumnIndex(ProviderContract.BookList.COLUMN_NAME_COVER_PATH));
		String path = cursor.getString(cursor
				.getColumnIndex(ProviderContract.BookList.COLUMN_NAME_PATH));
		int downStatus = cursor.getInt(cursor
				.getColumnIndex(ProviderContract.BookList.COLUMN_NAME_DOWN_STATUS));
		int bookStatus = cursor.getInt(cursor
				.getColumnIndex(ProviderContract.BookList.COLUMN_NAME_BOOK_STATUS));
		int downTotalSize = cursor.getInt(cursor
				.getColumnIndex(ProviderContract.BookList.COLUMN_NAME_DOWN_TOTAL_SIZE));
		int type = cursor.getInt(cursor.getColumnIndex(ProviderContract.BookList.COLUMN_NAME_TYPE));
		String position = cursor.getString(cursor
				.getColumnIndex(ProviderContract.BookList.COLUMN_NAME_READ_POSITION));

		// The constructor takes the four identity fields, and the status, type and read position
		// are set on the object afterwards.
		BookBean book = new BookBean(id, bookName, coverPath, path);

		book.mDownloadStatus = downStatus;
		book.mBookStatus = bookStatus;
		book.mType = type;
		book.mReadPosition = position;
		// a download size of BOOKTYPE_CARTOON marks the book as a cartoon
		if (downTotalSize == OpenBookManager.BOOKTYPE_CARTOON) {
			book.mType = OpenBookManager.BOOKTYPE_CARTOON;
		}
		// net books are skipped
		if (book.mType == OpenBookManager.BOOKTYPE_NET) {
			return null;
		}
		return book;
	}

	/*
	 * private build
	 */
	private static String buildPathPlaceholders(int count) {
		return buildWhereClause("path", "or", count);
	}

	private static String buildBookIdPlaceholders(int count) {
		return buildWhereClause("bookid", "or", count);
	}

	/**
	 * The first term has no operator before it and each later term is prefixed with the operator
	 * and spaces; a count of 0 yields an empty string.
	 */
	private static String buildWhereClause(String col, String op, int count) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < count; ++i) {
			if (i == 0) {
				buf.append(col + "=?");
			} else {
				buf.append(" " + op + " " + col + "=?");
			}
		}
		return buf.toString();
	}

	/**
	 * Accepts null and already closed cursors, so callers can call it on every exit path; errors
	 * on close are printed, not rethrown.
	 */
	private static void closeCursor(Cursor cursor) {
		if (cursor == null) {
			return;
		}
		try {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
