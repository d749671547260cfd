package com.telrolin.htsg.share;

import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrolin.htsg.R;
import com.telrolin.htsg.base.BaseHandler;
import com.telrolin.htsg.common.pojo.FriendInfo;
import com.telrolin.htsg.common.util.StringUtil;
import com.telrolin.htsg.navigation.DelayInitFragment;
import com.telrolin.ui.common.util.ImageResizer;
import com.telrolin.ui.common.widget.customToast.AppMsg;
import com.telrolin.ui.common.widget.view.SosUniversalAdapter;
import com.telrolin.ui.common.widget.view.ZTLoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Shows friends in sections so the user can pick people to @-mention while the share text stays
 * within a character budget. Sections live in `all`, a list of (title, friends) pairs that
 * getFriendData builds from friendList through getOneSection. The nested adapter maps flat list
 * positions onto those sections by walking them and summing their sizes. Tapping a row toggles its
 * mention flag, updates mentionStrList and moves remainCount by the length of the @-text that
 * StringUtil.buildAtUsers makes for that name. Subclasses supply the data through preData, which
 * initAsyncTask calls.
 */
public abstract class CommonFriendFragment extends DelayInitFragment implements AbsListView.OnScrollListener{

    private static String tag = "";

    private ZTLoadingDialog loadingDialog;

    public BaseHandler mHandler;

    /**
     * Adapter over the fragment's `all` sections; each position lookup walks the sections in
     * order, so its cost grows with the number of sections.
     */
    static class FriendListViewAdapter extends SosUniversalAdapter {
        private WeakReference<CommonFriendFragment> weakReference;

        private CommonFriendFragment activity;

        private View rootView;

        private ImageResizer mImageWorker;

        public FriendListViewAdapter(CommonFriendFragment activity, View rootView, ImageResizer mImageWorker) {
            this.weakReference = new WeakReference<CommonFriendFragment>(activity);
            // activity holds the fragment directly, and every method below reads the fragment's
            // fields through it.
            this.activity = weakReference.get();
            this.rootView = rootView;
            this.mImageWorker = mImageWorker;
        }

        @Override
        public int getCount() {
            // The total row count is the sum of all section sizes; section headers are not counted
            // as rows.
            int res = 0;
            for (int i = 0; i < activity.all.size(); ++i) {
                res += activity.all.get(i).second.size();
            }
            return res;
        }

        @Override
        public FriendInfo getItem(int position) {
            // With section sizes 2 and 3, position 3 skips the first section (c becomes 2) and
            // returns index 1 of the second; positions 5 and above return null.
            int c = 0;
            for (int i = 0; i < activity.all.size(); ++i) {
                if (position >= c && position < c + activity.all.get(i).second.size()) {
                    return activity.all.get(i).second.get(position - c);
                }
                c += activity.all.get(i).second.size();
            }
            return null;
        }

        public void setFriendInfo(int position, FriendInfo info) {
            int c = 0;
            for (int i = 0; i < activity.all.size(); ++i) {
                if (position >= c && position < c + activity.all.get(i).second.size()) {
                    // Remove then add at the same index replaces the entry without changing the
                    // order; after a match c moves past position, so no later section matches.
                    activity.all.get(i).second.remove(position - c);
                    activity.all.get(i).second.add(position - c, info);
                    notifyDataSetChanged();
                }
                c += activity.all.get(i).second.size();
            }
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so an id changes whenever rows shift.
            return position;
        }

        @Override
        protected void onNextPageRequested(int page) {
        }

        @Override
        protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
            if (displaySectionHeader) {
                view.findViewById(R.id.header).setVisibility(View.VISIBLE);
                TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
                // The title is the getSections entry for this row's section.
                lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
            } else {
                view.findViewById(R.id.header).setVisibility(View.GONE);
            }
        }

        @Override
        public View getAmazingView(final int position, View convertView, ViewGroup parent) {
            View res = convertView;
            final FriendInfo info = getItem(position);
            // The click handler branches on this value captured at bind time; setFriendInfo calls
            // notifyDataSetChanged, which rebinds the row so the next tap sees the new flag.
            final int isMention = info.isMention();
            if (res == null) {
                // A view is inflated only when no recycled one is given; otherwise the old row is
                // reused and every field below is set again.
                res = View.inflate(rootView.getContext(), R.layout.zhitu_share_common_friend_item, null);
            }
            ImageView avatarView = (ImageView) res.findViewById(R.id.imageview_friend_avatar);
            final ImageView addView = (ImageView) res.findViewById(R.id.imagebutton_add);

            TextView name = (TextView) res.findViewById(R.id.textview_frined_name);
            name.setText(info.getName());

            //以下用来对头部＠的人或组的选择零食存储性处理
            if (info.isMention() == 1) {
                addView.setImageResource(R.drawable.zhitu_common_icon_at_light);
            } else {
                // A row whose name equals searchStr is marked as mentioned when it is bound, and
                // searchStr is cleared so only one row is marked this way.
                if (info.getName().equals(activity.searchStr)) {
                    addView.setImageResource(R.drawable.zhitu_common_icon_at_light);
                    info.setMention(1);
                    activity.searchStr = null;
                } else {
                    addView.setImageResource(R.drawable.zhitu_common_icon_at_dark);
                }
            }

            res.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMention == 0) {
                        // count is the budget left after adding this name's @-text. For example,
                        // remainCount 10 and a 6-character @-text give 4, which becomes the new
                        // remainCount; a negative count changes nothing and shows a tip.
                        int count = activity.calculate(info.getName());
                        if (count < 0) {
                            activity.showTipDialog("已超过分享字数");
                            return;
                        } else {
                            activity.remainCount = count;
                            addView.setImageResource(R.drawable.zhitu_common_icon_at_light);
                            info.setMention(1);
                            activity.mentionStrList.add(info.getName());
                        }
                    }
                    else {
                        // Unmentioning gives back the same length that calculate took for this
                        // name, so toggling on and then off restores remainCount.
                        activity.remainCount = activity.remainCount + StringUtil.buildAtUsers(new String[]{info.getName()}).length();
                        addView.setImageResource(R.drawable.zhitu_common_icon_at_dark);
                        info.setMention(0);
                        // remove(Object) drops only the first equal name.
                        activity.mentionStrList.remove(info.getName());
                    }
                    // Writes the updated object back at this position and refreshes the list.
                    setFriendInfo(position, info);
                }
            });
            // Rows without an avatar get the placeholder, which also replaces any image left on a
            // recycled row.
            if (info.getAvatar() != null)
                mImageWorker.loadImage(info.getAvatar(), avatarView);
            else
                avatarView.setImageResource(R.drawable.zhitu_common_bg_avatar_empty);
            return res;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            TextView lSectionHeader = (TextView) header;
            lSectionHeader.setText(getSections()[getSectionForPosition(position)]);
            // alpha fills the top byte of an ARGB int, so it needs to be 0 to 255. With 255 the
            // background is 0xFFBBFFBB and the text is opaque black; lower values fade both.
            lSectionHeader.setBackgroundColor(alpha << 24 | (0xbbffbb));
            lSectionHeader.setTextColor(alpha << 24 | (0x000000));
        }

        @Override
        public int getPositionForSection(int section) {
            // Out-of-range sections are clamped to the first or last section; with no sections,
            // section ends at -1, the loop never matches and 0 is returned.
            if (section < 0)
                section = 0;
            if (section >= activity.all.size())
                section = activity.all.size() - 1;
            int c = 0;
            for (int i = 0; i < activity.all.size(); ++i) {
                if (section == i) {
                    // Returns the flat position of the section's first row, the sum of the sizes
                    // before it: with sizes 2 and 3, the sections start at 0 and 2.
                    return c;
                }
                c += activity.all.get(i).second.size();
            }
            return 0;
        }

        @Override
        public int getSectionForPosition(int position) {
            int c = 0;
            for (int i = 0; i < activity.all.size(); ++i) {
                if (position >= c && position < c + activity.all.get(i).second.size()) {
                    return i;
                }
                c += activity.all.get(i).second.size();
            }
            // Returns -1 for positions past the last row, so callers that index getSections with
            // the result must pass a position below getCount.
            return -1;
        }

        @Override
        public String[] getSections() {
            String[] res = new String[activity.all.size()];
            for (int i = 0; i < activity.all.size(); i++) {
                res[i] = activity.all.get(i).first;
            }
            return res;
        }

    }

    public void showLoadingDialog() {
        // Each call builds a new dialog and overwrites the field, so hiddenLoadingDialog can hide
        // only the most recent one.
        loadingDialog = new ZTLoadingDialog(getActivity(), getResources().getString(R.string.loading), true,
                R.style.CustomLoadingDialog);
        loadingDialog.showDialog();
    }

    public void hiddenLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.hideDialog();
        }
    }

    public List<Pair<String, List<FriendInfo>>> getFriendData() {
        List<Pair<String, List<FriendInfo>>> res = new ArrayList<Pair<String, List<FriendInfo>>>();
        // Builds one section for each index below currentTitlesSize; a section that throws
        // JSONException is logged and skipped, so the result can hold fewer entries.
        for (int i = 0; i < currentTitlesSize; ++i) {
            try {
                res.add(getOneSection(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    public ArrayList<FriendInfo> friendList = new ArrayList<FriendInfo>();

    public ArrayList<FriendInfo> mentionList = new ArrayList<FriendInfo>();

    public ArrayList<String> mentionStrList = new ArrayList<String>();

    public FriendListViewAdapter friendListAdapter;

    /**
     * Name from a search that is to be marked as mentioned; it is set to null once it has been
     * used or rejected.
     */
    public String searchStr = new String();

    public String[] oneTitles = {"好友列表"};

    public String[] twoTitles = {"已经@的人", "好友列表"};

    /**
     * Number of sections getFriendData builds; getOneSection takes titles from oneTitles and its
     * list holds only friendList, so it serves index 0.
     */
    public Integer currentTitlesSize = 1;

    /**
     * Sections that the adapter reads live as (title, friends) pairs; call notifyDataSetChanged on
     * the adapter after changing them.
     */
    public List<Pair<String, List<FriendInfo>>> all = new ArrayList<Pair<String, List<FriendInfo>>>();

    public boolean isFisrtLoad = false;

    public int page = 0;

    public int lastItem = 0;

    /**
     * Characters still allowed in the share text; calculate, handlerSearchResult and the row click
     * handler move it by each name's @-text length.
     */
    public int remainCount = 0;

    public void showTipDialog(String msgStr) {
        AppMsg.Style style = new AppMsg.Style(1000, R.drawable.sdl_dialog_bg);
        AppMsg appMsg = AppMsg.makeText(getActivity(), msgStr, style);
        appMsg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        appMsg.show();
    }

    //@该用户后剩余的分享字数
    public int calculate(String userName) {
        // Negative when the @-text for userName is longer than the remaining budget; for example,
        // remainCount 5 and a 7-character @-text give -2.
        return remainCount - StringUtil.buildAtUsers(new String[]{userName}).length();
    }

    public void handlerSearchResult() {
        // Charges the searched name's @-text to remainCount and lists it only when it fits and is
        // not already listed; the refresh then lets getAmazingView light up that row.
        int count = calculate(searchStr);
        if (count >= 0) {
            if (!mentionStrList.contains(searchStr)) {
                remainCount = count;
                mentionStrList.add(searchStr);
            }
        } else {
            // Clearing searchStr stops getAmazingView from marking a row for a name that did not
            // fit.
            searchStr = null;
            showTipDialog("已超过分享字数");
        }
        friendListAdapter.notifyDataSetChanged();
    }

    /**
     * 获取联系人数据方法
     *
     * @param index 分组序号
     */
    public Pair<String, List<FriendInfo>> getOneSection(int index) throws JSONException {

        List<List<FriendInfo>> friendInfos = new ArrayList<List<FriendInfo>>();
        String[] tabTitles = new String[currentTitlesSize];
        // The array allocated on the line above is replaced at once, so titles always come from
        // oneTitles here.
        tabTitles = oneTitles;

        // all friends
        friendInfos.add(friendList);

        // The pair holds friendList itself, so when `all` comes from getFriendData the adapter's
        // edits change friendList directly.
        return new Pair<String, List<FriendInfo>>(tabTitles[index], friendInfos.get(index));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initAsyncTask() {
        // Hands loading to the subclass through preData.
        preData();
    }

    protected abstract void loadCacheDataOrPre();

    protected abstract void preData();

}
