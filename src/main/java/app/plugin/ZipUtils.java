/*
 * Extracts ZIP archives from a stream or a file into a directory, pulls single, matching or
 * prefixed entries, reads one entry as text, builds archives from file lists, and compresses byte
 * arrays with ZIP or gzip. The instance methods extractStream, unzipFile and unzipWithRename share
 * extractedFiles: each clears it first and appends every file it writes, so it reflects only the
 * latest such call on that instance. Where the target is a directory, each entry path goes through
 * resolveSafePath, which canonicalizes it and rejects anything outside the target. zipItem then
 * handles directories and the overwrite rule, and writeEntry copies the bytes through a
 * caller-owned buffer.
 */
package app.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.dalralia.plug.tools.LOG;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * ZIP压缩解压缩类
 */
public final class ZipUtils
{
	public static final String		TAG				= "Zip";

	/**
	 * Absolute paths of files written by the most recent extractStream, unzipFile or
	 * unzipWithRename call; getExtractedFiles hands out this same list object, so a later call on
	 * this instance clears and refills what the caller holds.
	 */
	ArrayList<String>				extractedFiles	= new ArrayList<>();

	public final ArrayList<String> getExtractedFiles() {
		return extractedFiles;
	}

	/**
	 * 0x2000 is 8192 bytes: the size of each per-call buffer and the read length used by
	 * writeEntry and readEntryAsString.
	 */
	public static final int		BUFFER_SIZE		= 0x2000;

	/**
	 * Returns true only when at least one entry was read and nothing failed, so an empty archive
	 * gives false because success stays false. An IOException on one entry stops the loop, but
	 * files already written stay on disk and in extractedFiles. The input stream is closed on both
	 * the normal path and the exception path.
	 */
	public final boolean extractStream(InputStream in, String destDirectory, boolean overwrite) {
		if (in == null || destDirectory == null) {
			return false;
		}
		if ("".equals(destDirectory)) {
			return false;
		}
		boolean result = true;
		boolean success = false;
		final byte[] buffer = new byte[BUFFER_SIZE];
		extractedFiles.clear();
		ZipInputStream zipInputStream = null;
		try {
			zipInputStream = new ZipInputStream(in);
			ZipEntry entry = null;
			while (null != (entry = zipInputStream.getNextEntry())) {
				success = true;
				// Example: destDirectory "/data/x" and entry "lib/a.so" give "/data/x/lib/a.so"
				// before canonicalization.
				String entryName = destDirectory + File.separator + entry.getName();
				try {
					// An entry that resolves outside destDirectory throws IllegalStateException,
					// which skips the inner IOException handler and reaches the outer catch, so
					// both flags end up false.
					entryName = resolveSafePath(entryName, destDirectory + File.separator);
					File file = new File(entryName);
					if (zipItem(entry, zipInputStream, file, buffer, overwrite)) {
						extractedFiles.add(file.getAbsolutePath());
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
					result = false;
					break;
				}
			}
			zipInputStream.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(zipInputStream);
			closeQuietly(in);
			success = false;
			result = false;
		}
		return result && success;
	}

	/** Writes one entry to file; returns true if a file (not a directory) was written. */
	private static boolean zipItem(ZipEntry entry, ZipInputStream zipInputStream, File file, final byte[] buffer, boolean overwrite) throws IOException {
		// A directory that cannot be created is only logged; the method still returns false, so
		// directories never enter extractedFiles.
		if (entry.isDirectory()) {
			if (!file.exists()) {
				if (!file.mkdirs()) {
					LOG.e("LOG", "unzipFile mkDirs Fail");
				}
			}
		} else {
			// Existence is sampled once; with overwrite false an existing file is kept as it is.
			boolean isExist = file.exists();
			if (!overwrite && isExist) {
				return false;
			}
			// With overwrite true, the existing file is deleted and recreated empty before
			// writeEntry truncates and fills it.
			if (overwrite && isExist) {
				file.delete();
				file.createNewFile();
			}
			if (!isExist) {
				// Parents are created here because a file entry can come before its directory
				// entry, or without one.
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			writeEntry(zipInputStream, file, buffer);
			return true;
		}
		return false;
	}

	/** Copies the current entry to file; the file is closed even when a read fails. */
	private static void writeEntry(ZipInputStream zipInputStream, File file, final byte[] buffer) throws IOException {
		int readBytesCount = 0;
		FileOutputStream fileOutputStream = new FileOutputStream(file);
		try {
			// ZipInputStream.read returns -1 at the end of the current entry, not of the archive,
			// so the caller can go on to getNextEntry afterwards.
			while ((readBytesCount = zipInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
				fileOutputStream.write(buffer, 0, readBytesCount);
			}
		} finally {
			fileOutputStream.close();
		}
	}

	/**
	 * Writes the first entry whose stored name equals fileName exactly (with '/' separators, as
	 * kept in the archive) to the file path dest. Returns true only if that entry was found and
	 * copied; returns false if no entry matches or if any step throws.
	 */
	public static boolean extractEntry(String zipFile, String dest, String fileName) {
		if (("").equals(fileName)) {
			return false;
		}

		boolean result = false, success = true;
		ZipInputStream zipInputStream = null;
		InputStream in = null;
		final byte[] buffer = new byte[BUFFER_SIZE];
		try {
			File file = new File(zipFile);
			in = new FileInputStream(file);
			zipInputStream = new ZipInputStream(in);
			ZipEntry entry = null;
			while (null != (entry = zipInputStream.getNextEntry())) {
				if (!fileName.equals(entry.getName())) {
					continue;
				}
				// dest is opened directly as a file, so its parent directory must already exist;
				// an existing file there is truncated.
				writeEntry(zipInputStream, new File(dest), buffer);
				result = true;
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			try {
				in.close();
				zipInputStream.close();
			} catch (Exception e) {

			}
		}
		if (success) {
			return result;
		}
		return false;
	}

	/**
	 * @param zipFile
	 * @param dest
	 * @param regExPattern
	 * @return absolute path of the last extracted file (the first one if onlyFirst), or "" if none
	 */
	public static String extractMatching(String zipFile, String dest, String regExPattern,
			boolean onlyFirst) {
		// The pattern is applied with find() to the canonical path of dest + entry name, not to
		// the raw entry name. For example, dest "/sdcard/out/" and entry "lib/x.so" give
		// "/sdcard/out/lib/x.so". dest is joined without a separator, so it needs a trailing one
		// for the names to join.
		String result = "";
		ZipInputStream zipInputStream = null;
		InputStream in = null;
		Pattern pattern = Pattern.compile(regExPattern);
		Matcher matcher = pattern.matcher("");
		final byte[] buffer = new byte[BUFFER_SIZE];
		try {
			File file = new File(zipFile);
			in = new FileInputStream(file);
			zipInputStream = new ZipInputStream(in);
			ZipEntry entry = null;
			while (null != (entry = zipInputStream.getNextEntry())) {
				String entryName = new File(dest + entry.getName()).getCanonicalPath();
				matcher.reset(entryName);
				// A directory entry has nothing to write; its files make their own parent directories.
				if (!entry.isDirectory() && matcher.find()) {
					// If dest is an existing directory, each match goes to its own path under it.
					// Otherwise dest is one output file that every later match overwrites, so with
					// onlyFirst false it ends up holding the last match.
					File destFile = new File(dest);
					if (destFile.isDirectory()) {
						entryName = resolveSafePath(entryName, dest);
						FileUtils.makeParentDirs(entryName);
						destFile = new File(entryName);
					}

					writeEntry(zipInputStream, destFile, buffer);
					result = destFile.getAbsolutePath();

					if (onlyFirst) {
						break;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
				zipInputStream.close();
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * Extracts all entries whose names start with prefix into dest.
	 */
	public static boolean extractByPrefix(String zipFile, String dest, String prefix) {
		// result becomes true once the whole archive has been walked, even if no entry matched.
		// dest is treated as in extractMatching: a directory gets per-entry files, anything else
		// is one file overwritten by each match.
		boolean result = false;
		boolean success = true;
		ZipInputStream zipInputStream = null;
		InputStream in = null;
		final byte[] buffer = new byte[BUFFER_SIZE];
		try {
			File file = new File(zipFile);
			in = new FileInputStream(file);
			zipInputStream = new ZipInputStream(in);
			ZipEntry entry = null;
			while (null != (entry = zipInputStream.getNextEntry())) {
				// dest is joined to the entry name without a separator, so a directory dest needs
				// a trailing one.
				String entryName = dest + entry.getName();
				// The prefix is tested on the raw entry name, so a prefix of "" matches every
				// entry. A directory entry has nothing to write; its files make their own parent
				// directories.
				if (!entry.isDirectory() && entry.getName().startsWith(prefix)) {
					File destFile = new File(dest);
					if (destFile.isDirectory()) {
						entryName = resolveSafePath(entryName, dest);
						FileUtils.makeParentDirs(entryName);
						destFile = new File(entryName);
					}

					writeEntry(zipInputStream, destFile, buffer);
				}
			}

			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
			result = false;
		} finally {
			try {
				in.close();
				zipInputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (success) {
			return result;
		}
		return false;
	}

	/** read without really unzip */
	public static String readEntryAsString(String zipFile, String entryName) {
		// Returns the text of the first entry named entryName that holds at least one byte,
		// decoded with the platform default charset by ByteArrayOutputStream.toString(). Returns
		// null if no such entry exists or reading fails.
		String content = null;
		boolean success = true;
		ZipInputStream zipInputStream = null;
		InputStream in = null;
		ByteArrayOutputStream out = null;
		final byte[] buffer = new byte[BUFFER_SIZE];
		try {
			File file = new File(zipFile);
			in = new FileInputStream(file);
			zipInputStream = new ZipInputStream(in);
			ZipEntry entry = null;

			while (null != (entry = zipInputStream.getNextEntry())) {
				if (entry.getName().equals(entryName)) {
					out = new ByteArrayOutputStream();
					int readBytesCount = 0;
					int totalBytesCount = 0;

					while ((readBytesCount = zipInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
						out.write(buffer, 0, readBytesCount);
						totalBytesCount += readBytesCount;
					}

					// An empty entry does not end the search, so a later entry with the same name
					// can still supply the content.
					if (totalBytesCount > 0) {
						content = out.toString();
						break;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			try {
				closeQuietly(in);
				closeQuietly(zipInputStream);
				closeQuietly(out);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (success) {
			return content;
		}
		return content;
	}
	
	/**
	 * Flags and cleanup follow extractStream: false for an empty archive, a failed entry or any
	 * exception, with files already written left in place.
	 */
	public boolean unzipFile(String zipFile, String destDirectory, boolean overwrite) {
		boolean result = true;
		boolean success = false;
		final byte[] buffer = new byte[BUFFER_SIZE];
		extractedFiles.clear();
		File file = null;
		InputStream inputStream = null;
		ZipInputStream zipInputStream = null;
		ZipEntry entry = null;
		try {
			file = new File(zipFile);
			inputStream = new FileInputStream(file);
			zipInputStream = new ZipInputStream(inputStream);

			String destPath = destDirectory + File.separator;
			while (null != (entry = zipInputStream.getNextEntry())) {
				success = true;
				// resolveSafePath runs outside the inner try here, so an entry outside the
				// destination goes straight to the outer catch and ends the whole extraction.
				String entryName = resolveSafePath(destPath + entry.getName(), destPath);
				try {
					File destFile = new File(entryName);
					if (zipItem(entry, zipInputStream, destFile, buffer, overwrite)) {
						extractedFiles.add(destFile.getAbsolutePath());
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
					result = false;
					break;
				}
			}
			zipInputStream.close();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(zipInputStream);
			closeQuietly(inputStream);
			success = false;
			result = false;
		}
		return result && success;
	}

	/**
	 * 解压ZIP, entries ending in .apk are written as newName + ".jar"
	 */
	public boolean unzipWithRename(String zipFile,String newName, String zipPath, String destDirectory,
			boolean overwrite) {
		boolean result = true;
		boolean success = false;
		final byte[] buffer = new byte[BUFFER_SIZE];
		extractedFiles.clear();
		File file = null;
		InputStream inputStream = null;
		ZipInputStream zipInputStream = null;
		ZipEntry entry = null;
		try {
			// The archive is read from zipPath.
			file = new File(zipPath);
			inputStream = new FileInputStream(file);
			zipInputStream = new ZipInputStream(inputStream);

			// The check below keeps a destination that already ends in a separator from gaining a
			// second one.
			String destPath = destDirectory + File.separator;
			
			if(!TextUtils.isEmpty(destDirectory)){
				if(destDirectory.endsWith(File.separator)){
					destPath = destDirectory;
				}
			}
			
			while (null != (entry = zipInputStream.getNextEntry())) {
				success = true;
				String name = entry.getName();
				// Every entry that ends in APK_SUFFIX maps to the same name newName + JAR_SUFFIX.
				// With several such entries and overwrite false, only the first is written,
				// because zipItem finds the file already there; with overwrite true, the last one
				// wins.
				if(name.endsWith(PluginUtils.APK_SUFFIX)){
					name = newName+PluginUtils.JAR_SUFFIX;
				}
				try {
					String entryName = resolveSafePath(destPath + name, destPath);
					File destFile = new File(entryName);
					if (zipItem(entry, zipInputStream, destFile, buffer, overwrite)) {
						extractedFiles.add(destFile.getAbsolutePath());
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
					result = false;
					break;
				}
			}
			zipInputStream.close();
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(zipInputStream);
			closeQuietly(inputStream);
			success = false;
			result = false;
		}
		return result && success;
	}

	/**
	 * Closes io and swallows any exception; null is ignored. The OutputStream overload below does
	 * the same.
	 */
	public static void closeQuietly(InputStream io) {
		if (io != null) {
			try {
				io.close();
			} catch (Exception e) {

			}
		}
	}

	public static void closeQuietly(OutputStream io) {
		if (io != null) {
			try {
				io.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Stores each existing file under its bare file name only. Two files with the same name from
	 * different directories make ZipOutputStream throw a duplicate-entry ZipException, which
	 * deletes the archive and rethrows.
	 */
	public static void zipFiles(List<String> resFileList, String zipFile) throws Exception {
		ZipOutputStream zipStream = new ZipOutputStream(new FileOutputStream(zipFile));
		ZipEntry zipEntry = null;
		FileInputStream fis = null;
		int len;
		byte[] buffer = new byte[4096];
		boolean isSuccess = false;
		try {
			for (int i = 0; i < resFileList.size(); i++) {
				String resFile = resFileList.get(i);
				if (FileUtils.isExistingFile(resFile) && resFile != null) {
					String fileName = FileUtils.getFileName(resFile);
					if (fileName != null) {
						zipEntry = new ZipEntry(fileName);
						fis = new FileInputStream(resFile);
						zipStream.putNextEntry(zipEntry);
						while ((len = fis.read(buffer)) != -1) {
							zipStream.write(buffer, 0, len);
						}
						isSuccess = true;
						zipStream.closeEntry();
						fis.close();
					}
				}
			}
			zipStream.finish();
			zipStream.close();
		} catch (Exception e) {
			// A failed read leaves no partial archive behind.
			closeQuietly(fis);
			closeQuietly(zipStream);
			FileUtils.deleteFile(zipFile);
			throw e;
		}

		// isSuccess is set once any file has been stored, so a list with no existing files deletes
		// the empty archive and throws a bare Exception.
		if (!isSuccess) {
			FileUtils.deleteFile(zipFile);
			throw new Exception();
		}
	}

	/**
	 * Adds srcPath + fileName to zos, recursing into directories. srcPath is joined directly, so
	 * it needs a trailing separator, and entry names stay relative to it. For example, srcPath
	 * "/a/" and fileName "d" store "d/f.txt" for "/a/d/f.txt".
	 */
	private static void addToZip(String srcPath, String fileName, ZipOutputStream zos) throws Exception {

		Log.v("XZip", "ZipFiles(String, String, ZipOutputStream)");

		if (zos == null)
			return;

		File file = new File(srcPath + fileName);
		if (file.isFile()) {
			ZipEntry zEntry = new ZipEntry(fileName);
			FileInputStream fis = new FileInputStream(file);
			zos.putNextEntry(zEntry);
			int len;
			byte[] buffer = new byte[4096];
			while ((len = fis.read(buffer)) != -1) {
				zos.write(buffer, 0, len);
			}
			fis.close();
		} else { // this is a directory.
			String[] fileList = file.list();

			if (fileList.length <= 0) {
				// An empty directory gets an entry whose name ends with the separator, so it still
				// appears in the archive.
				zos.putNextEntry(new ZipEntry(fileName + File.separator));
				zos.closeEntry();
			}

			for (int i = 0; i < fileList.length; i++) {
				addToZip(srcPath, fileName + File.separator + fileList[i], zos);
			}
		}

		zos.closeEntry();
	}
	
	/**
	 * Wraps data as a single entry named "zip". A failure is printed and yields null rather than
	 * an IOException.
	 */
	public static byte[] zipBytes(byte[] data) throws IOException{
		byte[] bytes = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(baos);

			ZipEntry entry = new ZipEntry("zip");
			entry.setSize(data.length);
			zos.putNextEntry(entry);
			zos.write(data);
			zos.closeEntry();

			zos.close();
			bytes = baos.toByteArray();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
		

	}
	
	public static byte[] gzipCompress(byte[] data) {
		byte[] bytes = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gzipos = new GZIPOutputStream(baos);
			gzipos.write(data);
			// The gzip trailer is written by finish, so toByteArray must come after it or the
			// output would be cut short. Returns null on failure.
			gzipos.finish();
			gzipos.close();
			bytes = baos.toByteArray();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	/**
	 * Reads until the gzip stream ends. Input without a valid gzip header or with corrupt data is
	 * printed and yields null.
	 */
	public static byte[] gzipDecompress(byte[] data) {
		byte[] bytes = null;
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			GZIPInputStream gzipis = new GZIPInputStream(bais);
			byte[] buf = new byte[1024];
			int len = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((len = gzipis.read(buf, 0, buf.length)) != -1) {
				baos.write(buf, 0, len);
			}
			bytes = baos.toByteArray();
			baos.flush();
			baos.close();
			gzipis.close();
			bais.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
	
	/**
	 * Opens the archive through ZipFile and walks its entries. Each file name loses its first path
	 * segment and is re-decoded by turning it into ISO-8859-1 bytes and reading those bytes as
	 * GB2312. dirPrefix starts as dirPrefixIn with a trailing '/'; a directory entry whose name
	 * ends with it replaces dirPrefix with that full name. Files are written only if their raw
	 * name contains the current dirPrefix. For example, "res" becomes "res/", the entry "pkg/res/"
	 * switches dirPrefix to "pkg/res/", and "pkg/res/a.png" is written to dstPath/res/a.png.
	 */
	public static final boolean unzipGb2312(String zipFile, String dstPath, String dirPrefixIn) {
		File pathFile = new File(dstPath);
		boolean result = true;
		File zip = new File(zipFile);
		ZipFile zipFileObj = null;
		if (!pathFile.exists()) {
			pathFile.mkdirs();
		}
		try {
			zipFileObj = new ZipFile(zip);
		} catch (ZipException e) {
			e.printStackTrace();
			result = false;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
			return result;
		}
		List<File> fileList = new ArrayList<File>();
		String dirPrefix = dirPrefixIn;
		if (!dirPrefix.endsWith("/")) {
			dirPrefix += "/";
		}

		final String dirPrefixTmp = dirPrefix;
		Enumeration<?> entries = zipFileObj.entries();
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			InputStream in = null;
			OutputStream outputStream = null;
			try {
				in = zipFileObj.getInputStream(entry);
				String outPutFileName = entry.getName();
				// With no '/', indexOf gives -1 and substring(0) keeps the whole name.
				outPutFileName = outPutFileName.substring(outPutFileName.indexOf('/') + 1);
				outPutFileName = new String(outPutFileName.getBytes("8859_1"), "GB2312");
				// An entry outside dstPath throws IllegalStateException, which the IOException
				// handler below does not catch, so it leaves this method.
				outPutFileName = resolveSafePath(dstPath + File.separator + outPutFileName, dstPath + File.separator);
				// Parent directories are made before the directory-prefix filter, so they are
				// created even for entries that are then skipped.
				FileUtils.makeParentDirs(outPutFileName);
				File outputFile = new File(outPutFileName);
				if (entry.isDirectory()) {
					String dir = entry.getName();
					if (dir.endsWith(dirPrefixTmp)) {
						dirPrefix = dir;
					}
					in.close();
					continue;
				} else {
					String fileName = entry.getName();
					if (fileName.indexOf(dirPrefix) >= 0) {
						System.out.println(fileName + "  " + dirPrefix);
					} else {
						in.close();
						continue;
					}
				}
				outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
				byte[] buffer = new byte[4096];
				int readedBytes;
				while ((readedBytes = in.read(buffer)) > 0) {
					outputStream.write(buffer, 0, readedBytes);
				}
				fileList.add(outputFile);
				in.close();
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				closeQuietly(in);
				closeQuietly(outputStream);
				result = false;
				break;
			}
		}

		// After a failure, only files written during this call are deleted; directories created
		// along the way remain.
		if (result == false) {
			for (File file : fileList) {
				if (file.exists()) {
					file.delete();
				}
			}
		}
		if (zipFileObj != null) {
			try {
				zipFileObj.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns the canonical path of name, or throws if it lies outside dstPath.
	 */
	private static String resolveSafePath(String name, String dstPath) throws IOException {
		// getCanonicalPath resolves ".." and symlinks. For example, dstPath "/d/" and name
		// "/d/../e/x" give "/e/x", which does not start with "/d/", so the method throws. The
		// trailing separator on destPrefix keeps "/data/x2/f" from passing for "/data/x". The
		// equals test lets the destination itself pass, as for an entry named "./".
		String normalized = new File(name).getCanonicalPath();
		String destCanonical = new File(dstPath).getCanonicalPath();
		String destPrefix = destCanonical.endsWith(File.separator) ? destCanonical : destCanonical + File.separator;
		if (!normalized.equals(destCanonical) && !normalized.startsWith(destPrefix)) {
			throw new IllegalStateException("File is outside extraction target directory.");
		}
		return normalized;
	}

}
