package com.telrolin.htsg.support;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.BaseActivity;

public class CopyrightActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_support_copyright);
		init();
	}

	public void init() {
		String vername = getVersionName();
		TextView vernameView = (TextView) findViewById(R.id.textview_vername);
		vernameView.setText(vername);
	}

	public void back(View view) {
		// finish comes first; overridePendingTransition then replaces the exit animation with the
		// system slide pair.
		this.finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	/**
	 * Returns the package's versionName, or an empty string if the package lookup throws, in which
	 * case the label stays blank.
	 */
	public String getVersionName() {
		// 获取packagemanager的实例
		String verName = "";
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 1);
			verName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return verName;
	}
}
