/*
 * Tests the book helpers built on the host's book-list content provider. ProviderManager reads and
 * deletes rows. OpenBookManager opens a row with a reader chosen by its type and read position,
 * and maps file extensions to book types. setUp registers BookListProvider under
 * ProviderContract.AUTHORITY and inserts four rows, which the assertions take as each test's
 * starting data. One of those rows is a net book that the read queries leave out. Opening a book
 * is checked through the intents Robolectric records, not through a running reader.
 */
package com.dalralia.plug.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;

import com.dalralia.plug.book.ProviderContract.BookList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stub.BookListProvider;

@RunWith(RobolectricTestRunner.class)
public class BookTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(BookListProvider.class, ProviderContract.AUTHORITY);
        addBook(1, "One", "/books/one.txt", OpenBookManager.BOOKTYPE_TXT, 0, null);
        addBook(2, "Two", "/books/two.epub", OpenBookManager.BOOKTYPE_OEB, 0, null);
        // The read position $##3-12##$ carries paint 3 and page 12, which the opening test expects
        // as paintId and pageId.
        addBook(3, "Three", "/books/three.cbz", 0, OpenBookManager.BOOKTYPE_CARTOON, "$##3-12##$");
        // The net book is stored like the others, so its absence from the reads comes from its
        // type alone.
        addBook(4, "Net", "/books/net", OpenBookManager.BOOKTYPE_NET, 0, null);
    }

    /**
     * Inserts through the content resolver, so each row goes through the registered provider; the
     * cover path is built from the id, so book 2 gets /covers/2.
     */
    private void addBook(int bookId, String name, String path, int type, int totalSize, String position) {
        ContentValues values = new ContentValues();
        values.put(BookList.COLUMN_NAME_BOOK_ID, bookId);
        values.put(BookList.COLUMN_NAME_NAME, name);
        values.put(BookList.COLUMN_NAME_PATH, path);
        values.put(BookList.COLUMN_NAME_COVER_PATH, "/covers/" + bookId);
        values.put(BookList.COLUMN_NAME_TYPE, type);
        values.put(BookList.COLUMN_NAME_DOWN_STATUS, 2);
        values.put(BookList.COLUMN_NAME_BOOK_STATUS, 1);
        values.put(BookList.COLUMN_NAME_DOWN_TOTAL_SIZE, totalSize);
        values.put(BookList.COLUMN_NAME_READ_POSITION, position);
        app.getContentResolver().insert(BookList.CONTENT_URI, values);
    }

    /**
     * Joins the names with spaces and trims the last one, so three books give "One Two Three".
     */
    private static String names(List<BookBean> books) {
        StringBuilder sb = new StringBuilder();
        for (BookBean book : books) {
            sb.append(book.mName).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void theBookListReadsTheProvidersRowsButNetBooks() {
        // The list comes back in the provider's order, which here is insertion order, without the
        // net row.
        assertEquals("One Two Three", names(ProviderManager.getBookBean(app)));
        BookBean two = ProviderManager.getBookBean(app, "/books/two.epub");
        assertEquals(2, two.mBookId);
        assertEquals("/covers/2", two.mCoverPath);
        assertEquals(2, two.mDownloadStatus);
        assertEquals(1, two.mBookStatus);
        BookBean three = ProviderManager.getBookBean(app, 3);
        assertEquals(OpenBookManager.BOOKTYPE_CARTOON, three.mType);
        assertEquals("$##3-12##$", three.mReadPosition);
        // An unknown path and the id of the net book both give null.
        assertNull(ProviderManager.getBookBean(app, "/books/none.txt"));
        assertNull(ProviderManager.getBookBean(app, 4));
    }

    @Test
    public void booksAreDeletedByPathOrIdOneOrSeveral() {
        assertEquals(1, ProviderManager.deleteBook(app, "/books/one.txt"));
        // Deleting by path counts the net row too: two.epub and net make 2, though net never
        // appears in a read.
        assertEquals(2, ProviderManager.deleteBook(app, Arrays.asList("/books/two.epub", "/books/net")));
        assertEquals(1, ProviderManager.deleteBookById(app, 3));
        // With every readable row deleted, the list call gives null rather than an empty list.
        assertNull(ProviderManager.getBookBean(app));
        addBook(5, "Five", "/books/five.txt", 1, 0, null);
        addBook(6, "Six", "/books/six.txt", 1, 0, null);
        assertEquals(2, ProviderManager.deleteBookById(app, Arrays.asList(5, 6)));
    }

    @Test
    public void anEmptyListDeletesNoBook() {
        // An empty list must delete nothing; the check that all three books remain confirms no row
        // went missing.
        assertEquals(0, ProviderManager.deleteBook(app, Arrays.<String>asList()));
        assertEquals(0, ProviderManager.deleteBookById(app, Arrays.<Integer>asList()));
        assertEquals("One Two Three", names(ProviderManager.getBookBean(app)));
    }

    @Test
    public void openBookStartsTheTextReaderOrTheCartoonAtItsPosition() {
        OpenBookManager.openBook(app, "/books/one.txt");
        Intent book = shadowOf(app).getNextStartedActivity();
        // The reader is named by class name and the path goes in the FilePath extra.
        assertEquals("com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT", book.getComponent().getClassName());
        assertEquals("/books/one.txt", book.getStringExtra("FilePath"));

        OpenBookManager.openBook(app, "/books/three.cbz");
        Intent cartoon = shadowOf(app).getNextStartedActivity();
        assertEquals("com.torbedor.iReader.cartoon.ui.ActivityCartoon", cartoon.getComponent().getClassName());
        // The book id travels as the string "3" in cartoonId, while paint and page are int extras
        // parsed from the stored position.
        assertEquals("3", cartoon.getStringExtra("cartoonId"));
        assertEquals(3, cartoon.getIntExtra("paintId", 0));
        assertEquals(12, cartoon.getIntExtra("pageId", 0));
    }

    @Test
    public void aCartoonWithoutAPageIsNotOpened() {
        // A page of 0 is refused: no activity starts and a toast reports that the book can't be
        // opened.
        OpenBookManager.openCartoon(app, 3, 2, 0);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("无法打开图书", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theReadPositionFallsBackToTheFirstPage() {
        // A position holding only the paint gives page 1, and a null position gives paint 1 and
        // page 1.
        assertEquals(Arrays.toString(new int[] {3, 1}), Arrays.toString(OpenBookManager.getReadPaint("$##3##$")));
        assertEquals(Arrays.toString(new int[] {1, 1}), Arrays.toString(OpenBookManager.getReadPaint(null)));
    }

    @Test
    public void theBookTypeComesFromTheExtension() {
        // Extensions are matched without regard to case and accept the html and text spellings. An
        // .ebk3 file maps to one of two types by the name before its extension. A name with no
        // extension gives BOOKTYPE_NONE.
        assertEquals(OpenBookManager.BOOKTYPE_HTM, OpenBookManager.getBookType("/a/b.HTML"));
        assertEquals(OpenBookManager.BOOKTYPE_TXT, OpenBookManager.getBookType("/a/b.text"));
        assertEquals(OpenBookManager.BOOKTYPE_OEB, OpenBookManager.getBookType("/a/b.epub"));
        assertEquals(OpenBookManager.BOOKTYPE_PDF, OpenBookManager.getBookType("/a/b.pdf"));
        assertEquals(OpenBookManager.BOOKTYPE_EBK3_O, OpenBookManager.getBookType("/a/book_oo.ebk3"));
        assertEquals(OpenBookManager.BOOKTYPE_EBK3_F, OpenBookManager.getBookType("/a/novel.ebk3"));
        assertEquals(OpenBookManager.BOOKTYPE_NONE, OpenBookManager.getBookType("/a/readme"));
    }
}
