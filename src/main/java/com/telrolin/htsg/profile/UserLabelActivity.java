/*
 * Shows a grid of labels that the user can toggle on and off, and returns the chosen ones, joined
 * by commas, to the calling screen. Labels come from LabelLoadService's cache when it is already
 * loaded, otherwise from a background UserLabelLoadTask that posts them to mHandler. The
 * preselected labels arrive in the starting intent and are kept in selectedLabels, which the click
 * listener and the adapter both read to style each cell. Saving runs UserLabelSaveTask off the
 * main thread, and mHandler turns the messages it gets into toasts, a permission dialog, a grid
 * refresh or, on 4354, the result and finish.
 */
package com.telrolin.htsg.profile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.profile.service.LabelLoadService;
import com.telrolin.htsg.profile.service.UserInfoService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class UserLabelActivity extends BaseActivity {

	public static final String EXTRA_USER_LABEL = "extra_user_label";
	public static final String EXTRA_USER_LABEL_SELECTED = "extra_user_label_selected";

	private LabelLoadService labelLoadService;
	private UserInfoService userInfoService;

	private GridView labelsView;
	private LabelAdapter labelAdapter;

	private List<String> labels;
	/**
	 * Labels currently chosen, in the order they were tapped or loaded; this order is the order of
	 * the saved comma-joined string.
	 */
	private List<String> selectedLabels = new ArrayList<String>();

	/**
	 * Shared with the save call: UserLabelSaveTask sets it to false just before handing it to
	 * updateUserLabel together with mHandler.
	 */
	private AtomicBoolean asyncCache = new AtomicBoolean(true);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_profile_userlabel_index);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		// initInstance must run first, because initListener and initExtras use labelsView and
		// labelAdapter, which it creates.
		initInstance();
		initListener();
		initExtras();
	}

	/**
	 * <实例化各种对象>
	 */
	private void initInstance() {
		labelsView = (GridView) findViewById(R.id.gridview_label);
		labelAdapter = new LabelAdapter(this);
		labelLoadService = LabelLoadService.getInstance();
		userInfoService = UserInfoService.getInstance(this);
	}

	/**
	 * <绑定监听器>
	 */
	private void initListener() {
		labelsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the tapped label in selectedLabels and restyles only that cell at once.
				// getView applies the same two drawable and colour pairs when cells are redrawn,
				// so both places must stay in step. This relies on labels being loaded, since the
				// grid has no cells while it is null.
				TextView labelTxt = (TextView) view.findViewById(R.id.textviww_label_name);
				String selectedLabel = labels.get(position);
				int index = selectedLabels.indexOf(selectedLabel);
				if(index == -1) {
					selectedLabels.add(selectedLabel);
					view.setBackgroundResource(R.drawable.zhitu_share_bg_activity_label);
					labelTxt.setTextColor(getResources().getColor(R.color.white_f2f2f2));
				} else {
					selectedLabels.remove(index);
					view.setBackgroundResource(R.drawable.zhitu_share_bg_label);
					labelTxt.setTextColor(getResources().getColor(R.color.gray_acb0b2));
				}
			}
		});
	}

	/**
	 * <处理来自上一页面的参数>
	 */
	private void initExtras() {
		String userLabel = getIntent().getStringExtra(EXTRA_USER_LABEL);
		// The incoming label string is split into selectedLabels only when it is non-empty, so an
		// absent extra leaves the selection empty. This runs before setAdapter, so preselected
		// cells draw highlighted on the first pass.
		if(!StringUtil.checkIsEmpty(userLabel)) {
			LabelLoadService.fillLabelList(userLabel, selectedLabels);
		}
		// When the cache is not loaded, labels stays null until the load task's message arrives.
		if(!LabelLoadService.isLoaded()) {
			UserLabelLoadTask userLabelLoadTask = new UserLabelLoadTask(this);
			userLabelLoadTask.start();
		} else {
			labels = LabelLoadService.getLabels();
		}
		labelsView.setSelector(R.drawable.zhitu_localcenter_album_listview_selector);
		labelsView.setAdapter(labelAdapter);
	}

	public void addLable(View v) {
		// Click handler for the save control. The task builds the joined selection in its
		// constructor, on this thread, so taps made after this do not change what is sent.
		UserLabelSaveTask userLabelSaveTask = new UserLabelSaveTask(this);
		userLabelSaveTask.start();
	}

	/**
	 * <上传标签成功>
	 */
	private void addLabelSucess() {
		// Result code 1 and the comma-joined selection go back to the caller; an empty selection
		// sends an empty string.
		String selectedLabel = buildUserLabel(selectedLabels);
		Intent intent = new Intent(this, ProfileActivity.class);
		intent.putExtra(EXTRA_USER_LABEL_SELECTED, selectedLabel);
		setResult(1,intent);
		finish();
		this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}

	public void back(View v) {
		finish();
		this.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}

	/**
	 * Joins with commas and no spaces. For example, [a, b, c] gives "a,b,c", a single item gives
	 * just that item, and null or an empty list gives "".
	 */
	private String buildUserLabel(List<String> labels) {
		StringBuilder sb = new StringBuilder();
		if(labels != null && labels.size() > 0) {
			sb.append(labels.get(0));
			for (int i =1; i < labels.size(); i++) {
				sb.append(",").append(labels.get(i));
			}
		}
		return sb.toString();
	}

	/**
	 * <标签适配器>
	 */
	private class LabelAdapter extends BaseAdapter {

		private UserLabelActivity actvity;

		public LabelAdapter(UserLabelActivity actvity) {
			WeakReference<UserLabelActivity> activityWeakReference = new WeakReference<UserLabelActivity>(actvity);
			this.actvity = activityWeakReference.get();
		}

		@Override
		public int getCount() {
			// Reports 0 until labels is set, which keeps the grid empty while loading.
			return actvity.labels != null ? actvity.labels.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return actvity.labels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// New cells are inflated with no parent and given grid layout params that fill the
			// cell. Recycled cells are reused and fully restyled below, so stale highlight state
			// never carries over.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				view = inflater.inflate(R.layout.zhitu_common_label_item, null);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
				view.setLayoutParams(params);
			}

			TextView labelTxt = (TextView) view.findViewById(R.id.textviww_label_name);
			String label = labels.get(position);
			labelTxt.setText(label);
			if(selectedLabels.contains(label)) {
				view.setBackgroundResource(R.drawable.zhitu_share_bg_activity_label);
				labelTxt.setTextColor(getResources().getColor(R.color.white_f2f2f2));
			} else {
				view.setBackgroundResource(R.drawable.zhitu_share_bg_label);
				labelTxt.setTextColor(getResources().getColor(R.color.gray_acb0b2));
			}
			return view;
		}
	}

	private static class UserLabelLoadTask extends Thread{
		private UserLabelActivity actvity;
		public UserLabelLoadTask (UserLabelActivity actvity) {
			WeakReference<UserLabelActivity> activityWeakReference = new WeakReference<UserLabelActivity>(actvity);
			this.actvity = activityWeakReference.get();
		}

		@Override
		public void run() {
			super.run();
			// Runs loadLabel on this thread and posts the list under what 4353, which
			// handleMessage stores into labels before refreshing the adapter.
			List<String> labels = LabelLoadService.loadLabel(actvity);
			Message msg = Message.obtain();
			msg.obj = labels;
			msg.what = 4353;
			actvity.mHandler.sendMessage(msg);
		}
	}

	private static class UserLabelSaveTask extends Thread{
		private UserLabelActivity actvity;
		private String userLabel;
		public UserLabelSaveTask (UserLabelActivity actvity) {
			WeakReference<UserLabelActivity> activityWeakReference = new WeakReference<UserLabelActivity>(actvity);
			this.actvity = activityWeakReference.get();
			this.userLabel = this.actvity.buildUserLabel(this.actvity.selectedLabels);
		}

		@Override
		public void run() {
			super.run();
			// asyncCache is cleared before the service call, which gets the handler to report back
			// through.
			actvity.asyncCache.set(false);
			actvity.userInfoService.updateUserLabel(BaseApplication.getInstance().getUserId_2(), userLabel, actvity.mHandler, actvity.asyncCache);
		}
	}

	private BaseHandler mHandler = new BaseHandler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 4098:
					Toast.makeText(UserLabelActivity.this, "获取标签失败", Toast.LENGTH_SHORT).show();
					break;
				case 4099:
					Toast.makeText(UserLabelActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					break;
				case 4103:
					showPermissionDialog(msg.getData().getString("errorMsg"));
					break;
				case 4353:
					// Replaces the list as a whole; notifyDataSetChanged then redraws the grid
					// from it and from selectedLabels.
					labels = (List<String>)msg.obj;
					labelAdapter.notifyDataSetChanged();
					break;
				case 4354:
					addLabelSucess();
					Toast.makeText(UserLabelActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					break;
			}

		}
	};


}
