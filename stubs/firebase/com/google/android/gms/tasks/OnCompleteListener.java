// Stand-in for Google Play services tasks (not served by the registry): only the members this app calls.
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
