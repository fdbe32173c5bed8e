// Stand-in for Play services' OnFailureListener (b_2 in com.google.android.gms.c).
package com.google.android.gms.c;

public interface b_2 {
    void onFailure(Exception e);
}
