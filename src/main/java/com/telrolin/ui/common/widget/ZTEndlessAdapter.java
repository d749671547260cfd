package com.telrolin.ui.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Wraps a list adapter and, while appending, adds a "loading" row (the pending layout) after its
 * rows. When that row is shown the list has reached its end, and cacheInBackground is called (on
 * the UI thread; it starts its own work). stopAppending takes the row away when there is no more
 * to load.
 */
public abstract class ZTEndlessAdapter extends BaseAdapter {

	private Context context;
	private ListAdapter wrapped;
	private int pendingResource;
	private View pendingView;
	private boolean keepOnAppending = true;

	public ZTEndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
		this.context = context;
		this.wrapped = wrapped;
		this.pendingResource = pendingResource;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/** Starts loading the next page; called when the pending row comes into view. */
	protected abstract void cacheInBackground();

	public void stopAppending() {
		keepOnAppending = false;
		notifyDataSetChanged();
	}

	public void restartAppending() {
		keepOnAppending = true;
		notifyDataSetChanged();
	}

	private boolean isPending(int position) {
		return keepOnAppending && position == wrapped.getCount();
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return isPending(position) ? null : wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPending(position) ? -1 : wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return isPending(position) ? wrapped.getViewTypeCount() : wrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPending(position) && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isPending(position)) {
			return wrapped.getView(position, convertView, parent);
		}
		if (pendingView == null) {
			pendingView = LayoutInflater.from(context).inflate(pendingResource, parent, false);
		}
		cacheInBackground();
		return pendingView;
	}
}
