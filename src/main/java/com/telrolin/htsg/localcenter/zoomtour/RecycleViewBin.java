/*
 * Pools reusable Recoverable objects in a scrap set capped at maxCount. Objects go into that set
 * directly through putScrapView, or first into a cache through putToScrapViewCache. commit then
 * moves cached objects into the scrap set while room remains and empties the cache. getScrapView
 * hands out an object only after its reset succeeds.
 */
package com.telrolin.htsg.localcenter.zoomtour;

import android.util.Log;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RecycleViewBin<T extends RecycleViewBin.Recoverable> {
	public static final String TAG = "RecycleViewBin";
	/**
	 * Cap on the scrap set only, not on the cache. Lowering it below the current size makes
	 * getRemainCapacity negative, and no more objects are accepted until some are taken out.
	 */
	private int maxCount = 10;
	private Set<T> mScrapViews = new HashSet<T>();// 废view
	private Set<T> mViewsCache = new HashSet<T>();//只回收在一个拖动周期内的缩略图，用于后面的数据重用
	
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}

	/**
	 * 实语义，试图回收这个view ，会调用其中的 canrecover 方法<br>
	 * <strong>如果在drag时修改了元素属性，建议调用后面的方法来回收，否则会出现属性修改了，但view没有更新的bug</strong>
	 */
	public void putScrapView(T v) {
		Log.i(TAG,"putScrapView");
		// Null objects, objects refused by canRecover and any object arriving when the pool is
		// full are dropped silently. Being a HashSet, the pool ignores duplicates.
		if (v != null && mScrapViews.size() < maxCount && v.canRecover()) {
			Log.i(TAG,"putScrapView ok");
			mScrapViews.add(v);
		}
	}

	// 但是缓冲区回收的view还需要在commit事务之后才能放进原型view池
	public void putToScrapViewCache(T v) {
		Log.i(TAG,"putToScrapViewCache");
		if (v != null) {
			mViewsCache.add(v);
		}
	}

	/**
	 * 显示提交后，才将缓冲区也的view转移到原型view池
	 */
	public void commit() {
		Log.i(TAG,"commit");
		Iterator<T> iterator = mViewsCache.iterator();
		// Stops once the scrap set is full, and the clear below discards whatever was not moved.
		while (iterator.hasNext() && getRemainCapacity() > 0) {
			Log.i(TAG,"commit element");
			T temp = iterator.next();
			putScrapView(temp);
		}
		mViewsCache.clear();
	}

	public T getScrapView() {
		Log.i(TAG,"getScrapView ");
		Iterator<T> iterator = mScrapViews.iterator();
		while (iterator.hasNext()) {
			T result = iterator.next();
			boolean isSuccess = result.reset();
			// Removed whether or not reset succeeded, so an object that fails to reset leaves the
			// pool instead of being retried.
			iterator.remove();
			if (isSuccess) {
				Log.i(TAG,"getScrapView ok ");
				return result;
			}
			
		}
		return null;
	}

	public void clearScrapView() {
		mScrapViews.clear();
		mViewsCache.clear();
	}

	public int getRemainCapacity() {
		return maxCount - mScrapViews.size();
	}

	/**
	 * Indicates the view can be put into the RecycleViewBin
	 * 
	 */
	public static interface Recoverable {
		boolean reset();

		boolean canRecover();
	}
}
