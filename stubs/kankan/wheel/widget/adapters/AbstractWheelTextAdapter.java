// Stand-in for AbstractWheelTextAdapter of the kankan android-wheel library: subclasses give the item count
// and texts; getItem makes a centred TextView in the adapter's text size (sp) and colour, which
// configureTextView may restyle. The WheelView takes its look from that view.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

	private final Context mContext;
	private int mTextSize = 24;
	private int mTextColor = 0xFF101010;

	protected AbstractWheelTextAdapter(Context context) {
		mContext = context;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	public void setTextColor(int textColor) {
		mTextColor = textColor;
	}

	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}

	protected void configureTextView(TextView view) {
		view.setTextSize(mTextSize);
		view.setTextColor(mTextColor);
		view.setGravity(Gravity.CENTER);
	}
}
