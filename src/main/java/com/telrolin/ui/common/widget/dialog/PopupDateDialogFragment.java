/*
 * Lets the user pick a year, month and day on three wheels in a full-width dialog anchored to the
 * bottom of the screen, and returns the choice as numbers or as a formatted string. The highlight
 * fields start at today's date and may be changed before showing. build creates one adapter per
 * wheel, each mapping index i to value min + i, and then moves the wheels to the highlights. A
 * shared change listener rebuilds the day wheel when the chosen year and month give a different
 * month length. The getters read the adapters and wheels, so they work only after build has run.
 */
package com.telrolin.ui.common.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telrolin.htsg.R;

import eu.inmite.android.lib.dialogs.BaseDialogFragment;

import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * 模拟日期弹出选择框
 */
@SuppressLint("ValidFragment")
public class PopupDateDialogFragment extends BaseDialogFragment {
	/***************************************************
	 * 静态变量
	 ***************************************************/
	public static final String TAG = "com.telrolin.ui.common.widget.dialog.RollSelectorDialogFragment";
	// 窗口弹出的消息
	protected static String ARG_MESSAGE = "message";
	protected static String ARG_TITLE = "title";
	// 正面按钮文字
	protected static String ARG_POSITIVE_BUTTON = "positive_button";
	// 反面按钮文字
	protected static String ARG_NEGATIVE_BUTTON = "negative_button";
	/***************************************************
	 * 成员变量
	 ***************************************************/
	private WheelTextDateAdapter yearAdapter;
	/**
	 * The wheel's current item is an index into its adapter's range, so the selected value is
	 * always the adapter minimum plus the current item.
	 */
	private WheelTextDateAdapter monthAdapter;
	private WheelTextDateAdapter dayAdapter;

	private WheelView yearWheelView = null;
	private WheelView monthWheelView = null;
	private WheelView dayWheelView = null;

	/**
	 * Shared by all three wheels. A change on the day wheel also arrives here, but the month
	 * length is then unchanged, so updateDayWheelView leaves the adapter alone.
	 */
	private OnWheelChangedListener onWheelChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (oldValue != newValue) {
				updateDayWheelView(yearWheelView, monthWheelView, dayWheelView);
			}
		}
	};

	/**
	 * Size of the year range that ends at the current year: with 100, the wheel runs from the
	 * current year minus 99 up to the current year.
	 */
	private int yearCount = 100;

	/**
	 * Highlights hold real calendar values, with month 1 to 12, not wheel indexes; they are
	 * clamped into range when the adapters are built.
	 */
	private Integer yearHighlight = null;
	//默认是从1开始
	private Integer monthHighlight = null;
	private Integer dayHighlight = null;

	
	private View.OnClickListener negativeListener;
	private View.OnClickListener positiveListener;
	
	/**
	 * Needed by the framework to re-create the fragment; saved arguments are restored afterwards.
	 */
	public PopupDateDialogFragment() {
		// Delegates with a null title, so this path also seeds the highlights with today's date.
		this(null);
	}

	public PopupDateDialogFragment(String title) {
		// The arguments are set here and never replaced, so setPositiveButton and
		// setNegativeButton can later put their texts into the same bundle.
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		this.setArguments(args);
		
		//初始化三个值
        Calendar calendar = Calendar.getInstance();
        yearHighlight = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added to match the 1 to 12 range of the month
        // adapter.
        monthHighlight = calendar.get(Calendar.MONTH) + 1;
        dayHighlight = calendar.get(Calendar.DATE);
	}

	public void setYearHighlight(int yearHighlight) {
		this.yearHighlight = yearHighlight;
	}

	public void setMonthHighlight(int monthHighlight) {
		this.monthHighlight = monthHighlight;
	}

	public void setDayHighlight(int dayHighlight) {
		this.dayHighlight = dayHighlight;
	}

	/**
	 * 高亮显示<br>
	 * calendar为null时不做处理
	 * 
	 * @param calendar
	 */
	public void setHightlight(Calendar calendar) {
		// A null calendar keeps the previous highlights, which are today's date by default.
		if (calendar != null) {
			yearHighlight = calendar.get(Calendar.YEAR);
			monthHighlight = calendar.get(Calendar.MONTH) + 1;
			dayHighlight = calendar.get(Calendar.DATE);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.ZT_BottomDialog);
		// Bottom gravity, together with the full screen width set in build, makes the dialog span
		// the bottom edge.
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		return dialog;
	}

	/**
	 * 界面显示
	 * 
	 * @param activity
	 */
	public void show(FragmentActivity activity, boolean cancelable) {
		setCancelable(cancelable);
		show(activity.getSupportFragmentManager(), TAG);
	}

	/**
	 * 显示高亮组件
	 */
	public void showHighlight() {
		// Turns each highlight into an index by subtracting the adapter minimum; for example,
		// month 3 minus minimum 1 gives index 2. The adapters and wheels come from build, so
		// calling this earlier throws a NullPointerException.
		showItem(yearHighlight.intValue() - yearAdapter.getMinValue(),
				monthHighlight.intValue() - monthAdapter.getMinValue(),
				dayHighlight.intValue() - dayAdapter.getMinValue());
	}

	/**
	 * 显示指定项
	 * 
	 * @param yearIndex
	 * @param monthIndex
	 * @param dayIndex
	 */
	private void showItem(int yearIndex, int monthIndex, int dayIndex) {
		yearWheelView.setCurrentItem(yearIndex);
		monthWheelView.setCurrentItem(monthIndex);
		dayWheelView.setCurrentItem(dayIndex);
	}

	/**
	 * 初始化界面
	 */
	@Override
	protected Builder build(Builder initialBuilder) {
		
		ViewGroup contentView = (ViewGroup) getActivity().getLayoutInflater().inflate(
				R.layout.zhitu_common_date_dialog_layout, null);
		
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

        // Width is the display width in pixels; height wraps the wheels and buttons.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(metric.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(layoutParams);

        // init wheel view
        // 年
        yearWheelView = (WheelView) contentView.findViewById(R.id.wheelview_year);
		// 月
        monthWheelView = (WheelView) contentView.findViewById(R.id.wheelview_month);
		// 日
        dayWheelView = (WheelView) contentView.findViewById(R.id.wheelview_day);
		// The order is required: initDay reaches the year and month adapters through getMaxDay, so
		// those two adapters must exist first.
		initYearWheelView(yearWheelView);
		initMonth(monthWheelView);
		initDay(yearWheelView, monthWheelView, dayWheelView);
        //写入
        initialBuilder.setView(contentView);

        // The listeners are attached before showHighlight, so any change event raised while it
        // moves the wheels reaches updateDayWheelView and the day range follows the highlighted
        // month.
        yearWheelView.addChangingListener(onWheelChangedListener);
        monthWheelView.addChangingListener(onWheelChangedListener);
        dayWheelView.addChangingListener(onWheelChangedListener);

        // 显示高亮
		showHighlight();
		
		//显示正反按钮, 并且监听活动
		Button positiveBtn = (Button) contentView.findViewById(R.id.button_positive);
		// Texts come from the arguments. If setPositiveButton or setNegativeButton was not called
		// before build, the text is null and the matching listener field is null as well.
		positiveBtn.setText(getArguments().getString(ARG_POSITIVE_BUTTON));
		Button negativeBtn = (Button) contentView.findViewById(R.id.button_negative);
		negativeBtn.setText(getArguments().getString(ARG_NEGATIVE_BUTTON));
		
		positiveBtn.setOnClickListener(positiveListener);
		
		negativeBtn.setOnClickListener(negativeListener);

        return initialBuilder;
	}

	/**
	 * 取消按钮的回调处理函数
	 * 
	 * @param negativeText CharSequence
	 * @param negativeListener
	 */
	public void setNegativeButton(CharSequence negativeText,
			View.OnClickListener negativeListener) {
		// Call this before the dialog builds its view, because build reads the text and listener
		// only once. negativeText must not be null, since toString is called on it.
		getArguments().putString(ARG_NEGATIVE_BUTTON, negativeText.toString());
		this.negativeListener = negativeListener;
	}

	/**
	 * 确认按钮的回调处理函数
	 * 
	 * @param positiveText
	 * @param positiveListener
	 */
	public void setPositiveButton(CharSequence positiveText,
			View.OnClickListener positiveListener) {
		// The same rules as setNegativeButton apply: call it before build and pass non-null text.
		getArguments().putString(ARG_POSITIVE_BUTTON, positiveText.toString());
		this.positiveListener = positiveListener;
	}

	/**
	 * 初始化年份
	 */
	private void initYearWheelView(WheelView yearWheelView) {
		if (yearWheelView != null) {
			Calendar calendar = Calendar.getInstance();
			// With yearCount 100 and a current year Y, the range is Y - 99 to Y.
			int maxYear = calendar.get(Calendar.YEAR);
            int minYear = maxYear - yearCount + 1;

			if (yearHighlight == null) {
				yearHighlight = calendar.get(Calendar.YEAR);
			} else {
				// Only the upper bound is clamped here, so a highlight later than the current year
				// is pulled back to it.
				yearHighlight = Math.min(maxYear, yearHighlight);
			}

			// 年
			yearAdapter = new WheelTextDateAdapter(getActivity(), minYear,
					maxYear, "年", yearHighlight - minYear);
			yearWheelView.setViewAdapter(yearAdapter);
		}
	}

	/**
	 * 初始化月份
	 */
	private void initMonth(WheelView monthWheelView) {
		if (monthWheelView != null) {
			Calendar calendar = Calendar.getInstance();
			int maxMonth = 12;
			int minMonth = 1;

			if (monthHighlight == null) {
				monthHighlight = calendar.get(Calendar.MONTH) + 1;
			} else {
				// Clamped into 1 to 12, so a highlight of 0 becomes 1 and 13 becomes 12.
				monthHighlight = Math.max(monthHighlight, minMonth);
				monthHighlight = Math.min(monthHighlight, maxMonth);
			}

			monthAdapter = new WheelTextDateAdapter(getActivity(), minMonth,
					maxMonth, "月", monthHighlight - minMonth);
			monthWheelView.setViewAdapter(monthAdapter);
		}
	}

	// =========================================================== Private

	/**
	 * Updates day wheel. Sets max days according to selected month and year
	 */
	private void updateDayWheelView(WheelView yearWheelView,
			WheelView monthWheelView, WheelView dayWheelView) {

		// Month length for the year and month that the wheels show right now.
		int maxDay = getMaxDay(yearWheelView, monthWheelView, dayWheelView);
		int minDay = 1;
		
		// Rebuilding is skipped when the month length is unchanged, so moving between two 31-day
		// months keeps the existing adapter and selection.
		if (maxDay != dayAdapter.getMaxValue()) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, yearAdapter.getMinValue()
					+ yearWheelView.getCurrentItem());
			calendar.set(Calendar.MONTH, monthAdapter.getMinValue()
					+ monthWheelView.getCurrentItem() - 1);

			if (dayHighlight == null) {
				dayHighlight = calendar.get(Calendar.DATE);
			} else {
				// Clamped into the new range; for example, a highlight of 31 becomes 30 for a
				// 30-day month.
				dayHighlight = Math.max(dayHighlight, minDay);
				dayHighlight = Math.min(dayHighlight, maxDay);
			}

			// A new adapter is needed because the item count comes from the adapter's max.
			dayAdapter = new WheelTextDateAdapter(getActivity(), minDay, maxDay,
					"日", dayHighlight - minDay);
			dayWheelView.setViewAdapter(dayAdapter);

			// set current value after reset
			int curDay = Math.min(maxDay, dayWheelView.getCurrentItem() + minDay);
			// Keeps the selected day where it can: with day 31 selected (index 30) and a new
			// 30-day month, curDay = min(30, 31) = 30, so the wheel moves to index 29.
			dayWheelView.setCurrentItem(curDay - 1, false);
		}
	}

	/**
	 * 初始化日期
	 */
	public void initDay(final WheelView yearWheelView,
			final WheelView monthWheelView, WheelView dayWheelView) {

		// Runs during build before showHighlight, so the month length comes from whatever items
		// the year and month wheels hold at that point; later changes on those wheels go through
		// updateDayWheelView.
		int maxDay = getMaxDay(yearWheelView, monthWheelView, dayWheelView);
		int minDay = 1;
		Calendar calendar = Calendar.getInstance();
		if (dayHighlight == null) {
			dayHighlight = calendar.get(Calendar.DATE);
		} else {
			dayHighlight = Math.max(dayHighlight, minDay);
			dayHighlight = Math.min(dayHighlight, maxDay);
		}

		// 日
		dayAdapter = new WheelTextDateAdapter(getActivity(), 1, maxDay, "日",
				dayHighlight - minDay);
		dayWheelView.setViewAdapter(dayAdapter);
	}

	private int getMaxDay(WheelView yearWheelView, WheelView monthWheelView, WheelView dayWheelView){
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, yearAdapter.getMinValue()
				+ yearWheelView.getCurrentItem());
		calendar.set(Calendar.MONTH, monthAdapter.getMinValue()
				+ monthWheelView.getCurrentItem() - 1);
		// Day is set to 1 so the year and month can't roll over. Otherwise today's day, say 31,
		// combined with February would resolve into March and return 31. With this line, February
		// gives 29 in a leap year and 28 otherwise.
		calendar.set(Calendar.DATE, 1);
		
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
    // Adapters

    /**
     * 日期适配器
     */
    public class WheelTextDateAdapter extends AbstractWheelTextAdapter {
        // Values
        private int min;
        /**
         * Inclusive bounds of the range; item i shows min + i followed by suffix.
         */
        private int max;
        private String suffix;
        private int highlightIndex;

        private int currentIndex = 0;

        // 字体的大小
        int textSize = 19;

        protected WheelTextDateAdapter(Context context, int min, int max, String suffix, int highlightIndex) {
            super(context);
            this.min = min;
            this.max = max;
            this.suffix = suffix;
            this.highlightIndex = highlightIndex;
            // Every adapter gets text size 19 and the gray colour. The colour lookup goes through
            // the outer fragment, so the fragment must be attached at that point.
            this.setTextSize(textSize);
            
            //设置文字颜色
            this.setTextColor(PopupDateDialogFragment.this.getResources().getColor(R.color.gray_acb0b2));
        }

        @Override
        public int getItemsCount() {
            // Inclusive count: a range of 1 to 12 gives 12 items.
            return max - min + 1;
        }

        public int getMinValue(){
            return min;
        }

        public int getMaxValue(){
            return max;
        }

        public String getSuffix(){
            return suffix;
        }
        
        @Override
        protected CharSequence getItemText(int index) {
            // For example, min 1, index 2 and suffix "月" give "3月".
            return (min + index) + suffix;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            currentIndex = index;
            return super.getItem(index, convertView, parent);
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
        }
    }

	/**
	 * 返回当前选中的Year
	 * 
	 * @return
	 */
	public int getCurrentYearValue() {
		// Valid only after build; the last item gives minYear + 99, which is the current year.
		int result = yearAdapter.getMinValue()
				+ yearWheelView.getCurrentItem();
		return result;
	}

	/**
	 * 返回当前选中的Month
	 * 
	 * @return
	 */
	public int getCurrentMonthValue() {
		// Returns the month in the range 1 to 12, not the zero-based Calendar value.
		int result = monthAdapter.getMinValue()
				+ monthWheelView.getCurrentItem();
		return result;
	}

	/**
	 * 返回当前选中的Day
	 * 
	 * @return
	 */
	public int getCurrentDayValue() {
		int result = dayAdapter.getMinValue()
				+ dayWheelView.getCurrentItem();
		return result;
	}

    /**
     * 获得当前选择的列，eg:yyyy-MM-dd HH:mm:ss
     *
     * @param format
     * @return
     */
    public String getSelectedDate(String format) {
        // A null format falls back to year-month-day.
        if (format == null) {
            format = "yyyy-MM-dd";
        }

        Calendar inDate = Calendar.getInstance();
        // One is subtracted because Calendar months start at 0 while getCurrentMonthValue returns
        // 1 to 12. The time fields keep the values they had when getInstance was called.
        inDate.set(getCurrentYearValue(), getCurrentMonthValue() - 1, getCurrentDayValue());

        // Uses android.text.format.DateFormat, so the pattern letters follow that class's rules.
        CharSequence value = DateFormat.format(format, inDate);
        return value.toString();
    }
	
}
