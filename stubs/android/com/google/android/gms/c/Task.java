// Stand-in for Play services' Task, part of the Firebase sign-in stand-in: a task that is
// already complete, so a listener added to it is called at once.
package com.google.android.gms.c;

public class Task<T> {

    private final T mResult;
    private final Exception mException;

    public Task(T result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    /** addOnSuccessListener */
    public Task<T> a(c_2<T> listener) {
        if (mException == null) {
            listener.onSuccess(mResult);
        }
        return this;
    }

    /** addOnFailureListener */
    public Task<T> a(b_2 listener) {
        if (mException != null) {
            listener.onFailure(mException);
        }
        return this;
    }
}
