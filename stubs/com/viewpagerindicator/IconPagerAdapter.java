// Stand-in for IconPagerAdapter of Jake Wharton's ViewPagerIndicator: a pager adapter that gives each tab
// an icon (drawn left of the tab's title by TabPageIndicator).
package com.viewpagerindicator;

public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
