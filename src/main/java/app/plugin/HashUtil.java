/*
 * Converts between byte arrays and lowercase hex, and computes a file's MD5 by streaming it
 * through a digest in FileUtils.BUFFER_SIZE chunks.
 */
package app.plugin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 of files and hex conversion.
 */
public class HashUtil {

    /**
     * Each two characters form one byte, so "0aff" gives {10, -1}; an odd trailing character is
     * dropped, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * @return the file's MD5, or null when it can't be read
     */
    public static byte[] md5File(File file) {
        // Declared outside the try so that finally can close it; it stays null when opening the
        // file fails.
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[FileUtils.BUFFER_SIZE];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return digest.digest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff keeps negative bytes to two digits: -1 becomes "ff", not a
            // sign-extended value.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
