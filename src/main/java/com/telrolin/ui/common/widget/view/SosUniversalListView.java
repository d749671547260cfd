package com.telrolin.ui.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView with a loading row at its end, shown while more pages may come.
 */
public class SosUniversalListView extends ListView {

	private View loadingView;

	public SosUniversalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	public void mayHaveMorePages() {
		if (getFooterViewsCount() == 0) {
			addFooterView(loadingView);
		}
	}

	public void noMorePages() {
		removeFooterView(loadingView);
	}
}
