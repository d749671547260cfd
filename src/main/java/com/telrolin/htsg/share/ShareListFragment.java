/*
 * Shows the share jobs held by a bound ShareService as a list, with one progress bar per job.
 * Creating the view binds the service and registers a receiver for a progress-update broadcast.
 * The adapter is created and attached only once the service connects, so the list stays empty
 * until then. Each broadcast and each addShareInfo call makes the adapter redraw, and the adapter
 * reads the service's list afresh on every call. Tapping a row opens EditableZoomTourActivity for
 * that row's world, and onDestroy unregisters the receiver and unbinds.
 */
package com.telrolin.htsg.share;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.pojo.ShareInfo;
import com.telrolin.htsg.localcenter.EditableZoomTourActivity;
import com.telrolin.htsg.navigation.BaseNavigationFragment;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShareListFragment extends BaseNavigationFragment {
	private static final String Tag = "ShareListFragment";
	
	private View rootView;

	private LayoutInflater inflater;

	private ShareService mShareWorldService;

	private ListView mListView;
	private ShareListViewAdapter mListAdapter;
	private boolean mIsBound = false;

	/**
	 * Adapter creation waits for the binder so that getShareInfoList has a service to read from;
	 * onServiceDisconnected clears the service but leaves the adapter attached.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mShareWorldService = ((ShareService.ShareWorldBinder) service).getService();
			mListAdapter = new ShareListViewAdapter(ShareListFragment.this);
			mListView.setAdapter(mListAdapter);
		}

		public void onServiceDisconnected(ComponentName className) {
			mShareWorldService = null;

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.zhitu_maintain_share_list, null);

		init();
		return rootView;
	}

	/**
	 * Binding and receiver registration run on every onCreateView, while onDestroy undoes them
	 * once. The list view can be looked up after bindService returns because the connection
	 * callback is delivered later on the main thread.
	 */
	private void init() {
		inflater = LayoutInflater.from(getActivity());

		bindShareWorldService();
		registerShareWorldReceiver();

		rootView.findViewById(R.id.relativeLayout_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNavigatioMenu();
			}
		});

		rootView.findViewById(R.id.btn_share_test).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		mListView = (ListView) rootView.findViewById(R.id.listview);
	}

	/**
	 * Hands the job to the service and redraws at once, since the adapter keeps no copy of the
	 * list. It needs the service to be connected, because the service and adapter fields are set
	 * only in onServiceConnected.
	 */
	public void addShareInfo(ShareInfo shareInfo) {
		mShareWorldService.share(shareInfo);
		mListAdapter.notifyDataSetChanged();
	}

	private List<ShareInfo> getShareInfoList() {
		return mShareWorldService.getShareInfoList();
	}

	/* 绑定分享服务 */
	private void bindShareWorldService() {
		getActivity().bindService(new Intent(getActivity(), ShareService.class), mConnection,
				Context.BIND_AUTO_CREATE);
		// Set as soon as the bind is requested rather than on connection, so an unbind is
		// attempted whenever a bind was asked for.
		mIsBound = true;
	}

	/* 解除绑定分享服务 */
	private void unbindShareWorldService() {
		// Guards against a second unbindService, which Android rejects with an exception for a
		// connection that is no longer bound.
		if (mIsBound) {
			getActivity().unbindService(mConnection);
			mIsBound = false;
		}
	}

	private void registerShareWorldReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.telrolin.htsg.maintain.SHARE_UPDATE_PROGRESS");
		getActivity().registerReceiver(mReceiver, mIntentFilter);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The null check drops broadcasts that arrive before the service has connected and the
			// adapter exists.
			if ("com.telrolin.htsg.maintain.SHARE_UPDATE_PROGRESS".equals(intent.getAction()) && mListAdapter != null)
				mListAdapter.notifyDataSetChanged();
		}
	};

	private void unRegisterShareWorldReceiver() {
		getActivity().unregisterReceiver(mReceiver);
	}

	private void showWorld(Integer worldId) {
		// Opens the tour screen for one world, passing optType 1 and the world id as extras.
		Intent intent = new Intent(getActivity(), EditableZoomTourActivity.class);
		intent.putExtra("optType", 1);
		intent.putExtra("worldId", worldId);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterShareWorldReceiver();
		if (mIsBound)
			unbindShareWorldService();
	}
	
	/**
	 * Holds no data of its own: every method asks the fragment, and through it the service, for
	 * the current list, so counts and rows follow the service's state on each redraw. Row height
	 * comes from a dimension resource and is applied to each new row through one shared params
	 * object.
	 */
	private static class ShareListViewAdapter extends BaseAdapter {
		private WeakReference<ShareListFragment> weakReference;
		private ShareListFragment fragment;

		private AbsListView.LayoutParams mParams;

		public ShareListViewAdapter(Fragment fragment) {
			weakReference = new WeakReference<ShareListFragment>((ShareListFragment)fragment);
			this.fragment = weakReference.get();
			int shareItemHeight = fragment.getResources().getDimensionPixelSize(
					R.dimen.maintain_share_list_item_height);
			mParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, shareItemHeight);
		}

		@Override
		public int getCount() {
			return fragment.getShareInfoList().size();
		}

		@Override
		public Object getItem(int position) {
			return fragment.getShareInfoList().get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the world id as the row id, so two jobs for the same world share an id.
			return fragment.getShareInfoList().get(position).getWorldId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShareInfo shareInfo = fragment.getShareInfoList().get(position);
			Integer worldId = shareInfo.getWorldId();

			View intemView;
			// Recycled rows keep the layout params they were given, so only newly inflated rows
			// need them set.
			if (convertView == null) {
				intemView = fragment.inflater.inflate(R.layout.zhitu_maintain_share_list_item, null);
				intemView.setLayoutParams(mParams);
			} else {
				intemView = convertView;
			}

			// The listener is replaced on each bind, because a recycled row may now show a
			// different world.
			intemView.findViewById(R.id.btn_share_bg).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.showWorld(worldId);
				}
			});

			int progress = shareInfo.getProgress();
			ProgressBar progressBar=((ProgressBar) intemView.findViewById(R.id.progressBar));
			progressBar.setProgress(progress);
			return intemView;

		}

	}
}
