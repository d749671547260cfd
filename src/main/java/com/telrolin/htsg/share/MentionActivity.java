/*
 * Lets the user pick friends to mention on Sina and Renren, using two fragments in a pager whose
 * tab indicator is hidden, and returns the picks to the caller. The starting tab comes from the
 * "sharePlatformCode" extra. init reads the caller's extras, preFraments reuses or creates the two
 * fragments, and setCurrentFragment gives them the caller's list objects, so the fragments and
 * this activity hold the same lists. Page events call getFriendData, which loads each fragment at
 * most once. mentionFinish reads the fragments' lists back and returns them with RESULT_OK, and a
 * search result is passed into the Sina fragment.
 */
package com.telrolin.htsg.share;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.BaseActivity;
import com.telrolin.htsg.common.pojo.FriendInfo;
import com.telrolin.htsg.share.service.ShareSDKService;
import com.telrolin.ui.common.widget.view.SlipNotViewPager;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MentionActivity extends BaseActivity {
    /**
     * Each fragment receives one tag as its "tab_tag" argument in getItem. Index 0 is sina and 1
     * is renren, the same order as listFragment.
     */
    public static String[] TabTag = { "sina", "renren" };
    private MentionIndexHandler mHandler;
    private ShareSDKService shareSDKService;
    private int platformCode;
    /**
     * Titles for the pager pages. Its length of 2 is also the page count returned by getCount.
     */
    private String[] IndicatorTxt = { "新浪微博", "人人网" };
    private TextView searchEditText;
    /**
     * Set only by SearchFriendInfoTask, which replaces it with a fresh flag for each search and
     * passes that flag to searchFriendList.
     */
    private AtomicBoolean mAsyncCache;
    private String searchStr = new String();
    private MentionIndexHandler mMentionIndexHandler;

    private ArrayList<String> sinaMentionList = new ArrayList<String>();
    private ArrayList<String> renrenMentionList = new ArrayList<String>();

    /**
     * Replaced in init by the caller's lists, then shared by reference with the two fragments.
     */
    public ArrayList<FriendInfo> sinaFriendList = new ArrayList<FriendInfo>();
    public ArrayList<FriendInfo> renrenFriendList = new ArrayList<FriendInfo>();

    private List<CommonFriendFragment> listFragment = new ArrayList<CommonFriendFragment>();
    /**
     * Read from the extras in init and forwarded to each fragment as the "remainCount" argument.
     */
    private int remainCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated indicator uses it.
        setTheme(R.style.StyledIndicators);
        setContentView(R.layout.zhitu_share_mention_index);
        // init must run before initListener because it assigns searchEditText. In the other order
        // the listener setup on it would throw NullPointerException.
        init();
        initListener();
    }

    private void initListener() {
        findViewById(R.id.relativeLayout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling returns no data, so the caller keeps its own lists.
                MentionActivity.this.setResult(RESULT_CANCELED);
                MentionActivity.this.finish();
            }
        });

        findViewById(R.id.relativeLayout_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mentionFinish();
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showSearch();
            }
        });
    }

    // 获取指定分享的用户名，返回给调用界面
    protected void mentionFinish() {
        // Relies on listFragment order from preFraments: 0 is Sina, 1 is Renren. It takes whatever
        // lists the fragments hold now, which may be lists they replaced while loading.
        sinaMentionList = listFragment.get(0).mentionStrList;
        renrenMentionList = listFragment.get(1).mentionStrList;

        sinaFriendList = listFragment.get(0).friendList;
        renrenFriendList = listFragment.get(1).friendList;

        // Only the Sina fragment's search string is returned, because setCurrentFragment and
        // onActivityResult only ever set searchStr on that fragment.
        searchStr = listFragment.get(0).searchStr;

        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putStringArrayList("sina_mention_list", sinaMentionList);
        data.putStringArrayList("renren_mention_list", renrenMentionList);

        // These keys match the ones init reads, so a caller can pass the returned bundle back in
        // and restore the same selections.
        data.putSerializable("sina_fiend_list", sinaFriendList);
        data.putSerializable("renren_friend_list", renrenFriendList);

        data.putString("userName", searchStr);
        intent.putExtras(data);
        setResult(RESULT_OK, intent);
        finish();

    }

    private void init() {
        shareSDKService = ShareSDKService.getInstance(this);
        mHandler = new MentionIndexHandler(this);
        // Assumes the activity was started with extras. Without them getExtras() returns null and
        // this throws.
        platformCode = getIntent().getExtras().getInt("sharePlatformCode");

        sinaFriendList = (ArrayList<FriendInfo>) getIntent().getExtras().getSerializable("sina_fiend_list");
        renrenFriendList = (ArrayList<FriendInfo>) getIntent().getExtras().getSerializable("renren_friend_list");

        sinaMentionList = getIntent().getExtras().getStringArrayList("sina_mention_list");
        renrenMentionList = getIntent().getExtras().getStringArrayList("renren_mention_list");

        searchStr = getIntent().getExtras().getString("userName");
        remainCount = getIntent().getExtras().getInt("remainCount");

        mMentionIndexHandler = new MentionIndexHandler(this);
        searchEditText = (TextView) findViewById(R.id.edittext_search_friend);
        // Runs after the extras are read, because setCurrentFragment copies these lists and
        // searchStr into the fragments.
        initTab();
    }

    private void showSearch() {
        Intent intent = new Intent();
        intent.setClass(MentionActivity.this, SearchActivity.class);
        intent.putExtra("search_type", "search_mention");
        // Request code 21 is the case handled in onActivityResult.
        startActivityForResult(intent, 21);
    }

    public void initTab() {
        // listFragment must be filled before the adapter exists, because getItem indexes it
        // directly.
        preFraments();
        FragmentPagerAdapter adapter = new GoogleMusicAdapter(getSupportFragmentManager());

        final ViewPager pager = (SlipNotViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        // The indicator is bound to the pager first, so its setCurrentItem moves the pager to the
        // chosen tab.
        setCurrentFragment(indicator);
        // All three callbacks go to getFriendData, which guards each fragment with isFisrtLoad.
        // Frequent onPageScrolled calls therefore start at most one load per fragment.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                getFriendData(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                getFriendData(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                getFriendData(pager.getCurrentItem());
            }
        });
        // The tabs are hidden, so the visible page is only the one chosen by setCurrentFragment.
        indicator.setVisibility(View.GONE);

    }

    // 根据平台标识设置当前Fragment，sina为2，renren为3
    public void setCurrentFragment(TabPageIndicator indicator) {
        // Setting isFisrtLoad on the starting fragment makes it load in its own onCreateView, and
        // getFriendData then skips it. Example: code 3 selects page 1 and marks the Renren
        // fragment. Any code other than 2 or 3 marks neither fragment and leaves the pager at its
        // default page.
        if (platformCode == 2) {
            indicator.setCurrentItem(0);
            listFragment.get(0).isFisrtLoad = true;
        } else if (platformCode == 3) {
            indicator.setCurrentItem(1);
            listFragment.get(1).isFisrtLoad = true;
        }

        // This runs during onCreate, so the lists are in place before the fragments build their
        // views and read friendList.
        listFragment.get(0).friendList = sinaFriendList;
        listFragment.get(0).mentionStrList = sinaMentionList;
        listFragment.get(0).searchStr = searchStr;

        listFragment.get(1).friendList = renrenFriendList;
        listFragment.get(1).mentionStrList = renrenMentionList;
    }

    public void preFraments() {
        FragmentManager fm = getSupportFragmentManager();
        // "android:switcher:<pagerId>:<position>" is the tag FragmentPagerAdapter gives the
        // fragments it adds. After recreation the FragmentManager restores them under that tag,
        // and reusing them keeps listFragment pointing at the fragments the pager actually shows.
        Fragment old0 = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // instanceof is false for null, so a new fragment is made when nothing was restored.
        CommonFriendFragment f0 = old0 instanceof SinaMentionFragment ? (SinaMentionFragment) old0
                : new SinaMentionFragment();
        listFragment.add(f0);

        Fragment old1 = fm.findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        CommonFriendFragment f1 = old1 instanceof RenrenMentionFragment ? (RenrenMentionFragment) old1
                : new RenrenMentionFragment();
        listFragment.add(f1);
    }

    public void getFriendData(int position) {

        // Any position other than 0 is treated as the Renren page.
        if (position == 0) {
            if (!listFragment.get(0).isFisrtLoad) {
                // A non-empty list, such as one the caller passed back in, is shown from memory.
                // An empty one triggers a network fetch.
                if (listFragment.get(0).friendList.size() > 0) {
                    listFragment.get(0).loadCacheDataOrPre();
                } else {
                    listFragment.get(0).preData();
                }

                // Set after the load starts, so later page events for this position do nothing.
                listFragment.get(0).isFisrtLoad = true;
            }
        } else {
            if (!listFragment.get(1).isFisrtLoad) {
                if (listFragment.get(1).friendList.size() > 0) {
                    listFragment.get(1).loadCacheDataOrPre();
                } else {
                    listFragment.get(1).preData();
                }
                listFragment.get(1).isFisrtLoad = true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isLeaving = false;
        switch (requestCode) {
        // 如果是从搜索界面返回
            case 21:
                if (resultCode == RESULT_OK) {

                    // On RESULT_OK the search screen is expected to return a "userName" extra.
                    String searchName = data.getExtras().getString("userName");
                    // 把搜索结果传递到Sina的Fragment
                    listFragment.get(0).searchStr = searchName;
                    // The message is queued on the Sina fragment's handler, so the fragment reacts
                    // after this callback returns, with searchStr already set.
                    listFragment.get(0).mHandler.sendEmptyMessage(4364);

                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 搜索线程
     */
    static class SearchFriendInfoTask extends Thread {
        private WeakReference<MentionActivity> weakReference;
        private MentionActivity activity;

        public SearchFriendInfoTask(MentionActivity fragment) {
            weakReference = new WeakReference<MentionActivity>(fragment);
            // Takes the activity out of the weak reference at construction and keeps it strongly
            // for the life of the thread.
            activity = weakReference.get();
        }

        @Override
        public void run() {
            super.run();
            // A fresh flag per run is stored on the activity, so the activity always holds the
            // flag of the latest search.
            AtomicBoolean ab = new AtomicBoolean(false);
            activity.mAsyncCache = ab;
            activity.shareSDKService.searchFriendList(activity, activity.searchEditText.getText().toString(),
                    "SinaWeibo", activity.mHandler, activity.mAsyncCache);
        }
    }

    /**
     * Handles no message codes of its own: everything after BaseHandler's handling falls to
     * default.
     */
    static class MentionIndexHandler extends BaseHandler {
        private WeakReference<MentionActivity> weakReference;

        private MentionActivity activity;

        public MentionIndexHandler(MentionActivity fragment) {
            weakReference = new WeakReference<MentionActivity>(fragment);
            activity = weakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                default:
                    break;
            }
        }
    }

    /**
     * An inner class, so it reads listFragment, TabTag and remainCount from the activity.
     */
    class GoogleMusicAdapter extends FragmentPagerAdapter {

        public GoogleMusicAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The Renren fragment reads "tab_tag" from these arguments in its onCreate.
            Bundle data = new Bundle();
            // With two pages, positions are 0 and 1, so the modulo never changes the index.
            data.putString("tab_tag", TabTag[position % TabTag.length]);
            data.putInt("remainCount", remainCount);
            listFragment.get(position).setArguments(data);
            return listFragment.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // toUpperCase leaves these Chinese titles unchanged.
            return IndicatorTxt[position % IndicatorTxt.length].toUpperCase();
        }

        @Override
        public int getCount() {
            // Returns 2, which matches the two fragments in listFragment.
            return IndicatorTxt.length;
        }
    }

}
