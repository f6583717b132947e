/*
 * Drives DynamicSOLoader against a fake persistent data directory. writeData lays out library
 * .bytes files, a metadata file and a data file, plus two XML lists (BinaryPatchMD5.xml and
 * SplitLibMD5.xml) whose md5 and xxhash attributes the loader verifies; copy or move then place
 * libraries as .so files in the app's "libs" directory and data under UnityData_NEW. The check
 * uses MD5 after setUseMD5(true), or xxhash once useXXHash has stored its two preferences. Because
 * the loader is a singleton that keeps its lists and caches, newLoader nulls its static instance
 * by reflection, both in setUp and wherever a test needs a second run.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import net.jpountz.xxhash.XXHashFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class DynamicSOLoaderTest {
    /**
     * The same seed hashes the files listed in writeData and is stored as the loader's seed in
     * useXXHash; if the two differed, every xxhash check would fail.
     */
    static final long SEED = 7;

    private Activity activity;
    private String path;
    private DynamicSOLoader loader;
    private File libs;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        path = activity.getFilesDir() + "/persistent/";
        loader = newLoader(activity, path);
        // This is the directory the loader writes its .so files to, as the asserts on libs show.
        libs = activity.getDir("libs", 0);
    }

    /** A fresh loader (the singleton keeps its lists and caches) for arm64 on the given path. */
    static DynamicSOLoader newLoader(Activity activity, String path) throws Exception {
        Field instance = DynamicSOLoader.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Nulling the static field makes the next getInstance build a new loader instead of
        // returning the one an earlier test filled.
        instance.set(null, null);
        DynamicSOLoader loader = DynamicSOLoader.getInstance();
        loader.setActivity(activity);
        loader.setPersistentAssetsDataPath(path);
        // Together with the arm64-v8a paths in writeData, this setting makes the loader take those
        // entries; the "/arm64-v8a/" preference asserted later confirms it.
        loader.setCPUArchitecture(3);
        return loader;
    }

    /** Writes a file under the data path and returns its list attributes (md5, xxhash with SEED). */
    static String write(String path, String name, String content) throws Exception {
        File file = new File(path + name);
        file.getParentFile().mkdirs();
        byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), bytes);
        StringBuilder md5 = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits; "%02x" keeps the leading zero, so a
        // byte 0x0a gives "0a", not "a".
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            md5.append(String.format("%02x", b));
        }
        // "%016x" pads the 64-bit hash to 16 hex digits, and a negative long prints as its
        // unsigned 64-bit pattern, not with a minus sign.
        long xxHash = XXHashFactory.safeInstance().hash64().hash(bytes, 0, bytes.length, SEED);
        return "md5=\"" + md5 + "\" xxhash=\"" + String.format("%016x", xxHash) + "\"";
    }

    static void writeList(String path, String name, String root, String items) throws Exception {
        File file = new File(path + "Document/android/" + name);
        file.getParentFile().mkdirs();
        // The list sits under Document/android/ and wraps the items in the given root element,
        // which is "root" for one list and "SOInformation" for the other.
        Files.write(file.toPath(), ("<" + root + ">" + items + "</" + root + ">").getBytes(StandardCharsets.UTF_8));
    }

    private void writeData() throws Exception {
        // The x86 entry names no file on disk and has md5 "0", yet copy still returns kOK, so
        // entries for another architecture are not checked; the metadata entry is listed by bare
        // name although the file lives under UnityData/Managed/Metadata/.
        writeList(path, "BinaryPatchMD5.xml", "root",
                "<item name=\"comlibs/arm64-v8a/liblogic.bytes\" " + write(path, "comlibs/arm64-v8a/liblogic.bytes", "logic") + "/>"
                        + "<item name=\"comlibs/x86/liblogic.bytes\" md5=\"0\"/>"
                        + "<item name=\"global-metadata.dat\" " + write(path, "UnityData/Managed/Metadata/global-metadata.dat", "meta") + "/>");
        writeList(path, "SplitLibMD5.xml", "SOInformation",
                "<item name=\"comlibs/arm64-v8a/libfirst.bytes\" " + write(path, "comlibs/arm64-v8a/libfirst.bytes", "first") + " priority=\"2\"/>");
        // data.unity3d is in neither list, yet copy still puts it under UnityData_NEW.
        write(path, "UnityData/data.unity3d", "data");
    }

    private void useXXHash() {
        Utile.SetSharedPreferences(activity, "__SDKXXHash__", "1", true);
        // The seed is stored as decimal text, here "7".
        Utile.SetSharedPreferences(activity, "__SDKXXHashSeed__", "" + SEED, true);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void copyPutsVerifiedLibrariesAndDataInPlace() throws Exception {
        writeData();
        loader.setUseMD5(true);

        assertEquals(CopySOResult.eErrorCode.kOK, loader.copy().getErrorCode());
        assertEquals("logic", read(new File(libs, "liblogic.so")));
        assertEquals("first", read(new File(libs, "libfirst.so")));
        assertEquals("meta", read(new File(path + "UnityData_NEW/Managed/Metadata/global-metadata.dat")));
        assertEquals("data", read(new File(path + "UnityData_NEW/data.unity3d")));
        assertTrue(new File(path + "comlibs/arm64-v8a/liblogic.bytes").exists());
        // "5" is the byte length of "logic", stored under a key derived from the library's name.
        assertEquals("5", Utile.GetSharedPreferences(activity, "_LIBLOGIC_LENGTH_", ""));
        assertEquals("/arm64-v8a/", Utile.GetSharedPreferences(activity, "__LastCopyPlatform__", ""));
    }

    @Test
    public void moveVerifiesWithXXHash() throws Exception {
        writeData();
        useXXHash();

        assertEquals(CopySOResult.eErrorCode.kOK, loader.move().getErrorCode());
        assertEquals("logic", read(new File(libs, "liblogic.so")));
        // Unlike copy, which leaves the source .bytes in place, move removes it.
        assertFalse(new File(path + "comlibs/arm64-v8a/liblogic.bytes").exists());
        assertEquals("meta", read(new File(path + "UnityData_NEW/Managed/Metadata/global-metadata.dat")));
    }

    @Test
    public void tamperedFilesGiveTheirErrorCodes() throws Exception {
        writeData();
        // The file is rewritten after the lists took its hash, so its stored md5 no longer
        // matches; even though it comes from the split list, the result is kError_Logic_MD5.
        write(path, "comlibs/arm64-v8a/libfirst.bytes", "tampered");
        loader.setUseMD5(true);
        assertEquals(CopySOResult.eErrorCode.kError_Logic_MD5, loader.copy().getErrorCode());

        // A fresh loader and freshly written data keep the first run's state and its copied files
        // from masking the second failure.
        loader = newLoader(activity, path);
        writeData();
        write(path, "UnityData/Managed/Metadata/global-metadata.dat", "tampered");
        useXXHash();
        assertEquals(CopySOResult.eErrorCode.kError_Metadata_XXHash, loader.copy().getErrorCode());
    }

    @Test
    public void loadSplitRunsItsChecksUpToTheLoad() throws Exception {
        writeData();
        assertEquals(CopySOResult.eErrorCode.kOK, loader.copy().getErrorCode());

        // the checks pass; loading libfirst needs a device and its class loader
        assertEquals(-9, loader.loadSplit());
        assertFalse(loader.loadDynamicLibrary("libfirst"));

        new File(path + "UnityData_NEW/Managed/Metadata/global-metadata.dat").delete();
        // With the metadata gone the result becomes -5, and once libfirst.so is also gone it is
        // -3, so the library check takes precedence over the metadata check.
        assertEquals(-5, loader.loadSplit());
        new File(libs, "libfirst.so").delete();
        assertEquals(-3, loader.loadSplit());
    }

    @Test
    public void cleanupAllApplibsEmptiesTheLibsDir() throws Exception {
        writeData();
        loader.copy();
        assertTrue(libs.list().length > 0);

        loader.cleanupAllApplibs("test");
        assertEquals(0, libs.list().length);
    }

    @Test
    public void emptyDataPathGivesNoFiles() throws Exception {
        loader = newLoader(activity, "");
        assertEquals(CopySOResult.eErrorCode.kError_Files_Empty, loader.copy().getErrorCode());
        // With nothing under the path, copy reports no files and loadSplit returns -1, the
        // earliest of its failure codes seen here.
        assertEquals(-1, loader.loadSplit());
    }
}
