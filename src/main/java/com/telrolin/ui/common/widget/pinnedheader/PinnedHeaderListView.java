package com.telrolin.ui.common.widget.pinnedheader;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView over a SectionedBaseAdapter that keeps the header of the top section drawn at its
 * top; the next section's header pushes it up as it arrives. setPinHeaders(false) turns that off.
 */
public class PinnedHeaderListView extends ListView {

	private boolean pinHeaders = true;
	private View pinnedHeader;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinHeaders(boolean pinHeaders) {
		this.pinHeaders = pinHeaders;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		if (!pinHeaders || !(adapter instanceof SectionedBaseAdapter) || first < 0
				|| first >= adapter.getCount() || getChildCount() == 0) {
			return;
		}
		SectionedBaseAdapter sections = (SectionedBaseAdapter) adapter;
		pinnedHeader = sections.getSectionHeaderView(sections.getSectionForPosition(first), pinnedHeader, this);
		ViewGroup.LayoutParams lp = pinnedHeader.getLayoutParams();
		int heightSpec = lp != null && lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), heightSpec);
		pinnedHeader.layout(0, 0, getWidth(), pinnedHeader.getMeasuredHeight());
		// the next section's header, when it reaches the pinned one, pushes it up
		int offset = 0;
		if (first + 1 < adapter.getCount() && sections.isSectionHeader(first + 1) && getChildCount() > 1) {
			offset = Math.min(0, getChildAt(1).getTop() - pinnedHeader.getMeasuredHeight());
		}
		canvas.save();
		canvas.translate(0, offset);
		pinnedHeader.draw(canvas);
		canvas.restore();
	}
}
