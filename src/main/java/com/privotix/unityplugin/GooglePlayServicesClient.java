/*
 * The info object comes from AndroidUtile, and its getId method is called by name, so this class
 * imports no Play services type.
 */
package com.privotix.unityplugin;

import android.content.Context;

/**
 * Asks Google Play services' advertising-id client, found by name, for the advertising id.
 */
public class GooglePlayServicesClient {

    public static class GooglePlayServicesInfo {
        private final String mGpsAdid;

        GooglePlayServicesInfo(String gpsAdid) {
            mGpsAdid = gpsAdid;
        }

        public String getGpsAdid() {
            return mGpsAdid;
        }
    }

    /**
     * Throws when Play services is absent; it blocks, so call it off the main thread.
     */
    public static GooglePlayServicesInfo getGooglePlayServicesInfo(Context context) throws Exception {
        Object info = AndroidUtile.getAdvertisingInfoObject(context);
        // getId is called with no arguments, and its result is cast to String and wrapped.
        return new GooglePlayServicesInfo((String) Reflection.invokeInstanceMethod(info, "getId", null));
    }
}
