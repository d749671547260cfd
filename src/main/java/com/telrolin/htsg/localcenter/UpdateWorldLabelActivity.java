/*
 * Lets the user pick a world's label from a fixed list of resource strings, or type one, and saves
 * it. The list shows each label with a radio button, checked at selectedPosition. Tapping a row,
 * or loading the stored label through QueryZTWorldTask, calls updateSelectedLabel, which moves the
 * check and copies the label into the edit field. Saving sends the edit field's text, which need
 * not come from the list, to UpdateWorldLabelTask, and its code 4354 reaches
 * updateWorldLabelSuccess through UpdateWorldLabelHandler. With optType 1 exits return a result to
 * the caller; with optType 2, saving or cancelling ends in a dialog that offers to open
 * ShareIndexActivity.
 */
package com.telrolin.htsg.localcenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.pojo.ZTWorldDto;
import com.telrolin.htsg.localcenter.service.ZTWorldService;

import java.lang.ref.WeakReference;

public class UpdateWorldLabelActivity extends BaseActivity {

	private static final String TAG = UpdateWorldLabelActivity.class
			.getSimpleName();

	private ZTWorldService worldService;
	private LayoutInflater inflater;
	private Handler mHandler;
	private Integer worldId;
	private Integer optType;

	/**
	 * Label choices from the localcenter_index_world_babels array; adapter rows and the lookup in
	 * updateSelectedLabel both index into it, so selectedPosition is an index into this array.
	 */
	private String[] labels;
	private BaseAdapter mListViewAdapter;
	private EditText mLabelEditText;
	private ListView mListView;
	
	/**
	 * -1 means no row is checked, since no list position equals it.
	 */
	private Integer selectedPosition=-1;
	
	private DisplayMetrics mMetrics = new DisplayMetrics();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_localcenter_update_world_label);
		init();
	}

	public void init() {
		worldService = ZTWorldService.getInstance(getApplicationContext());

		mHandler = new UpdateWorldLabelHandler(this);

		worldId = getIntent().getExtras().getInt("worldId");
		optType = getIntent().getExtras().getInt("optType");	
		
		// Loaded before the adapter is attached because getCount and getView read labels.
		labels= getResources().getStringArray(R.array.localcenter_index_world_babels);
		
		getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		inflater = LayoutInflater.from(this);
		
		mListViewAdapter = new WorldLabelListViewAdapter(this);
		mListView=(ListView) findViewById(R.id.listview);
		mLabelEditText = (EditText) findViewById(R.id.edittext_label);
		mListView.setOnItemClickListener(listViewItemClickListener);
		mListView.setAdapter(mListViewAdapter);

		new QueryZTWorldTask(this, worldId).start();

	}
	
	private AdapterView.OnItemClickListener listViewItemClickListener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row's label comes from the tag getView sets on each row, not from the position
			// argument.
			String selectLabel=(String) view.getTag(R.id.tag_label);
			updateSelectedLabel(selectLabel);
		}
	};
	
	public void updateSelectedLabel(String selectLabel){
		if(selectLabel!=null&&!selectLabel.equals("")){
			// Linear scan with no break: if the array held the same label twice, the last matching
			// index would be checked. A label not in the array changes nothing, so the edit field
			// and radio buttons keep their state.
			for(int i=0;i<labels.length;i++){
				if(selectLabel.equals(labels[i])){
					selectedPosition=i;	
					// Redraws the rows so getView moves the radio check to the new
					// selectedPosition.
					mListViewAdapter.notifyDataSetChanged();
					mLabelEditText.setText(selectLabel);
					mLabelEditText.setSelection(mLabelEditText.length());
				}
			}
		}
		
	}

	public void updateLabel(View view) {
		// Any text in the field is saved, so a typed label outside the list is accepted; only an
		// empty field is refused with the tip toast.
		String worldLabe = mLabelEditText.getText().toString();
		if (worldLabe != null && !worldLabe.equals("")) {
			new UpdateWorldLabelTask(this, worldLabe).start();
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.localcenter_index_update_label_tip),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void cancelUpdateLabel(View view) {

		// With optType 2, cancelling does not leave directly; it offers sharing through the same
		// dialog shown after a successful save. Other values do nothing.
		switch (optType) {
		case 1:
			if (!isLeaving) {
				isLeaving = true;
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
			break;
		case 2:
			showShareDialog();
			break;
		default:
			break;
		}

	}
	
	public void showShareDialog(){
		AlertDialog.Builder  buider = new  AlertDialog.Builder(this);
		buider.setTitle(getString(R.string.localcenter_zoomtour_create_success));
		buider.setMessage(getString(R.string.localcenter_zoomtour_share_tip));
		buider.setPositiveButton(getString(R.string.share), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both dialog buttons check isLeaving, so a press after another exit has begun
				// starts nothing.
				if(!isLeaving){
					isLeaving = true;
					Intent intent = new Intent();
					intent.setClass(UpdateWorldLabelActivity.this, ShareIndexActivity.class);
					// Passes optType and worldId on so ShareIndexActivity works on the same world.
					intent.putExtra("optType", optType);
					intent.putExtra("worldId", worldId);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}
			}
		});
		buider.setNegativeButton(getString(R.string.delay), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(!isLeaving){
					isLeaving = true;
					// Finishes without setResult, so the caller receives the default
					// RESULT_CANCELED.
					finish();
					overridePendingTransition(R.anim.slide_in_left,
							R.anim.slide_out_right);
				}				
			}
		});
		buider.create().show();
	}

	public void enterIndex(View view) {
		if (!isLeaving) {
			isLeaving = true;
			switch (optType) {
			case 1:
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				break;
			// Finishes without setResult, which leaves the default RESULT_CANCELED.
			case 2:
				finish();
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
				break;
			default:
				break;
			}
		}
	}

	public void initWorldInfo(ZTWorldDto worldDto) {
		// A null world or an empty label leaves the list with nothing checked and the field as
		// laid out.
		if(worldDto!=null){
			String worldLabel = worldDto.getWorldLabel();
			if (worldLabel != null && !worldLabel.equals("")) {
				updateSelectedLabel(worldLabel);
			}
		}
	}

	public void updateWorldLabelSuccess(String worldLabel) {
		Intent intent = new Intent();
		switch (optType) {
		case 1:
			// IndexActivity here is only data on the result intent; finish returns to the caller
			// with the label under worldLabel.
			intent.setClass(this, IndexActivity.class);
			intent.putExtra("worldLabel", worldLabel);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		case 2:
			showShareDialog();
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only for optType 1; every other key gets the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			switch (optType) {
			case 1:
				cancelUpdateLabel(null);
				break;

			default:
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	

	/**
	 * Draws one row per entry in labels, each with its text and a radio button that is checked
	 * only at selectedPosition.
	 */
	static class WorldLabelListViewAdapter extends BaseAdapter {

		private WeakReference<UpdateWorldLabelActivity> weakReference;
		private UpdateWorldLabelActivity activity;
		private android.widget.AbsListView.LayoutParams mParams;

		public WorldLabelListViewAdapter(Context context) {
			this.weakReference = new WeakReference<UpdateWorldLabelActivity>(
					(UpdateWorldLabelActivity) context);
			activity = weakReference.get();
			
			// Every row gets this fixed height, applied once when the row is first inflated.
			int mItemHeight=context.getResources().getDimensionPixelSize(
					R.dimen.localcenter_album_bucketitem_height);
			mParams = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
		}

		@Override
		public int getCount() {
			return activity.labels.length;
		}

		@Override
		public Object getItem(int position) {
			return activity.labels[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {			
			final String label = activity.labels[position];
			View view;
			TextView textView;
			RadioButton radio;
			
			// Recycled rows keep their layout params, so only newly inflated ones need mParams;
			// the tag, text and check are reset on every call because a recycled row may have
			// shown another label.
			if (convertView == null) {
				view = activity.inflater.inflate(
						R.layout.zhitu_localcenter_update_world_label_item,
						null);
				view.setLayoutParams(mParams);
			} else {
				view = convertView;
			}
			
			view.setTag(R.id.tag_label, label);
			textView=(TextView) view.findViewById(R.id.textview_label);
			textView.setText(label);
			
			radio=(RadioButton) view.findViewById(R.id.radiobutton_label);
			// Both branches are needed: a recycled row whose radio was checked for another
			// position must be unchecked.
			if(position==activity.selectedPosition){
				radio.setChecked(true);
			}else{
				radio.setChecked(false);
			}

			return view;
		}

	}

	/**
	 * Saves the label on a worker thread and posts code 4354 with the label under worldLabel.
	 */
	static class UpdateWorldLabelTask extends Thread {
		private WeakReference<UpdateWorldLabelActivity> weakReference;
		private UpdateWorldLabelActivity activity;

		private String label;

		public UpdateWorldLabelTask(Context context, String label) {
			weakReference = new WeakReference<UpdateWorldLabelActivity>(
					(UpdateWorldLabelActivity) context);
			activity = weakReference.get();
			this.label = label;
		}

		public void run() {
			super.run();
			activity.worldService
					.updateZTWorldLabel(activity.worldId, label);

			Message msg = new Message();
			msg.what = 4354;
			Bundle data = new Bundle();
			data.putSerializable("worldLabel", label);
			msg.setData(data);
			activity.mHandler.sendMessage(msg);
		}
	}

	static class UpdateWorldLabelHandler extends BaseHandler {
		private WeakReference<UpdateWorldLabelActivity> weakReference;
		private UpdateWorldLabelActivity activity;

		public UpdateWorldLabelHandler(Context context) {
			super(context);
			weakReference = new WeakReference<UpdateWorldLabelActivity>(
					(UpdateWorldLabelActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Codes match those set by the worker threads: 4353 from QueryZTWorldTask with
			// worldInfo, and 4354 from UpdateWorldLabelTask with worldLabel.
			switch (msg.what) {
			case 4353:
				ZTWorldDto worldDto = (ZTWorldDto) msg.getData()
						.getSerializable("worldInfo");
				activity.initWorldInfo(worldDto);
				break;
			case 4354:
				String worldLabel = msg.getData().getString("worldLabel");
				activity.updateWorldLabelSuccess(worldLabel);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Same query as on the description screen, but its result goes to this activity's
	 * initWorldInfo to preselect the stored label.
	 */
	static class QueryZTWorldTask extends Thread {
		private WeakReference<UpdateWorldLabelActivity> weakReference;
		private UpdateWorldLabelActivity activity;
		private Integer worldId;

		public QueryZTWorldTask(Context context, Integer worldId) {
			weakReference = new WeakReference<UpdateWorldLabelActivity>(
					(UpdateWorldLabelActivity) context);
			activity = weakReference.get();
			this.worldId = worldId;
		}

		public void run() {
			super.run();
			ZTWorldDto worldDto = activity.worldService
					.getZTWorldWithoutEmptyTipById(worldId);
			Message msg = new Message();
			msg.what = 4353;
			Bundle data = new Bundle();
			data.putSerializable("worldInfo", worldDto);
			msg.setData(data);
			activity.mHandler.sendMessage(msg);
		}
	}
}
