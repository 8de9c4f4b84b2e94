// Stand-in for support-v4's LongSparseArray (missing from support-v4 r7): hands on to the platform
// android.util.LongSparseArray.
package android.support.v4.util;

public class LongSparseArray<E> {

	private final android.util.LongSparseArray<E> array = new android.util.LongSparseArray<E>();

	public E get(long key) {
		return array.get(key);
	}

	public void put(long key, E value) {
		array.put(key, value);
	}

	public void clear() {
		array.clear();
	}

	public int size() {
		return array.size();
	}
}
