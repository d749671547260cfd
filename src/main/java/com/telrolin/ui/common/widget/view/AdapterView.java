package com.telrolin.ui.common.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Adapter;

/**
 * The platform AdapterView with its own item listeners, whose parent argument is this class, and
 * one more: the "show press" on an item (the finger held still on it for a moment). The
 * platform's own OnItemClickListener still works when none of these is set.
 */
public abstract class AdapterView<T extends Adapter> extends android.widget.AdapterView<T> {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemLongClickListener {
		boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id);
	}

	public interface OnItemShowClickListener {
		/** true when the press was used, e.g. to start a drag */
		boolean onItemShowClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;
	private OnItemShowClickListener itemShowClickListener;

	public AdapterView(Context context) {
		super(context);
	}

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		itemLongClickListener = listener;
	}

	public void setOnItemShowClickListener(OnItemShowClickListener listener) {
		itemShowClickListener = listener;
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (itemClickListener == null) {
			return super.performItemClick(view, position, id);
		}
		playSoundEffect(SoundEffectConstants.CLICK);
		itemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	protected boolean performItemLongClick(View view, int position, long id) {
		if (itemLongClickListener != null && itemLongClickListener.onItemLongClick(this, view, position, id)) {
			performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			return true;
		}
		return false;
	}

	protected boolean performItemShowClick(View view, int position, long id) {
		return itemShowClickListener != null && itemShowClickListener.onItemShowClick(this, view, position, id);
	}
}
