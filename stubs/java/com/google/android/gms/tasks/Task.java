// Stand-in for Google Play services' com.google.android.gms.tasks.Task (not the real library).
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract Exception getException();

    /**
     * Calls the listener on the main thread once the task is complete.
     */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
