// Stand-in for PullToRefreshListView of Chris Banes' Android-PullToRefresh library: PullToRefreshBase
// around a framework ListView made from the same XML attributes. As in the library, the list's first
// header row is the (here empty) loading frame, which the app counts when it finds a row's view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context, attrs);
		list.addHeaderView(new FrameLayout(context), null, false);
		return list;
	}
}
