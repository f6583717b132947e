/*
 * Tracks whether Wi-Fi, mobile data and VPN are connected, and notifies registered listeners each
 * time a broadcast arrives. onReceive clears the three flags, rebuilds them from
 * ConnectivityManager and then calls the listeners. The flags and the listener list are static, so
 * all receiver instances share them and the static getters can read them at any time. All three
 * getters return false until the first broadcast has been handled, and afterwards they report only
 * what the most recent broadcast found.
 */
package com.privotix.unityplugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkStateReceiver extends BroadcastReceiver
{
    /**
     * OnNotify carries no data, so a listener reads the new state from the static getters.
     */
    public interface IStateChangedCallback
    {
        void OnNotify();
    }

    private static final String TAG = "MLSDK-" + NetworkStateReceiver.class.getSimpleName();
    /**
     * The flags are atomic so that reads from other threads see each value as it is set. Every
     * broadcast clears and refills them, so a reader may briefly see false between the reset and
     * the rescan.
     */
    private static AtomicBoolean mIsWIFIConnected = new AtomicBoolean(false);
    private static AtomicBoolean mIsMobileConnected = new AtomicBoolean(false);
    private static AtomicBoolean mIsVPNConnected = new AtomicBoolean(false);
    /**
     * Listeners are kept in the order they were added, and callbacks run in that order.
     */
    private static List<IStateChangedCallback> mNetWorkStateChangedCallbackList = new ArrayList<>();

    public static boolean isWIFIConnected()
    {
        return mIsWIFIConnected.get();
    }

    public static boolean isMobileConnected()
    {
        return mIsMobileConnected.get();
    }

    public static boolean isVPNConnected()
    {
        return mIsVPNConnected.get();
    }

    public static void AddListener(IStateChangedCallback callback)
    {
        if (callback == null)
        {
            return;
        }
        // contains uses equals, so adding the same callback twice leaves one entry, and that
        // callback is notified once per broadcast.
        if (!mNetWorkStateChangedCallbackList.contains(callback))
        {
            mNetWorkStateChangedCallbackList.add(callback);
        }
    }

    public static void RemoveListener(IStateChangedCallback callback)
    {
        if (callback == null)
        {
            return;
        }
        if (mNetWorkStateChangedCallbackList.contains(callback))
        {
            mNetWorkStateChangedCallbackList.remove(callback);
        }
    }

    private static void OnStateChanged()
    {
        // Walks the list by index, reading the size on each pass, and skips null entries.
        // Callbacks run one after another on the thread that called onReceive.
        for (int i = 0; i < mNetWorkStateChangedCallbackList.size(); i++)
        {
            IStateChangedCallback callback = mNetWorkStateChangedCallbackList.get(i);

            if (callback != null)
            {
                callback.OnNotify();
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The flags are reset first so that a network that has gone away since the last broadcast
        // reads false. Only networks found connected below set a flag back to true.
        mIsWIFIConnected.set(false);
        mIsMobileConnected.set(false);
        mIsVPNConnected.set(false);

        try
        {
            // From API 21 every known network is inspected, so several flags can be true at once,
            // for example Wi-Fi and VPN together.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                Network[] allNetworks = connMgr.getAllNetworks();

                for (int i = 0; i < allNetworks.length; i++)
                {
                    // Each network has its own try, so one failing lookup does not stop the scan
                    // of the remaining networks.
                    try
                    {
                        NetworkInfo networkInfo = connMgr.getNetworkInfo(allNetworks[i]);
                        if (networkInfo != null && networkInfo.isConnected())
                        {
                            int type = networkInfo.getType();
                            if (type == ConnectivityManager.TYPE_WIFI)
                            {
                                mIsWIFIConnected.set(true);

                                if (Utile.isDebug())
                                {
                                    Utile.LogDebug(TAG, "onReceive, WIFI: is connected");
                                }

                            }
                            else if (type == ConnectivityManager.TYPE_MOBILE)
                            {
                                // A connected mobile network counts only if it also advertises the
                                // INTERNET capability; without it the mobile flag stays false.
                                NetworkCapabilities networkCapabilities = connMgr.getNetworkCapabilities(allNetworks[i]);
                                if (networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET))
                                {
                                    mIsMobileConnected.set(true);

                                    if (Utile.isDebug())
                                    {
                                        Utile.LogDebug(TAG, "onReceive, Mobile: is connected");
                                    }
                                }
                            }
                            else if (type == ConnectivityManager.TYPE_VPN)
                            {
                                mIsVPNConnected.set(true);

                                if (Utile.isDebug())
                                {
                                    Utile.LogDebug(TAG, "onReceive, VPN: is connected");
                                }
                            }
                        }
                    }
                    catch (Throwable t)
                    {
                        if (Utile.isDebug())
                        {
                            Utile.LogError(TAG, "onReceive, i: " + i + ", Throwable: " + t.toString());
                        }
                    }
                }
            }
            else
            {
                // Before API 21, each of the three types is queried directly by its type constant
                // instead of by scanning networks.
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);

                NetworkInfo netWorkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netWorkInfo != null && netWorkInfo.isConnected())
                {
                    mIsWIFIConnected.set(true);

                    if (Utile.isDebug())
                    {
                        Utile.LogDebug(TAG, "onReceive, WIFI: is connected");
                    }

                }

                netWorkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (netWorkInfo != null && netWorkInfo.isConnected())
                {
                    mIsMobileConnected.set(true);

                    if (Utile.isDebug())
                    {
                        Utile.LogDebug(TAG, "onReceive, Mobile: is connected");
                    }
                }

                netWorkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_VPN);
                if (netWorkInfo != null && netWorkInfo.isConnected())
                {
                    mIsVPNConnected.set(true);

                    if (Utile.isDebug())
                    {
                        Utile.LogDebug(TAG, "onReceive, VPN: is connected");
                    }
                }
            }

            // Listeners are notified only after the scan finishes. If the outer block throws, this
            // call is skipped and the flags keep whatever was set before the failure.
            OnStateChanged();
        }
        catch (Throwable t)
        {
            if (Utile.isDebug())
            {
                Utile.LogError(TAG, "onReceive, Throwable: " + t.toString());
            }
        }
    }
}
