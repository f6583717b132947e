/*
 * Streams a file through a seeded 64-bit XXHash in chunks of the given buffer and formats the
 * result as fixed-width hex. Any failure, including a missing or unreadable file, gives an empty
 * string instead of an exception.
 */
package com.privotix.unityplugin.utils;

import net.jpountz.xxhash.StreamingXXHash64;
import net.jpountz.xxhash.XXHashFactory;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * The 64-bit XXHash of a file as 16 lower-case hex digits.
 */
public class XXHashUtils {

    /**
     * Reads the file through buffer (a new one when null). Returns "" when it can't be read, so
     * the caller falls back to MD5.
     */
    public static String FileXXHash(String path, long seed, byte[] buffer) {
        if (buffer == null) {
            // 16 KiB default. A caller hashing many files can pass one buffer so it is not
            // allocated again on each call.
            buffer = new byte[16 * 1024];
        }
        try (InputStream is = new FileInputStream(path);
             StreamingXXHash64 hash = XXHashFactory.fastestJavaInstance().newStreamingHash64(seed)) {
            int length;
            // Only the first length bytes of each read are new. Hashing the whole buffer would mix
            // in stale bytes left from the previous chunk.
            while ((length = is.read(buffer)) != -1) {
                hash.update(buffer, 0, length);
            }
            // %016x zero-pads and prints the long as unsigned two's complement: 31 gives
            // 000000000000001f and -1 gives ffffffffffffffff.
            return String.format("%016x", hash.getValue());
        } catch (Throwable e) {
            return "";
        }
    }
}
