/*
 * Hosts the registration pages in one content frame and swaps them with switchContent, which hides
 * pages listed in the cached_register array and removes all others. It holds the login code and
 * password entered on the first page and keeps them, with the id of the current page, across state
 * restore. The back key and back() return to LoginActivity from the first page, or hand back
 * handling to RegisterInfoFragment from the second.
 */
package com.telrolin.htsg.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.telrolin.htsg.R;

public class RegisterActivity extends FragmentActivity {
	private Fragment mContentFrag;
	private String mContentId;
	private String[] cachedNavs;

	private String loginCode, password;
	private Toast toast;
	private static final String KEY_CONTENT_ID = "content_id";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// cachedNavs must be loaded before checkCachable or the restore loop below uses it.
		cachedNavs = getResources().getStringArray(R.array.cached_register);
		setContentView(R.layout.zhitu_navigation_content_frame);
		if (savedInstanceState == null) {
			mContentFrag = new RegisterAccountFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.navigation_content_frame, mContentFrag,
							getString(R.string.pro_register_account)).commit();
			// mContentId matches the tag used in add, so findFragmentByTag can locate the page
			// after a restore.
			mContentId = getString(R.string.pro_register_account);
		} else {
			// Falls back to the first page's id when the bundle holds none.
			mContentId = savedInstanceState.getString(KEY_CONTENT_ID,
					getString(R.string.pro_register_account));
			mContentFrag = getSupportFragmentManager().findFragmentByTag(mContentId);
			// A restored fragment comes back shown, so a cached page left behind is hidden again.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			for (String cachedNav : cachedNavs) {
				Fragment cachedFrag = getSupportFragmentManager().findFragmentByTag(cachedNav);
				if (cachedFrag != null && cachedFrag != mContentFrag) {
					ft.hide(cachedFrag);
				}
			}
			ft.commit();
			loginCode = savedInstanceState.getString("loginCode");
			password = savedInstanceState.getString("password");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT_ID, mContentId);
		outState.putString("loginCode", loginCode);
		outState.putString("password", password);
	}

	public void switchContent(String navId, Fragment fragment, boolean ahead) {
		// Switching to the page already shown does nothing.
		if (!navId.equals(mContentId)) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			if (ahead) {
				ft.setCustomAnimations(R.anim.slide_in_right,
						R.anim.slide_out_left);
			} else {
				ft.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}

			Fragment displayFrag;			
			// A cacheable page whose tag already exists is shown again and the fragment argument
			// is ignored; a non-cacheable page is always added anew.
			if (checkCachable(navId)) {
				displayFrag = fm.findFragmentByTag(navId);

				if (displayFrag != null) {
					ft.show(displayFrag);
				} else {
					ft.add(R.id.navigation_content_frame, fragment, navId);
					displayFrag = fragment;
				}
			} else {
				ft.add(R.id.navigation_content_frame, fragment, navId);
				displayFrag = fragment;
			}

			// The outgoing page is hidden if cacheable, so it keeps its state, and removed
			// otherwise.
			if (checkCachable(mContentId)) {
				ft.hide(mContentFrag);
			} else {
				ft.remove(mContentFrag);
			}

			mContentFrag = displayFrag;
			mContentId = navId;
			
			ft.commit();
		}
		
	}

	/**
	 * 返回
	 */
	public void back() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		startActivity(intent);
		finish();
		
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * 判断是否能缓存
	 * 
	 * @param navId
	 * @return 是否可缓存
	 */
	public boolean checkCachable(String navId) {
		for (String cachedNav : cachedNavs) {
			if (navId.equals(cachedNav)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 显示Toast提示
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            显示内容
	 */
	public void showToast(Context context, String text) {
		// One Toast is reused, so a new text replaces the one on screen instead of queuing; the
		// context from the first call is the one kept.
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		} else {
			toast.setText(text);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The key is consumed only for Back on one of the two known pages; any other key or
			// page returns false.
			if(getString(R.string.pro_register_account).equals(mContentId)) {
				back();
				return true;
			} else if(getString(R.string.pro_register_info).equals(mContentId)) {
				if(mContentFrag instanceof RegisterInfoFragment){
					RegisterInfoFragment fra = (RegisterInfoFragment)mContentFrag;
					fra.back();
				}
				return true;
			}
		}
		return false;
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels a toast that may still be on screen.
		if(toast != null) {
			toast.cancel();
		}
	}
	

}
