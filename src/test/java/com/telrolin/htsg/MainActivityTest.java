package com.telrolin.htsg;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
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

	@Test
	public void aBuildThatFailsHalfwayLeavesVersionZeroSoTheNextStartBuildsAgain() throws Exception {
		// left by an earlier build cut off halfway: the script's last table exists, the version is still 0
		SQLiteDatabase leftover = RuntimeEnvironment.getApplication().openOrCreateDatabase("zhitu.db", 0, null);
		leftover.execSQL("CREATE TABLE zhitu_world_list_cover (_id INTEGER)");
		leftover.close();

		Robolectric.buildActivity(MainActivity.class).setup();
		awaitWorkers();

		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("zhitu.db", 0, null);
		assertEquals(0, db.getVersion());
		db.close();
	}
}
