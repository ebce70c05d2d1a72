package com.solralix.x63.entity;

import java.util.Collection;

/**
 * A java.util.ArrayList that also carries what a server list reply gives beside its items: the
 * reply status, the total count on the server, and a running height used by the timeline.
 */
public class ArrayList<E> extends java.util.ArrayList<E> {

	/**
	 * This name shadows java.util.ArrayList: an unqualified ArrayList in this package means this
	 * class.
	 */
	private static final long serialVersionUID = 7353416452319840127L;

	private int total;

	private int status;

	/**
	 * None of the list operations change height; callers keep it.
	 */
	private int height;

	public ArrayList() {
		super();
	}

	public ArrayList(int capacity) {
		super(capacity);
	}

	public ArrayList(Collection<? extends E> c) {
		super(c);
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Returns a new list holding the items of list in reverse order, with the same total and status.
	 */
	public static <T> ArrayList<T> reverse(ArrayList<T> list) {
		// list must not be null. The items are shared, not copied, and height is not carried over,
		// so it is 0.
		ArrayList<T> reversed = new ArrayList<T>(list.size());
		for (int i = list.size() - 1; i >= 0; i--) {
			reversed.add(list.get(i));
		}
		reversed.setTotal(list.getTotal());
		reversed.setStatus(list.getStatus());
		return reversed;
	}
}
