// Stand-in for the support library's SimpleArrayMap (h in android.support.v4.h), as a map that
// keeps insertion order.
package android.support.v4.h;

public class h<K, V> extends java.util.LinkedHashMap<K, V> {

    public h() {
    }

    public h(int capacity) {
        super(capacity);
    }
}
