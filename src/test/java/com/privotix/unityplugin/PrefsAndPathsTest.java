/*
 * Covers what the plugin stores and finds on disk: UnityPlayerPrefs and Utile's shared
 * preferences, Utile's file log in the cache folder, DeviceEnvironment's persistent data path,
 * FileUtile's asset reads, SystemProperties, and UnityConfig's removal of extracted folders. setUp
 * creates the game activity and runs ActivityInstanceManager.SetupEnvironment on it before each
 * test.
 */
package com.privotix.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** B9: Unity's prefs, the plugin's prefs and file log, the data paths, assets and UnityConfig. */
@RunWith(RobolectricTestRunner.class)
public class PrefsAndPathsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(MobaGameUnityActivity.class);
        ActivityInstanceManager.SetupEnvironment(activity);
    }

    @Test
    public void prefsAreKeptAndTheLogIsWrittenToFile() throws Exception {
        UnityPlayerPrefs.setInt(activity, "level", 7);
        UnityPlayerPrefs.setString(activity, "name", "moba");
        // 1L << 40 is out of int range, so it only reads back intact if it was stored as a long.
        UnityPlayerPrefs.setLong(activity, "coins", 1L << 40);
        assertEquals(7, UnityPlayerPrefs.getInt(activity, "level"));
        assertEquals("moba", UnityPlayerPrefs.getString(activity, "name"));
        assertEquals(1L << 40, UnityPlayerPrefs.getLong(activity, "coins"));
        // A key of another type gives the default.
        assertEquals(-1, UnityPlayerPrefs.getInt(activity, "name", -1));

        Utile.SetSharedPreferences(activity, "__LastCopyPlatform__", "/arm64-v8a/");
        assertEquals("/arm64-v8a/", Utile.GetSharedPreferences(activity, "__LastCopyPlatform__"));
        Utile.RemoveSharedPrefrences(activity, "__LastCopyPlatform__");
        // A removed key reads back as the string "0", not null or empty.
        assertEquals("0", Utile.GetSharedPreferences(activity, "__LastCopyPlatform__"));

        // Debug is switched on just for the warning and off again in finally, so other tests run
        // with it off.
        Utile.setDebug(true);
        try {
            Utile.LogWarn("PrefsAndPathsTest", "to the file log");
        } finally {
            Utile.setDebug(false);
        }
        // The FileLog cache folder must hold exactly one file after this single warning.
        File[] logs = new File(Utile.GetCacheDir(activity, "FileLog")).listFiles();
        assertEquals(1, logs.length);
        // Each log line is "tag: message" ended by CRLF.
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("PrefsAndPathsTest: to the file log\r\n"));
    }

    @Test
    public void pathsAssetsPropertiesAndExtractFolders() throws Exception {
        // Clearing the cached path forces it to be worked out again from the external files
        // directory.
        ReflectionHelpers.setStaticField(DeviceEnvironment.class, "mPersistentDataPath", "");
        String data = activity.getExternalFilesDir("").getAbsolutePath();
        assertEquals(data + "/dragon2017/assets/", DeviceEnvironment.GetPersistentAssetsDataPath());
        // The chosen data path is also saved in the DeviceSettings preferences.
        assertEquals(data, activity.getSharedPreferences("DeviceSettings", Context.MODE_PRIVATE).getString("__x__PersistPath_x__KEY__", ""));

        FileUtile.SetAssetManager(activity.getAssets());
        assertTrue(FileUtile.IsFileExist("version/android/version.xml"));
        // GetFileSize must agree with the number of bytes ReadFile returns for the same asset.
        assertEquals(FileUtile.ReadFile("version/android/version.xml").length, FileUtile.GetFileSize("version/android/version.xml"));
        assertFalse(FileUtile.IsFileExist(UnityConfig.Z7RESOURCE_NAME));
        // 35 is the SDK level this test runs at, read back through ro.build.version.sdk.
        assertEquals(35, SystemProperties.getInt("ro.build.version.sdk", 0));

        // UnityConfig is instrumented here: loading libil2cpp does nothing and its queries are
        // missing, so the backend is plain IL2CPP, which needs no extracted files.
        UnityConfig.init(activity);
        assertEquals(UnityConfig.kScriptingBackendIL2CPP, UnityConfig.getScriptingBackend(activity));
        File assets = new File(data, "dragon2017/assets");
        // Points UnityConfig at this folder, so canStartUnity works on the files made next.
        UnityConfig.setPersistentAssetsDataPath(assets.getAbsolutePath());
        // These folders and the _extractor_ marker play what an earlier extraction left behind.
        assertTrue(new File(assets, "comlibs/arm64-v8a").mkdirs());
        assertTrue(new File(assets, "comlibs/arm64-v8a/liblogic.bytes").createNewFile());
        assertTrue(new File(assets, "UnityData/Managed").mkdirs());
        assertTrue(new File(assets, "_extractor_").createNewFile());
        // An empty string means Unity may start; in the same call comlibs, UnityData and the
        // marker are deleted, as the IL2CPP backend needs none of them.
        assertEquals("", UnityConfig.canStartUnity("PrefsAndPathsTest", "test", true, false));
        assertFalse(new File(assets, "comlibs").exists());
        assertFalse(new File(assets, "UnityData").exists());
        assertFalse(new File(assets, "_extractor_").exists());
    }
}
