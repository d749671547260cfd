/*
 * Shows a dialog pinned to the bottom of the screen with two linked wheel pickers. The left wheel
 * lists the strings of one list, and the right wheel lists the strings that a map holds for
 * whichever left value is current. The constructors store the title, button texts and both
 * collections in the fragment arguments, and onCreate reads the collections back, so a re-created
 * fragment still has them; button listeners and preselected values live only in fields. When the
 * dialog content is built, the left wheel is filled and positioned first, then the right wheel is
 * filled from the left wheel's current value, and scroll or change events on the left wheel refill
 * the right one.
 */
package com.telrolin.ui.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telrolin.htsg.R;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class RollSelectorDialogFragment extends
		eu.inmite.android.lib.dialogs.BaseDialogFragment {

	/**
	 * Fragment tag passed to the fragment manager by show(FragmentActivity, boolean).
	 */
	public static final String TAG = "com.telrolin.ui.common.widget.dialog.RollSelectorDialogFragment";

	protected static String ARG_MESSAGE = "message";
	protected static String ARG_TITLE = "title";
	protected static String ARG_POSITIVE_BUTTON = "positive_button";
	protected static String ARG_NEGATIVE_BUTTON = "negative_button";
	/**
	 * Both collections are stored with putSerializable, so the List and Map passed in must be
	 * Serializable, or the casts in the constructors throw ClassCastException.
	 */
	protected static String ARG_LEFT_VALUES = "left_values";
	protected static String ARG_RIGHT_VALUES = "right_values";

	/**
	 * 滑动左边的滚轮,右边的滑轮的内容随着变化
	 */
	private WheelView leftWheelView = null;
	private WheelView rightWheelView = null;
	/**
	 * Fallback positions, used only when a preselected value is given but not found in its list;
	 * they are read only while the wheels are refreshed, so set them before the dialog content is
	 * built.
	 */
	private int defaultLeftIndex = 0;
	private int defaultRightIndex = 0;
	/**
	 * Values to preselect on each wheel; null means no preselection. They are not stored in the
	 * arguments.
	 */
	private String provinceSelected;
	private String citySelected;
	private AbstractWheelTextAdapter leftAdapter;

	private AbstractWheelTextAdapter rightAdapter;

	private List<String> leftValueList;

	private Map<String, List<String>> rightValueMap;

	/**
	 * 取消按钮实现方法
	 */
	private View.OnClickListener negativeListener;

	/**
	 * 确定按钮实现方法
	 */
	private Button.OnClickListener positiveListener;

	/**
	 * True while the user drags the left wheel, so the change listener skips refilling the right
	 * wheel on every passing item and the scroll listener refills it once at the end.
	 */
	private boolean isLeftScrolling = false;

	/**
	 * Needed by the framework to re-create the fragment; onCreate takes the lists back from the
	 * saved arguments.
	 */
	public RollSelectorDialogFragment() {
		super();
	}

	/**
	 * Stores the title and the preselected values but no button texts, so the buttons stay blank
	 * unless setPositiveButton and setNegativeButton are called.
	 */
	public RollSelectorDialogFragment(String title,
			List<String> leftValueList, Map<String, List<String>> rightValueMap,
			String provinceSelected, String citySelected) {
		super();
		this.leftValueList = leftValueList;
		this.rightValueMap = rightValueMap;
		this.provinceSelected = provinceSelected;
		this.citySelected = citySelected;
		Bundle b = new Bundle();
		b.putString(ARG_TITLE, title);
		b.putSerializable(ARG_LEFT_VALUES, (Serializable) leftValueList);
		b.putSerializable(ARG_RIGHT_VALUES, (Serializable) rightValueMap);
		setArguments(b);
	}

	/**
	 * Constructor for building simple {@link RollSelectorDialogFragment} dialogs
	 * 
	 * @param leftValueList
	 * @param rightValueMap
	 * @param title
	 * @param positiveButtonText
	 * @param onPositiveClickListener
	 * @param negativeButtonText
	 * @param onNegativeClickListener
	 * @param cancelable
	 *            not used
	 */
	public RollSelectorDialogFragment(List<String> leftValueList,
			Map<String, List<String>> rightValueMap, String title,
			String positiveButtonText,
			View.OnClickListener onPositiveClickListener,
			String negativeButtonText,
			View.OnClickListener onNegativeClickListener,

			boolean cancelable) {
		super();

		this.leftValueList = leftValueList;
		this.rightValueMap = rightValueMap;

		Bundle b = new Bundle();

		b.putString(ARG_TITLE, title);
		b.putString(ARG_POSITIVE_BUTTON, positiveButtonText);
		b.putString(ARG_NEGATIVE_BUTTON, negativeButtonText);
		b.putSerializable(ARG_LEFT_VALUES, (Serializable) leftValueList);
		b.putSerializable(ARG_RIGHT_VALUES, (Serializable) rightValueMap);
		// The listeners are kept only in fields, not in the arguments, so a fragment re-created
		// through the no-argument constructor has none.
		this.negativeListener = onNegativeClickListener;
		this.positiveListener = onPositiveClickListener;
		setArguments(b);
	}

	/**
	 * Reads the collections from the arguments because the fields are empty when the framework
	 * re-creates the fragment; getArguments must be non-null, which both value-taking constructors
	 * ensure.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		leftValueList = (List<String>) getArguments().getSerializable(ARG_LEFT_VALUES);
		rightValueMap = (Map<String, List<String>>) getArguments().getSerializable(ARG_RIGHT_VALUES);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A plain Dialog with the bottom-dialog style, its window pinned to the bottom of the
		// screen.
		Dialog dialog = new Dialog(getActivity(), R.style.ZT_BottomDialog);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}

	/**
	 * Applies cancelability before showing under TAG.
	 */
	public void show(FragmentActivity activity, boolean cancelable) {
		setCancelable(cancelable);
		show(activity.getSupportFragmentManager(), TAG);
	}

	@Override
	protected eu.inmite.android.lib.dialogs.BaseDialogFragment.Builder build(
			eu.inmite.android.lib.dialogs.BaseDialogFragment.Builder initialBuilder) {
		// 获得自定义布局
		ViewGroup viewGroup = (ViewGroup) getActivity().getLayoutInflater()
				.inflate(R.layout.zhitu_common_rollselector_dialog_layout,
						null);

		// 获取屏幕的宽度
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metric);

		// Gives the root view the full screen width in pixels and a height that wraps the wheels.
		viewGroup.setLayoutParams(new ViewGroup.LayoutParams(metric.widthPixels,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// 获得WheelView控件
		leftWheelView = (WheelView) viewGroup
				.findViewById(R.id.wheelview_left);
		rightWheelView = (WheelView) viewGroup
				.findViewById(R.id.wheelview_right);

		// 填充省的数据
		this.refreshLeftWheelView();

		// 填充市的数据
		int provinceCurrentIndex = leftWheelView.getCurrentItem();
		// The right wheel depends on the left wheel's current item, so the left wheel must be
		// refreshed first.
		String leftCurrentValue = leftValueList.get(provinceCurrentIndex);
		this.refreshRightWheelView(leftCurrentValue);

		// 自定义内容的view,这个viewgroup就是自定义的view
		initialBuilder.setView(viewGroup);

		Button positiveBtn = (Button) viewGroup
				.findViewById(R.id.button_positive);
		// Button texts come from the arguments, so setPositiveButton and setNegativeButton take
		// effect only if called before this method runs.
		positiveBtn.setText(getArguments().getString(ARG_POSITIVE_BUTTON));
		Button negativeBtn = (Button) viewGroup
				.findViewById(R.id.button_negative);
		negativeBtn.setText(getArguments().getString(ARG_NEGATIVE_BUTTON));
		// 设置按钮的监听
		positiveBtn.setOnClickListener(this.positiveListener);
		negativeBtn.setOnClickListener(this.negativeListener);

		return initialBuilder;
	}

	/**
	 * Needs existing arguments and non-null text, since toString is called on it.
	 */
	public void setNegativeButton(CharSequence negativeText,
			View.OnClickListener negativeListener) {
		getArguments().putString(ARG_NEGATIVE_BUTTON, negativeText.toString());
		this.negativeListener = negativeListener;
	}

	public void setPositiveButton(CharSequence positiveText,
			View.OnClickListener positiveListener) {
		getArguments().putString(ARG_POSITIVE_BUTTON, positiveText.toString());
		this.positiveListener = positiveListener;
	}

	/**
	 * 
	 * 填充滑轮的内容
	 */
	private void refreshLeftWheelView() {

		// A new adapter replaces any previous one each time the wheel is refreshed.
		leftAdapter = new WheelTextListAdapter(getActivity(), leftValueList,
				this.provinceSelected);

		leftWheelView.setViewAdapter(leftAdapter);

		// Example: with left values [A, B, C] and provinceSelected B, indexOf gives 1; with
		// provinceSelected Z, indexOf gives -1 and the index becomes defaultLeftIndex, 0 unless
		// changed. With no preselection the index stays -1.
		int index = -1;
		if (this.provinceSelected != null) {
			index = leftValueList.indexOf(this.provinceSelected);
			if (index == -1) {
				index = this.defaultLeftIndex;
			}
		}
		// The listeners are added after this call, so setting the start position does not refill
		// the right wheel; build does that explicitly.
		leftWheelView.setCurrentItem(index);

		// 添加change事件
		leftWheelView.addScrollingListener(new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				isLeftScrolling = true;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// Refills the right wheel once, from the item the left wheel settled on.
				isLeftScrolling = false;

				String leftCurrentValue = leftValueList.get(wheel
						.getCurrentItem());
				refreshRightWheelView(leftCurrentValue);

			}
		});

		leftWheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Handles changes that are not part of a user drag by refilling the right wheel at
				// once.
				if (!isLeftScrolling) {
					String leftCurrentValue = leftValueList.get(newValue);
					refreshRightWheelView(leftCurrentValue);
				}
			}
		});

	}

	private void refreshRightWheelView(String leftCurrentValue) {
		// Every left value must be a key of the map: a missing key yields null here, and indexOf
		// or the adapter's item count then throws NullPointerException.
		List<String> rightValueList = rightValueMap.get(leftCurrentValue);

		rightAdapter = new WheelTextListAdapter(getActivity(), rightValueList,
				this.citySelected);

		rightWheelView.setViewAdapter(rightAdapter);

		// Unlike the left wheel, no preselection means position 0; a preselected value missing
		// from this list falls back to defaultRightIndex.
		int rightIndex = 0;
		if (this.citySelected != null) {
			rightIndex = rightValueList.indexOf(this.citySelected);
			if (rightIndex == -1) {
				rightIndex = this.defaultRightIndex;
			}
		}
		rightWheelView.setCurrentItem(rightIndex);
	}

	/**
	 * The wheel fields are set only while the dialog content is built, so call this and
	 * getCurrentRightValue afterwards.
	 */
	public String getCurrentleftValue() {
		int provinceCurrentIndex = leftWheelView.getCurrentItem();
		return leftValueList.get(provinceCurrentIndex);
	}

	public String getCurrentRightValue() {
		int cityCurrentIndex = rightWheelView.getCurrentItem();
		String leftCurrent = this.getCurrentleftValue();
		// Indexes the list for the current left value with the right wheel's position.
		return rightValueMap.get(leftCurrent).get(cityCurrentIndex);
	}

	/**
	 * 菜单适配器
	 */
	public class WheelTextListAdapter extends AbstractWheelTextAdapter {

		/**
		 * Backing list; the item count and item texts are read straight from it.
		 */
		private List<String> values = null;
		/**
		 * 需要高亮的item的值
		 */
		private String highLightValue;
		/**
		 * item的索引
		 */
		private int currentIndex = 0;
		/**
		 * 字体大小
		 */
		private int textSize = 19;

		/**
		 * Constructor
		 */
		protected WheelTextListAdapter(Context context, List<String> values,
				String highLightValue) {
			super(context);
			this.values = values;
			this.highLightValue = highLightValue;

			// 设置字体大小和颜色
			setTextSize(textSize);
			// Text size 19 and a gray color apply to every item this adapter draws.
			setTextColor(getResources().getColor(R.color.gray_acb0b2));

		}

		@Override
		public int getItemsCount() {
			return values.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return values.get(index);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);

		}

		/**
		 * 配置textview
		 * @param textView
		 */
		protected void configureTextView(TextView textView) {
			super.configureTextView(textView);
		}

	}

	/**
	 * @param defaultLeftIndex the defaultLeftIndex to set
	 */
	public void setDefaultLeftIndex(int defaultLeftIndex) {
		this.defaultLeftIndex = defaultLeftIndex;
	}

	/**
	 * @param defaultRightIndex the defaultRightIndex to set
	 */
	public void setDefaultRightIndex(int defaultRightIndex) {
		this.defaultRightIndex = defaultRightIndex;
	}

}
