/*
 * Both methods judge their work by the file system afterwards, not by return values alone.
 */
package com.privotix.unityplugin;

import java.io.File;
import java.io.IOException;

/**
 * Whole-directory delete and copy for AndroidUtile.tryDeleteDirectory / tryCopyDirectory, which
 * retry on a throw: both throw an IOException when the work is not done.
 */
public class DirectoryUtil
{
    public static void DeleteDirectory(File directory) throws IOException
    {
        // DeleteDir's outcome is judged only by whether the directory still exists afterwards; a
        // null directory never throws.
        AndroidUtile.DeleteDir(directory);
        if (directory != null && directory.exists())
        {
            throw new IOException("DeleteDirectory, still exists: " + directory.getAbsolutePath());
        }
    }

    public static void CopyDirectory(File src, File dest) throws IOException
    {
        // listFiles gives null when src is not a directory or cannot be read.
        File[] files = src.listFiles();
        if (files == null)
        {
            throw new IOException("CopyDirectory, not a directory: " + src.getAbsolutePath());
        }
        if (!dest.isDirectory() && !dest.mkdirs())
        {
            throw new IOException("CopyDirectory, mkdirs failed: " + dest.getAbsolutePath());
        }
        for (File f : files)
        {
            File to = new File(dest, f.getName());
            if (f.isDirectory())
            {
                // Copies depth first; a failure part way leaves whatever was already copied in
                // dest.
                CopyDirectory(f, to);
            }
            else if (!AndroidUtile.CopyFile(f, to))
            {
                throw new IOException("CopyDirectory, copy failed: " + f.getAbsolutePath());
            }
        }
    }
}
