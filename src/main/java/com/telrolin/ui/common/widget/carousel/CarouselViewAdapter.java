/*
 * Supplies the carousel with one ImageView per world: width by height, cropped to fill, showing
 * the picture at the item's title path through the shared ImageLoader. Positions index the item
 * list directly.
 */
package com.telrolin.ui.common.widget.carousel;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.callario.core.ImageLoader;

/**
 * The carousel's items: each world's title picture, width by height.
 */
public class CarouselViewAdapter extends BaseAdapter {

	private Context context;
	private List<CarouselDataItem> items;
	private int width;
	private int height;

	public CarouselViewAdapter(Context context, List<CarouselDataItem> items, int width, int height) {
		this.context = context;
		this.items = items;
		this.width = width;
		this.height = height;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids follow places in the list, not particular worlds.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView image = new ImageView(context);
		// Gallery layout params, because a Gallery (the carousel) lays these views out.
		image.setLayoutParams(new Gallery.LayoutParams(width, height));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A throws if items is shorter than position + 1.
		ImageLoader.getInstance().displayImage(items.get(position).getTitlePath(), image, null);
		return image;
	}
}
