/*
 * Detects which Unity scripting backend and CPU architecture the app runs with, and decides
 * whether the extracted IL2CPP files under the persistent data path are complete enough to start
 * Unity. setPersistentAssetsDataPath and init fill static state that later calls read, so they
 * must run first. The getters call init lazily while their cached value is still unset.
 * canStartUnity walks an ordered series of file and preference checks and, when asked, calls
 * deleteExtractorFileAndFolders, which removes the extractor path, the extracted folders and the
 * saved logic directory preference.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.util.Log;

import com.privotix.unityplugin.report.unity2017_launch_log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UnityConfig {
    private static final String TAG = "MLSDK-UnityConfig";
	
	public static final String kScriptingBackendMono = "Mono";
	public static final String kScriptingBackendIL2CPP = "IL2CPP";
	public static final String kScriptingBackendRepackIL2CPP = "RepackIL2CPP";
	
	/**
	 * Stays empty until init runs; afterwards it holds one of the three backend constants above,
	 * and canStartUnity compares against them.
	 */
	private static String mScriptingBackend = "";//"Mono","IL2CPP", "RepackIL2CPP"
	/**
	 * Zero means unknown. It stays zero for Mono and plain IL2CPP, so in those cases each call to
	 * getRepackIL2CPPVersion runs init again.
	 */
	private static int mRepackIL2CPPVersion = 0;
	
	/**
	 * Zero means not yet detected; init fills it from the native query or from the installed
	 * native library folder.
	 */
	private static int mCPUArchitecture = 0;

	private static String mPersistentAssetsDataPath = "";
	private static String mExtractorPath = "";
	private static Activity mActivity = null;
	private static final boolean mIsCopyOrMoveLogic = false;
	
	/**
	 * Makes the path end in a slash, so "/data/app/files" becomes "/data/app/files/" and the
	 * extractor path becomes "/data/app/files/_extractor_". A null path stays null, and Java
	 * string concatenation then makes the extractor path "null_extractor_".
	 */
	public static void setPersistentAssetsDataPath(String path){
		if(path != null){
			if(!path.endsWith("/")){
				path += "/";
			}
		}
		mPersistentAssetsDataPath = path;
		mExtractorPath = mPersistentAssetsDataPath + "_extractor_";
	}
	
	public static void init(Activity activity){
		// The activity is stored on every call, even when detection is skipped, because
		// canStartUnity and the delete methods use it for preferences.
		mActivity = activity;
		// Detection is skipped only when all three values are known, which can happen only after
		// the repack backend was detected.
		if((mCPUArchitecture != 0) && (mScriptingBackend != null && !mScriptingBackend.isEmpty()) && (mRepackIL2CPPVersion != 0)){
			return;
		}
		
		// If the il2cpp library fails to load, the backend is Mono. If it loads but a native query
		// throws, the backend is plain IL2CPP. Only when both queries succeed is it the repack
		// backend. If the architecture query succeeds and the version query throws, the
		// architecture is kept while the backend becomes plain IL2CPP.
		try{
			System.loadLibrary("il2cpp");
			try{
				mCPUArchitecture = DeviceEnvironment.NativeGetCPUArchitecture();
				mRepackIL2CPPVersion = DeviceEnvironment.NativeGetIL2CPPVersion();
				mScriptingBackend = kScriptingBackendRepackIL2CPP;
			}catch(Throwable e){
				mScriptingBackend = kScriptingBackendIL2CPP;
			}
		}catch(Throwable e){
			mScriptingBackend = kScriptingBackendMono;
		}
		// Falls back to the architecture of the installed native libraries when the native query
		// did not run or returned zero.
		if(mCPUArchitecture == 0){
			mCPUArchitecture = AndroidUtile.getNativeLibraryArch(activity);
		}
	}
	
	public static int getCPUArchitecture(Activity activity){
		if(mCPUArchitecture != 0){
			return mCPUArchitecture;
		}
		init(activity);
		return mCPUArchitecture;
	}
	
	public static String getScriptingBackend(Activity activity) {
		if(mScriptingBackend != null && !mScriptingBackend.isEmpty()){
			return mScriptingBackend;
		}
		init(activity);
		return mScriptingBackend;
	}
	
	public static int getRepackIL2CPPVersion(Activity activity){
		if(mRepackIL2CPPVersion != 0){
			return mRepackIL2CPPVersion;
		}
		init(activity);
		return mRepackIL2CPPVersion;
	}
	
	/**
	 * Base name of the logic library; canStartUnity treats it as the one library that must exist
	 * in every mode.
	 */
	public static final String IL2CPP_SO_NAME = "liblogic";
	public static final String IL2CPP_SO_LENGTH = "_LIBLOGIC_LENGTH_";

	/**
	 * Returns false only when the moba library loads and its native check returns 1; any other
	 * value, a load failure or any thrown error gives true.
	 */
	public static boolean isCopyOrMoveLogic() {
		try{
			System.loadLibrary("moba");
			int supportMoveLogic = UnityConfig.nativeSupportMoveLogic();
			if(supportMoveLogic == 1){
				return false;
			}
		}catch(Throwable e){
			if(AppInfo.isDebugMode()) {
				Log.e(TAG, "isCopyOrMoveLogic, Throwable: " + e.toString());
			}
		}
    	return true;
    }
	
	private static native int nativeSupportMoveLogic();
	
	/**
	 * Checks whether the extracted files are complete and consistent.
	 * Returns an empty string when Unity can start, otherwise the reason.
	 */
	public static String canStartUnity(String tag, String from, boolean del, boolean enableOverrideInstall) {

		tag = tag != null ? tag : TAG;
		from = from != null ? from : "null";
		Throwable throwable = null;

		// The checks run in a fixed order and the first failure returns its reason. When del is
		// true, that reason is also passed to deleteExtractorFileAndFolders as the log label.
		try {
			if (AppInfo.isDebugMode()) {
				Log.d(tag, "canStartUnity, from: " + from + ", CheckScriptingBackend...");
			}

			// Any backend other than repack skips all file checks and counts as startable,
			// optionally clearing extracted files first. An empty field, before init has run, also
			// lands here.
			String scriptingBackend = mScriptingBackend;
			if(scriptingBackend != UnityConfig.kScriptingBackendRepackIL2CPP){
				if(del) deleteExtractorFileAndFolders(tag, scriptingBackend);
				return "";
			}

			if (AppInfo.isDebugMode()) {
				Log.d(tag, "canStartUnity, from: " + from + ", CheckResources...");
			}
			// A missing resource file also counts as startable.
			if (!FileUtile.IsFileExist(UnityConfig.Z7RESOURCE_NAME)) {
				if(del) deleteExtractorFileAndFolders(tag, UnityConfig.Z7RESOURCE_NAME);
				return "";
			}

			if (AppInfo.isDebugMode()) {
				Log.d(tag, "canStartUnity, from: " + from + ", CheckExtractor...");
			}
			// Relies on setPersistentAssetsDataPath having set mExtractorPath before this runs.
			File extractorFile = new File(mExtractorPath);
			if (!extractorFile.exists()) {
				String msg = "canStartUnity, from: " + from + ", not exists: " + mExtractorPath;
				Log.w(tag, msg);
				unity2017_launch_log.report(TAG, tag + ", " + msg);
				if(del) deleteExtractorFileAndFolders(tag, "_extractor_");
				return "not exists _extractor_";
			}

			if (AppInfo.isDebugMode()) {
				Log.d(tag, "canStartUnity, from: " + from + ", CheckRealversion...");
			}
			String realversionFilePath = mPersistentAssetsDataPath + "version/android/realversion.xml";
			File realversionFile = new File(realversionFilePath);
			if (!realversionFile.exists()) {
				String msg = "canStartUnity, from: " + from + ", not exists: " + "realversion";
				Log.w(tag, msg);
				unity2017_launch_log.report(TAG, tag + ", " + msg);
				if(del) deleteExtractorFileAndFolders(tag, "realversion");
				return "not exists realversion";
			}

			if (AppInfo.isDebugMode()) {
				Log.d(tag, "canStartUnity, from: " + from + ", CheckOverrideInstall...");
			}
			// On an override install with del set, the extracted files are wiped and a preference
			// flag is saved before the method returns.
			if (AppInfo.checkOverrideInstall(mActivity, enableOverrideInstall)) {
				String msg = "canStartUnity, from: " + from + ", " + "OverrideInstall";
				Log.w(tag, msg);
				unity2017_launch_log.report(TAG, tag + ", " + msg);
				if(del) {
					deleteExtractorFileAndFolders(tag, "OverrideInstall");
					Utile.SetSharedPreferences(mActivity, "__CheckOverrideInstall__", "OverrideInstall", true);
				}
				return "OverrideInstall";
			}

			if (AppInfo.isDebugMode()) {
				Log.d(tag, "canStartUnity, from: " + from + ", CheckOverridePlatform...");
			}
			// Compares the platform folder saved at the last copy with the current one, ignoring
			// case; an empty saved value skips this check. For example, a current folder
			// "arm64-v8a/" and a saved "armeabi-v7a/" give
			// "OverridePlatform(arm64-v8a_armeabi-v7a)" once the slashes are stripped.
			final String sLastPlatformKey = "__LastCopyPlatform__";
			String sLastPlatform = Utile.GetSharedPreferences(mActivity, sLastPlatformKey, "");
			if(sLastPlatform != null && !sLastPlatform.isEmpty()) {
				String sCurPlatform = DynamicSOLoader.getInstance().getPlatformFolderName();
				if(!sLastPlatform.equalsIgnoreCase(sCurPlatform)) {
					String msg = "OverridePlatform(" + sCurPlatform.replace("/", "") + "_" + sLastPlatform.replace("/", "") + ")";
					msg = "canStartUnity, from: " + from + ", " + msg;
					Log.w(tag, msg);
					unity2017_launch_log.report(TAG, tag + ", " + msg);
					if(del) {
						// The saved platform is cleared before deleting, so the next check finds
						// no saved value and passes this step.
						Utile.SetSharedPreferences(mActivity, sLastPlatformKey, "", true);
						deleteExtractorFileAndFolders(tag, "OverridePlatform(" + sCurPlatform.replace("/", "") + "_" + sLastPlatform.replace("/", "") + ")");
						Utile.SetSharedPreferences(mActivity, "__CheckOverrideInstall__", "OverrideInstall", true);
					}
					return "OverridePlatform(" + sCurPlatform.replace("/", "") + "_" + sLastPlatform.replace("/", "") + ")";
				}
			}

			if (AppInfo.isDebugMode()) {
				Log.d(tag, "canStartUnity, from: " + from + ", CheckMD5XML...");
			}
			// In split mode every listed file must exist. Otherwise BinaryPatchMD5.xml must exist
			// and SplitLibMD5.xml must be absent; if it is present, the reason is "can not
			// exists".
			String reason;
			List<String> md5XMLFiles = new ArrayList<>();
			md5XMLFiles.add("BinaryPatchMD5.xml");
			md5XMLFiles.add("SplitLibMD5.xml");
			for (int i = 0; i < md5XMLFiles.size(); ++i) {
				String fileName = md5XMLFiles.get(i);

				if(AppInfo.isSOSplit()) {
					if (!(new File(mPersistentAssetsDataPath + "Document/android/" + fileName)).exists()) {
						reason = "not exists " + fileName;
					} else {
						reason = "";
					}
				}else{

					if(fileName.equalsIgnoreCase("BinaryPatchMD5.xml")){
						if (!(new File(mPersistentAssetsDataPath + "Document/android/" + fileName)).exists()) {
							reason = "not exists " + fileName;
						} else {
							reason = "";
						}
					} else {
						if ((new File(mPersistentAssetsDataPath + "Document/android/" + fileName)).exists()) {
							reason = "can not exists " + fileName;
						} else {
							reason = "";
						}
					}
				}
				
				if (reason != null && !reason.isEmpty()) {
					String msg = "canStartUnity, from: " + from + ", " + reason;
					Log.w(tag, msg);
					unity2017_launch_log.report(TAG, msg);
					if(del) deleteExtractorFileAndFolders(tag, reason);
					return reason;
				}
			}

			if (AppInfo.isDebugMode()) {
				Log.d(tag, "canStartUnity, from: " + from + ", CheckMetadata...");
			}
			// A metadata file counts as present if it is in either UnityData or UnityData_NEW.
			// Outside split mode only global-metadata.dat is required, and the other two must be
			// absent from both folders.
			List<String> metaFiles = new ArrayList<>();
			metaFiles.add("global-metadata.dat");
			metaFiles.add("global-first-metadata.dat");
			metaFiles.add("global-csharp-metadata.dat");
			for (int i = 0; i < metaFiles.size(); ++i) {
				String fileName = metaFiles.get(i);

				if(AppInfo.isSOSplit()) {
					if ((new File(mPersistentAssetsDataPath + "UnityData/Managed/Metadata/" + fileName)).exists() || (new File(mPersistentAssetsDataPath + "UnityData_NEW/Managed/Metadata/" + fileName)).exists()) {
						reason = "";
					} else {
						reason = "not exists " + fileName;
					}
				}else{
					if(fileName.equalsIgnoreCase("global-metadata.dat")){
						if ((new File(mPersistentAssetsDataPath + "UnityData/Managed/Metadata/" + fileName)).exists() || (new File(mPersistentAssetsDataPath + "UnityData_NEW/Managed/Metadata/" + fileName)).exists()) {
							reason = "";
						} else {
							reason = "not exists " + fileName;
						}
					} else {
						if ((new File(mPersistentAssetsDataPath + "UnityData/Managed/Metadata/" + fileName)).exists()) {
							reason = "can not exists " + fileName;
						} else if ((new File(mPersistentAssetsDataPath + "UnityData_NEW/Managed/Metadata/" + fileName)).exists()) {
							reason = "can not exists " + fileName;
						} else {
							reason = "";
						}
					}
				}
				
				if (reason != null && !reason.isEmpty()) {
					String msg = "canStartUnity, from: " + from + ", " + reason;
					Log.w(tag, msg);
					unity2017_launch_log.report(TAG, msg);
					if(del) deleteExtractorFileAndFolders(tag, reason);
					return reason;
				}
			}

			if (AppInfo.isDebugMode()) {
				Log.d(tag, "canStartUnity, from: " + from + ", CheckLogic...");
			}
			// A library counts as present if either the dynamic path or the applib path from
			// DynamicSOLoader exists. The split rule matches the metadata check: outside split
			// mode only liblogic may exist.
			List<String> libNames = new ArrayList<>();
			libNames.add(IL2CPP_SO_NAME);
			libNames.add("libfirst");
			libNames.add("libcsharp");
			for (int i = 0; i < libNames.size(); ++i) {
				String libName = libNames.get(i);

				if (AppInfo.isSOSplit()) {
					if (!DynamicSOLoader.IsFileExists(DynamicSOLoader.getInstance().getDynamicFilePath(libName)) && !DynamicSOLoader.IsFileExists(DynamicSOLoader.getInstance().getApplibFilePath(libName))) {
						reason = "not exists " + libName;
					} else {
						reason = "";
					}
				}else{

					if(libName.equalsIgnoreCase(IL2CPP_SO_NAME)){
						if (!DynamicSOLoader.IsFileExists(DynamicSOLoader.getInstance().getDynamicFilePath(libName)) && !DynamicSOLoader.IsFileExists(DynamicSOLoader.getInstance().getApplibFilePath(libName))) {
							reason = "not exists " + libName;
						} else {
							reason = "";
						}
					} else {
						if (DynamicSOLoader.IsFileExists(DynamicSOLoader.getInstance().getDynamicFilePath(libName))){
							reason = "can not exists " + libName;
						}else if(DynamicSOLoader.IsFileExists(DynamicSOLoader.getInstance().getApplibFilePath(libName))){
							reason = "can not exists " + libName;
						} else {
							reason = "";
						}
					}
				}
				
				if (reason != null && !reason.isEmpty()) {
					String msg = "canStartUnity, from: " + from + ", " + reason;
					Log.w(tag, msg);
					unity2017_launch_log.report(TAG, msg);
					if(del) deleteExtractorFileAndFolders(tag, reason);
					return reason;
				}
			}
		}catch (Throwable e){
			// A thrown error is only logged and reported, and the method then returns an empty
			// string, so an exception counts as startable.
			throwable = e;
		}

		if(throwable != null) {
			String msg = "canStartUnity, from: " + from + ", Throwable: " + throwable.toString();
			Log.e(tag, msg);
			unity2017_launch_log.report(TAG, msg);
		}
		return "";
	}

	/**
	 * Removes the extractor path, then the extracted folders, then clears the saved logic
	 * directory preference; from only labels log messages.
	 */
	public static void deleteExtractorFileAndFolders(String tag, String from) {

		tag = tag != null ? tag : TAG;
		from = from != null ? from : "null";

        // Makes up to ten attempts. Each renames the extractor to a _temp name and deletes that,
        // or deletes it in place if the rename fails, and the loop stops at the first successful
        // delete. When the extractor path does not exist, all ten passes do nothing.
        for(int i = 0; i < 10; i += 1) {
        	try{
				File f = new File(mExtractorPath);
				if (f.exists()) {
					File ftr = new File(mExtractorPath + "_temp");
					int fromRename = 0;
					boolean del = true;
					if (f.renameTo(ftr)) {
						fromRename = 1;
						del = ftr.delete();
					} else {
						fromRename = 0;
						del = f.delete();
					}
					// A failed delete or a thrown error is logged and reported, then the next
					// attempt runs.
					if(!del){
						String msg = new StringBuilder().append(tag).append(", ")
								.append("deleteExtractorFileAndFolders, by: ").append(from)
								.append(", failed from rename: ").append(fromRename).toString();
						Log.e(tag, msg);
						unity2017_launch_log.report(TAG, msg);
					}else{
						break;
					}
				}
			}catch (Throwable e){
				String msg = new StringBuilder().append(tag).append(", ")
						.append("deleteExtractorFileAndFolders, by: ").append(from)
						.append(", Throwable: ").append(e.toString()).toString();
				Log.e(tag, msg);
				unity2017_launch_log.report(TAG, msg);
			}
        }

        // Runs whether or not the extractor was removed.
        deleteExtractFolders(tag, from);

        Utile.SetSharedPreferences(mActivity, "__New_Logic_Dir__", "", true);
    }

    // Removes the extracted logic libraries, MD5 lists and Unity data folders
    public static void deleteExtractFolders(String tag, String from) {

		tag = tag != null ? tag : TAG;
		from = from != null ? from : "null";

    	// Single files go first, then whole directories. A thrown error skips every remaining
    	// step, including the applib cleanup.
    	try{
    		AndroidUtile.tryDeleteFile(tag + "-deleteExtractFolders-" + from, mPersistentAssetsDataPath + "comlibs/" + "armeabi-v7a/" + "liblogic.bytes");
    		AndroidUtile.tryDeleteFile(tag + "-deleteExtractFolders-" + from, mPersistentAssetsDataPath + "comlibs/" + "arm64-v8a/" + "liblogic.bytes");
    		AndroidUtile.tryDeleteFile(tag + "-deleteExtractFolders-" + from, mPersistentAssetsDataPath + "comlibs/" + "x86/" + "liblogic.bytes");
    		
    		AndroidUtile.tryDeleteFile(tag + "-deleteExtractFolders-" + from, mPersistentAssetsDataPath + "Document/android/BinaryPatchMD5.xml");
    		AndroidUtile.tryDeleteFile(tag + "-deleteExtractFolders-" + from, mPersistentAssetsDataPath + "Document/android/SplitLibMD5.xml");
    		AndroidUtile.tryDeleteDirectory(tag + "-deleteExtractFolders-" + from, mPersistentAssetsDataPath + "comlibs/");
    		AndroidUtile.tryDeleteDirectory(tag + "-deleteExtractFolders-" + from, mPersistentAssetsDataPath + "UnityData/");
			AndroidUtile.tryDeleteDirectory(tag + "-deleteExtractFolders-" + from, mPersistentAssetsDataPath + "UnityData_NEW/");
			AndroidUtile.tryDeleteDirectory(tag + "-deleteExtractFolders-" + from, mPersistentAssetsDataPath + "version/");
			
    		// The loader singleton receives the stored activity right before its applib cleanup
    		// runs.
    		DynamicSOLoader.getInstance().setActivity(mActivity);
    		DynamicSOLoader.getInstance().cleanupAllApplibs(tag + "-deleteExtractFolders-" + from);
    	}catch (Throwable e){
			String msg = "deleteExtractFolders, by: " + from + ", Throwable: " + e.toString();
			Log.e(tag, msg);
			unity2017_launch_log.report(TAG, tag + ", " + msg);
		}
    }

	public static int   kZ7RESOURCE_COUNT    = 0;
	/**
	 * canStartUnity checks for this name, and its absence makes Unity startable without further
	 * checks.
	 */
	public static String Z7RESOURCE_NAME		= "Resources.dat"; //Unity 应用资源
}
