/*
 * Lists and posts comments for the world passed in the intent. init builds the views, the avatar
 * loader and the pull-to-refresh list, then fetchComments starts a worker thread that asks
 * ZTWorldMaintainService for a page. The service replies through ZoomTourCommentHandler, which
 * calls fetchFirstPageSuccess or fetchMorePageSuccess. Paging state (commentStart, commentStartId,
 * maxCommentPage, hasFetchFirstPage, isLoading) is shared by these steps and reset by
 * refreshComments. Saving runs on its own thread and, on success, puts the new comment at the top.
 * The comment box accepts typing only while the Sina session is valid; otherwise a tap starts
 * authorization.
 */
package com.telrolin.htsg.onlinezoomtour;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.AuthorizeActivity;
import com.telrolin.htsg.common.pojo.ShowWorldDto;
import com.telrolin.htsg.common.pojo.UserInfo;
import com.telrolin.htsg.common.pojo.ZTWorldComment;
import com.telrolin.htsg.maintain.service.ZTWorldMaintainService;
import com.telrolin.ui.common.util.ImageCache;
import com.telrolin.ui.common.util.ImageFetcherCutter;
import com.telrolin.ui.common.util.ImageResizer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ZoomTourCommentActivity extends AuthorizeActivity{
	private static final String TAG = ZoomTourCommentActivity.class.getSimpleName();
	/**业务服务**/
	private ZTWorldMaintainService worldMaintainService;
	/**消息处理句柄**/
	private Handler mHandler;
	/**拥有者的布局加载器**/
	private LayoutInflater inflater;
	/**显示的世界**/
	private ShowWorldDto showWorldDto;
	/**
	 * Copied from showWorldDto in init and sent with every fetch request.
	 */
	private int worldId;
	/**评论编辑输入框文字字符上限**/
	private int maxTextCount = 120;
	//评论分页起始数
	private int commentStart = 1;
	//评论分页个数
	private int commentLimit = 10;
	//评论起始号
	private int commentStartId = 0;
	//评论总数
	private int commentTotalCount = 0;
	//评论最大页数
	private int maxCommentPage = 0;
	/**
	 * True only between refreshComments and the next first-page success; it is passed to the
	 * service with the fetch.
	 */
	private boolean isCommentRefresh = false;
	/**
	 * Lets only one fetch run at a time: set in loadingComments, cleared in hideLoadingComment on
	 * both success and failure.
	 */
	private boolean isLoading = false;
	/**true表示已经获取第一页数据了**/
	private boolean hasFetchFirstPage = false;
	
	/**评论布局**/
	private ProgressBar progressBar;
	/**
	 * Shown only while the first page loads; later loads show only progressBar.
	 */
	private LinearLayout progressLayoutTip;
	private PullToRefreshListView mCommentListView;
	/**
	 * Reads commentList through the activity on every call, so replacing the list in the handler
	 * is seen on the next notifyDataSetChanged.
	 */
	private CommentListViewAdapter mCommentListViewAdapter;
	/**
	 * Replaced whole by the handler after each successful fetch; saveCommentSuccess inserts at
	 * index 0.
	 */
	private List<ZTWorldComment> commentList;
	private EditText commentEditText;
	/**头像图片抓取器**/
	private ImageResizer avatarImageFetcher;
	private ImageCache avatarImageCache;
	
	//text watcher
	private TextWatcher mTextWatcher =new TextWatcher() {
		// Holds the sequence passed to beforeTextChanged; afterTextChanged compares its length
		// with maxTextCount.
		private CharSequence temp; //监听前的文本
		private int selectionStart; 
		private int selectionEnd;
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Selection is read before setText, which replaces both the text and its selection.
			selectionStart = commentEditText.getSelectionStart();
            selectionEnd = commentEditText.getSelectionEnd();
            if (temp.length() > maxTextCount) {
                s.delete(selectionStart - 1, selectionEnd);
                // The old selection end is kept so the cursor can be put back after setText.
                int tempSelection = selectionEnd;
                commentEditText.setText(s);
                commentEditText.setSelection(tempSelection);
            }
		}
	};
	/**评论列表项刷新监听**/
	private PullToRefreshBase.OnRefreshListener<ListView> commentListRefreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pulling from the end loads the next page; this mode is only set while pages remain.
			fetchComments();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before init, which looks up views from this layout.
		setContentView(R.layout.zhitu_square_zoomtour_comment);
		init();
	}
	
	/**
	 * 初始化
	 */
	public void init(){
		commentList = new ArrayList<ZTWorldComment>();
		worldMaintainService = ZTWorldMaintainService.getInstance(getApplicationContext());
		// A launching intent with no extras makes getExtras() return null and this line throw.
		showWorldDto = (ShowWorldDto) getIntent().getExtras().getSerializable("zoomtourInfo");
		worldId = showWorldDto.getId();
		// Created before any task starts, since both task types hand mHandler to the service.
		mHandler = new ZoomTourCommentHandler(this);
		inflater = LayoutInflater.from(this);
		commentEditText = (EditText) findViewById(R.id.edittext_comment);
		commentEditText.addTextChangedListener(mTextWatcher);
		
		// commentEditText must already be assigned, because the enable and disable paths configure
		// it.
		checkWeiboAuthStatus();
		
		//init image fetcher
		int avatarSize = getResources().getDimensionPixelSize(R.dimen.onlinesquare_zoomtourinfo_avatar_size);
		avatarImageFetcher = new ImageFetcherCutter(this, avatarSize);
		// The ImageFetcher takes care of loading images into our ImageView children asynchronously
		ImageCache.ImageCacheParams avatarCacheParams = new ImageCache.ImageCacheParams("zhitu_zoomtourinfo_avatar");
		// Finds or creates the avatar cache under this name and attaches it to the fetcher.
		avatarImageCache = ImageCache.findOrCreateCache(this, avatarCacheParams);
		avatarImageFetcher.setImageCache(avatarImageCache);
        avatarImageFetcher.setLoadingImage(R.drawable.zhitu_common_bg_avatar_empty);
		
		/**评论布局**/
		progressBar = (ProgressBar)findViewById(R.id.progressBar_refresh);
		progressLayoutTip = (LinearLayout)findViewById(R.id.linearlayout_progress);
		mCommentListView = (PullToRefreshListView)findViewById(R.id.listview_comment);
		// Paging stays off until fetchFirstPageSuccess finds more than one page.
		mCommentListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mCommentListView.setOnRefreshListener(commentListRefreshListener);	
		mCommentListViewAdapter = new CommentListViewAdapter(this);
		mCommentListView.setAdapter(mCommentListViewAdapter);

		fetchComments();
	}
	
	/**
	 * 正在加载评论
	 */
	public void loadingComments(){
		isLoading = true;
		progressBar.setVisibility(View.VISIBLE);
		// The full-size tip appears only before the first page has been handled.
		if( !hasFetchFirstPage ) progressLayoutTip.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 获取评论
	 */
	public void fetchComments(){
		// A pull or tap during a running fetch is dropped, so only one FetchCommentTask runs at a
		// time.
		if( isLoading ) return;
		loadingComments();
		FetchCommentTask t = new FetchCommentTask(this);
		t.start();
	}
	/**
	 * Reads the activity's paging fields on its own thread when run starts and leaves all view
	 * work to the handler's replies.
	 */
	static class FetchCommentTask extends Thread{
		private WeakReference<ZoomTourCommentActivity> weakReference;
		private ZoomTourCommentActivity activity;
		public FetchCommentTask(Context context){
			weakReference = new WeakReference<ZoomTourCommentActivity>((ZoomTourCommentActivity) context);
			activity = weakReference.get();
		}
		@Override
		public void run() {
			super.run();
			// The service fills a copy of commentList and answers through mHandler with 4353 on
			// success, where the handler puts the copy in place, or 4097 on failure.
			activity.worldMaintainService.getZTWorldComment(new ArrayList<ZTWorldComment>(activity.commentList), activity.worldId, activity.commentStart, activity.commentLimit, activity.commentStartId, activity.mHandler, activity.isCommentRefresh);
		}
	}
	/**
	 * 成功获取评论之后,处理成功之后的反馈工作
	 */
	public void fetchFirstPageSuccess(int totalCommentCount){
		hideLoadingComment();

		// Clears the refresh flag so later page requests go out as ordinary paging.
		isCommentRefresh = false;
		
		// With a total of zero nothing changes: commentStart stays 1 and pulling stays disabled.
		if(totalCommentCount > 0 ){
			// Set only while commentTotalCount is zero; refreshComments does not reset it, so the
			// first total and page count are kept.
			if( commentTotalCount == 0){
				commentTotalCount = totalCommentCount;
				// The float cast keeps the fraction: total 25, limit 10 gives 2.5, ceil 3 pages,
				// where integer division would give 2.
				double d = Math.ceil((float)commentTotalCount/commentLimit);
				maxCommentPage = ((Double)d).intValue();
			}
			if( commentStartId == 0 ){
				// Needs a non-empty list whenever the total is positive; this id is sent with
				// later page requests.
				commentStartId = commentList.get(0).getId();
			}
			//仅表现首次分页的获取
			commentStart++;
			// Example: 3 pages, commentStart goes 1 to 2, and 2 <= 3 turns pulling on.
			if( commentStart <= maxCommentPage ) mCommentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			mCommentListViewAdapter.notifyDataSetChanged();
		}
	}
	// 获取更多评论
	public void fetchMorePageSuccess(){
		hideLoadingComment();
		// Example: after page 3 of 3 commentStart becomes 4, which is greater than 3 and turns
		// pulling off.
		commentStart++;
		mCommentListViewAdapter.notifyDataSetChanged();
		if( commentStart > maxCommentPage ) mCommentListView.setMode(PullToRefreshBase.Mode.DISABLED);
		else mCommentListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
	}
	/**
	 * 获取评论失败之后,处理失败之后的反馈工作
	 */
	public void errorLoadingComment(){
		// commentStart is left as it was, so the next pull asks for the same page again.
		hideLoadingComment();
	}
	/**
	 * 隐藏评论列表加载
	 */
	public void hideLoadingComment(){
		isLoading = false;
		progressBar.setVisibility(View.GONE);
		// Ends the pull indicator whether or not the fetch succeeded.
		mCommentListView.onRefreshComplete();
		// Set after the first reply of either kind, so the handler sends every later success to
		// fetchMorePageSuccess.
		if(!hasFetchFirstPage){
			hasFetchFirstPage = true;
			progressLayoutTip.setVisibility(View.GONE);
		}
	}
	
	public void back(View view){
		// isLeaving is inherited; it stops the back button and back key from finishing twice.
		if( isLeaving ) return;
		isLeaving = true;
		finish();
		//自定义动画：在被启动的Activity finish()或被切换回前台的Activity启动之后调用
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}
	/**
	 * 刷新评论
	 */
	public void refreshComments(View view){
		// Ignored while loading so the reset below can't change paging during a fetch.
		if(isLoading) return;
		commentStart = 1;
		commentStartId = 0;
		isCommentRefresh = true;
		// Clearing this makes the next success count as a first page and brings the full-size tip
		// back.
		hasFetchFirstPage = false;
		fetchComments();
	}
	
	public void saveComment(View view){
		String content = commentEditText.getText().toString();
		// Empty text is ignored; whitespace-only text is still sent.
		if( content == null || content.equals("") ) return;
		// The send button is hidden before the thread starts and only shows again in
		// endSaveCommentLoading.
		saveCommentLoading();
		SaveCommentTask t = new SaveCommentTask(this, content);
		t.start();
	}
	static class SaveCommentTask extends Thread{
		private WeakReference<ZoomTourCommentActivity> weakReference;
		private ZoomTourCommentActivity activity;

		private String content;
		
		public SaveCommentTask(Context context, String content){
			weakReference = new WeakReference<ZoomTourCommentActivity>((ZoomTourCommentActivity) context);
			activity = weakReference.get();
			this.content = content;
		}
		@Override
		public void run() {
			super.run();

			// sinaAccessToken is read unqualified from a static nested class, so it is a static
			// field reached through the outer class.
			int platformCode = activity.showWorldDto.getPlatformCode();
			String shareTag = activity.showWorldDto.getShareTag();
			// A non-empty shareTag with platform code 2 comments on the shared post; any other
			// case posts a new one with the title path and world URL.
			if( platformCode == 2 &&
					shareTag != null && !shareTag.equals("") ){
				//保存评论并评论对应微博
				activity.worldMaintainService.saveWorldCommentAndCommentWeibo(sinaAccessToken,  
						shareTag, activity.showWorldDto.getPlatformCode(),
						activity.showWorldDto.getId(), content, activity.mHandler);
			}else{
				//保存评论并发布微博
				activity.worldMaintainService.saveWorldCommentAndUpdateWeibo(sinaAccessToken, activity.showWorldDto.getPlatformCode(), 
						activity.showWorldDto.getId(), activity.showWorldDto.getTitlePath(), content, activity.showWorldDto.getWorldURL(), activity.mHandler);
			}
			
		}
	}
	
	/**
	 * Views are looked up on each call rather than kept in fields.
	 */
	public void saveCommentLoading(){
		Button btn = (Button)findViewById(R.id.btn_send_comment);
		btn.setVisibility(View.GONE);
		ProgressBar progressBar_save_comment = (ProgressBar)findViewById(R.id.progressBar_save_comment);
		progressBar_save_comment.setVisibility(View.VISIBLE);
	}
	public void saveCommentSuccess(ZTWorldComment comment){
		endSaveCommentLoading();
		// Added at the top without changing commentTotalCount or paging.
		commentList.add(0, comment);
		mCommentListViewAdapter.notifyDataSetChanged();
		commentEditText = (EditText)findViewById(R.id.edittext_comment);
		// Cleared only on success; after an error the typed text stays for another try.
		commentEditText.setText(null);
	}
	public void saveCommentError(){
		endSaveCommentLoading();
	}
	public void endSaveCommentLoading(){
		Button btn = (Button)findViewById(R.id.btn_send_comment);
		btn.setVisibility(View.VISIBLE);
		ProgressBar progressBar_save_comment = (ProgressBar)findViewById(R.id.progressBar_save_comment);
		progressBar_save_comment.setVisibility(View.GONE);
	}
	
	/**
	 * 检查微博授权是否有效
	 */
	public void checkWeiboAuthStatus(){
		//检测微博授权情况,如果失效无权编辑
		boolean isSessionValid = checkIsSianSessionValid();
		if( isSessionValid ) enableCommentEditText();
		else disableCommentEditText();
	}
	/**
	 * 允许编辑评论框
	 */
	public void enableCommentEditText(){
		commentEditText.setFocusableInTouchMode(true);
		// Removes the click listener that disableCommentEditText installed.
		commentEditText.setOnClickListener(null);
	}
	/**
	 * 禁止编辑评论框
	 */
	public void disableCommentEditText(){
		// Without touch focus a tap reaches the click listener, which starts authorization;
		// onSinaAuthComplete later enables the box.
		commentEditText.setFocusableInTouchMode(false);
		commentEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				initSinaAuth();
			}
		});
	}
	
	/**
	 * 重构带有返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back(null);
			break;
		default:
			break;
		}
		// The key event still goes to super after back(null) has run.
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onSinaAuthComplete(UserInfo userInfo) {
		enableCommentEditText();
	}

	@Override
	public void onWeiXinAuthComplete(boolean isTimeline) {
	}
	
	/**
	 * Dispatches the service's replies by msg.what to the activity's success and failure methods.
	 */
	static class ZoomTourCommentHandler extends BaseHandler{
		private WeakReference<ZoomTourCommentActivity> weakReference;
		private ZoomTourCommentActivity activity;
		
		public ZoomTourCommentHandler(Context context) {
			super(context);
			weakReference = new WeakReference<ZoomTourCommentActivity>((ZoomTourCommentActivity) context);
			activity = weakReference.get();
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 4356: //保存评论成功
					// The saved comment comes in the data bundle under "comment".
					ZTWorldComment comment = (ZTWorldComment)msg.getData().getSerializable("comment");
					activity.saveCommentSuccess(comment);
					break;
				case 4353: //获取评论成功
					// The list the worker filled takes commentList's place here, on the main
					// thread, before the adapter is told.
					activity.commentList = (List<ZTWorldComment>) msg.obj;
					// Only the first-page branch reads "totalCount"; later pages need no total.
					if( !activity.hasFetchFirstPage ){
						int commentCount = msg.getData().getInt("totalCount");
						activity.fetchFirstPageSuccess(commentCount);
					}else{
						activity.fetchMorePageSuccess();
					}
					break;
				case 4097: //加载失败
					activity.errorLoadingComment();
					break;
				default:
					break;
			}
		}
	}
	/**
	 * 评论列表适配器
	 */
	static class CommentListViewAdapter extends BaseAdapter{
		/**
		 * Keeps the activity and reads its commentList, inflater and avatarImageFetcher on every
		 * call.
		 */
		private WeakReference<ZoomTourCommentActivity> weakReference;
		private ZoomTourCommentActivity activity;
		
		public CommentListViewAdapter(Context context) {
			weakReference = new WeakReference<ZoomTourCommentActivity>((ZoomTourCommentActivity) context);
			activity = weakReference.get();
		}
		@Override
		public int getCount() {
			return activity.commentList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.commentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The comment id's int value is widened to the long this method returns.
			return activity.commentList.get(position).getId().intValue();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ZTWorldComment comment = activity.commentList.get(position);
			
			//cell可重用
			if( convertView == null ) convertView = activity.inflater.inflate(R.layout.zhitu_square_zoomtour_comment_item, null);
						
			//评论用户头像
			ImageView image_avatar = (ImageView) convertView.findViewById(R.id.image_avatar);
			// The avatar loads asynchronously through the fetcher and its cache, showing the
			// empty-avatar drawable meanwhile.
			activity.avatarImageFetcher.loadImage(comment.getAuthorAvatar(), image_avatar);
			//评论用户名
			TextView textview_comment_author_name = (TextView) convertView.findViewById(R.id.textview_comment_author_name);
			textview_comment_author_name.setText(comment.getAuthorName());
			//评论日期
			TextView textview_comment_date = (TextView) convertView.findViewById(R.id.textview_comment_date);
			textview_comment_date.setText(comment.getCommentDateStr());
			//评论内容
			TextView textview_comment_content = (TextView) convertView.findViewById(R.id.textview_comment_content);
			textview_comment_content.setText(comment.getContent());
			
			return convertView;
		}
	} 
}
