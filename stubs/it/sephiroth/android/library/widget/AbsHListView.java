// Stand-in for AbsHListView of it.sephiroth's HListView library: carries the LayoutParams that adapters give
// their item views.
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public abstract class AbsHListView extends AdapterView<ListAdapter> {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	public AbsHListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
