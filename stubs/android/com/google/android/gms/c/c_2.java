// Stand-in for Play services' OnSuccessListener (c_2 in com.google.android.gms.c).
package com.google.android.gms.c;

public interface c_2<T> {
    void onSuccess(T result);
}
