/*
 * A FrameLayout widget that shows a paged carousel: either "hot" items six per page or recommended
 * users three per page, with a "(current/total)" counter and a tap target that moves to the next
 * page. Each setHotData or setRecommendData call drops the whole child hierarchy and re-runs
 * init(), which gives it a fresh ViewPager, adapter and listener. It then inflates one page per
 * group into mPageViews, which the inner adapter reads on every call. The caller is passed as a
 * plain Object and tested against IndexFragment and OtherHomeIndexActivity to restore and save the
 * page index and to forward clicks. An optional timer auto-advances pages through a Handler, and
 * touch dispatch asks a parent ListView not to intercept drags.
 */
package com.telrolin.ui.common.widget.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.common.keeper.UserInfoKeeper;
import com.telrolin.htsg.common.pojo.ShowWorldDto;
import com.telrolin.htsg.common.pojo.UserOnlineInfo;
import com.telrolin.htsg.common.util.MathUtil;
import com.telrolin.htsg.onlinesquare.IndexFragment;
import com.telrolin.htsg.otherhome.OtherHomeIndexActivity;
import com.callario.core.DisplayImageOptions;
import com.callario.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class View2Pagers extends FrameLayout {
	private static final String TAG = View2Pagers.class.getSimpleName();
	private Context mContext = null;
	/**
	 * Page views in pager order. The adapter takes its count from this list and looks views up by
	 * position, so it must be filled before notifyDataSetChanged is called.
	 */
	private ArrayList<View> mPageViews = new ArrayList<View>();
	private ViewGroup mPointsViewGroup = null;
	private ViewPager mViewPager = null;
	private GuidePageAdapter mGuidePageAdapter = null;
	private GuidePageChangeListener mGuidePageChangeListener = null;
	/**
	 * Indicator dot views filled by showPointLayout, one per page.
	 */
	private ImageView[] mPointViews = null;
	/**
	 * When true, the next timer tick is used up without changing the page, and the flag is reset
	 * to false.
	 */
	private boolean mIsSwitched = false;
	
	/**
	 * When set, dispatchTouchEvent turns this list's touch interception on and off.
	 */
	private ListView parentListView;
	
	/**
	 * Tap target that each set*Data call rebinds to step to the next page, wrapping to the first.
	 */
	private View mLinearLayoutMore;
	/**
	 * Counter label in the form "(page/total)", with the page number 1-based.
	 */
	private TextView textCount;

	public View2Pagers(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public View2Pagers(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Inflating with attachToRoot true makes the layout's views children of this FrameLayout, so
	 * the findViewById calls below search this widget. When init() runs again, removeAllViews must
	 * come first; otherwise a second copy is added and lookups can return the old views.
	 */
	private void init() {
		LayoutInflater.from(mContext).inflate(R.layout.zhitu_square_index_hot_item, this, true);
		mPointsViewGroup = (ViewGroup) findViewById(R.id.zhitu_view2pagers_PointsLayout);
		
		mLinearLayoutMore = findViewById(R.id.relativelayout_zhitu_info);
		textCount = (TextView) findViewById(R.id.textview_count);
		
		ImageView image_title_world_bg = (ImageView) findViewById(R.id.image_title_world_bg);
		image_title_world_bg.setImageResource(R.drawable.zhitu_homepage_index_bg_title);
		
		mViewPager = (ViewPager) findViewById(R.id.zhitu_view2pagers_ViewPager);
		// A new adapter and listener are created and assigned on every init(), so the lazy getters
		// below find these fields already set.
		mGuidePageAdapter = new GuidePageAdapter();
		mGuidePageChangeListener = new GuidePageChangeListener();
		mViewPager.setAdapter(mGuidePageAdapter);
		mViewPager.setOnPageChangeListener(mGuidePageChangeListener);
	}

	public ListView getParentListView() {
		return parentListView;
	}

	public void setParentListView(ListView parentListView) {
		this.parentListView = parentListView;
	}

	/**
	 * Returns the adapter made by init(). A new one is created only if the field is still null.
	 */
	private GuidePageAdapter getGuidePageAdapter() {
		if (mGuidePageAdapter == null) {
			mGuidePageAdapter = new GuidePageAdapter();
		}
		return mGuidePageAdapter;
	}

	private GuidePageChangeListener getGuidePageChangeListener() {
		if (mGuidePageChangeListener == null) {
			mGuidePageChangeListener = new GuidePageChangeListener();
		}
		return mGuidePageChangeListener;
	}

	/**
	 * Null or empty input logs and returns, and the widget keeps its previous content. Otherwise
	 * the steps run in this order: rebuild the views, clear the pages, build new pages, notify the
	 * adapter, restore the caller's page and show the counter.
	 */
	public void setHotData(List<ShowWorldDto> galleryList,ImageLoader imageLoader, DisplayImageOptions options, DisplayMetrics mDisplayMetrics,Object indexFragment) {
		if(galleryList == null || galleryList.size() == 0){
			Log.e(TAG, "error !");
			return;
		}
		// The previous hierarchy is removed, then init() inflates the layout into this view again
		// and installs a new adapter and change listener on the pager it finds by id.
		removeAllViews();
		init();
		TextView textviewSort = (TextView) this.findViewById(R.id.textview_sort);
		textviewSort.setText("每日精选");
		// mPageViews is a field and survives removeAllViews, so it must be cleared here. Without
		// this, the new pages would be appended after the old ones.
		if (mPageViews.size() > 0) {
			mPageViews.clear();
		}
		
		//计算page的数量，一次6个
		int count = MathUtil.getPageByTotal(6, galleryList.size());
		// count sets how many six-slot pages showHotLayout inflates and also the total shown in
		// the counter.
		showHotLayout(count,galleryList,imageLoader,options,mDisplayMetrics,indexFragment);
		// Notifying before setCurrentItem lets the adapter report the new page count when the
		// pager moves.
		mGuidePageAdapter.notifyDataSetChanged();
		
		// Restores the page last saved on the caller. For any other caller type, the newly
		// inflated pager stays on its first item.
		if(indexFragment instanceof IndexFragment){
			mViewPager.setCurrentItem(((IndexFragment)indexFragment).pageHotIndex, true);
		}else if(indexFragment instanceof OtherHomeIndexActivity){
			mViewPager.setCurrentItem(((OtherHomeIndexActivity)indexFragment).pageHotIndex, true);
		}
		
		// For example, a restored index of 1 with count 3 shows "(2/3)".
		textCount.setText("("+(mViewPager.getCurrentItem()+1)+"/"+count+")");
		mLinearLayoutMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps forward with wraparound, using the number of built pages: with 3 pages,
				// index 2 goes to 0 and index 0 goes to 1. The new index is saved back on the
				// caller so the next rebuild restores it.
				int index = View2Pagers.this.mViewPager.getCurrentItem();
				int count = (mPageViews == null ? 0 : mPageViews.size());
				if (index < count - 1){
					index++;
				} else {
					index = 0;
				}
				View2Pagers.this.mViewPager.setCurrentItem(index, true);
				
				if(indexFragment instanceof IndexFragment){
					((IndexFragment)indexFragment).pageHotIndex = index;
				}else if(indexFragment instanceof OtherHomeIndexActivity){
					((OtherHomeIndexActivity)indexFragment).pageHotIndex = index;
				}
			}
		});
	}
	
	/**
	 * Same rebuild sequence as setHotData, but for users grouped three per page. The stored index
	 * is pageRecommendIndex.
	 */
	public void setRecommendData(List<UserOnlineInfo> friendList,ImageLoader imageLoader, DisplayImageOptions options, DisplayMetrics mDisplayMetrics,Object indexFragment) {
		if(friendList == null || friendList.size() == 0){
			Log.e(TAG, "error !");
			return;
		}
		removeAllViews();
		init();
		TextView textviewSort = (TextView) this.findViewById(R.id.textview_sort);
		textviewSort.setText("明星用户");
		if (mPageViews.size() > 0) {
			mPageViews.clear();
		}
		int count = MathUtil.getPageByTotal(3, friendList.size());
		showRecommendLayout(count,friendList,imageLoader,options,mDisplayMetrics,indexFragment);
		mGuidePageAdapter.notifyDataSetChanged();
		// page is set only in the two caller branches. For any other caller, the counter keeps the
		// text from the layout.
		final int page;
		if(indexFragment instanceof IndexFragment){
			mViewPager.setCurrentItem(((IndexFragment)indexFragment).pageRecommendIndex, true);
			// The counter is built from the stored index, not from the pager. For example,
			// pageRecommendIndex 0 gives "(1/count)".
			page = ((IndexFragment)indexFragment).pageRecommendIndex + 1;
			textCount.setText("("+page+"/"+count+")");
		}else if(indexFragment instanceof OtherHomeIndexActivity){
			mViewPager.setCurrentItem(((OtherHomeIndexActivity)indexFragment).pageRecommendIndex, true);
			page = ((OtherHomeIndexActivity)indexFragment).pageRecommendIndex + 1;
			textCount.setText("("+page+"/"+count+")");
		}
		
		mLinearLayoutMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same wraparound step as the hot tap handler; the result is saved into
				// pageRecommendIndex.
				int index = View2Pagers.this.mViewPager.getCurrentItem();
				int count = (mPageViews == null ? 0 : mPageViews.size());
				if (index < count - 1){
					index++;
				} else {
					index = 0;
				}
				View2Pagers.this.mViewPager.setCurrentItem(index, true);
				
				if(indexFragment instanceof IndexFragment){
					((IndexFragment)indexFragment).pageRecommendIndex = index;
				}else if(indexFragment instanceof OtherHomeIndexActivity){
					((OtherHomeIndexActivity)indexFragment).pageRecommendIndex = index;
				}
			}
		});
	}
	
	/**
	 * Rebuilds count dots, with the first one using the focused drawable. The group is hidden when
	 * there are 0 or 1 pages. Sizes are raw pixels: a 10x10 dot inside a 30x10 cell.
	 */
	private void showPointLayout(int count) {
		mPointViews = new ImageView[count];
		if(count <= 1){
			mPointsViewGroup.setVisibility(View.GONE);
		}else{
			mPointsViewGroup.setVisibility(View.VISIBLE);
		}
		mPointsViewGroup.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new LayoutParams(10, 10));
			mPointViews[i] = imageView;
			if (i == 0) {
				mPointViews[i].setBackgroundResource(R.drawable.zhitu_common_page_indicator_focused);
			} else {
				mPointViews[i].setBackgroundResource(R.drawable.zhitu_common_page_indicator);
			}
			RelativeLayout mRelativeLayout = new RelativeLayout(mContext);
			mRelativeLayout.addView(mPointViews[i]);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(30, 10);
			mPointsViewGroup.addView(mRelativeLayout, lp);
		}
	}
	
	/**
	 * The five id lists run in parallel by slot 0 to 5. Entry i in each list is a view inside the
	 * same grid cell of the inflated page.
	 */
	private void showHotLayout(int count,List<ShowWorldDto> galleryList,ImageLoader imageLoader, DisplayImageOptions options, DisplayMetrics mDisplayMetrics,final Object indexFragment){

		List<Integer> btnBgList = new ArrayList<Integer>();
		btnBgList.add(R.id.btn_titleworld_bg0);
		btnBgList.add(R.id.btn_titleworld_bg1);
		btnBgList.add(R.id.btn_titleworld_bg2);
		btnBgList.add(R.id.btn_titleworld_bg3);
		btnBgList.add(R.id.btn_titleworld_bg4);
		btnBgList.add(R.id.btn_titleworld_bg5);
		
		List<Integer> fragLayoutList = new ArrayList<Integer>();
		fragLayoutList.add(R.id.framelayout_img0);
		fragLayoutList.add(R.id.framelayout_img1);
		fragLayoutList.add(R.id.framelayout_img2);
		fragLayoutList.add(R.id.framelayout_img3);
		fragLayoutList.add(R.id.framelayout_img4);
		fragLayoutList.add(R.id.framelayout_img5);
		
		List<Integer> titleList = new ArrayList<Integer>();
		titleList.add(R.id.titleworld_img0);
		titleList.add(R.id.titleworld_img1);
		titleList.add(R.id.titleworld_img2);
		titleList.add(R.id.titleworld_img3);
		titleList.add(R.id.titleworld_img4);
		titleList.add(R.id.titleworld_img5);
		
		List<Integer> labelList = new ArrayList<Integer>();
		labelList.add(R.id.textview_label0);
		labelList.add(R.id.textview_label1);
		labelList.add(R.id.textview_label2);
		labelList.add(R.id.textview_label3);
		labelList.add(R.id.textview_label4);
		labelList.add(R.id.textview_label5);
		
		List<Integer> contentList = new ArrayList<Integer>();
		contentList.add(R.id.linearlayout_content0);
		contentList.add(R.id.linearlayout_content1);
		contentList.add(R.id.linearlayout_content2);
		contentList.add(R.id.linearlayout_content3);
		contentList.add(R.id.linearlayout_content4);
		contentList.add(R.id.linearlayout_content5);
		
		// The cell size is a third of the screen width minus six paddings. For example,
		// widthPixels 1080 with a 10px padding gives width 1020 and size (int)336.6 = 336.
		final int width = (int) (mDisplayMetrics.widthPixels - 6 * mContext.getResources().getDimension(R.dimen.homepage_zhituworld_padding));
		final int size = (int) (width * 0.33);
		
		// The pager is three quarters of the screen width tall (1080 gives 810). The outer frame
		// adds 10 pixels plus the info bar dimension.
		int viewpagerHeight = (int) ((double) mDisplayMetrics.widthPixels * 0.75);
		int mainHeight = viewpagerHeight + 10 + getResources().getDimensionPixelOffset(R.dimen.zhitu_square_index_zhitu_info);
		View main = (View) findViewById(R.id.framelayout_titleworld_main);
		main.getLayoutParams().height = mainHeight;
		mViewPager.getLayoutParams().height = viewpagerHeight;
		// Page m covers list items m*6 through m*6+5.
		for (int m = 0; m < count; m++) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.zhitu_square_index_hot_grid_item,null);
			int index = m*6;
			for (int i = 0; i < 6; i++) {
				final int j = index + i;
				// The first slot past the end is made INVISIBLE, which keeps its space, and the
				// loop stops. For example, with 8 items, page 1 fills slots 0 and 1, hides slot 2,
				// and leaves slots 3 to 5 as the layout defines them.
				if (j >= galleryList.size()) {
					view.findViewById(contentList.get(i)).setVisibility(View.INVISIBLE);
					break;
				}else{
					view.findViewById(contentList.get(i)).setVisibility(View.VISIBLE);
				}
				// Taken once per slot so that the click listener below keeps this item's DTO.
				final ShowWorldDto worldDto = galleryList.get(j);
				//图片
				view.findViewById(btnBgList.get(i)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(indexFragment instanceof IndexFragment){
							((IndexFragment) indexFragment).showWorldInfo(worldDto.getId(),worldDto.getLabelInfo().getLabelName());
						}else if(indexFragment instanceof OtherHomeIndexActivity){
							((OtherHomeIndexActivity) indexFragment).showWorldInfo(worldDto.getId(),worldDto.getLabelInfo().getLabelName());
						}
					}
				});
				
				//调整按钮大小，为了好看
				view.findViewById(fragLayoutList.get(i)).getLayoutParams().width = size;
				// Both sides get the same computed size, so each image frame is square.
				view.findViewById(fragLayoutList.get(i)).getLayoutParams().height = size;
				
				//标签内容
				TextView label = (TextView) view.findViewById(labelList.get(i));
				// The label name is shown wrapped in '#' on both sides.
				label.setText("#"+worldDto.getLabelInfo().getLabelName()+"#");
								
				String titlePath = worldDto.getTitleThumbPath();
				ImageView imageView = (ImageView) view.findViewById(titleList.get(i));
				
				// A null path skips loading, and the freshly inflated ImageView keeps its layout
				// default.
				if(titlePath != null){
					imageLoader.displayImage(titlePath, imageView, options);
				}
			}
			mPageViews.add(view);
		}
	}
	
	/**
	 * Three slots per page. viewList holds the two dividers, and divider i-1 sits before slot i.
	 */
	private void showRecommendLayout(int count,List<UserOnlineInfo> friendList,ImageLoader imageLoader, DisplayImageOptions options, DisplayMetrics mDisplayMetrics,final Object indexFragment){
		List<Integer> avatarList = new ArrayList<Integer>();
		avatarList.add(R.id.imageview_avatar0);
		avatarList.add(R.id.imageview_avatar1);
		avatarList.add(R.id.imageview_avatar2);
		
		List<Integer> usernameList = new ArrayList<Integer>();
		usernameList.add(R.id.textview_username0);
		usernameList.add(R.id.textview_username1);
		usernameList.add(R.id.textview_username2);
		List<Integer> userdescList = new ArrayList<Integer>();
		userdescList.add(R.id.textview_userdesc0);
		userdescList.add(R.id.textview_userdesc1);
		userdescList.add(R.id.textview_userdesc2);
		
		List<Integer> contentList = new ArrayList<Integer>();
		contentList.add(R.id.relativeLayout_content0);
		contentList.add(R.id.relativeLayout_content1);
		contentList.add(R.id.relativeLayout_content2);
		
		List<Integer> viewList = new ArrayList<Integer>();
		viewList.add(R.id.view_divide1);
		viewList.add(R.id.view_divide2);
		
		List<Integer> concernList = new ArrayList<Integer>();
		concernList.add(R.id.button_concern0);
		concernList.add(R.id.button_concern1);
		concernList.add(R.id.button_concern2);
		
		List<Integer> concernedList = new ArrayList<Integer>();
		concernedList.add(R.id.button_concerned0);
		concernedList.add(R.id.button_concerned1);
		concernedList.add(R.id.button_concerned2);
		
		List<Integer> mutualList = new ArrayList<Integer>();
		mutualList.add(R.id.button_concerne_mutual0);
		mutualList.add(R.id.button_concerne_mutual1);
		mutualList.add(R.id.button_concerne_mutual2);
		
		for (int m = 0; m < count; m++) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.zhitu_square_index_hot_recommend_friend,null);
			int index = m * 3;
			for (int i = 0; i < 3; i++) {
				final int j = index + i;
				// A missing user hides its slot and the divider before it, then stops. For
				// example, with 4 users, page 1 shows user 3 in slot 0 and hides slot 1 and
				// divider 0.
				if (j >= friendList.size()) {
					view.findViewById(contentList.get(i)).setVisibility(View.INVISIBLE);
					if(i != 0){
						view.findViewById(viewList.get(i-1)).setVisibility(View.INVISIBLE);
					}
					break;
				}else{
					view.findViewById(contentList.get(i)).setVisibility(View.VISIBLE);
					if(i != 0){
						view.findViewById(viewList.get(i-1)).setVisibility(View.VISIBLE);
					}
				}
				
				// The order is concern, concerned, mutual. switchBtn picks a button by this
				// position.
				List<Button> listBtn = new ArrayList<Button>();
				
				// Final so the click listeners below keep this user.
				final UserOnlineInfo userinfoDto = friendList.get(j);
				TextView username = (TextView) view.findViewById(usernameList.get(i));
				username.setText(userinfoDto.getUserName());
				TextView userdesc = (TextView) view.findViewById(userdescList.get(i));
				userdesc.setText(userinfoDto.getDesc());
				
				String titlePath = userinfoDto.getUserAvatarL();
				ImageView imageView = (ImageView) view.findViewById(avatarList.get(i));
				
				if(titlePath != null){
					imageLoader.displayImage(titlePath, imageView, options);
				}
				
				//点击事件
				view.findViewById(contentList.get(i)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(indexFragment instanceof IndexFragment){
							((IndexFragment) indexFragment).showOtherHome(userinfoDto.getId());
						}else if(indexFragment instanceof OtherHomeIndexActivity){
							((OtherHomeIndexActivity) indexFragment).showOtherHome(userinfoDto.getId());
						}
					}
				});
				// The handlers receive j, the user's index in friendList, not the slot index on
				// the page.
				Button concernBtn = (Button) view.findViewById(concernList.get(i));
				concernBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(indexFragment instanceof IndexFragment){
							((IndexFragment) indexFragment).concern(j);
						}else if(indexFragment instanceof OtherHomeIndexActivity){
							((OtherHomeIndexActivity) indexFragment).concern(j);
						}
					}
				});
				// Both the "concerned" and the "mutual" buttons call cancelConcern with the same
				// list index.
				Button concernedBtn = (Button) view.findViewById(concernedList.get(i));
				concernedBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(indexFragment instanceof IndexFragment){
							((IndexFragment) indexFragment).cancelConcern(j);
						}else if(indexFragment instanceof OtherHomeIndexActivity){
							((OtherHomeIndexActivity) indexFragment).cancelConcern(j);
						}
					}
				});
				Button concernMutual = (Button)view.findViewById(mutualList.get(i));
				concernMutual.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(indexFragment instanceof IndexFragment){
							((IndexFragment) indexFragment).cancelConcern(j);
						}else if(indexFragment instanceof OtherHomeIndexActivity){
							((OtherHomeIndexActivity) indexFragment).cancelConcern(j);
						}
					}
				});
				listBtn.add(concernBtn);
				listBtn.add(concernedBtn);
				listBtn.add(concernMutual);
				boolean isMe;
				// The current user is found by comparing the user's id with the id stored for this
				// context. On that row all three buttons are hidden.
				if(userinfoDto.getId().equals(UserInfoKeeper.readUserId(mContext))){
					isMe = true;
				}else{
					isMe = false;
				}
				// -1 shows button 0 (concern), 0 shows button 1 (concerned), and 1 shows button 2
				// (mutual). Any other value skips switchBtn, so the buttons keep their layout
				// visibility.
				switch(userinfoDto.getIsMututal()){
					case -1:
						switchBtn(listBtn,0,isMe);
						break;
					case 0:
						switchBtn(listBtn,1,isMe);
						break;
					case 1:
						switchBtn(listBtn,2,isMe);
						break;
				}
			}
			mPageViews.add(view);
		}
	}
	
	/**
	 * Hides every button, then shows only the one whose index equals position, unless isMe is
	 * true. The Integer position is unboxed to compare with i.
	 */
	private void switchBtn(List<Button> listBtn,Integer position, boolean isMe){
		if(isMe){
			for(int i = 0;i < listBtn.size();i++){
				listBtn.get(i).setVisibility(View.GONE);
			}
		}else{
			for(int i = 0;i < listBtn.size();i++){
				listBtn.get(i).setVisibility(View.GONE);
				if(i == position){
					listBtn.get(i).setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Public hook to make the pager re-query the page count after the pages change.
	 */
	public void notiflyAdapter(){
		mGuidePageAdapter.notifyDataSetChanged();
	}

	/**
	 * Serves the prebuilt views in mPageViews instead of creating views, so the same view objects
	 * are added to and removed from the pager.
	 */
	class GuidePageAdapter extends PagerAdapter {
		private int mCurPos = 0;
		private int mPagesCount = 0;

		@Override
		public int getCount() {
			// Reads the list size again on every call, so the count follows mPageViews directly.
			mPagesCount = (mPageViews == null ? 0 : mPageViews.size());
			return mPagesCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity check is enough because instantiateItem returns the page view itself as the
			// key.
			return arg0 == arg1;
		}

		@Override
		public int getItemPosition(Object object) {
			// PagerAdapter's default returns POSITION_UNCHANGED, so existing pages are kept in
			// place on notifyDataSetChanged.
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Looks up the view by position in the current list and detaches it from the pager.
			View view = mPageViews == null ? null : mPageViews.get(position);
			ViewPager pViewPager = ((ViewPager)container);
			pViewPager.removeView(view);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Attaches the stored view. A view can have only one parent, so each page is attached
			// only while the pager holds it.
			View view = mPageViews == null ? null : mPageViews.get(position);
			ViewPager pViewPager = ((ViewPager)container);
			pViewPager.addView(view);
			return mPageViews == null ? null : mPageViews.get(position);
		}
/**
 * No state is restored, and saveState returns null, so pages are not kept across state saves.
 */
@Override
public void restoreState(Parcelable arg0, ClassLoader arg1) {
}

@Override
public Parcelable saveState() {
	return null;
}

/**
 * The update brackets need no work because views are added and removed directly in instantiateItem
 * and destroyItem.
 */
@Override
public void startUpdate(View arg0) {
}

@Override
public void finishUpdate(View arg0) {
}

	}

	/**
	 * Only onPageSelected acts. It keeps the counter in step with swipes, timer ticks and taps.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int index) {
		}
		@Override
		public void onPageScrolled(int index, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int index) {
			if(mPageViews != null && mPageViews.size() != 0){
				// 1-based display, for example index 2 of 5 pages shows "(3/5)".
				textCount.setText("("+(index+1)+"/"+mPageViews.size()+")");
			}
		}
	}

	/**
	 * Children handle the event first, so the pager still gets it. A move then asks the list (and
	 * its ancestors) not to intercept, which keeps horizontal drags inside this widget. Up or
	 * cancel hands control back.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean result = super.dispatchTouchEvent(ev);
		if(parentListView != null){
			switch (ev.getAction()) {
			
		        case MotionEvent.ACTION_CANCEL:// 手指离开listview后
		        case MotionEvent.ACTION_UP:
		        	parentListView.requestDisallowInterceptTouchEvent(false);
		            break;
		 
		        case MotionEvent.ACTION_MOVE:
		            parentListView.requestDisallowInterceptTouchEvent(true);
		            break;
			}
		}
		return result;
	}
	
	
    //定时器，3秒后开始，每5秒切换一次页面
    private Timer mTimer = null;

    /**
     * Timer(true) runs tasks on a daemon thread, so the task only posts a message and the page
     * change happens in mHandler. The first tick comes after 3000 ms, then every 5000 ms. Each
     * call schedules one more task on the same timer.
     */
    public void startTimer() {
        if (mTimer == null) {
            mTimer = new Timer(true);
        }
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(TOAST_MSG_TIMER);
            }
        }, 3000, 5000);
    }

    /**
     * cancel drops every scheduled task. A cancelled Timer cannot schedule again, so the field is
     * nulled to let startTimer build a new one.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
    
    /**
     * Cancels the timer when this object is finalized, if stopTimer was not called earlier.
     */
    @Override
    protected void finalize() throws Throwable {
    	this.stopTimer();
    }
    
	private final int TOAST_MSG_TIMER = 0;
	/**
	 * Built with the no-argument constructor, so messages are handled on the looper of the thread
	 * that created this view. A tick wraps forward just like a tap, but it does not save the index
	 * on the caller.
	 */
	private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	switch(msg.what){
	        	case TOAST_MSG_TIMER: {
	        		if(mIsSwitched){
	        			mIsSwitched = false;
	        			break;
	        		}
	        	    int index = View2Pagers.this.mViewPager.getCurrentItem();
	        	    int count = (mPageViews == null ? 0 : mPageViews.size());
	        	    if (index < count - 1){
	                	index++;
	    			} else {
	    				index = 0;
	    			}
	        	    View2Pagers.this.mViewPager.setCurrentItem(index, true);
	    			break;
	        	}
        	}
        }
    };
	

}
