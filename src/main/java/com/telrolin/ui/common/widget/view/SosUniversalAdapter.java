package com.telrolin.ui.common.widget.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * An adapter of rows grouped in sections, for SosUniversalListView. Each row view comes from
 * getAmazingView and is then told by bindSectionHeader whether it opens its section (and so shows
 * the section's header).
 */
public abstract class SosUniversalAdapter extends BaseAdapter implements SectionIndexer {

	/** A hook for the next page of rows; the list's owner loads pages itself. */
	protected abstract void onNextPageRequested(int page);

	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/** Fits a header view for a pinned display of position's section, alpha 0..255. */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = getAmazingView(position, convertView, parent);
		bindSectionHeader(view, position, getPositionForSection(getSectionForPosition(position)) == position);
		return view;
	}
}
