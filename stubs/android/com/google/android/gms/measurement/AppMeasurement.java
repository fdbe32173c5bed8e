// Stand-in for a Play services measurement delegate (ay in com.google.android.gms.b); the only
// caller stores it.
package com.google.android.gms.b;

public class ay {
}
