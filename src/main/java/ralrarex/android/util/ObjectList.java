/*
 * Keeps its items in items[0..size), doubling the array when it is full; insert shifts later items
 * right and remove shifts them left, nulling the freed slot. Lookups compare by identity (==), not
 * equals.
 */
package ralrarex.android.util;

/** A growable array list whose backing array and size are open to its users. */
public final class ObjectList<T> {
	public Object[] items = new Object[8];
	public int size;

	public final void add(Object item) {
		insert(item, size);
	}

	public final void insert(Object item, int index) {
		if (size == items.length) {
			Object[] grown = new Object[size * 2];
			System.arraycopy(items, 0, grown, 0, size);
			items = grown;
		}
		// Shifts the items from index on one place right, so index must lie in 0..size.
		System.arraycopy(items, index, items, index + 1, size - index);
		items[index] = item;
		size++;
	}

	public final Object remove(int index) {
		Object item = items[index];
		System.arraycopy(items, index + 1, items, index, size - index - 1);
		// Nulling the vacated last slot lets the removed item be collected.
		items[--size] = null;
		return item;
	}

	public final boolean removeElement(Object item) {
		int index = indexOf(item);
		if (index < 0) {
			return false;
		}
		remove(index);
		return true;
	}

	public final int indexOf(Object item) {
		for (int i = 0; i < size; i++) {
			if (items[i] == item) {
				return i;
			}
		}
		return -1;
	}

	public final boolean contains(Object item) {
		return indexOf(item) >= 0;
	}

	public final Object last() {
		return size == 0 ? null : items[size - 1];
	}

	public final void clear() {
		while (size > 0) {
			items[--size] = null;
		}
	}
}
