/*
 * Runs a subclass's initAsyncTask at most once, however often delayInitAsyncTask is called.
 */
package com.telrolin.htsg.navigation;

public abstract class DelayInitFragment extends BaseNavigationFragment {
	
	public boolean isDelayInited = false;
	
	public void delayInitAsyncTask() {
		if(!isDelayInited) {
			isDelayInited = true;
			initAsyncTask();
		}
	}
	
	protected abstract void initAsyncTask();
}
