/*
 * Stand-in for the list-animation library's com.haarman.listviewanimations.ArrayAdapter, as this
 * app's modified copy of ListViewAnimations named it. Hands on to the served
 * com.nhaarman.listviewanimations:library ArrayAdapter (a BaseAdapter backed by a List).
 */
package com.haarman.listviewanimations;

import java.util.List;

public abstract class ArrayAdapter<T> extends com.nhaarman.listviewanimations.ArrayAdapter<T> {

	public ArrayAdapter(List<T> items) {
		super(items);
	}
}
