/*
 * Maps a flat list position onto a section and a place in it: every section takes one header row
 * plus getCountForSection item rows. Each lookup walks the sections from the first, so its cost
 * grows with the section count. Headers get view type 0 and are disabled, items get type 1, and
 * getView routes each row to the subclass's header or item view.
 */
package com.telrolin.ui.common.widget.pinnedheader;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A list adapter of sections: each section is a header row followed by its item rows. Subclasses
 * give the sections; the flat list positions are worked out here.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	@Override
	public int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++) {
			// The 1 is the header row; sections of 2 and 3 items give 3 + 4 = 7 rows.
			count += 1 + getCountForSection(section);
		}
		return count;
	}

	/** The section of a list position. */
	public int getSectionForPosition(int position) {
		int section = 0;
		// start ends each pass at the first row after the section; with sections of 2 and 3 items,
		// position 4 passes start 3, breaks at start 7 and gives section 1. A position past the
		// end returns getSectionCount().
		for (int start = 0; section < getSectionCount(); section++) {
			start += 1 + getCountForSection(section);
			if (position < start) {
				break;
			}
		}
		return section;
	}

	/** The place of a list position inside its section: -1 for the header, then 0, 1, ... */
	public int getPositionInSectionForPosition(int position) {
		for (int section = 0; section < getSectionCount(); section++) {
			int size = 1 + getCountForSection(section);
			// With the sections above, position 3 is not under 3, drops to 0 in section 1 and
			// returns -1, that section's header.
			if (position < size) {
				return position - 1;
			}
			position -= size;
		}
		// A position past the end also gives -1, so isSectionHeader counts it as a header.
		return -1;
	}

	public boolean isSectionHeader(int position) {
		return getPositionInSectionForPosition(position) == -1;
	}

	@Override
	public Object getItem(int position) {
		return isSectionHeader(position) ? null
				: getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public long getItemId(int position) {
		return isSectionHeader(position) ? -1
				: getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSectionHeader(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int section = getSectionForPosition(position);
		if (isSectionHeader(position)) {
			return getSectionHeaderView(section, convertView, parent);
		}
		return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
	}
}
