// Stand-in for HListView of it.sephiroth's HListView library: a horizontally scrolling row of the adapter's
// item views, rebuilt whenever the adapter's data changes; a click on an item calls the item-click listener,
// and the selector drawable shows over pressed items.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AbsHListView {

	private final LinearLayout mRow;
	private ListAdapter mAdapter;
	private int mSelector;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}

		@Override
		public void onInvalidated() {
			fillRow();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRow = new LinearLayout(context);
		addView(mRow, LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		fillRow();
	}

	public void setSelector(int resId) {
		mSelector = resId;
		fillRow();
	}

	/** Scrolls so that the item at position comes first (or as far as the row goes). */
	public void setSelection(final int position) {
		post(() -> {
			if (position >= 0 && position < mRow.getChildCount()) {
				scrollTo(mRow.getChildAt(position).getLeft(), 0);
			}
		});
	}

	private void fillRow() {
		View[] old = new View[mRow.getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = mRow.getChildAt(i);
		}
		mRow.removeAllViews();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			View item = mAdapter.getView(i, i < old.length ? old[i] : null, mRow);
			item.setOnClickListener(v -> {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(this, v, position, mAdapter.getItemId(position));
				}
			});
			if (mSelector != 0) {
				item.setForeground(getContext().getDrawable(mSelector));
			}
			mRow.addView(item);
		}
	}
}
