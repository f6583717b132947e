/*
 * Application setup that checks the app-replacing state and keeps the two game activities in
 * sensor landscape, reapplying it when they are created and resumed. It also registers
 * LogicDataProvider's provider for lifecycle events and adds a QKSDK game activity event listener.
 */
package com.privotix.unityplugin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.privotix.qksdk.QKSDKGameActivityEventListener;
import com.privotix.unityplugin.login.LogicDataProvider;
import com.quicksdk.QuickSdkApplication;

public class MobaApplication extends QuickSdkApplication{
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		com.weltara.sdk.Utile.checkAppReplacingState(this, true);
		
		this.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter(){
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				RequestedOrientation(activity);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				RequestedOrientation(activity);
			}
		});

		// Tells the login popups whether the app is in the foreground.
		this.registerActivityLifecycleCallbacks(LogicDataProvider.getProvider());

		//QkSDKGameEventListener
		MobaGameUnityActivity.AddGameActivityEventListener(new QKSDKGameActivityEventListener());
	}
	
	/**
	 * Acts only on the two game activity types and sets the orientation only when it differs; any
	 * error is printed and does not propagate.
	 */
	protected void RequestedOrientation(Activity activity){
		try{
			if(activity instanceof MobaGameUnityActivity ||
				activity instanceof MobaGameMainActivityWithExtractor){
				int ori = activity.getRequestedOrientation();
				if(ori != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
			}
		}catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
