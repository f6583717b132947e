/*
 * Reports two pieces of device state: a Bluetooth status code and whether an executable su binary
 * is present. GetBluetoothState encodes each outcome as an int: negative for failures, 0 when no
 * watched profile is active, and the profile state constant when one is connecting or connected.
 * isRoot probes two fixed su paths and asks isExecutable, which runs "ls -l" on the path and reads
 * the owner execute flag.
 */
package com.privotix.unityplugin;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class Utils {

    private static final String TAG = "MLSDK-Utils";

    /**
     * On API 34 and later with a non-null activity, a missing BLUETOOTH_CONNECT grant, as reported
     * by PermissionManager, yields -11 without touching the adapter; with a null activity, or on
     * older releases, the check is skipped.
     */
    public static int GetBluetoothState(Activity activity){
        int iRet = -1000;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {

            if (activity != null) {

                if (false == PermissionManager.IsPermissionGranted(activity, Manifest.permission.BLUETOOTH_CONNECT)) {
                    iRet = -11;
                    return iRet;
                }
            }
        }
        iRet = GetBluetoothState();
        return iRet;
    }

    /**
     * Result codes: -2 no adapter, -1 Bluetooth off, -3 isEnabled threw, -10 a profile query
     * threw, 0 nothing active, otherwise BluetoothProfile.STATE_CONNECTING (1) or STATE_CONNECTED
     * (2).
     */
    public static int GetBluetoothState(){
        int iRet = -1000;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            iRet = -2;
            return iRet;
        }
        try {
            boolean bRet = adapter.isEnabled();
            if (!bRet) {
                iRet = -1;
                return iRet;
            }
        }
        catch (Throwable e){
            iRet = -3;
            return iRet;
        }

        iRet  = 0;
        try {
            int profileConn;

            // Profiles are checked in the order A2DP, HEADSET, HEALTH, and the first that is
            // connecting or connected wins: with A2DP disconnected and HEADSET connected, the
            // method returns 2 without querying HEALTH.
            profileConn = adapter.getProfileConnectionState(BluetoothProfile.A2DP);
            if (profileConn == BluetoothProfile.STATE_CONNECTED || profileConn == BluetoothProfile.STATE_CONNECTING) {
                iRet = profileConn;
                return iRet;
            }

            profileConn = adapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            if (profileConn == BluetoothProfile.STATE_CONNECTED || profileConn == BluetoothProfile.STATE_CONNECTING) {
                iRet = profileConn;
                return iRet;
            }

            profileConn = adapter.getProfileConnectionState(BluetoothProfile.HEALTH);
            if (profileConn == BluetoothProfile.STATE_CONNECTED || profileConn == BluetoothProfile.STATE_CONNECTING) {
                iRet = profileConn;
                return iRet;
            }
        }
        catch (Throwable e){
            iRet = -10;
            if(Utile.isDebug()) {
                Log.e(TAG, "GetBluetoothState"
                        + ", Throwable: " + e.toString());
            }
            return iRet;
        }
        // Reached when none of the three profiles is connecting or connected, so the 0 set before
        // the queries is returned.
        return iRet;
    }

    /**
     * Returns true only when one of the two paths both exists and passes isExecutable; every other
     * case, including an exception, gives false.
     */
    public static boolean isRoot() {
        boolean bResult = false;
        String file_path= "/system/bin/su";
        try {
            // The do-while(false) block lets break skip the second path once the first succeeds.
            do {

                File su_file = new File(file_path);
                if (su_file.exists()) {

                    if(true == isExecutable(file_path)){
                        if(Utile.isDebug()) {
                            Log.d(TAG, "isRoot: " + file_path);
                        }
                        bResult = true;
                        break;
                    }
                }

                file_path= "/system/xbin/su";
                su_file = new File(file_path);
                if (su_file.exists()) {
                    if(true == isExecutable(file_path)){
                        if(Utile.isDebug()) {
                            Log.d(TAG, "isRoot: " + file_path);
                        }
                        bResult = true;
                        break;
                    }
                }

            } while(false);

        } catch (Throwable t) {

            if(Utile.isDebug()) {
                Log.e(TAG, "isRoot, Throwable: " + t.toString());
            }
        }
        return bResult;
    }

    /**
     * Runs "ls -l" on the path through Runtime.exec and inspects only the first output line; a
     * missing or short line, or any exception, gives false.
     */
    private static boolean isExecutable(String filePath) {
        boolean bRet = false;
        Process p = null;
        BufferedReader in = null;

        try {
            do {

                p = Runtime.getRuntime().exec("ls -l " + filePath);
                in = new BufferedReader(new InputStreamReader(p.getInputStream()));
                String str = in.readLine();
                // the fourth character of the "ls -l" mode string is the owner execute flag
                if (str != null && str.length() >= 4) {
                    // For the mode string "-rwsr-xr-x", index 3 is 's' and the check passes; for
                    // "-rw-r--r--", it is '-' and the check fails.
                    char flag = str.charAt(3);
                    if (flag == 's' || flag == 'x') {
                        bRet = true;
                        break;
                    }
                }

            } while(false);

        } catch (Throwable t) {
            if(Utile.isDebug()) {
                Log.e(TAG, "isExecutable, Throwable: " + t.toString());
            }
        } finally {
            if(in != null){
                try{
                    in.close();
                } catch(Throwable t1) {
                }
            }
            // The child process is destroyed in finally whether or not the read succeeded.
            if(p != null){
                p.destroy();
            }
        }
        return bRet;
    }

}
