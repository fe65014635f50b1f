/*
 * Plain stand-in for the Google Play services Tasks API's OnCompleteListener, written for this app
 * from its callers.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
