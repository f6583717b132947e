/*
 * Covers the file helpers in AndroidUtile that Unity and the extractor call. copyFileWithBuffer,
 * moveDirectory and moveFile return "" on success and a message otherwise, while tryCopyDirectory
 * and tryDeleteDirectory return booleans. The first test chains them on one tree under
 * filesDir/b2: copy a file, move src to dst, walk dst, copy dst to dst2, then delete the whole
 * root. The second covers copying an asset out of the app, the unzip timestamp preference,
 * FileProvider uris and disk space computed from StatFs in whole MiB.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/** B2: the file work Unity and the extractor hand to AndroidUtile. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    /**
     * Parent directories are created first, so nested paths such as src/a/x.txt can be written
     * directly.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void filesAndDirectoriesAreCopiedMovedWalkedAndDeleted() throws Exception {
        Activity activity = Robolectric.setupActivity(MobaGameUnityActivity.class);
        File root = new File(activity.getFilesDir(), "b2");
        write(new File(root, "src/a/x.txt"), "x");
        write(new File(root, "src/y.txt"), "yy");

        // The third argument may be null, and "" marks success.
        assertEquals("", AndroidUtile.copyFileWithBuffer(new File(root, "src/y.txt"), new File(root, "copy/y.txt"), null));
        assertEquals("yy", read(new File(root, "copy/y.txt")));

        String src = new File(root, "src").getAbsolutePath();
        String dst = new File(root, "dst").getAbsolutePath();
        // The move carries nested directories along and leaves the source without the moved files.
        assertEquals("", AndroidUtile.moveDirectory(src, dst));
        assertEquals("x", read(new File(dst, "a/x.txt")));
        assertFalse(new File(src, "a/x.txt").exists());

        final List<String> walked = new ArrayList<String>();
        AndroidUtile.walkDirectory(dst, new AndroidUtile.WalkDirectoryCallback() {
            public void forEach(String fullPath) { walked.add(fullPath); }
        });
        // dst holds directory a and files a/x.txt and y.txt; a count of 2 shows only files reach
        // the callback.
        assertEquals(2, walked.size());

        assertTrue(AndroidUtile.tryCopyDirectory("FilesTest", new File(dst), new File(root, "dst2")));
        assertEquals("yy", read(new File(root, "dst2/y.txt")));
        // Deleting root removes src, copy, dst and dst2 recursively, so the directory itself is
        // gone.
        assertTrue(AndroidUtile.tryDeleteDirectory("FilesTest", root.getAbsolutePath()));
        assertFalse(root.exists());

        // A missing source gets the code's own message.
        assertTrue(AndroidUtile.moveFile(new File(root, "none"), new File(root, "to")).startsWith("moveFile, not exists from path"));
    }

    @Test
    public void assetsPrivateFilesProviderUriAndDiskSpace() throws Exception {
        Activity activity = Robolectric.setupActivity(MobaGameUnityActivity.class);
        File dir = new File(activity.getCacheDir(), "assets");
        assertTrue(AndroidUtile.CopyAsset(activity.getAssets(), "version/android/version.xml", dir.getPath(), "version.xml"));
        // The copied file must match what ReadAssetsContent returns for the same asset.
        assertEquals(AndroidUtile.ReadAssetsContent(activity, "version/android/version.xml"), read(new File(dir, "version.xml")));

        AndroidUtile.SetUnzipTimestamp(activity, 1700000000123L);
        // The full millisecond value survives the round trip, including its last digits 123.
        assertEquals(1700000000123L, AndroidUtile.GetUnzipTimestamp(activity));

        Uri uri = AndroidUtile.GetFileUri(activity, new File(dir, "version.xml"));
        // The cache directory maps to the "cache" path segment under the authority
        // com.mobile.sgame.fileprovider.
        assertEquals("content://com.mobile.sgame.fileprovider/cache/assets/version.xml", uri.toString());

        // The arguments are block count, free blocks and available blocks; free space is computed
        // from the 512 available blocks, total space from the 2048 blocks.
        ShadowStatFs.registerStats(dir, 2048, 1024, 512);
        // Integer division by 1 << 20 gives whole MiB; with 4096-byte blocks, 512 blocks give 2
        // MiB and 2048 blocks give 8 MiB.
        assertEquals(512L * ShadowStatFs.BLOCK_SIZE / (1 << 20), AndroidUtile.GetFreeDiskSpace(dir.getPath()));
        assertEquals(2048L * ShadowStatFs.BLOCK_SIZE / (1 << 20), AndroidUtile.GetTotalDiskSpace(dir.getPath()));
    }
}
