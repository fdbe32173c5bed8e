// Stand-in for Play services' measurement delegate; the only caller stores it.
package com.google.android.gms.measurement;

public class AppMeasurement {
}
