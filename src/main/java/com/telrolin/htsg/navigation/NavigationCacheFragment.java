package com.telrolin.htsg.navigation;

/**
 * 初始化后缓存过的Fragment
 * 使用一定要注意和Fragment的生命周期匹配
 * 缓存额外的资源问题
 *
 */
public interface NavigationCacheFragment {
	// 当实现了可缓存接口的的类在缓存时需要调用的函数
	public void startCache();
	// 当实现了可缓存接口的的类在恢复缓存时需要调用的函数
	public void stopCache();
}
