/*
 * Stand-in for Google Play services' success listener of a Task (absent here).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
