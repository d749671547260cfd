package com.telrolin.htsg;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.support.WelcomePageIntroductionActivity;

/**
 * With db_current_version 1 and no db_update_files entry, onUpgrade cannot run: an existing
 * database is already at version 1 and is opened as it is (the later run below).
 */
public class MainActivityTest extends AppTest {

	@Test
	public void firstRunOpensIntroductionWhoseLastPageOpensNavigationThenLaterRunsOpenNavigation() throws Exception {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = waitForStart(first, 10000);
		assertEquals(WelcomePageIntroductionActivity.class.getName(), next.getComponent().getClassName());

		WelcomePageIntroductionActivity intro = Robolectric.buildActivity(WelcomePageIntroductionActivity.class, next).setup().get();
		((ViewPager) intro.findViewById(R.id.guidePages)).setCurrentItem(4);
		intro.findViewById(R.id.startBtn).performClick();
		next = waitForStart(intro, 10000);
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());

		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		next = waitForStart(second, 10000);
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
	}
}
