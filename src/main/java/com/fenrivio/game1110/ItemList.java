/*
 * Keeps objects in insertion order in an array that grows when full; removing an item shifts the
 * later ones down one place.
 */
package com.fenrivio.game1110;

/**
 * A growable list of objects.
 */
public class ItemList {
	protected Object[] items;
	protected int count;

	public ItemList() {
		this(8);
	}

	public ItemList(int capacity) {
		items = new Object[capacity];
	}

	public final void add(Object item) {
		if (count == items.length) {
			// Doubling plus one lets a list made with capacity 0 still grow: 0 becomes 1, and 8
			// becomes 17.
			Object[] grown = new Object[count * 2 + 1];
			System.arraycopy(items, 0, grown, 0, count);
			items = grown;
		}
		items[count++] = item;
	}

	public final Object get(int index) {
		return items[index];
	}

	public final int size() {
		return count;
	}

	public final Object getLast() {
		return count > 0 ? items[count - 1] : null;
	}

	public final Object removeAt(int index) {
		Object item = items[index];
		System.arraycopy(items, index + 1, items, index, count - index - 1);
		// Clears the freed last slot so the array no longer refers to the removed item.
		items[--count] = null;
		return item;
	}

	public final void remove(Object item) {
		for (int i = 0; i < count; i++) {
			// Matches by identity, not equals, and removes only the first match.
			if (items[i] == item) {
				removeAt(i);
				return;
			}
		}
	}

	public final void clear() {
		for (int i = 0; i < count; i++) {
			items[i] = null;
		}
		count = 0;
	}
}
