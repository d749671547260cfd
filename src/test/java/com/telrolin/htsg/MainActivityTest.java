package com.telrolin.htsg;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.support.WelcomePageIntroductionActivity;

public class MainActivityTest extends AppTest {

	@Test
	public void firstRunOpensIntroductionThenLaterRunsOpenNavigation() throws Exception {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent next = waitForStart(first, 10000);
		assertEquals(WelcomePageIntroductionActivity.class.getName(), next.getComponent().getClassName());

		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		next = waitForStart(second, 10000);
		assertEquals(NavigationActivity.class.getName(), next.getComponent().getClassName());
	}
}
