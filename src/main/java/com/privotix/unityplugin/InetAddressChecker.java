/*
 * Checks on a background thread whether the host in a URL-like address can be reached, and reports
 * the outcome once per run. The run first resolves the host and tries InetAddress.isReachable; if
 * that fails, isOnline makes an HTTP request to the full address, provided the device has a
 * connected network. OnCheckResult then hands the result either to a one-shot Java callback or, as
 * a JSON string, to a Unity game object and method. mThread is non-null while a run is active and
 * blocks a second run. The callback and Unity names are read on the worker thread, so set them
 * before calling check.
 */
package com.privotix.unityplugin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InetAddressChecker {
	private static final String TAG = "MLSDK-InetAddressChecker";
	
	private Context mContext = null;
	private InetAddress mInetAddress = null;
	private String mAddress = "";
	private int mTimeout = 3000;
	private Thread mThread = null;
	private String mGameObjectName = "";
	private String mGameObjectMethodName = "";
	public interface InetAddressCheckerCallback{
		public void onNotify(boolean isReachable);
	}	
	private InetAddressCheckerCallback mInetAddressCheckerCallback = null;

	public InetAddressChecker(Context context, String address, int timeout){
		super();

		mContext = context;
		mAddress = address;
		mTimeout = timeout;
		// Caps the total budget at 4500 ms, so each phase gets at most 2250 ms; for example, 6000
		// becomes 4500, then 2250 per phase.
		final int maxTimeout = 4500;
		if(mTimeout > maxTimeout)
			mTimeout = maxTimeout;
	}
	
	public void SetUnityGameObjectName(String name){
		mGameObjectName = name;
	}

	public void SetUnityGameObjectMethodName(String name){
		mGameObjectMethodName = name;
	}
	
	/**
	 * A null argument is ignored, so it cannot clear a callback that is already set.
	 */
	public void SetJavaCallback(InetAddressCheckerCallback callback){
		if(callback != null)
			mInetAddressCheckerCallback = callback;
	}
	
	/**
	 * Returns without reporting anything when the address is null or empty, or when a run is
	 * already in progress.
	 */
	public void check(){
		if(mAddress == null || mAddress.isEmpty())
			return;
		if(mThread != null){
			return;
		}
		mThread = new Thread(){
			@Override
			public void run() {
				try {
					android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				} catch (Throwable e) {
					if(Utile.isDebug())
						Utile.LogWarn(TAG, "check, setThreadPriority Throwable: " + e.toString());
				}

				try{
					// InetAddress
					mInetAddress = InetAddress.getByName(mAddress.replace("http://", "").replace("https://", "").split("/")[0]);
					String hostDesc = mInetAddress.getHostName() + "(" + mInetAddress.getHostAddress() + ")";
					// half of the timeout for the ping, the other half for the HTTP fallback
					boolean result = mInetAddress.isReachable(mTimeout / 2);
					// The fallback uses the original address, not the host, so it only succeeds
					// when the address is a full URL with a scheme.
					if(result == false){
						result = isOnline(mAddress, mTimeout / 2);
					}
					if(result){
						if(Utile.isDebug())
							Utile.LogDebug(TAG, "check: " + hostDesc + ", Reachable: " + result);
					}else{
						if(Utile.isDebug())
							Utile.LogWarn(TAG, "check: " + hostDesc + ", Reachable: " + result);
					}
					// check is true because resolution succeeded, even when the host proved
					// unreachable; the catch below reports false with the error text.
					OnCheckResult(true, "", result);
				}catch (Throwable e) {
					if(Utile.isDebug()){
						Utile.LogError(TAG, "check, address: " + mAddress + ", Throwable: " + e.toString());
					}
					OnCheckResult(false, e.toString(), false);
				}
				// Cleared here so a later check() can start a new run.
				mThread = null;
			}
		};
		mThread.setName(TAG);
		mThread.start();
	}
	
	/**
	 * Returns false without sending a request when there is no active network, it is not
	 * connected, or the connectivity query throws. Otherwise it returns true only for HTTP 200, so
	 * redirects and errors count as offline.
	 */
	boolean isOnline(String address, int timeout) {
		boolean ret = false;
		try{
		    ConnectivityManager cm = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		    if(activeNetwork == null)
		    	return ret;
		    boolean isConnected = activeNetwork.isConnected();
		    if(!isConnected)
		    	return ret;
		}catch (Throwable e) {
			if(Utile.isDebug()){
				Utile.LogError(TAG, "isOnline, address: " + mAddress + ", Throwable: " + e.toString());
			}
			return ret;
		}
	    HttpURLConnection conn = null;
	    try{
		    URL url = new URL(address);
		    conn = (HttpURLConnection)url.openConnection();
		    conn.setConnectTimeout(timeout);
		    conn.connect();
		    int resCode = conn.getResponseCode();
			if(Utile.isDebug())
				Utile.LogDebug(TAG, "isOnline, address: " + address + ", responseCode: " + resCode);
			if(resCode == HttpURLConnection.HTTP_OK){
				ret = true;
			}
	    }catch (Throwable e) {
			if(Utile.isDebug()){
				Utile.LogError(TAG, "isOnline, address: " + address + ", Throwable: " + e.toString());
			}
		}finally {
			// Disconnects in the finally block so the connection is released whether the request
			// succeeds or fails.
			if(conn != null){
				try {
					conn.disconnect();
				} catch (Throwable e) {
				}
			}
		}
	    return ret;
	}
	
	/**
	 * The host fields go into the map first, but the map is only used on the Unity path, never by
	 * the Java callback.
	 */
	void OnCheckResult(boolean check, String errorMsg, boolean isReachable){
		String msg = "";
		Map<String, Object> map = new HashMap<String, Object>();
		if(mInetAddress != null){
			try {
				map.put("hostAddress", mInetAddress.getHostAddress());
				map.put("hostName", mInetAddress.getHostName());
			}catch (Throwable e) {
				if(Utile.isDebug()){
					Utile.LogError(TAG, "OnCheckResult, address: " + mAddress + ", ad, Throwable: " + e.toString());
				}
			}
		}
		// a Java callback is notified once and takes precedence over the Unity message
		if(mInetAddressCheckerCallback != null){
			mInetAddressCheckerCallback.onNotify(isReachable);
			// Clearing the callback means the next check falls through to the Unity message unless
			// SetJavaCallback is called again.
			mInetAddressCheckerCallback = null;
			return;
		}
		try {
			// Flags are stored as the strings "true"/"false", not JSON booleans, for example
			// {"result":"true","errorMsg":"","isReachable":"false",...}.
			map.put("result", (check) ? "true" : "false");
			map.put("errorMsg", errorMsg);
			map.put("isReachable", (isReachable) ? "true" : "false");
		}catch (Throwable e) {
			if(Utile.isDebug()){
				Utile.LogError(TAG, "OnCheckResult, address: " + mAddress + ", result, Throwable: " + e.toString());
			}
		}
		try {
			// If conversion throws, msg stays empty and that empty string is still sent.
			msg = new JSONObject(map).toString();
		}catch (Throwable e) {
			if(Utile.isDebug()){
				Utile.LogError(TAG, "OnCheckResult, address: " + mAddress + ", json, Throwable: " + e.toString());
			}
		}
		if(Utile.isDebug())
			Utile.LogDebug(TAG, "OnCheckResult, address: " + mAddress + ", msg: " + msg);
		// Without both a game object name and a method name, the result is silently dropped.
		if(mGameObjectName != null && !mGameObjectName.isEmpty() && 
			mGameObjectMethodName != null && !mGameObjectMethodName.isEmpty()){
			UnityBridge.sendMessage(mGameObjectName, mGameObjectMethodName, msg);
		}
	}
}
