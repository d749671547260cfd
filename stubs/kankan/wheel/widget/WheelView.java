// Stand-in for WheelView of the kankan android-wheel library, built on the framework NumberPicker: the
// adapter's item texts are the picker's values, in the text size and colour of the adapter's item view.
// setCurrentItem ignores indexes outside the items and tells the changing listeners, as the library did;
// turning the wheel by hand tells them of each step, and the scrolling listeners of its start and end.
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends NumberPicker {

	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private int mItemsCount;
	private boolean mScrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setWrapSelectorWheel(false);
		setOnValueChangedListener((picker, oldVal, newVal) -> notifyChanged(oldVal, newVal));
		setOnScrollListener((view, scrollState) -> {
			if (scrollState != OnScrollListener.SCROLL_STATE_IDLE && !mScrolling) {
				mScrolling = true;
				for (OnWheelScrollListener listener : mScrollingListeners) {
					listener.onScrollingStarted(this);
				}
			} else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mScrolling) {
				mScrolling = false;
				for (OnWheelScrollListener listener : mScrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
		});
	}

	/** Takes the adapter's texts; the current item stays where it was if the new items still reach it. */
	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		mItemsCount = adapter.getItemsCount();
		String[] texts = { "" };
		if (mItemsCount > 0) {
			texts = new String[mItemsCount];
			TextView item = null;
			for (int i = 0; i < mItemsCount; i++) {
				item = (TextView) adapter.getItem(i, item, this);
				texts[i] = item.getText().toString();
			}
			setTextSize(item.getTextSize());
			setTextColor(item.getCurrentTextColor());
		}
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(texts.length - 1);
		setDisplayedValues(texts);
	}

	public int getCurrentItem() {
		return getValue();
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/** Moves at once whether animated or not. */
	public void setCurrentItem(int index, boolean animated) {
		int old = getValue();
		if (index >= 0 && index < mItemsCount && index != old) {
			setValue(index);
			notifyChanged(old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private void notifyChanged(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : mChangingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}
}
