package com.telrolin.htsg.message;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.htsg.navigation.NavigationActivity;
import com.telrolin.htsg.navigation.NavigationMenuFragment;
import com.telrolin.ui.common.widget.view.BadgeView;
import com.telrolin.ui.common.widget.view.SlipNotViewPager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.viewpagerindicator.TabPageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Message index screen: three child pages in a pager with a tab indicator. Each page loads only
 * when delayInitAsyncTask is called on it, never on creation.
 */
public class IndexFragment extends DelayInitFragment {
    public static final String TAG = "IndexFragment";

    private List<DelayInitFragment> listFragment = new ArrayList<DelayInitFragment>();

    private ViewPager viewPager;

    private TabPageIndicator indicator;

    private IndexPagerAdapter mPagerAdater;

    private BadgeView commentCount;
    private BadgeView likedCount;
    private BadgeView privateMsgCount;

    /**
     * Tab titles. getCount returns this length, so it must stay equal to the three pages added in
     * init(), in the same order.
     */
    private static String[] mIndicatorTxt = {"评论", "赞", "提醒"};

    private FragmentActivity activity;
    private View rootView;
    /**
     * Page index set through loadMessage. -1 means no page has to be reloaded when the badges are
     * set up.
     */
    private int isLoadMessgePosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = getLayoutInflater(savedInstanceState).inflate(R.layout.zhitu_message_index, null);
        // init must run before intListener, because the listeners attach to the indicator and
        // views that init looks up.
        init();
        intListener();
        return rootView;
    }

    private void init() {
        getActivity().setTheme(R.style.StyledIndicators);
        // The page list is rebuilt on every view creation. Each getInstance call returns a new
        // instance, so a recreated view never reuses pages from the old one.
        listFragment.clear();
        listFragment.add(CommentMessageFragment.getInstance());
        listFragment.add(LikedMessageFragment.getInstance());
        listFragment.add(PrivateMessageFragment.getInstance());
        viewPager = (SlipNotViewPager) rootView.findViewById(R.id.pager);
        // The child fragment manager keeps the pages scoped to this fragment rather than to the
        // activity.
        mPagerAdater = new IndexPagerAdapter(this.getChildFragmentManager(), this);
        viewPager.setAdapter(mPagerAdater);

        indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        // Offline shows the login button instead of the friend entry. No message is posted, so
        // initCount never runs and no badges are created.
        if (!isOnline()) {
            rootView.findViewById(R.id.btn_login).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.relativeLayout_friend).setVisibility(View.GONE);
        } else {
           // Badge setup goes through the handler, so it runs after onCreateView has returned the
           // root view.
           mFriendHandler.sendEmptyMessage(4357);
        }
    }

    /**
     * Attaches badges to tabs 0, 1 and 2 and shows each only for a non-zero count. The counts are
     * unboxed in the comparison, so they must not be null. Needs the host activity to be a
     * NavigationActivity.
     */
    private void initCount() {
        NavigationMenuFragment menuFragment = ((NavigationActivity) activity).getmMenuFrag();

        commentCount = new BadgeView(getActivity(), indicator, 0);
        commentCount.setGravity(Gravity.CENTER);
        commentCount.setTextSize(12);
        commentCount.setBadgePosition(7);
        commentCount.setBadgeMargin(70, 0);
        if (menuFragment.getCommentCount() != 0) {
            commentCount.setText(menuFragment.getCommentCount().toString());
            commentCount.show();
        }

        likedCount = new BadgeView(getActivity(), indicator, 1);
        likedCount.setGravity(Gravity.CENTER);
        likedCount.setTextSize(12);
        likedCount.setBadgePosition(7);
        likedCount.setBadgeMargin(55, 0);
        if (menuFragment.getLikedCount() != 0) {
            likedCount.setText(menuFragment.getLikedCount().toString());
            likedCount.show();
        }

        privateMsgCount = new BadgeView(getActivity(), indicator, 2);
        privateMsgCount.setGravity(Gravity.CENTER);
        privateMsgCount.setTextSize(5);
        privateMsgCount.setBadgePosition(7);
        privateMsgCount.setBadgeMargin(35, 12);
        privateMsgCount.setBackgroundResource(R.drawable.zhitu_common_bg_badge_red);
        // The private message badge gets no text and is only shown or not.
        if (menuFragment.getPrivateMsgCount() != 0) {
            privateMsgCount.show();
        }
    }

    private void intListener() {
        rootView.findViewById(R.id.relativeLayout_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNavigatioMenu();
            }
        });

        rootView.findViewById(R.id.relativeLayout_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showSecondaryMenu();

            }
        });

        rootView.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loginOrRegister();
            }
        });

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // arg0 indexes listFragment directly, so the page order must match the tab order.
                listFragment.get(arg0).delayInitAsyncTask();
            }
        });

        ((NavigationActivity) getActivity()).getSlidingMenu().setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
                // Closing the sliding menu always triggers the first page, whichever tab is
                // current.
                listFragment.get(0).delayInitAsyncTask();
            }
        });

    }

    /**
     * Pages come straight from the outer listFragment. FragmentPagerAdapter calls getItem only for
     * a position that has no fragment yet.
     */
    static class IndexPagerAdapter extends FragmentPagerAdapter {
        private WeakReference<IndexFragment> weakReference;
        private IndexFragment fragment;

        public IndexPagerAdapter(FragmentManager fm, IndexFragment fragment) {
            super(fm);
            weakReference = new WeakReference<IndexFragment>(fragment);
            this.fragment = weakReference.get();
        }

        @Override
        public Fragment getItem(int position) {
            return fragment.listFragment.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mIndicatorTxt[position % mIndicatorTxt.length];
        }

        @Override
        public int getCount() {
            return mIndicatorTxt.length;
        }
    }

    /**
     * All pages are removed in one transaction. commitAllowingStateLoss lets this run from onPause
     * without failing after state has been saved.
     */
    public void removeFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < listFragment.size(); i++) {
            transaction.remove(listFragment.get(i));
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Only records the position. The page is reloaded when the handler gets 4357, and the value is
     * not reset afterwards.
     */
    public void loadMessage(int position) {
        isLoadMessgePosition = position;
    }

    @Override
    protected void initAsyncTask() {
    }

    BaseHandler mFriendHandler = new BaseHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4357:
                    initCount();
                    if (isLoadMessgePosition != -1) {
                        // Clears the page's flag, then replays the selection through the
                        // indicator, so the page-change listener calls delayInitAsyncTask on that
                        // page.
                        listFragment.get(isLoadMessgePosition).isDelayInited = false;
                        indicator.onPageSelected(isLoadMessgePosition);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /** Results asked for by the pages (CommentMessageFragment's reply) go back to them. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (DelayInitFragment page : listFragment) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pages are removed only when this fragment itself is being removed, not on an ordinary
        // pause.
        if (isRemoving()) {
            removeFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
