/*
 * Collects process-wide helpers: a debug switch that gates logging, logging that copies each
 * message to logcat and appends it to a text file under the cache directory, and lookup of cache
 * and files directories with a named subfolder. It also reaches the current Application through
 * reflection when no Context is given, and stores Strings in a SharedPreferences file named
 * "__SharedPreference__". The debug flag is static state also read by UnityPlayerPrefs and Utils
 * before they log. The directory and storage helpers catch Throwables and return an empty string,
 * null or the caller's default instead of throwing.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public class Utile {

    private static final String TAG = "MLSDK-Utile";

    /**
     * Off by default, so the Log* methods and file logging do nothing until setDebug(true) is
     * called.
     */
    private static boolean mIsDebug = false;

    public static void setDebug(boolean bIsDebug){
        mIsDebug = bIsDebug;
    }

    public static  boolean isDebug()
    {
        return mIsDebug;
    }

    /**
     * Each Log* method returns early when debug is off, touching neither logcat nor the log file;
     * otherwise it logs at its own level and appends the same tag and message to the file.
     */
    public static void LogDebug(String tag,String msg) {
        if(!isDebug()){
            return;
        }
        Log.d(tag,msg);
        WriteToFile(tag,msg);
    }

    public static void LogWarn(String tag,String msg) {
        if(!isDebug()){
            return;
        }
        Log.w(tag,msg);
        WriteToFile(tag,msg);
    }

    public static void LogError(String tag,String msg) {
        if(!isDebug()){
            return;
        }
        Log.e(tag,msg);
        WriteToFile(tag,msg);
    }

    /**
     * These overloads use this class's own tag in place of a caller-supplied one.
     */
    public static void LogDebug(String msg) {
        if(!isDebug()){
            return;
        }
        Log.d(TAG,msg);
        WriteToFile(TAG,msg);
    }

    public static void LogWarn(String msg) {
        if(!isDebug()){
            return;
        }
        Log.w(TAG,msg);
        WriteToFile(TAG,msg);
    }

    public static void LogError(String msg) {
        if(!isDebug()){
            return;
        }
        Log.e(TAG,msg);
        WriteToFile(TAG,msg);
    }

    /**
     * Serializes file appends across threads, so lines from concurrent log calls are written one
     * at a time and the file name is chosen once.
     */
    private static ReentrantLock mThreadLock = new ReentrantLock();

    /**
     * Empty until the first write, then kept for the life of the process, so every later log line
     * appends to that one file.
     */
    private static String mLogFileName = "";

    /**
     * Needs a current Activity from ActivityInstanceManager to resolve the cache directory; when
     * that returns null, the message goes only to logcat.
     */
    private static void WriteToFile(String tag,String msg){
        try{

            Activity activity = ActivityInstanceManager.GetCurrentActivity();
            if(null == activity){
                return;
            }

            // Repeats the debug check so the file is never written while debug is off.
            if(!isDebug()){
                return;
            }

            mThreadLock.lock();

            // The name comes from the time of the first write: "FileLog-" plus a "yyyy-MM-dd
            // HH:mm:ss" stamp plus ".txt".
            if(null == mLogFileName || true == mLogFileName.isEmpty()){
                mLogFileName = "FileLog-" + (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()) + ".txt";
            }

            FileOutputStream os = null;
            BufferedWriter bw = null;
            try {
                // Resolves to a "FileLog" subfolder of the cache directory; GetCacheDir already
                // tries to create it, and the mkdirs below repeats that in case the folder is
                // still absent.
                String cacheDir = GetCacheDir(activity, "FileLog");

                File dirs = new File(cacheDir);
                if (!dirs.exists()) {
                    dirs.mkdirs();
                }
                File file = new File(dirs, mLogFileName);
                // The true flag opens the file in append mode, keeping earlier lines.
                os = new FileOutputStream(file, true);
                bw = new BufferedWriter(new OutputStreamWriter(os));

                // Each line holds the timestamp, a space, the process id and thread id joined by
                // "-", a space, the tag, ": ", the message and a CRLF. For pid 1234, tid 1240, tag
                // "T" and message "hi", the part after the timestamp is "1234-1240 T: hi".
                bw.write( (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date()) + " " + android.os.Process.myPid() + "-" + android.os.Process.myTid() + " " + tag + ": " + msg + "\r\n" );
                bw.flush();

            } catch (Throwable t) {

                Log.e(tag,"WriteToFile, TAG: " + tag + ", write, Throwable: " + t.toString()   );

            } finally {
                // Close errors are ignored so that the unlock below is still reached.
                if(bw != null){
                    try {
                        bw.close();
                    }catch (Throwable t4){

                    }
                }
                if(os != null){
                    try {
                        os.close();
                    }catch (Throwable t5){

                    }
                }
                // Released in finally, so a failed write does not leave other threads blocked on
                // their next log call.
                mThreadLock.unlock();
            }

        }catch (Throwable t){
            // Reports to logcat directly rather than through LogError, which would call
            // WriteToFile again.
            Log.e(tag,"WriteToFile, TAG: " + tag + ", Throwable: " + t.toString()   );
        }
    }

    /**
     * Returns the absolute path of subfolder url under the app cache directory, creating it if
     * absent. The internal cache is used only when external storage is not mounted and is
     * removable; otherwise the external cache is used. If mkdirs throws, the path is still
     * returned; if resolving the base directory throws, for instance when getExternalCacheDir
     * returns null, the result is "".
     */
    public static String GetCacheDir(Context context, String url) {

        // A null context is replaced by the Application found through reflection; if that is also
        // null, the next dereference throws inside the try and "" is returned.
        if(context == null){
            Log.e(TAG, "GetCacheDir, context is null");
            context = getApplicationContext();
        }

        String localDir = "";
        try {
            String cacheDir;

            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                    Environment.isExternalStorageRemovable()) {
                cacheDir = context.getApplicationContext().getCacheDir().getPath();
            } else {
                cacheDir = context.getApplicationContext().getExternalCacheDir().getPath();
            }
            // Set before the subfolder is built, so a failure past this point returns the base
            // cache path instead of "".
            localDir = cacheDir;

            File dirs = new File(cacheDir, url);
            try {
                if (!dirs.exists()) {
                    dirs.mkdirs();
                }
            }catch (Throwable t1){
                if(Utile.isDebug()) {
                    Log.e(TAG, "GetCacheDir, mkdir Throwable: " + t1.toString());
                }
            }
            localDir = dirs.getAbsolutePath();
        }catch (Throwable t){
            if(Utile.isDebug()) {
                Log.e(TAG, "GetCacheDir, Throwable: " + t.toString());
            }
        }
        return localDir;
    }

    /**
     * Same selection and fallback rules as GetCacheDir, applied to the files directories; its
     * error reports go through LogError, so they also reach the log file.
     */
    public static String GetFilesDir(Context context, String url) {
        String localDir = "";

        if(context == null){
            Log.e(TAG, "GetFilesDir, context is null");
            context = getApplicationContext();
        }

        try {
            String filesDir;

            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                    Environment.isExternalStorageRemovable()) {
                filesDir = context.getApplicationContext().getFilesDir().getPath();
            } else {
                filesDir = context.getApplicationContext().getExternalFilesDir("").getPath();
            }
            localDir = filesDir;

            File dirs = new File(filesDir, url);
            try {
                if (!dirs.exists()) {
                    dirs.mkdirs();
                }
            }catch (Throwable t1){
                if(Utile.isDebug()) {
                    Utile.LogError(TAG, "GetFilesDir, mkdir Throwable: " + t1.toString());
                }
            }
            localDir = dirs.getAbsolutePath();
        }catch (Throwable t){
            if(Utile.isDebug()) {
                Utile.LogError(TAG, "GetFilesDir, Throwable: " + t.toString());
            }
        }
        return localDir;
    }

    /**
     * Reaches the hidden ActivityThread class by reflection: currentActivityThread is static, so
     * it is invoked with a null receiver, and getApplication is then called on the instance it
     * returns. Any failure, such as a missing method, is logged and yields null.
     */
    public static Application getApplication() {
        Application application=null;
        try{
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Method method = threadClass.getMethod("currentActivityThread");
            Object activityThread = method.invoke(null, null);

            method = threadClass.getMethod("getApplication");
            application=(Application)method.invoke(activityThread, null);
        }catch(Throwable t){
            Log.e(TAG, "getApplication, Throwable: " + t.toString() );
        }
        return application;
    }

    /**
     * A null Application from getApplication makes the dereference throw; the catch turns that
     * into a null return, so callers must handle null.
     */
    public static Context getApplicationContext(){
        Context ctx = null;
        try{
            Application app = getApplication();
            ctx = app.getApplicationContext();
        }catch (Throwable t2){
            Log.e(TAG, "getApplicationContext, Throwable: " + t2.toString() );
        }
        return ctx;
    }


    /**
     * Defaults to the synchronous commit path.
     */
    public static void RemoveSharedPrefrences(Context context,String key) {
        RemoveSharedPrefrences(context, key, true);
    }
    /**
     * The four SharedPreferences helpers normalize the context the same way: null falls back to
     * the reflected application context, otherwise context.getApplicationContext() is used. Each
     * one therefore opens the same "__SharedPreference__" file in private mode whatever kind of
     * Context is passed.
     */
    public static void RemoveSharedPrefrences(Context context,String key, boolean bSync) {

        try {
            Context tempContext = context;
            if(null == tempContext ){
                tempContext = getApplicationContext();
            }else{
                tempContext = context.getApplicationContext();
            }

            final String preferencesName = "__SharedPreference__";
            SharedPreferences settings = tempContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // Removing an absent key is allowed and leaves the stored values unchanged.
            editor.remove(key);
            // When bSync is true, the method blocks on commit and, if commit returns false, calls
            // apply on the same editor and warns in debug mode; when false, it only queues the
            // change with apply.
            if(bSync){
                boolean bRet = editor.commit();
                if(bRet == false){
                    editor.apply();
                    if(Utile.isDebug()) {
                        Utile.LogWarn(TAG,"RemoveSharedPrefrences"
                                + ", context: " + context
                                + ", key: " + key
                                + ", commit failed");
                    }
                }
            }else {
                editor.apply();
            }
        }catch (Throwable t3){
            if(Utile.isDebug()) {
                Utile.LogError(TAG,"RemoveSharedPrefrences"
                        + ", context: " + context
                        + ", key: " + key
                        + ", Throwable: " + t3.toString());
            }
        }
    }

    public static void SetSharedPreferences(Context context,String key, String s) {
        SetSharedPreferences(context,key,s,true);
    }
    /**
     * Same context handling and commit-or-apply choice as RemoveSharedPrefrences, storing s under
     * key with putString.
     */
    public static void SetSharedPreferences(Context context,String key, String s,boolean bSync) {

        try {
            Context tempContext = context;
            if(null == tempContext ){
                tempContext = getApplicationContext();
            }else{
                tempContext = context.getApplicationContext();
            }

            final String preferencesName = "__SharedPreference__";
            SharedPreferences settings = tempContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            editor.putString(key, s);
            if(bSync){
                boolean bRet = editor.commit();
                if(bRet == false){
                    editor.apply();
                    if(Utile.isDebug()) {
                        Utile.LogWarn(TAG,"SetSharedPreferences"
                                + ", context: " + context
                                + ", key: " + key
                                + ", value: " + s
                                + ", commit failed");
                    }
                }
            }else {
                editor.apply();
            }
        }catch (Throwable t3){
            if(Utile.isDebug()) {
                Utile.LogError(TAG,"SetSharedPreferences"
                        + ", context: " + context
                        + ", key: " + key
                        + ", value: " + s
                        + ", Throwable: " + t3.toString());
            }
        }
    }

    /**
     * Absent keys read as the string "0" through this overload, not as an empty string.
     */
    public static String GetSharedPreferences(Context context,String key) {
        return GetSharedPreferences(context,key, "0");
    }

    public static String GetSharedPreferences(Context context,String key, String sValue) {

        // A null default becomes "", so an absent key or a failed lookup yields "" rather than
        // null.
        if(null == sValue ){
            sValue = "";
        }

        try {
            Context tempContext = context;
            if(null == tempContext ){
                tempContext = getApplicationContext();
            }else{
                tempContext = context.getApplicationContext();
            }

            final String preferencesName = "__SharedPreference__";
            SharedPreferences settings = tempContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

            // A key stored under another type makes getString throw ClassCastException, which is
            // caught and yields sValue.
            return settings.getString(key, sValue);
        }catch (Throwable t3){
            if(Utile.isDebug()) {
                Utile.LogError(TAG,"GetSharedPreferences"
                        + ", context: " + context
                        + ", key: " + ""
                        + ", Throwable: " + t3.toString());
            }
        }

        return sValue;
    }

    /**
     * Commits an editor with no edits on the "__SharedPreference__" file; keys stay unchanged, and
     * a false return only triggers an apply and a debug warning.
     */
    public static void SaveSharedPreferences(Context context) {

        try {
            Context tempContext = context;
            if(null == tempContext ){
                tempContext = getApplicationContext();
            }else{
                tempContext = context.getApplicationContext();
            }

            final String preferencesName = "__SharedPreference__";
            SharedPreferences settings = tempContext.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = settings.edit();
            boolean bRet = editor.commit();
            if(bRet == false){
                editor.apply();
                if(Utile.isDebug()) {
                    Utile.LogWarn(TAG,"SaveSharedPreferences"
                            + ", context: " + context
                            + ", commit failed, try apply");
                }
            }
        }catch (Throwable t3){
            if(Utile.isDebug()) {
                Utile.LogError(TAG,"SaveSharedPreferences"
                        + ", context: " + context
                        + ", Throwable: " + t3.toString());
            }
        }
    }
}
