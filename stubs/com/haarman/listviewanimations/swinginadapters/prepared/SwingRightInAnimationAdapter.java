/*
 * Stand-in for the modified ListViewAnimations' SwingRightInAnimationAdapter (rows swing in from
 * the right). Hands on to the served com.nhaarman.listviewanimations:library class.
 */
package com.haarman.listviewanimations.swinginadapters.prepared;

import android.widget.BaseAdapter;

public class SwingRightInAnimationAdapter extends com.nhaarman.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter {

	public SwingRightInAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}
}
