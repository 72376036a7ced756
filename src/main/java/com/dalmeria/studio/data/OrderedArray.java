/*
 * Keeps an indexed list in a SparseArray whose keys are held at 0..size-1, so a key is an index
 * and size() is the next free key for push. put and remove shift neighbouring keys to keep that
 * run unbroken, and indexed access goes through validate, which throws outside 0..size-1. A
 * cursor, moved only by next and prev, marks a position that truncateForward cuts after.
 */
package com.dalmeria.studio.data;

import android.util.SparseArray;

public class OrderedArray<E> {

	private final SparseArray<E> mSparseArray;
	/**
	 * -1 means before the first element.
	 */
	private int mPointer;

	/*
	 * CONSTRUCTOR
	 */
	public OrderedArray() {
		this.mSparseArray = new SparseArray<E>();
		this.mPointer = -1;
	}

	/*
	 * POINTER
	 */
	final public int getPointerPosition() {
		return this.mPointer;
	}

	final public E get(int position) throws Exception {
		this.validate(position);
		return this.mSparseArray.get(position);
	}

	final public E get() throws Exception {
		this.validate(this.mPointer);
		return this.get(this.mPointer);
	}

	/**
	 * Checks before moving, so a failed call leaves the cursor unchanged.
	 */
	final public E next() throws Exception {
		this.validate(this.mPointer + 1);
		return this.get(++this.mPointer);
	}

	final public E prev() throws Exception {
		this.validate(this.mPointer - 1);
		return this.get(--this.mPointer);
	}

	/*
	 * COLLECTION OPERATIONS
	 */
	final public void remove(int position) throws Exception {
		// E.g. size 4, remove(1) copies 2→1 and 3→2, then pop frees key 3.
		int size = this.validate(position);

		while (position < size - 1) {
			this.mSparseArray.put(position, this.get(++position));
		}
		this.pop();
	}

	final public void put(E e, int position) throws Exception {
		// The front takes an element whatever the size; elsewhere the one before must be there.
		int size = position == 0 ? this.size() : this.validate(position - 1);

		// E.g. size 3, put(e, 1) copies 2→3 and 1→2, then stores e at 1.
		while (size > position) {
			this.mSparseArray.put(size, this.get(size - 1));
			--size;
		}
		this.mSparseArray.put(position, e);
	}

	final public E pop() throws Exception {
		// validate returns the size, so position - 1 is the last key; an empty array throws here.
		int position = this.validate(this.size() - 1);
		E e = this.get(position - 1);
		this.mSparseArray.remove(position - 1);
		return e;
	}

	final public void push(E e) {
		this.mSparseArray.put(this.size(), e);
	}

	final public int size() {
		return this.mSparseArray.size();
	}

	/*
	 * OTHER
	 */
	final protected int validate(int position) throws Exception {
		int size = this.size();
		if (position < 0 || position >= size) {
			throw new Exception("Position: " + position + "; size: " + size);
		}
		return size;
	}

	final public OrderedArray<E> truncateForward() throws Exception {
		// E.g. cursor -1 with 3 elements removes keys 0..2.
		return this.mPointer < this.size() - 1 ? this.removeRange(this.mPointer + 1, this.size() - 1) : this;
	}

	final public OrderedArray<E> removeRange(int start, int end) throws Exception {
		int size = this.validate(start);
		this.validate(end);

		int range = end - start + 1;

		// Every element after the range moves down over it, then the last range keys are freed,
		// so the keys stay 0..size-1.
		while (start + range < size) {
			this.mSparseArray.put(start, this.mSparseArray.get(start + range));
			start++;
		}
		while (start < size) {
			this.mSparseArray.remove(start);
			start++;
		}

		return this;
	}

	@Override
	public String toString() {
		String out = "";
		int size = this.size();
		out = "OrderedArray (pointer: " + this.mPointer + " / " + size + ")\n";

		// A failing get ends the loop; the text built so far is still returned.
		try {
			for (int i = 0; i < this.size(); i++) {
				out += "\n\t" + i + ": " + this.get(i).toString();
			}
		} catch (Exception e) {
			// Ignored.
			e.printStackTrace();
		}

		return out;
	}
}
