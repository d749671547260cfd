/*
 * Lets the user pick interest labels from a grid, saves them, and then moves on to
 * NavigationActivity. Labels come from LabelLoadService's cache when it is already loaded.
 * Otherwise a thread loads them and posts 4353 to mHandler, which swaps in the list and refreshes
 * the adapter. Each tap toggles a label in selectedLabels, and the adapter reapplies the same
 * styling whenever it redraws a cell. done() saves a comma-joined snapshot through UserInfoService
 * on a thread, and 4354 then leads to jump(). With nothing selected, it jumps straight away.
 */
package com.telrolin.htsg.support;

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
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseApplication;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.profile.service.LabelLoadService;
import com.telrolin.htsg.profile.service.UserInfoService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 选择标签
 */
public class UserLabelActivity  extends BaseActivity {

	private GridView labelsView;
	private List<String> labels;
	private LabelAdapter labelAdapter;
	/**
	 * Kept in tap order with no duplicates, because the click handler adds a label only when
	 * indexOf returns -1.
	 */
	private List<String> selectedLabels = new ArrayList<String>();

	/**
	 * Starts true; the save task sets it to false just before it calls updateUserLabel with it.
	 */
	private AtomicBoolean asyncCache = new AtomicBoolean(true);
	private LabelLoadService labelLoadService;
	private UserInfoService userInfoService;

	/**
	 * The success codes 4353 (labels loaded) and 4354 (labels saved) update the screen; 4098 and
	 * 4099 only show a failure toast.
	 */
	private BaseHandler mHandler = new BaseHandler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 4353: {
				
				// The list reference is replaced, then notifyDataSetChanged makes getCount read
				// the new size.
				labels = (List<String>) msg.obj;
				labelAdapter.notifyDataSetChanged();

				break;
			}
			case 4098: {

				Toast.makeText(UserLabelActivity.this, "获取标签失败", Toast.LENGTH_SHORT).show();
				break;
			}
			case 4354: {
				
				jump();
				break;
			}
			case 4099: {

				Toast.makeText(UserLabelActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				break;
			}
			} // end of switch
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_support_userlabel_index);
		init();
	}

	private void init() {

		// The order matters: initListener uses labelsView, and initExtras uses labelsView and
		// labelAdapter, which initInstance creates.
		initInstance();
		initListener();
		initExtras();
	}

	private void initInstance() {
		labelsView = (GridView) findViewById(R.id.gridview_label);
		labelAdapter = new LabelAdapter(this);
        labelLoadService = LabelLoadService.getInstance();
        userInfoService = UserInfoService.getInstance(this);
	}

	private void initListener() {

		labelsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView labelTxt = (TextView) view.findViewById(R.id.textviww_label_name);
				
				// Toggles the label. If it is not selected (index -1), it is added and
				// highlighted; otherwise it is removed at its index and restyled as unselected.
				// For example, tapping "a" twice leaves selectedLabels empty.
				String selectedLabel = labels.get(position);
				int index = selectedLabels.indexOf(selectedLabel);
				if( index == -1){
					selectedLabels.add(selectedLabel);
					view.setBackgroundResource(R.drawable.zhitu_share_bg_activity_label);
					labelTxt.setTextColor(getResources().getColor(R.color.white_f2f2f2));
				}
				else{
					selectedLabels.remove(index);
					view.setBackgroundResource(R.drawable.zhitu_share_bg_label);
					labelTxt.setTextColor(getResources().getColor(R.color.gray_acb0b2));
				}
				
			}
		});
	}

	private void initExtras() {

		// A cached label list is used directly; only an unloaded cache starts a background load.
		if (!LabelLoadService.isLoaded()) {
			
			new UserLabelLoadTask(this).start();
		}
		else{
		    
			labels = LabelLoadService.getLabels();
		}
		labelsView.setSelector(R.drawable.zhitu_localcenter_album_listview_selector);
		// The adapter is attached even while labels is still null, because getCount returns 0
		// until the handler fills the list.
		labelsView.setAdapter(labelAdapter);
	}

	public void done(View v){
		
		// With no labels selected, the save is skipped and the user goes straight on.
		if(selectedLabels.size()>0){
			
			new UserLabelSaveTask(this).start();
		}
		else
		{
			jump();
		}
	}
	
	protected void jump() {
		Intent destIntent = new Intent();
		destIntent.setClass(this, NavigationActivity.class);
        this.startActivity(destIntent);
        // Finishing the activity keeps Back from returning to the label picker.
        this.finish();  
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Reads labels and selectedLabels straight from the activity rather than keeping its own copy.
	 */
	private class LabelAdapter extends BaseAdapter {

		private UserLabelActivity actvity;

		public LabelAdapter(UserLabelActivity actvity) {
			WeakReference<UserLabelActivity> weakReference = new WeakReference<UserLabelActivity>(actvity);
			this.actvity = weakReference.get();
		}

		@Override
		public int getCount() {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.zhitu_common_label_item, null);
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				
				convertView.setLayoutParams(param);
			}
			
			TextView labelTxt = (TextView) convertView.findViewById(R.id.textviww_label_name);
			String label = actvity.labels.get(position);
			labelTxt.setText(label);
			// Styling is set in both branches because convertView may be a recycled cell that
			// still shows another label's state.
			if ( actvity.selectedLabels.contains(label) ) {
				convertView.setBackgroundResource(R.drawable.zhitu_share_bg_activity_label);
				labelTxt.setTextColor(getResources().getColor(R.color.white_f2f2f2));
			}
			else{
				convertView.setBackgroundResource(R.drawable.zhitu_share_bg_label);
				labelTxt.setTextColor(getResources().getColor(R.color.gray_acb0b2));
			}
			return convertView;
		}
	}
	
	/**
	 * Joins labels with commas and no spaces: ["a","b","c"] gives "a,b,c", ["a"] gives "a", and
	 * null or an empty list gives "".
	 */
	private String buildUserLabel(List<String> userLabels) {

		StringBuilder sb = new StringBuilder();
		if (userLabels == null || userLabels.size() <= 0) {
			return sb.toString();
		}

		sb.append(userLabels.get(0));
		for(int i=1; i<userLabels.size(); i++){
			
			sb.append(",").append(userLabels.get(i));
		}
		
		return sb.toString();
	}
	
	private static class UserLabelLoadTask extends Thread{
		
		private UserLabelActivity actvity;
		
		public UserLabelLoadTask(UserLabelActivity actvity){
			WeakReference<UserLabelActivity> weakReference = new WeakReference<UserLabelActivity>(actvity);
			this.actvity = weakReference.get();
		}
		
		@Override
		public void run() {
			super.run();
			
			// loadLabel runs on this background thread, and its result is passed to the handler as
			// 4353 with the list in obj.
			List<String> labels = actvity.labelLoadService.loadLabel(actvity);
			
			Message msg = Message.obtain();
			msg.obj = labels;
			msg.what = 4353;
			actvity.mHandler.sendMessage(msg);
		}
	}
	
	private static class UserLabelSaveTask extends Thread{
		private UserLabelActivity actvity;
		
		private List<String> selectedSnapshot;
		
		public UserLabelSaveTask(UserLabelActivity actvity){
			WeakReference<UserLabelActivity> weakReference = new WeakReference<UserLabelActivity>(actvity);
			this.actvity = weakReference.get();
			// Copied at construction so that taps made while the save runs do not change the list
			// being saved.
			this.selectedSnapshot = new ArrayList<String>(actvity.selectedLabels);
		}
		
		@Override
		public void run(){
			super.run();
			
			actvity.asyncCache.set(false);
			// The joined string built from the snapshot is what updateUserLabel sends, together
			// with the user id from BaseApplication.
			String userLabel = actvity.buildUserLabel(selectedSnapshot);
			actvity.userInfoService.updateUserLabel(BaseApplication.getInstance().getUserId_2(),userLabel,actvity.mHandler,actvity.asyncCache);
		}
	}
}
