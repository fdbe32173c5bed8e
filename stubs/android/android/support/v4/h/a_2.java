// Stand-in for the support library's ArrayMap (a_2 in android.support.v4.h), as a map that keeps insertion order (the framework's ArrayMap is final).
package android.support.v4.h;

public class a_2<K, V> extends java.util.LinkedHashMap<K, V> {
}
