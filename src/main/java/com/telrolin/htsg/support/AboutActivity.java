/*
 * Shows an about screen with the logo pushed down by a fifth of the screen height and the app
 * version on a button, and closes with a slide animation whether left by the back control or by
 * the hardware Back key.
 */
package com.telrolin.htsg.support;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.util.Utils;

public class AboutActivity extends BaseActivity {

	private ImageView logo;

	private Button versionName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.zhitu_support_about);

		init();
	}

	private void init() {
		logo = (ImageView) findViewById(R.id.imageview_logo);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) logo
				.getLayoutParams();
		// On a display 1920 pixels tall the top margin becomes 384 px; it is set on the existing
		// params in onCreate, before the first layout.
		marginLayoutParams.topMargin = metrics.heightPixels / 5;
		versionName = (Button) findViewById(R.id.imageview_version);
		versionName.setText("ver " + Utils.getVersionName(this));
	}

	public void back(View view) {
		finish();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back goes through back() so the same slide animation plays; returning true keeps the
			// default handling from finishing the activity a second time.
			back(null);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
}
