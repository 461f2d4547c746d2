/*
 * Stand-in for the modified ListViewAnimations' AlphaInAnimationAdapter (rows fade in). The fade
 * is handed on to the served com.nhaarman.listviewanimations:library class; the modification the
 * app calls is added here: a SectionIndexerCallback that answers the list's section index
 * (IndexableListView reads the adapter it is given as a SectionIndexer).
 */
package com.haarman.listviewanimations.swinginadapters.prepared;

import android.widget.BaseAdapter;

public class AlphaInAnimationAdapter extends com.nhaarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter {

	public interface SectionIndexerCallback {
		int getPositionForSection(int section);

		Object[] getSection();
	}

	private SectionIndexerCallback mSectionIndexerCallback;

	public AlphaInAnimationAdapter(BaseAdapter baseAdapter) {
		super(baseAdapter);
	}

	public void setSectionIndexerCallback(SectionIndexerCallback callback) {
		mSectionIndexerCallback = callback;
	}

	@Override
	public int getPositionForSection(int section) {
		if (mSectionIndexerCallback != null) {
			return mSectionIndexerCallback.getPositionForSection(section);
		}
		return super.getPositionForSection(section);
	}

	@Override
	public Object[] getSections() {
		if (mSectionIndexerCallback != null) {
			return mSectionIndexerCallback.getSection();
		}
		return super.getSections();
	}
}
