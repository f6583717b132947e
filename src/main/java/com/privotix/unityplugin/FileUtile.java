/*
 * Reads files bundled in the app's assets through a static AssetManager. SetAssetManager must be
 * called first; until then every query returns false, null or 0 and logs only in debug builds.
 * Each method opens the asset, takes one value from the stream, then closes it, and swallows any
 * error.
 */
package com.privotix.unityplugin;

import android.content.res.AssetManager;

import java.io.InputStream;

public class FileUtile {
    private static final String TAG = "MLSDK-" + FileUtile.class.getSimpleName();

    private static AssetManager mAssetManager;

    public static void SetAssetManager(AssetManager manager) {
        mAssetManager = manager;
    }

    /**
     * An asset counts as existing when it can be opened; the stream is closed again at once.
     */
    public static boolean IsFileExist(String file_path) {
        if (null == mAssetManager) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "IsFileExist, asset manager is null");
            }
            return false;
        }
        boolean result = false;
        InputStream inputStream = null;
        try {
            inputStream = mAssetManager.open(file_path);
            result = true;
        }
        catch (Throwable tr){

        }
        if (null != inputStream) {
            try {
                inputStream.close();
            } catch (Throwable tr) {}
        }
        return result;
    }

    public static byte[] ReadFile(String strFilename){
        if (null == mAssetManager) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "ReadFile, asset manager is null");
            }
            return null;
        }
        byte[] data = null;
        InputStream inputStream = null;
        try {
            inputStream = mAssetManager.open(strFilename);
            // The buffer size comes from available(). A missing asset yields null, while an empty
            // one yields a zero-length array.
            int size = inputStream.available();
            data = new byte[size];
            inputStream.read(data);
        } catch (Throwable tr) {
            if (Utile.isDebug()) {
                Utile.LogWarn(TAG, "ReadFile, open Throwable: " + tr.toString());
            }
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Throwable tr) {}
            }
        }
        return data;
    }

    /**
     * The size is what available() reports on a freshly opened stream. A missing asset and an
     * empty asset both return 0.
     */
    public static int GetFileSize(String strFilename){
        if (null == mAssetManager) {
            if (Utile.isDebug()) {
                Utile.LogError(TAG, "GetFileSize, asset manager is null");
            }
            return 0;
        }
        int res = 0;
        InputStream inputStream = null;
        try {
            inputStream = mAssetManager.open(strFilename);
            res = inputStream.available();
        } catch (Throwable tr) {
            if (Utile.isDebug()) {
                Utile.LogWarn(TAG, "GetFileSize, open Throwable: " + tr.toString());
            }
        } finally {
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (Throwable tr) {
                }
            }
        }
        return res;
    }
}
