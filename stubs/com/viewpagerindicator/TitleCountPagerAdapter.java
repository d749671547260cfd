// Stand-in for the app's own addition to ViewPagerIndicator: a pager adapter whose tabs show a count
// line above the page title; getUpTile gives the first count text, null for a tab without one.
package com.viewpagerindicator;

public interface TitleCountPagerAdapter {
	String getUpTile(int position);
}
