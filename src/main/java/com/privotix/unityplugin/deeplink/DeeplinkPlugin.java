/*
 * Holds the process-wide deep link in static fields. Init sets the extra key and debug logging.
 * OnRefresh reads the current activity's intent and keeps any non-empty link, preferring the data
 * URI. SetDeepLinkUrl overrides the link directly, and the two getters read it. Until Init gives a
 * non-empty tag, the extra fallback is off.
 */
package com.privotix.unityplugin.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Keeps the link that opened the app so Unity can read it: the data of the activity's intent, or
 * the extra named by Init's tag, which AndroidUtile.SendTag2ActivityWithIntent fills when it
 * hands the link on to the next activity. Reached by name through bridge.DeeplinkPlugin.
 */
public class DeeplinkPlugin
{
    private static final String TAG = "MLSDK-Deeplink";

    private static String mTag = "";
    private static boolean mDebug = false;
    private static String mDeepLinkUrl = "";

    public static void Init(String tag, boolean debug)
    {
        mTag = tag != null ? tag : "";
        mDebug = debug;
    }

    public static void SetDeepLinkUrl(String url)
    {
        mDeepLinkUrl = url != null ? url : "";
    }

    public static String GetDeepLinkUrl()
    {
        return mDeepLinkUrl;
    }

    // The part of the link after its host: path, query and fragment.
    public static String GetDeepLinkURI()
    {
        // An empty link yields an empty string without parsing.
        if (mDeepLinkUrl.isEmpty())
        {
            return "";
        }
        Uri uri = Uri.parse(mDeepLinkUrl);
        String path = uri.getEncodedPath() != null ? uri.getEncodedPath() : "";
        String query = uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "";
        // For example, a link with path /a/b, query x=1 and fragment top yields /a/b?x=1#top, with
        // each part kept percent-encoded.
        String fragment = uri.getEncodedFragment() != null ? "#" + uri.getEncodedFragment() : "";
        return path + query + fragment;
    }

    // An intent with no link keeps the link already read.
    public static void OnRefresh(Activity activity)
    {
        Intent intent = activity != null ? activity.getIntent() : null;
        if (intent == null)
        {
            return;
        }
        String url = intent.getDataString();
        // The extra is read only when the intent carries no data string and Init gave a tag.
        if ((url == null || url.isEmpty()) && !mTag.isEmpty())
        {
            url = intent.getStringExtra(mTag);
        }
        if (url != null && !url.isEmpty())
        {
            mDeepLinkUrl = url;
            if (mDebug)
            {
                Log.d(TAG, "OnRefresh, url: " + url);
            }
        }
    }
}
