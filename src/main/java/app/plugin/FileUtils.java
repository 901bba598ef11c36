/*
 * Static file helpers for the plugin code: extension tests, existence checks, directory creation,
 * copying a stream into a file, reading a file as UTF-8 text, moving, and several kinds of
 * deletion. The recursive deletions and removeQuietly go through deleteSafely, which renames a
 * file to a time-suffixed name before deleting it. Directory walks remove contents before the
 * directory itself. copyFile, writeStreamToFile, readFileAsString and moveFile report failure
 * through return values such as -1, an empty string or false.
 */
package app.plugin;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class FileUtils {

    /**
     * 扩展方式
     */
    public static final String SHORT_EXT = "i";

    /**
     * apki
     */
    public static final String APKI_EXT = "apki";

    /**
     * APK_EXT
     */
    public static final String APK_EXT = "apk";

    /**
     * APK文件扩展
     */
    public static final String[] APK_EXTENSIONS = new String[] {
            APKI_EXT, APK_EXT,
    };

    /**
     * 缓冲区大小
     */
    public static final int BUFFER_SIZE = 1024*4;

    /**
     * 是否是APK后缀 if the file is related to zipped file(apki)
     * 
     * @param path the path of the file
     * @return 是否为APKI后缀
     */
    public final static boolean isApkFile(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        // getFileExtension already lower-cases and takes only the text after the last dot, so
        // "x.APKI" matches and "x.apk.bak" does not.
        final String ext = getFileExtension(path).toLowerCase();
        return Arrays.asList(APK_EXTENSIONS).contains(ext);
    }

    /**
     * 流关闭
     * 
     * @param closeable 可关闭的流
     */
    public final static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断是否是文件
     * 
     * @param path 路径
     * @return 是否是文件
     */
    public static boolean isExistingFile(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        final File file = new File(path);
        return !file.isDirectory() && file.exists();
    }

    /**
     * 如果文件的父目录或目录路径不存在则建立目录路径
     * 
     * @param path 创建的路径
     */
    public static void makeParentDirs(String path) {
        File file = new File(path);
        // A path ending in '/' is taken as the directory to create; otherwise only its parent
        // directories are created.
        if (!path.endsWith("/")) {
            file = file.getParentFile();
        }
        if (!file.exists())
            file.mkdirs();
    }

    /**
     * 获取文件名
     * 
     * @param path 路径
     * @return 文件名
     */
    public static String getFileName(String path) {
        // With no '/', lastIndexOf gives -1 and the whole path is returned; a null path throws
        // inside the try, so the result stays "".
        String fileName = "";
        try {
            // 最后一个/后的内容
            fileName = path.substring(path.lastIndexOf('/') + 1);
        } catch (Exception e) {
            // 不处理
        }

        return fileName;
    }

    /**
     * 获取文件后缀
     * 
     * @param fileName 文件名
     * @return 小写的后缀，没有后缀时为空字符串
     */

    public static String getFileExtension(String fileName) {
        if (fileName == null)
            return null;
        // 截取.之后的
        int point = fileName.lastIndexOf('.');

        // Example: "a.b.TXT" gives "txt", a name without a dot gives "", and null gives null. The
        // result is interned.
        return point != -1 ? fileName.substring(point + 1).toLowerCase().intern() : "";
    }

    /**
     * 删除文件
     * 
     * @param filePath 文件路径
     */
    public static void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath))
            return;
        final File file = new File(filePath);
        // Only regular files are deleted; a directory at filePath is left in place.
        if (file.isFile() && file.exists()) {
            file.delete();
        }
    }

    /**
     * 创建目录
     * 
     * @param dirPath 目录路径 <br/>
     */
    public static void createDirectory(String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }     
    }

    /**
     * 复制文件 - 不会删除原文件 fromFilePath : 源路径 toFilePath: 目标路径 <br/>
     */
    public static int copyFile(String fromFilePath, String toFilePath) {
        try {           
            // writeStreamToFile closes the opened stream; a missing source file returns -1.
            return writeStreamToFile(new FileInputStream(fromFilePath), toFilePath);
        } catch (FileNotFoundException e) {
        }
        return -1;
    }

    /**
     * 向文件中写入流 - 流会被关闭
     * 
     * @param fromIS 源流
     * @param toFilePath 目标路径
     * @return 结果
     */
    public static int writeStreamToFile(InputStream fromIS, String toFilePath) {
        OutputStream tempOS = null;
        try {
            // 先删除
            deleteFile(toFilePath);
            // 写文件
            tempOS = new BufferedOutputStream(new FileOutputStream(toFilePath));
            // Copying stops at the first read that returns 0 or -1. The method returns 0 on
            // success and -1 after any exception, and it closes both streams either way.
            byte[] buffer = new byte[1024];
            int read;
            while ((read = fromIS.read(buffer)) > 0) {
                tempOS.write(buffer, 0, read);
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(tempOS);
            closeQuietly(fromIS);
        }

        return -1;
    }

    /**
     * 读取文件到字符串
     * 
     * @param filePath 文件路径
     * @return 读到的字符串
     */
    public final static String readFileAsString(String filePath) {
        BufferedInputStream input = null;
        ByteArrayOutputStream output = null;
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            File file = new File(filePath);
            // A missing file, an empty file and a read error all give ""; content is decoded as
            // UTF-8.
            if (!file.exists()) {
                return "";
            }
            output = new ByteArrayOutputStream();
            input = new BufferedInputStream(new FileInputStream(file));
            int count = 0;
            while ((count = input.read(buffer, 0, BUFFER_SIZE)) > 0) {
                output.write(buffer, 0, count);
            }
            if (output.size() > 0) {
                return new String(output.toByteArray(), "UTF-8");
            } else {
                return "";
            }
        } catch (Exception e) {
            // 空字符串
            return "";
        } finally {
            closeQuietly(input);
            closeQuietly(output);
        }
    }

    /**
     * 删除文件或目录
     * 
     * @param src 删除的文件或目录
     */
    public static void removeQuietly(File src) {
        // Rename to a timestamp-suffixed name first, then delete it with all that it holds.
        File tmp = new File(src.getAbsolutePath() + System.currentTimeMillis());
        moveFile(src.getAbsolutePath(), tmp.getAbsolutePath());
        deleteRecursively(tmp);
    }

    /**
     * 删除指定路径的 文件或目录
     * 
     * @param filePath 路径
     */
    public static void removePath(String filePath) {
        removeQuietly(new File(filePath));
    }

    /**
     * 移动文件
     * 
     * @param pathFrom 源地
     * @param pathTo 目标地
     * @return 移动结果
     */
    public static boolean moveFile(String pathFrom, String pathTo) {
        if (TextUtils.isEmpty(pathFrom))
            return false;
        if (TextUtils.isEmpty(pathTo))
            return false;
        // 若已存在，则先删除
        deleteFile(pathTo);
        File from = new File(pathFrom);
        File to = new File(pathTo);
        // Missing parent directories of the target are created before renameTo, whose result is
        // returned. An existing directory at pathTo is not removed first, since deleteFile skips
        // directories.
        File dir = to.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return from.renameTo(to);
    }

    /**
     * 递归删除文件或目录
     * 
     * @param file File, or directory to recursively delete
     */
    public static void deleteRecursively(File file) {
        if (!file.isDirectory()) {
            deleteSafely(file);
            return;
        }
        // Contents are deleted depth-first before the directory itself, because File.delete does
        // not remove a non-empty directory.
        for (File f : file.listFiles()) {
            if (f.isDirectory()) {
                deleteRecursively(f);
            } else {
                deleteSafely(f);
            }
        }
        // delete the directory itself
        deleteSafely(file);
    }

    /**
     * 删除指定路径的文件或目录
     * 
     * @param path 指定的路径
     */
    public static void deletePath(String path) {
        deleteRecursively(new File(path));
    }

    /***
     * 删除文件夹下，不以给定后缀结尾的文件
     * 
     * @param dir 文件夹
     * @param fileExt 文件后缀(so .so)
     */
    public static void deleteFilesWithoutSuffix(File dir, String fileExt) {
        // Recurses into subdirectories but never deletes them, even when they end up empty. Only
        // files whose names lack the suffix are removed. Example with ".so": lib.so stays and
        // readme.txt goes.
        if (!dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                deleteFilesWithoutSuffix(file, fileExt);
            } else {
                if (file != null && !TextUtils.isEmpty(file.getName())) {
                    if (!file.getName().endsWith(fileExt)) {
                        deleteSafely(file);
                    }
                }

            }
        }
    }

    /***
     * 删除文件夹下，不以给定后缀之一结尾的文件
     * 
     * @param dir 文件夹
     * @param fileExts 文件后缀数组
     */
    public static void deleteFilesWithoutSuffixes(File dir, String[] fileExts) {
        if (!dir.isDirectory()) {
            return;
        }
        // Same walk as deleteFilesWithoutSuffix, but a file is kept when its name ends with any
        // listed suffix.
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                deleteFilesWithoutSuffixes(file, fileExts);
            } else {
                if (file != null && !TextUtils.isEmpty(file.getName())) {
                    if (!endsWithAny(file.getName(), fileExts)) {
                        deleteSafely(file);
                    }
                }
            }
        }
    }

    /**
     * 文件名是否以指定的序列集其中之一结束
     * 
     * @param testedStr 要判断的字符串
     * @param endsWithStrs 后缀的集合
     * @return 是否以其中之一结束
     */
    public static boolean endsWithAny(String testedStr, String[] endsWithStrs) {
        // A null suffix array or an empty name gives false; an empty string among the suffixes
        // matches every name.
        if (endsWithStrs == null || TextUtils.isEmpty(testedStr))
            return false;
        // 遍历
        for (String temp : endsWithStrs) {
            if (testedStr.endsWith(temp)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 一个修改文件名并删除源文件的功能
     * 
     * @param src 执行删除的文件
     */
    public static void deleteSafely(File src) {
        // If renameTo fails, tmp does not exist, tmp.delete does nothing and src stays in place.
        File tmp = new File(src.getAbsolutePath() + System.currentTimeMillis());
        src.renameTo(tmp);
        tmp.delete();
    }
}
