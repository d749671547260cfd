/*
 * Lets the user edit a world's description of up to 140 characters, save it, and then move on
 * according to optType. init reads worldId and optType from the launching intent and starts
 * QueryZTWorldTask. That task's result comes back through UpdateWorldDescHandler under code 4353
 * and fills the editor. Saving runs UpdateWorldDescTask, whose code 4354 reaches
 * updateWorldDescSuccess. With optType 1 every exit returns a result to the caller; with optType 2
 * saving or cancelling opens UpdateWorldLabelActivity with the same worldId and optType, and the
 * inherited isLeaving flag stops a second tap from starting another save or exit.
 */
package com.telrolin.htsg.localcenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.pojo.ZTWorldDto;
import com.telrolin.htsg.localcenter.service.ZTWorldService;

import java.lang.ref.WeakReference;

public class UpdateWorldDescActivity extends BaseActivity {
	
	private static final String TAG=UpdateWorldDescActivity.class.getSimpleName();
	
	private ZTWorldService worldService;
	
	private Handler mHandler;	
	
	private Integer worldId;
	private Integer optType;
	private EditText mDescEditText;
	private TextView mDescCount;
	/**
	 * Limit used both by the remaining-count label and by the watcher that trims input; the label
	 * shows maxTextCount minus the current length, e.g. 140 - 25 = 115.
	 */
	private int maxTextCount = 140;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhitu_localcenter_update_world_desc);
		init();
	}
	
	public void init(){
		worldService = ZTWorldService.getInstance(getApplicationContext());
		
		mHandler = new UpdateWorldDescHandler(this);
		
		// getInt returns 0 when the extra is absent, and 0 matches none of the optType cases
		// below.
		worldId = getIntent().getExtras().getInt("worldId");
		optType=getIntent().getExtras().getInt("optType");
		mDescEditText = (EditText) findViewById(R.id.edittext_desc);
		mDescEditText.addTextChangedListener(mTextWatcher);	
		mDescCount = (TextView) findViewById(R.id.textview_desccount);		
		// Started after the views are bound because the handler's 4353 case writes into
		// mDescEditText and mDescCount.
		new QueryZTWorldTask(this, worldId).start();
		
	}
	private TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int selectionStart;  
        private int selectionEnd;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// At 141 characters the counter briefly reads -1; after the trim below, setText fires
			// this watcher again with 140 characters and the counter settles at 0.
			int number = maxTextCount - s.length();
			mDescCount.setText(String.valueOf(number));
			selectionStart = mDescEditText.getSelectionStart();  
            selectionEnd = mDescEditText.getSelectionEnd();
            // Drop the character just typed once the limit is exceeded
            if (temp.length() > maxTextCount) {  
                // Removes the one character before the cursor, e.g. with 141 characters and the
                // cursor at the end it deletes the range 140 to 141.
                s.delete(selectionStart - 1, selectionEnd);  
                int tempSelection = selectionEnd;  
                mDescEditText.setText(s);  
                mDescEditText.setSelection(tempSelection);
            }  
		}
	};
	
	public void updateDesc(View view){
		String worldDesc = mDescEditText.getText().toString();
		// Only a non-empty description is saved; an empty field shows the tip toast and the screen
		// stays open.
		if (worldDesc != null && !worldDesc.equals("")) {
			if (!isLeaving) {
				// Set before the thread starts so a second tap while the save runs starts no
				// second task.
				isLeaving = true;
				new UpdateWorldDescTask(this, worldDesc).start();
			}
		}else{
			Toast.makeText(getApplicationContext(), getString(R.string.localcenter_index_update_desc_tip), Toast.LENGTH_SHORT).show();
		}
	}
	public void cancelUpdateDesc(View view){
		if(!isLeaving){
			isLeaving = true;
			
			// optType 1 returns to the caller with RESULT_CANCELED; optType 2 goes on to the label
			// screen without saving the description; any other value only sets isLeaving.
			switch (optType) {
			case 1:
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			case 2:
				Intent intent = new Intent();
				intent.setClass(this, UpdateWorldLabelActivity.class);
				intent.putExtra("optType", optType);
				intent.putExtra("worldId", worldId);
				startActivity(intent);
				finish();	
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);			
				break;
			default:
				break;
			}
			
		}
	}
	
	public void enterIndex(View view){
		if(!isLeaving){
			isLeaving = true;
			switch (optType) {
			case 1:
				setResult(RESULT_CANCELED);
				finish();	
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			case 2:	
				// With optType 2, leaving through this button reports RESULT_OK without running a
				// save.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				break;
			default:
				break;
			}
		}
	}
	
	public void initWorldInfo(ZTWorldDto worldDto){
		String desc=worldDto.getWorldDesc();
		// A null or empty stored description leaves the editor and counter as laid out; otherwise
		// the cursor goes to the end and the counter shows the remaining room, e.g. 140 - 30 =
		// 110.
		if (desc!=null && !desc.equals("")){
			mDescEditText.setText(desc);
			mDescEditText.setSelection(desc.length());
			mDescCount.setText(String.valueOf(maxTextCount - desc.length()));
		}
	}
	
	public void updateWorldDescSuccess(String worldDesc) {
		Intent intent = new Intent();
		// With optType 1 the IndexActivity class on the intent only travels as data: setResult
		// hands the intent back carrying the saved text under worldDesc, and finish returns to
		// whichever activity started this one.
		switch (optType) {
		case 1:
			intent.setClass(this, IndexActivity.class);
			intent.putExtra("worldDesc", worldDesc);
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			break;
		case 2:
			intent.setClass(this, UpdateWorldLabelActivity.class);
			intent.putExtra("optType", optType);
			intent.putExtra("worldId", worldId);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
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
				// Passing null works because cancelUpdateDesc never reads its view argument.
				cancelUpdateDesc(null);
				break;
				
			default:
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	/**
	 * Saves the description on a worker thread, then posts code 4354 with the same text under
	 * worldDesc so the handler can run updateWorldDescSuccess.
	 */
	static class UpdateWorldDescTask extends Thread {
		private WeakReference<UpdateWorldDescActivity> weakReference;
		private UpdateWorldDescActivity activity;
		
		private String desc;
		
		public UpdateWorldDescTask(Context context, String desc) {
			weakReference = new WeakReference<UpdateWorldDescActivity>(
					(UpdateWorldDescActivity) context);
			activity = weakReference.get();
			this.desc = desc;
		}

		public void run() {
			super.run();			
			activity.worldService.updateZTWorldDesc(
					activity.worldId, desc);

			Message msg = new Message();
			msg.what = 4354;
			Bundle data=new Bundle();
			data.putSerializable("worldDesc", desc);
			msg.setData(data);
			activity.mHandler.sendMessage(msg);
		}
	}
	
	static class UpdateWorldDescHandler extends BaseHandler {
		private WeakReference<UpdateWorldDescActivity> weakReference;
		private UpdateWorldDescActivity activity;

		public UpdateWorldDescHandler(Context context) {
			super(context);
			weakReference = new WeakReference<UpdateWorldDescActivity>(
					(UpdateWorldDescActivity) context);
			activity = weakReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			// Dispatches by the code each worker thread sets: 4353 carries the queried world under
			// worldInfo, and 4354 carries the saved text under worldDesc.
			switch (msg.what) {
			case 4353:
				ZTWorldDto worldDto=(ZTWorldDto) msg.getData().getSerializable("worldInfo");
				activity.initWorldInfo(worldDto);
				break;
			case 4354:
				String worldDesc=msg.getData().getString("worldDesc");
				activity.updateWorldDescSuccess(worldDesc);
				break;
				

			default:
				break;
			}
		}
	}
	
	
	static class QueryZTWorldTask extends Thread {
		private WeakReference<UpdateWorldDescActivity> weakReference;
		private UpdateWorldDescActivity activity;
		private Integer worldId;
		
		public QueryZTWorldTask(Context context, Integer worldId) {
			weakReference = new WeakReference<UpdateWorldDescActivity>(
					(UpdateWorldDescActivity) context);
			activity = weakReference.get();
			this.worldId=worldId;
		}

		public void run() {
			super.run();			
			// The world is fetched on this worker thread and reaches the editor only through the
			// 4353 message to the handler.
			ZTWorldDto worldDto=activity.worldService.getZTWorldWithoutEmptyTipById(worldId);
			Message msg = new Message();
			msg.what = 4353;
			Bundle data=new Bundle();
			data.putSerializable("worldInfo", worldDto);
			msg.setData(data);
			activity.mHandler.sendMessage(msg);
		}
	}
}
