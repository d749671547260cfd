/*
 * Holds a serializable early-exit flag that stays false until a caller sets it, so a running task
 * can poll it to stop work.
 */
package com.telrolin.htsg.common.util;

import java.io.Serializable;

/**
 * 异步缓存，用于控制当前任务是否应提前退出
 */

public class AsyncTaskCache implements Serializable{

	private static final long serialVersionUID = -5617304363029221884L;
	/**
	 * 任务是否应该提前退出，需要手动置true才能实现退出
	 */
	private Boolean isEarlyExit = false;

	public Boolean getIsEarlyExit() {
		return isEarlyExit;
	}

	public void setIsEarlyExit(Boolean isEarlyExit) {
		this.isEarlyExit = isEarlyExit;
	}

}
