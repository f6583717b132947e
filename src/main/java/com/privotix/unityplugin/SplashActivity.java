/*
 * Decides, once the splash screen stops, whether to show the SDK's privacy prompt before moving on
 * to MobaGameMainActivityWithExtractor. A stored "__QuickSDK_ShowPrivace__" value records that the
 * prompt was accepted. When that value is null or empty, the prompt is shown: accepting stores "1"
 * and continues, and refusing kills the process. Any non-empty stored value skips the prompt and
 * goes straight to the game.
 */
package com.privotix.unityplugin;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import com.quicksdk.BaseCallBack;
import com.quicksdk.QuickSdkSplashActivity;
import com.quicksdk.Sdk;

public class SplashActivity extends QuickSdkSplashActivity
{
    @Override
    public void onSplashStop()
    {
        String privace = Utile.GetSharedPreferences(this, "__QuickSDK_ShowPrivace__", "");
        if (privace == null || privace.isEmpty())
        {
            Sdk.getInstance().showPrivace(this, new BaseCallBack()
            {
                @Override
                public void onSuccess(Object... args)
                {
                    Utile.SetSharedPreferences(SplashActivity.this, "__QuickSDK_ShowPrivace__", "1");
                    jumpToMobaGame();
                }

                @Override
                public void onFailed(Object... args)
                {
                    try
                    {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                    catch (Throwable t)
                    {
                        Log.e("com.privotix.unityplugin.SplashActivity", "killMe, killProcess, Throwable: " + t.toString());
                    }
                }
            });
        }
        else
            jumpToMobaGame();
    }

    private void jumpToMobaGame()
    {
        startActivity(new Intent(this, MobaGameMainActivityWithExtractor.class));
        // Finishing the splash keeps it off the back stack, so pressing Back in the game does not
        // return here.
        finish();
    }

    @Override
    public int getBackgroundColor()
    {
        // 启动页面的背景色
        return Color.WHITE;
    }
}
