/*
 * Sizes views from dimension resources and screen metrics. It widens a count label according to
 * the count's digits, converts dp to pixels, reads the status bar height, and reports a view's
 * screen position measured from the bottom of the status bar. getViewRawPoint relies on
 * getStatusBarHeight, which tries the public resource lookup before falling back to reflection.
 */
package com.telrolin.htsg.common.util;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.telrolin.htsg.R;

import java.lang.reflect.Field;

public class DimensUtil {
	/**
	 * 根据传递过来的计数动态改变布局数值的显示
	 * @param count
	 */
	public static void dimenOptwidth(Integer count,View container){
		// Picks one of four widths for counts of one to four digits, and a count of 10000 or more
		// leaves the width unchanged. The container's layout params must be
		// RelativeLayout.LayoutParams or the cast throws, and a null count throws on unboxing.
		if(count<10){
			//如果计数量是10以内
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) container.getLayoutParams();
			layoutParams.width = container.getResources().getDimensionPixelSize(R.dimen.homepage_zhituworld_opt_width);
			container.setLayoutParams(layoutParams);
		}else if(count<100){
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) container.getLayoutParams();
			layoutParams.width = container.getResources().getDimensionPixelSize(R.dimen.homepage_zhituworld_opt_width_double);
			container.setLayoutParams(layoutParams);
		}else if(count<1000){
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) container.getLayoutParams();
			layoutParams.width = container.getResources().getDimensionPixelSize(R.dimen.homepage_zhituworld_opt_width_three);
			container.setLayoutParams(layoutParams);
		}else if(count<10000){
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) container.getLayoutParams();
			layoutParams.width = container.getResources().getDimensionPixelSize(R.dimen.homepage_zhituworld_opt_width_four);
			container.setLayoutParams(layoutParams);
		}
	}
	


	/**
	 * 将给定dp转为像素值
	 * @param context
	 * @param dipValue
	 * @return
	 */
	public static int convertDipToPixel(Context context,int dipValue){
		final float scale = context.getResources().getDisplayMetrics().density;  
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int)(dipValue * scale + 0.5f); 
	}
	
	/**
	 * 获取手机状态栏高度
	 * @param context
	 * @return
	 */
	public static int getStatusBarHeight1(Context context){
		int statusBarHeight = 0;
		Class<?> c = null;
		Object obj = null;
		Field field = null;
		int x = 0;
		try {
			// Reads the platform's internal R$dimen field by reflection; any failure is printed
			// and leaves the result at 0.
			c = Class.forName("com.android.internal.R$dimen");
			obj = c.newInstance();
			field = c.getField("status_bar_height");
			x = Integer.parseInt(field.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return statusBarHeight;
	}
	
	public static int getStatusBarHeight(Context context){
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is not found, which sends the lookup to the
		// reflection fallback.
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		else {
			result = getStatusBarHeight1(context);
		}
		return result;
	}
	
	/**
	 * 获取view在屏幕中的绝对位置(绝对位置-截止到屏幕上方statusbar上)
	 * @param v
	 * @return
	 */
	public static  int[]  getViewRawPoint(View v){
		//直接使用getx/y获取的是view在父控件当中的位置
		//原点的坐标在状态栏的下面
		
		int[] loaction = new int[2];
		v.getLocationOnScreen(loaction);
		//我们所要获取的是截止到statusbar到当前View的位置 
		int statusHeight = DimensUtil.getStatusBarHeight(v.getContext());
		
		// Shifts y so that 0 is the bottom edge of the status bar, while x stays in screen
		// coordinates. A view at screen y 300 with a 75 px bar yields 225.
		loaction[1] -= statusHeight;
		return loaction;
	}
}
