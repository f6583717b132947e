/*
 * Stand-in for Google Play services' app set id client (absent here); AppSet gives one.
 */
package com.google.android.gms.appset;

import com.google.android.gms.tasks.Task;

public interface AppSetIdClient {
    Task<AppSetIdInfo> getAppSetIdInfo();
}
