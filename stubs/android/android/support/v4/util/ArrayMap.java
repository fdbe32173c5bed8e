// Stand-in for the support library's ArrayMap, as a map that keeps insertion order (the framework's ArrayMap is final).
package android.support.v4.util;

public class ArrayMap<K, V> extends java.util.LinkedHashMap<K, V> {
}
