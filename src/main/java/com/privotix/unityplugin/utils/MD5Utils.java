/*
 * Gives an MD5 digest as hex text in three ways: of a string through AndroidUtile.md5, of a byte
 * array, and of a file read in chunks. The last two hash here and share AndroidUtile.convertToHex
 * for the text.
 */
package com.privotix.unityplugin.utils;

import com.privotix.unityplugin.AndroidUtile;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 as lower-case hex text, the form the MD5 lists hold.
 */
public class MD5Utils {

    public static String MD5(String s) {
        return AndroidUtile.md5(s);
    }

    public static String MD5(byte[] bytes) throws Exception {
        return AndroidUtile.convertToHex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    /**
     * Reads the file through buffer (a new one when null). Returns "" when it can't be read.
     */
    public static String FileMD5(String path, byte[] buffer) {
        if (buffer == null) {
            // 16 KiB by default; passing a buffer lets a caller that hashes many files reuse a
            // single one.
            buffer = new byte[16 * 1024];
        }
        // try-with-resources closes the stream on every path. Any failure, a missing file
        // included, returns an empty string, which no real digest ever equals.
        try (InputStream is = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            int length;
            while ((length = is.read(buffer)) != -1) {
                digest.update(buffer, 0, length);
            }
            return AndroidUtile.convertToHex(digest.digest());
        } catch (Throwable e) {
            return "";
        }
    }
}
