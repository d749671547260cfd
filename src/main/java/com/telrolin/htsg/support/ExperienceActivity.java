/*
 * Intro screen with a carousel of three sample worlds, three dot indicators, an intro ViewFlipper,
 * and login and register buttons. init builds the list, the carousel and the dots, and
 * initListener then wires up selection. A selection sends message 4357 with the position to
 * ZTExperienceIndexHandler, so the dots and the flipper follow the selected item. Tapping an item
 * opens ExperienceZoomtourActivity for that world, and the login and register buttons replace this
 * screen with their own activity.
 */
package com.telrolin.htsg.support;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.service.FileUploadService;
import com.telrolin.htsg.localcenter.service.ZTWorldService;
import com.telrolin.htsg.profile.LoginActivity;
import com.telrolin.htsg.profile.RegisterActivity;
import com.telrolin.ui.common.widget.carousel.AppUtils;
import com.telrolin.ui.common.widget.carousel.CarouselDataItem;
import com.telrolin.ui.common.widget.carousel.CarouselView;
import com.telrolin.ui.common.widget.carousel.CarouselViewAdapter;
import com.telrolin.ui.common.widget.carousel.Singleton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ExperienceActivity extends BaseActivity {
	private ViewFlipper introflipper;
	private ZTWorldService worldService;
	private int index = 0;
	private CarouselView coverFlow;
	private ImageView[] imageDots;
	/**
	 * Matches the three dot views and the three items preData adds; changDotBg wraps positions
	 * with it.
	 */
	private static final int IMAGE_COUNT = 3;
	private ZTExperienceIndexHandler mHandler;
	private List<CarouselDataItem> list = new ArrayList<CarouselDataItem>();
	Singleton m_Inst = Singleton.getInstance();
	CarouselViewAdapter m_carouselAdapter = null;
	private int itemSize;
	private AtomicBoolean asyncTaskCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_support_experience_index);
		// init must run first, because it creates coverFlow and mHandler, which initListener uses.
		init();
		initListener();
	}

	private void initListener() {

		coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection goes through the handler, with the position boxed into msg.obj, which
				// handleMessage casts back to Integer.
				mHandler.obtainMessage(4357,
						position).sendToTarget();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions index the same list the adapter was built from, so they stay within
				// its three items.
				showWorld(list.get(position));
			}
		});

		findViewById(R.id.btn_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ExperienceActivity.this,
								LoginActivity.class);
						startActivity(intent);
						// finish() removes this screen, so pressing back from login or register
						// does not return here.
						finish();
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
				});

		findViewById(R.id.btn_register).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ExperienceActivity.this,
								RegisterActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slide_in_right,
								R.anim.slide_out_left);
					}
				});
	}

	public void showWorld(CarouselDataItem titleWorld) {
		Intent intent = new Intent();
		intent.setClass(this, ExperienceZoomtourActivity.class);
		// The worldId and worldDesc extras carry the tapped item's id and description.
		intent.putExtra("worldId", titleWorld.getWorldId());
		intent.putExtra("worldDesc", titleWorld.getDesc());
		startActivity(intent);
	}

	public void changDotBg(int position) {
		// Example: position 4 gives 4 % 3 = 1, so the second dot is light and the other two are
		// dark.
		int pos = position % IMAGE_COUNT;
		for (int i = 0; i < imageDots.length; i++) {
			if (i == pos) {
				imageDots[i].setImageDrawable(getResources().getDrawable(
						R.drawable.zhitu_support_icon_dot_light));
			} else {
				imageDots[i].setImageDrawable(getResources().getDrawable(
						R.drawable.zhitu_support_icon_dot_dark));
			}
		}
	}

	public void chageIntro(int position) {

	}

	@SuppressLint("ResourceAsColor")
	private void init() {
		introflipper = (ViewFlipper) findViewById(R.id.viewflipper_intro);
		// Child 1 matches the carousel's initial selection of item 1 below, so both start on the
		// middle of the three.
		introflipper.setDisplayedChild(1);
		worldService = ZTWorldService.getInstance(getApplicationContext());
		mHandler = new ZTExperienceIndexHandler(this);
		// The list is filled before the adapter is built from it.
		preData();
		RelativeLayout panel = (RelativeLayout) findViewById(R.id.relativeLayout_content);
		itemSize = getResources().getDimensionPixelSize(
				R.dimen.login_coverflow_item_size);
		Singleton.getInstance().InitGUIFrame(this);
		coverFlow = new CarouselView(this);

		m_carouselAdapter = new CarouselViewAdapter(this, list, itemSize,
				itemSize);
		coverFlow.setAdapter(m_carouselAdapter);
		coverFlow.setSpacing(-1 * m_Inst.Scale(80));
		coverFlow.setSelection(1, true);
		coverFlow.setAnimationDuration(200);
		AppUtils.AddView(panel, coverFlow, RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, new int[][] { { RelativeLayout.CENTER_IN_PARENT } },
				-1, -1);

		// The dots are looked up last; changDotBg reads them only after initListener has attached
		// the selection listener.
		imageDots = new ImageView[] { (ImageView) findViewById(R.id.image_dot_1),
				(ImageView) findViewById(R.id.image_dot_2),
				(ImageView) findViewById(R.id.image_dot_3) };
	}

	private void preData() {
		// One sample world per dot (IMAGE_COUNT): the operator's worlds on the server.
		String title = FileUploadService.IMAG_NOTFOUND_URL;
		list.add(new CarouselDataItem(11, "湖边的早晨", title));
		list.add(new CarouselDataItem(12, "老街的午后", title));
		list.add(new CarouselDataItem(13, "画室一角", title));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	static class ZTExperienceIndexHandler extends BaseHandler {
		private WeakReference<ExperienceActivity> weakReference;
		private ExperienceActivity activity;

		public ZTExperienceIndexHandler(ExperienceActivity fragment) {
			weakReference = new WeakReference<ExperienceActivity>(fragment);
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Only 4357 is handled: the dots use the position modulo three, while the flipper gets
			// the raw position.
			switch (msg.what) {
			case 4357:
				activity.changDotBg((Integer) msg.obj);
				activity.introflipper.setDisplayedChild((Integer) msg.obj);
				break;
			}
		}
	}
}
