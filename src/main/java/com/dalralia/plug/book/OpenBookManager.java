/*
 * Opens book files and cartoons in the reader by starting activities named in Constants. A
 * path-only call first asks ProviderManager for the stored BookBean. Cartoon-type books go to the
 * cartoon activity. Everything else goes to openBook with a type guessed from the file extension.
 * Cartoons resume at the chapter and page that getReadPaint parses from the stored read position,
 * which falls back to 1 and 1.
 */
package com.dalralia.plug.book;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.dalralia.plug.tools.Tools;
import com.dalralia.plug.utils.Constants;

import java.io.File;

public class OpenBookManager {

    /**
     * Type Unknown
     */
    public static final int BOOKTYPE_UNKNOWN = -1;

    /**
     * Type TXT
     */
    public static final int BOOKTYPE_TXT = 1;

    /**
     * Type UMD
     */
    public static final int BOOKTYPE_UMD = 2;

    /**
     * Type CHM
     */
    public static final int BOOKTYPE_CHM = 3;

    /**
     * Type HTML
     */
    public static final int BOOKTYPE_HTM = 4;

    /**
     * Type EPUB
     */
    public static final int BOOKTYPE_OEB = 5;

    /**
     * Type IMG
     */
    public static final int BOOKTYPE_IMG = 6;

    /**
     * Type PDB
     */
    public static final int BOOKTYPE_PDB = 7;

    /**
     * Type EBK2
     */
    public static final int BOOKTYPE_EBK2 = 8;

    /**
     * Type EBK3 Fixed
     */
    public static final int BOOKTYPE_EBK3_F = 9;

    /**
     * Type EBK3 Original
     */
    public static final int BOOKTYPE_EBK3_O = 10;

    /**
     * Type None
     */
    public static final int BOOKTYPE_NONE = 11;

    public static final int BOOKTYPE_PDF = 12;

    public static final int BOOKTYPE_NET = 13;
    
    /**
     * Type Cartoon
     */
    public static final int BOOKTYPE_CARTOON = 0x1111;

    public static String bookPath = "/storage/emulated/0/iReader/books/《萤火虫小巷[精品]》.epub";
    /**
     * openBook
     * 
     * @param context
     */
    public static void openBook(Context context) {
    	
    	// Opens a fixed file, log.txt at the root of external storage, as TXT, with no database
    	// lookup.
    	String localPath = Environment.getExternalStorageDirectory() + File.separator + "log.txt";
        openBook(context, localPath, BOOKTYPE_TXT);
    }

    /**
     * openBook
     * 
     * @param context
     * @param bookPath
     */
    public static void openBook(Context context, String bookPath) {
        
        // Both a null lookup result (no stored book for the path) and any non-cartoon type fall to
        // the extension-based branch.
        BookBean book = ProviderManager.getBookBean(context, bookPath);
        if (null != book && isCartoonType(book.mType)) {
            openCartoon(context, book);// 打开漫画
        } else {
            openBook(context, bookPath, getBookType(bookPath));// 打开书籍
        }
    }

    // 打开书籍
    public static void openBook(Context context, String bookPath, int type) {
        Intent intent = new Intent();

        // The switch has only a default branch, so every type value, BOOKTYPE_NONE included,
        // starts the same TXT browser activity with the path in the FilePath extra.
        switch (type) {
        default:
            intent.setClassName(context.getPackageName(), Constants.PACKAGE_NAME_ACTIVITY_BOOKBROWSER_TXT);
            intent.putExtra("FilePath", bookPath);
            intent.setPackage(Constants.PACKAGE_NAME_IREADER);
            context.startActivity(intent);
            break;
        }
    }
    
    // 打开漫画
    public static final void openCartoon(Context context, BookBean book) {
        // paintPage is never null: getReadPaint returns [1, 1] when mReadPosition is null or
        // unparseable.
        int[] paintPage = getReadPaint(book.mReadPosition);
        openCartoon(context, book.mBookId, paintPage[0], paintPage[1]);

    }

    public static final void openCartoon(Context context, int cartoonId, int paintId, int pageId) {

        // paintId is raised to 1 before the zero check, so only cartoonId 0 or pageId 0 show the
        // toast. Example: (7, 0, 3) opens chapter 1 page 3, while (7, 2, 0) shows the error.
        if (paintId < 1)
            paintId = 1;

        if (cartoonId == 0 || paintId == 0 || pageId == 0) {
            Tools.showToast(context, Constants.STRING_OPEN_BOOK_ERROR);
            return;
        }

        if (pageId < 1)
            pageId = 1;

        Intent intent = new Intent();
        intent.setClassName(context, Constants.PACKAGE_NAME_ACTIVITY_CARTOON);
        intent.putExtra("cartoonId", String.valueOf(cartoonId));
        intent.putExtra("paintId", paintId);
        intent.putExtra("pageId", pageId);
        // With CLEAR_TOP and SINGLE_TOP together, an existing cartoon activity in the task is
        // reused and handed the intent instead of a new copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setPackage(Constants.PACKAGE_NAME_IREADER);
        context.startActivity(intent);
    }

    public static final int getBookType(String path) {
        File file = new File(path);
        String bookType = file.getName();

        // Example: A.Book.EPUB takes the text after the last dot, lowercased to epub, giving
        // BOOKTYPE_OEB. With no dot, the whole name is compared, so a file named TXT is typed TXT.
        int location = bookType.lastIndexOf('.');
        if (-1 != location) {
            bookType = bookType.substring(location + 1);
        }

        bookType = bookType.toLowerCase();

        if (bookType.equalsIgnoreCase("htm") || bookType.equalsIgnoreCase("html")) {// htm
            return BOOKTYPE_HTM;
        } else if (bookType.equalsIgnoreCase("chm")) {// chm
            return BOOKTYPE_CHM;
        } else if (bookType.equalsIgnoreCase("txt") || bookType.equalsIgnoreCase("text")) {// txt
            return BOOKTYPE_TXT;
        } else if (bookType.equalsIgnoreCase("epub")) {// epub
            return BOOKTYPE_OEB;
        } else if (bookType.equalsIgnoreCase("ebk2")) {// ebk2
            return BOOKTYPE_EBK2;
        } else if (bookType.equalsIgnoreCase("pdf")) {// pdf
            return BOOKTYPE_PDF;
        } else if (bookType.equalsIgnoreCase("ebk3")) {// ebk3
            // The variant comes from the whole lower-cased file name, not the extension. oo is
            // checked first, so a name with both oo and ff is Original, and one with neither is
            // Fixed.
            String fileName = file.getName().toLowerCase();
            if (fileName.indexOf("oo") >= 0)// Original
                return BOOKTYPE_EBK3_O;
            else if (fileName.indexOf("ff") >= 0)// Fixed
                return BOOKTYPE_EBK3_F;
            else
                return BOOKTYPE_EBK3_F;// default
        } else {
            // Unrecognised extensions give BOOKTYPE_NONE; this method never returns
            // BOOKTYPE_UNKNOWN, UMD, IMG, PDB, NET or CARTOON.
            return BOOKTYPE_NONE;
        }
    }

    /**
     * 是否是漫画类型
     * @param type
     * @return true or false
     */
    private static final boolean isCartoonType(int type) {
        return type == BOOKTYPE_CARTOON;
    }
    
    private static final String POSITION_START_MARK = "$##";
    private static final String POSITION_END_MARK = "##$";
    private static final String POSITION_SEPARATOR = "-";

    /**
     * 根据阅读位置字符串获取上次阅读的章数和页数
     * @param pos
     * @return int[0]为paintId, int[1]为pageId
     */
    public static final int[] getReadPaint(String pos) {
        int paintId = 1;
        int pageId = 1;
        int[] idArr = new int[] { paintId, pageId };
        // 格式：$##paintId-pageId##$
        // 转换
        try {
            // Example: $##3-12##$ gives startPos 3 and endPos 7, so the substring is 3-12 and the
            // result is [3, 12]. A null pos, a missing end mark or a non-numeric part throws and
            // is caught. Because the array is filled in place, a value parsed before the failure
            // stays, so $##4-x##$ yields [4, 1].
            int startPos = pos.indexOf(POSITION_START_MARK) + POSITION_START_MARK.length();
            int endPos = pos.indexOf(POSITION_END_MARK);
            String posStr = pos.substring(startPos, endPos);
            String[] idStr = posStr.split(POSITION_SEPARATOR);
            idArr[0] = Integer.parseInt(idStr[0]);
            idArr[1] = Integer.parseInt(idStr[1]);
        } catch (Exception e) {
            Log.i("Book_Cartoon", "convertOpenPosition(): convert error");
        }
        return idArr;
    }
}
