/*
 * Provides a layered zoom-tour view that moves between tours by zooming into a tapped point and
 * zooming back out of it. Four child layouts are stacked on one shared LayoutParams: logo,
 * background, a temporary layer for the view being animated, and thumbs. The adapter builds the
 * background, temporary and thumb views. enter pushes the tour id and tap point onto tourList, and
 * back pops that entry and reuses its point as the zoom pivot. Bit pairs in mSimpleFlags and the
 * busy flags of two AnimationCache objects gate every navigation call, and listeners in
 * simpleTourListenerInfo are called before and after each move.
 */
package com.telrolin.ui.localcenter.zoomtour;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telrolin.htsg.R;
import com.telrolin.htsg.localcenter.zoomtour.RecycleViewBin;
import com.telrolin.htsg.localcenter.zoomtour.SimpleTourListenerInfo;
import com.telrolin.ui.common.widget.animation.AnimationCache;
import com.telrolin.ui.common.widget.animation.CacheAnimationListener;
import com.telrolin.ui.common.widget.view.TouchableLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses must supply the two layouts through getBgLayout and getThumbLayout. These are called
 * from init while the superclass constructor is still running, so subclass field initializers have
 * not yet run at that point.
 */
public abstract class SimpleZoomTour extends TouchableLayout {
	public static final String TAG = "SimpleZoomTour";
	/**
	 * Returned by getCurrentTourId and getPrevTourId when tourList is too short to hold the
	 * requested entry.
	 */
	public static final Integer NO_PREV_TOUR_TAG=-1;
	private static final int THUMB_HIDDEN = 1;
	private static final int THUMB_UNHIDDEN = 2;
	/**
	 * Each state is a pair of bits with its own mask: thumbs 1/2, back 0x04/0x08, loading
	 * 0x10/0x20. Because the masks do not overlap, setSimpleFlags can rewrite one pair without
	 * touching the others.
	 */
	private static final int THUMB_HIDDEN_MASK = THUMB_HIDDEN
			| THUMB_UNHIDDEN;
 	private static final int NOT_LOADING=0x20;
	
	protected static final int ALPHA = 150;
	protected WindowManager mWindowManager;

	protected ZoomTourAdapter mAdapter;
	protected RelativeLayout.LayoutParams mParams;
	protected int zoomtourTime;
	protected int zoomtourWidht, zoomtourHeight;
	protected int thumbDiameter;
	protected int thumbRadius;
	protected int dragThumbDiameter;
	protected int dragThumbRadius;
	/**
	 * Starts as THUMB_UNHIDDEN | BACK_ENABLED | NOT_LOADING, which is 0x26; see init.
	 */
	protected int mSimpleFlags;
 	protected Context mContext;
	/**
	 * Both caches carry a busy flag. enter, back, backToFirst and enterFirst do nothing while
	 * either flag is set or loading is on.
	 */
	protected AnimationCache mTmpAnimCache = new AnimationCache();
	protected AnimationCache mBGAnimCache = new AnimationCache();
	/**
	 * Stack of visited tours: index 0 is the first tour and the last entry is the current one.
	 * Each entry keeps the tap point that opened it, and going back uses that point as the pivot.
	 */
	protected List<ZoomTourThumbInfo> tourList = new ArrayList<ZoomTourThumbInfo>();
 	protected RecycleViewBin<ZoomTourThumbView> recycleViewBin;
	protected View.OnClickListener onOptClickListener;
 	protected SimpleTourListenerInfo simpleTourListenerInfo;
     private static final int LOADING=0x10;
     private static final int LOADING_MASK=LOADING|NOT_LOADING;
     private static final int BACK_ENABLED=0x04;
     private static final int BACK_DISABLED=0x08;
     private static final int BACK_ENABLED_MASK=BACK_ENABLED|BACK_DISABLED;
     /**
      * Example: drag diameter 80 and thumb diameter 60 give 40 - 30 = 10 pixels.
      */
     protected int thumbOffset;
     protected DimenConfigure dimenConfigure;

	/**
	 * This same object is given to this view in init before the centering rule is added to it.
	 */
	protected RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

	/**
	 * Holds the last temporary view the adapter built, so the next enter can pass it back to
	 * buildTourTmp.
	 */
	protected ScaleZoomRoundView tmpScaleView;
	protected RelativeLayout bgLayout;
	protected RelativeLayout thumbLayout;
	protected RelativeLayout tmpLayout;
	protected RelativeLayout logoLayout;

	protected RelativeLayout.LayoutParams processbarParams = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	public SimpleTourListenerInfo getSimpleTourListenerInfo() {
		return simpleTourListenerInfo;
	}

	protected View.OnClickListener thumbClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			thumbClickEvent(view);
		}
	};
	/**
	 * Tapping the current background goes back one level; setUpTour attaches this listener and
	 * clearTourSetUp removes it.
	 */
	protected View.OnClickListener bgClickListener  =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			back();
		}
	};

	public SimpleZoomTour(Context context, int w, int h) {
		super(context);
		mContext = context;
		zoomtourWidht = w;
		zoomtourHeight = h;
		init();
	}

	/**
	 * The order of the addView calls sets the drawing order: logo at the bottom, then background,
	 * then the temporary layer, with thumbs on top. All four layers share mParams, so the size
	 * setters resize them together.
	 */
	public void init() {
		mSimpleFlags = THUMB_UNHIDDEN | BACK_ENABLED | NOT_LOADING;

		setLayoutParams(layoutParams);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		zoomtourTime = getResources().getInteger(
				R.integer.localcenter_zoomtour_anim_time);
		thumbDiameter = getResources().getDimensionPixelSize(
				R.dimen.zoomtour_part_thumb_size);
		dragThumbDiameter=getResources().getDimensionPixelSize(R.dimen.localcenter_zoomtour_drag_thumb_diameter);
		// Example: thumb diameter 60 and drag diameter 80 give radii 30 and 40, so thumbOffset is
		// 10.
		thumbRadius = thumbDiameter / 2;
		dragThumbRadius=dragThumbDiameter / 2;
		thumbOffset=dragThumbRadius-thumbRadius;
		dimenConfigure=DimenConfigure.getInstance(getContext());
		simpleTourListenerInfo = new SimpleTourListenerInfo();
		recycleViewBin=new RecycleViewBin<ZoomTourThumbView>();
 		// These abstract calls run during construction, so a subclass must not rely on its own
 		// instance fields here.
 		bgLayout =  getBgLayout();
		thumbLayout = getThumbLayout();

		mParams = new RelativeLayout.LayoutParams(zoomtourWidht, zoomtourHeight);
		mParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		bgLayout.setLayoutParams(mParams);
		thumbLayout.setLayoutParams(mParams);

		tmpLayout = new RelativeLayout(mContext);
		tmpLayout.setLayoutParams(mParams);

		logoLayout = new RelativeLayout(mContext);
		logoLayout.setBackgroundColor(getContext().getResources().getColor(R.color.black));
		logoLayout.setLayoutParams(mParams);

		addView(logoLayout);
		addView(bgLayout);
		addView(tmpLayout);
		addView(thumbLayout);

	}
	public  RecycleViewBin<ZoomTourThumbView> getRecycleViewBin(){
	return recycleViewBin;
}
	public  DimenConfigure getDimenConfigure(){
		return dimenConfigure;
	}
	/**
	 * The tour id and the thumb's point are read from view tags and passed straight to enter. Only
	 * views that carry these three tags can use this listener.
	 */
	protected void thumbClickEvent(View view){
		ZoomTourThumbView thumb=(ZoomTourThumbView)view;
		enter((Integer) thumb.getTag(R.id.tag_tour_id),
				(Integer) thumb.getTag(R.id.tag_px),
				(Integer) thumb.getTag(R.id.tag_py));
	}
	public abstract RelativeLayout getBgLayout();
	public abstract RelativeLayout getThumbLayout();

	public ZoomTourAdapter getAdapter() {
		return mAdapter;
	}

	public void setAdapter(ZoomTourAdapter adapter) {
		mAdapter = adapter;
	}

	public AnimationCache getAnimationCache() {
		return mTmpAnimCache;
	}

	/**
	 * Only the temporary-layer cache is replaced; mBGAnimCache stays the same object.
	 */
	public void setmAnimationCache(AnimationCache animationCache) {
		mTmpAnimCache = animationCache;
	}

	public boolean isHideThumb() {
		return (mSimpleFlags & THUMB_HIDDEN) == THUMB_HIDDEN;
	}

 
	public void setHideThumb(boolean isHideThumb) {
		setSimpleFlags(isHideThumb ? THUMB_HIDDEN : THUMB_UNHIDDEN,
				THUMB_HIDDEN_MASK);
	}
	private void setSimpleFlags(int flags, int mask) {
		// Clears the masked bits, then sets the chosen bit. Example: 0x26 with setHideThumb(true)
		// gives mask 0x3, so 0x26 & ~0x3 = 0x24, then | 0x1 = 0x25.
		mSimpleFlags=(mSimpleFlags&~mask)|(flags&mask);
	}
	public boolean getEnableBack() {
		return (mSimpleFlags & BACK_ENABLED)==BACK_ENABLED;
	}
	public void enableBack(boolean enableBack) {
		setSimpleFlags(enableBack?BACK_ENABLED:BACK_DISABLED, BACK_ENABLED_MASK);
	}
	public int getZoomtourWidht() {
		return zoomtourWidht;
	}

	/**
	 * Changing mParams also changes the width of all four layers, because they share that object.
	 */
	public void setZoomtourWidth(int zoomtourWidht) {
		this.zoomtourWidht = zoomtourWidht;
		mParams.width = zoomtourWidht;
	}

	public int getZoomtourHeight() {
		return zoomtourHeight;
	}

	public void setZoomtourHeight(int zoomtourHeight) {
		this.zoomtourHeight = zoomtourHeight;
		mParams.height = zoomtourHeight;
	}

	
	public RelativeLayout getLogoLayout() {
		return logoLayout;
	}

	/**
	 * While this flag is set, every navigation entry point returns without doing anything.
	 */
	public void loading() {
		 setSimpleFlags(LOADING,LOADING_MASK);
	}

	/**
	 * Also clears both busy flags, which lets navigation resume even if an animation never
	 * reported its end.
	 */
	public void endLoading() {
		 setSimpleFlags(NOT_LOADING,LOADING_MASK);
mTmpAnimCache.setIsAnimation(false);
mBGAnimCache.setIsAnimation(false);
	}

	public boolean isLoading() {
		return (mSimpleFlags&LOADING)==LOADING;
	}

	/**
	 * The flag is kept in step with visibility because back and backToFirst use isHideThumb to
	 * decide whether thumbs must be shown again.
	 */
	public void showThumbs() {
		thumbLayout.setVisibility(View.VISIBLE);
		setHideThumb(false);
	}

	public void hideThumbs() {
		thumbLayout.setVisibility(View.GONE);
		setHideThumb(true);
	}

	public void clearTourList() {
		tourList.clear();
	}
	/**
	 * A removed thumb is handed to the bin so it can be reused; a null thumb is ignored.
	 */
	public void removeInThumbLayout(ZoomTourThumbView thumb){
		if(thumb!=null){
			thumbLayout.removeView(thumb);
			if(recycleViewBin!=null){
				recycleViewBin.putScrapView(thumb);
			}
		}
	}

	/**
	 * Zooms into the adapter's title tour from the centre of the tour area, for example point
	 * (360, 640) for a 720 x 1280 area.
	 */
	public void enterFirst() {
		if (!isLoading()&&!mTmpAnimCache.getIsAnimation()
				&& !mBGAnimCache.getIsAnimation()) {
			Integer tourId = mAdapter.getTitleId();
			enter(tourId, zoomtourWidht / 2, zoomtourHeight / 2);
		}
	}

	/**
	 * Fewer than two entries only shows a tip. Otherwise it animates straight from the current
	 * tour to the first one, using the current tour's tap point as the pivot, and reduces the list
	 * to the first entry. Unlike back(), it does not check the back-enabled flag or call
	 * mOnBackListener.
	 */
	public void backToFirst() {
		if (!isLoading()&&!mTmpAnimCache.getIsAnimation()
				&& !mBGAnimCache.getIsAnimation()) {
			int len = tourList.size();
			if (len < 1) {
				Toast.makeText(mContext,
						R.string.localcenter_zoomtour_set_title_tip,
						Toast.LENGTH_SHORT).show();
			} else if (len < 2) {
				Toast.makeText(mContext,
						R.string.localcenter_zoomtour_at_first_layer,
						Toast.LENGTH_SHORT).show();
			} else {
				if (isHideThumb()) {
					showThumbs();
				}

				if(simpleTourListenerInfo.enterPrevListener!=null){
					simpleTourListenerInfo.enterPrevListener.runBefore();
				}
				ZoomTourThumbInfo currTourInfo = tourList.get(len - 1);
				ZoomTourThumbInfo firstTourInfo = tourList.get(0);
				// The animation runs after this returns, so the list is already reduced to one
				// entry while the zoom-out is still playing.
				back(currTourInfo.getTourId(),firstTourInfo.getTourId(), currTourInfo.getPx(), currTourInfo.getPy());
				tourList.clear();
				tourList.add(firstTourInfo);
				Toast.makeText(mContext,
						R.string.localcenter_zoomtour_back_first_layer,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * The busy flags are set before any views are built, so taps during the transition are
	 * ignored. If the adapter reports the tour as not effective, the fetch listener gets the id
	 * and point, and tourList stays unchanged.
	 */
	public void enter(Integer tourId, Integer px, Integer py) {
		if (!isLoading()&&!mTmpAnimCache.getIsAnimation()
				&& !mBGAnimCache.getIsAnimation()) {
			if(simpleTourListenerInfo.enterNextListener!=null){
				simpleTourListenerInfo.enterNextListener.runBefore();
			}

			mTmpAnimCache.setIsAnimation(true);
			mBGAnimCache.setIsAnimation(true);
			if(!mAdapter.isTourEffect(tourId)){
				if(simpleTourListenerInfo.fetchMoreZoomTourListener!=null){
					simpleTourListenerInfo.fetchMoreZoomTourListener.fetch(tourId, px, py);
				}
			}else{
			BGImageView newBgImageView = mAdapter.buildTour(tourId, true, false);
			// The background's size tags decide the size of the temporary view that zooms in.
			Integer width = (Integer) newBgImageView.getTag(R.id.tag_width);
			Integer height = (Integer) newBgImageView
					.getTag(R.id.tag_height);
			ScaleZoomRoundView tmpView = mAdapter.buildTourTmp(tourId,
					width, height, tmpScaleView, true);
			tmpScaleView = tmpView;
			ZoomTourThumbView[] thumbViews = mAdapter.buildThumbViews(tourId);
			enter(tourId, px, py, tmpView, newBgImageView, thumbViews);
			// The entry is pushed right after the animation starts, so getCurrentTourId already
			// reports the new tour while it is playing.
			tourList.add(new ZoomTourThumbInfo(tourId, px, py));
			}
		}
	}

	/**
	 * Example: with [A, B, C], this animates from C back to B using C's tap point, and the list
	 * becomes [A, B]. Even a single entry is refused, because the first tour has nothing below it.
	 */
	public void back() {
		if (!isLoading()&&!mTmpAnimCache.getIsAnimation()
				&& !mBGAnimCache.getIsAnimation()&&getEnableBack()) {
			int len = tourList.size();
			if (len < 1) {
				Toast.makeText(mContext,
						R.string.localcenter_zoomtour_set_title_tip,
						Toast.LENGTH_SHORT).show();
			} else if (len < 2) {
				Toast.makeText(mContext,
						R.string.localcenter_zoomtour_at_first_layer,
						Toast.LENGTH_SHORT).show();
			} else {
				if( simpleTourListenerInfo.enterPrevListener!=null){
					simpleTourListenerInfo.enterPrevListener.runBefore();
				}

				// Hidden thumbs are shown again before going back, and the back listener is told
				// this happened.
				if (isHideThumb()) {
					showThumbs();
					if( simpleTourListenerInfo.mOnBackListener!=null){
						simpleTourListenerInfo.mOnBackListener.onBackAndShowThumb();
					}
				}

				// Set here rather than only in onAnimationStart, so a second back tap before the
				// animation begins is ignored.
				mTmpAnimCache.setIsAnimation(true);
				mBGAnimCache.setIsAnimation(true);

				ZoomTourThumbInfo currTourInfo = tourList.get(len - 1);
				ZoomTourThumbInfo tourInfo = tourList.get(len - 2);
				tourList.remove(len - 1);

				back(currTourInfo.getTourId(),tourInfo.getTourId(),currTourInfo.getPx(),currTourInfo.getPy());
			}
		}
	}
	
	public int getCurrentTourId() {
		int len = tourList.size();
	int	tourId=NO_PREV_TOUR_TAG;
		if (len < 1) {
	 
		} else {
			 
			ZoomTourThumbInfo currTourInfo = tourList.get(len - 1);
			tourId=currTourInfo.getTourId();
		}
		return tourId;
	}

	/**
	 * True only when at least two entries exist. It does not consider the busy, loading or
	 * back-enabled flags.
	 */
	public boolean isCanBack() {
		int len = tourList.size();
	 
		if (len < 1) {
	 
		} else if (len < 2) {
	 		} else {
	 			return true;
		}
		return false;
	}
	/**
	 * True while loading or while either layer is animating; this is the same condition that the
	 * navigation methods check.
	 */
	public boolean isAnimation(){
		return isLoading()||mTmpAnimCache.getIsAnimation()
		|| mBGAnimCache.getIsAnimation();
	}

	public int getPrevTourId() {
		int len = tourList.size();
		int tourId=NO_PREV_TOUR_TAG;
			if (len < 2) {
		 
			} else {
				ZoomTourThumbInfo currTourInfo = tourList.get(len - 2);
				tourId=currTourInfo.getTourId();
			}
			return tourId;
		}
	/**
	 * The adapter builds the target tour's background with both flags true, and the zoom-out is
	 * delegated to back(int, float, float, BGImageView, ...).
	 */
	protected void back(int currTourId, int tourId, int px, int py) {
		BGImageView newBgImageView = mAdapter.buildTour(tourId, true, true);
 		ZoomTourThumbView[] thumbViews = mAdapter.buildThumbViews(tourId);
		back(tourId,px, py,newBgImageView, thumbViews);

	}
	/**
	 * Zooms the given temporary view out from its own margins while the new background zooms out
	 * around the tap point in its own coordinates. Example: px 300 with a background left margin
	 * of 40 gives pivot x 260.
	 */
	protected void back(int currTourId, int tourId, int px, int py,
			ScaleZoomRoundView tmpView) {
 
		BGImageView newBgImageView = mAdapter.buildTour(tourId, false, true);
		ZoomTourThumbView[] thumbViews = mAdapter.buildThumbViews(tourId);
		int left = (Integer) tmpView.getTag(R.id.tag_left_margin);
		int top = (Integer) tmpView.getTag(R.id.tag_top_margin);
		TmpZoomOutAnimationSet tmpAnim = new TmpZoomOutAnimationSet(
				true, px, py, left, top);
		int bgLeft = (Integer) newBgImageView.getTag(R.id.tag_left_margin);
		int bgTop = (Integer) newBgImageView.getTag(R.id.tag_top_margin);

		int x = px - bgLeft, y = py - bgTop;

		BGZoomOutAnimationSet bgAnim = new BGZoomOutAnimationSet(true,
				x, y);
		tmpAnim.setDuration(zoomtourTime);
		bgAnim.setDuration(zoomtourTime);

		// Thumbs are recycled and the current background at index 0 is dropped before the new
		// views are attached.
		removeAllThumbs();
		bgLayout.removeViewAt(0);
		tmpLayout.addView(tmpView);
		bgLayout.addView(newBgImageView);

 		tmpAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mTmpAnimCache.setIsAnimation(true);
				mBGAnimCache.setIsAnimation(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				tmpView.clearAnimation();
				newBgImageView.clearAnimation();
				setUpTour(newBgImageView);
				removeAllThumbs();
			 
				tmpLayout.removeView(tmpView);
				if (thumbViews != null) {
					for (ZoomTourThumbView thumb : thumbViews) {
						setUpThumb(thumb);
						thumbLayout.addView(thumb);
					}
				}
				mTmpAnimCache.setIsAnimation(false);
				mBGAnimCache.setIsAnimation(false);
			}
		});

		newBgImageView.startAnimation(bgAnim);
		tmpView.startAnimation(tmpAnim);

	}

	
	/**
	 * With a background on screen, the background zooms into the tap point while the temporary
	 * view plays above it, and the views are swapped when the background animation ends. With no
	 * background (the title tour), thumbs slide out from the tap point instead.
	 */
	protected void enter(int tourId, float px, float py,
			ScaleZoomRoundView tmpView, BGImageView newBgImageView,
			ZoomTourThumbView... thumbViews) {

		int left = (Integer) tmpView.getTag(R.id.tag_left_margin);
		int top = (Integer) tmpView.getTag(R.id.tag_top_margin);

		TmpZoomInAnimationSet tmpAnim = new TmpZoomInAnimationSet(true, px,py,left, top);

		// An Animation holds one listener, so in the else branch this one is replaced by the
		// listener set there.
		tmpAnim.setAnimationListener(new CacheAnimationListener(mTmpAnimCache));
		tmpAnim.setDuration(zoomtourTime);
		// bgLayout is expected to hold at most the current background, always at index 0.
		if (bgLayout.getChildCount() > 0) {
			removeAllThumbs();
			ImageView currBgView = (ImageView) bgLayout.getChildAt(0);
			int bx = (Integer) currBgView
					.getTag(R.id.tag_left_margin);
			int by = (Integer) currBgView.getTag(R.id.tag_top_margin);
			// The pivot is the tap point relative to the current background's margins. Example: px
			// 300 and left margin 40 give 260.
			BGZoomInAnimationSet bgAnim = new BGZoomInAnimationSet(true,
					(int) px - bx, (int) py - by);
			bgAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mBGAnimCache.setIsAnimation(true);

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					 
					tmpLayout.removeView(tmpView);

					// The old background is replaced only after its zoom ends, and the image is
					// loaded after the new view is attached.
					bgLayout.removeViewAt(0);
					setUpTour(newBgImageView);
					bgLayout.addView(newBgImageView);
					for (ZoomTourThumbView thumb : thumbViews) {
						setUpThumb(thumb);
						thumbLayout.addView(thumb);
					}
					mAdapter.loadImage(tourId, newBgImageView);

					mBGAnimCache.setIsAnimation(false);
					if( simpleTourListenerInfo.enterNextListener!=null){
						simpleTourListenerInfo.enterNextListener.runAfter();
					}
				}
			});
			bgAnim.setDuration(zoomtourTime);
			currBgView.startAnimation(bgAnim);
			tmpLayout.addView(tmpView);
		} else {
			// no current background: entering the title tour
			mBGAnimCache.setIsAnimation(false);
			tmpAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					mTmpAnimCache.setIsAnimation(true);

					for (ZoomTourThumbView thumb : thumbViews) {
						setUpThumb(thumb);
						// Each thumb starts offset by the tap point minus its own point and slides
						// to zero. Example: px 360 and thumb px 100 give a start offset of 260.
						int x =(int)px-(Integer)thumb.getTag(R.id.tag_px);
						int y = (int)py - (Integer) thumb
								.getTag(R.id.tag_py);
						Animation anim = new TranslateAnimation(x,0,y,0);
						anim.setInterpolator(new DecelerateInterpolator());
						anim.setDuration(zoomtourTime);
						thumb.startAnimation(anim);
						thumbLayout.addView(thumb);
					}

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					tmpLayout.removeView(tmpView);
					setUpTour(newBgImageView);
					bgLayout.addView(newBgImageView);
					if( simpleTourListenerInfo.enterTitleZoomTourListener!=null){
						simpleTourListenerInfo.enterTitleZoomTourListener.enterTitle();
					}
					mAdapter.loadImage(tourId, newBgImageView);

					mTmpAnimCache.setIsAnimation(false);
					if( simpleTourListenerInfo.enterNextListener!=null){
						simpleTourListenerInfo.enterNextListener.runAfter();
					}
				}

			});
			tmpLayout.addView(tmpView);
		}
		// The temporary view animates in both branches; its end callback clears mTmpAnimCache in
		// the else branch.
		tmpView.startAnimation(tmpAnim);

	}

 
	/**
	 * Thumbs are offered to the bin while still attached, then removed, and then the bin commits
	 * the batch.
	 */
	protected void removeAllThumbs() {
		recycleThumbView();
		thumbLayout.removeAllViews();
		if(recycleViewBin!=null){
			recycleViewBin.commit();
		}
	}
	protected  void recycleThumbView(){
		if(recycleViewBin!=null){
			int count=thumbLayout.getChildCount();
		  // The loop stops early once the bin has no capacity left; any remaining thumbs are
		  // simply removed.
		  for(int i=0;i<count&&recycleViewBin.getRemainCapacity()>0;i++){
			  View childView=thumbLayout.getChildAt(i);
			  if(childView instanceof ZoomTourThumbView){
				  recycleViewBin.putToScrapViewCache((ZoomTourThumbView) childView);
			  }
		  }
		}
	}
	/**
	 * The outgoing background itself moves to the temporary layer and zooms out around the tap
	 * point relative to its own margins. The new background zooms out around the same point in its
	 * own coordinates.
	 */
	protected void back(int tourId, float px, float py,
			BGImageView newBgImageView, ZoomTourThumbView... thumbViews) {

		View prevBg = bgLayout.getChildAt(0);
		// Its click listener is removed first, so tapping the outgoing view during the animation
		// cannot trigger another back.
		clearTourSetUp(prevBg);
		int left = (Integer) prevBg.getTag(R.id.tag_left_margin);
		int top = (Integer) prevBg.getTag(R.id.tag_top_margin);

		TmpZoomOutAnimationSet tmpAnim = new TmpZoomOutAnimationSet(
				true, px-left, py-top);

		int pivotX = (int)px - (Integer) newBgImageView
				.getTag(R.id.tag_left_margin);
		int pivotY = (int)py - (Integer) newBgImageView.getTag(R.id.tag_top_margin);
		BGZoomOutAnimationSet bgAnim = new BGZoomOutAnimationSet(true,
				pivotX, pivotY);
		tmpAnim.setDuration(zoomtourTime);
		bgAnim.setDuration(zoomtourTime);
		removeAllThumbs();
		bgLayout.removeViewAt(0);
		// The view was removed from bgLayout first because an Android view can have only one
		// parent.
		tmpLayout.addView(prevBg);
		bgLayout.addView(newBgImageView);

		tmpAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				mTmpAnimCache.setIsAnimation(true);
				mBGAnimCache.setIsAnimation(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Animations are cleared before the outgoing view is detached and the new tour's
				// thumbs are attached.
				prevBg.clearAnimation();
				newBgImageView.clearAnimation();
				setUpTour(newBgImageView);
				removeAllThumbs();
				tmpLayout.removeView(prevBg);
				if (thumbViews != null) {
					for (ZoomTourThumbView thumb : thumbViews) {
						setUpThumb(thumb);
						thumbLayout.addView(thumb);
					}
				}
				
				mAdapter.loadImage(tourId, newBgImageView);
 
				mTmpAnimCache.setIsAnimation(false);
				mBGAnimCache.setIsAnimation(false);
				// runBefore was called by back() or backToFirst() before this transition started.
				if( simpleTourListenerInfo.enterPrevListener!=null){
					simpleTourListenerInfo.enterPrevListener.runAfter();
				}
			}
		});

		newBgImageView.startAnimation(bgAnim);
		prevBg.startAnimation(tmpAnim);
	}

	protected void setUpThumb(ZoomTourThumbView thumb) {
		thumb.setOnClickListener(thumbClickListener);
	}

	protected void setUpTour(View bgView) {

		bgView.setOnClickListener(bgClickListener);
	}

	/**
	 * Undoes setUpTour so a background that is leaving can no longer trigger back.
	 */
	protected void clearTourSetUp(View bgView) {
		bgView.setOnClickListener(null);
	}

	/**
	 * Slides the given thumbs out from a start point when the animation begins. At the end it
	 * attaches the new background, wires the thumbs and loads the image for the current tour.
	 */
	class TitleZoomInAnimationListener extends CacheAnimationListener {
		protected ImageView tmpView;
		protected ImageView newBGView;

		private ZoomTourThumbView[] thumbViews;

		private float fromXDelta;
		private float fromYDelta;

		public TitleZoomInAnimationListener(AnimationCache cache,
				float fromXDelta, float fromYDelta, ImageView tmpView,
				ImageView newBGView, ZoomTourThumbView... thumbViews) {
			super(cache);
			this.tmpView = tmpView;
			this.newBGView = newBGView;
			this.thumbViews = thumbViews;
			this.fromXDelta = fromXDelta;
			this.fromYDelta = fromYDelta;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			super.onAnimationStart(animation);
			for (ZoomTourThumbView thumb : thumbViews) {
				int x = (int) fromXDelta
						- (Integer) thumb.getTag(R.id.tag_px);
				int y = (int) fromYDelta
						- (Integer) thumb.getTag(R.id.tag_py);
				Animation anim = new TranslateAnimation(x, 0, y, 0);
				anim.setInterpolator(new DecelerateInterpolator());
				anim.setDuration(zoomtourTime);
				// Thumbs are attached and start sliding together with the animation; their click
				// listeners are set only at the end.
				thumbLayout.addView(thumb);
				thumb.startAnimation(anim);

			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			super.onAnimationRepeat(animation);
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			setUpTour(newBGView);
			bgLayout.addView(newBGView);
			if (thumbViews != null) {
				for (ZoomTourThumbView thumb : thumbViews) {
					setUpThumb(thumb);
				}
			}
			if( simpleTourListenerInfo.enterTitleZoomTourListener!=null){
				simpleTourListenerInfo.enterTitleZoomTourListener.enterTitle();
			}
			// The id is read from tourList when the animation ends, not stored when the listener
			// is created.
			mAdapter.loadImage(getCurrentTourId(), newBGView);
			super.onAnimationEnd(animation);
		}
	}
	
}
