/*
 * Shows a paged, pull-to-refresh list of the users the current user has invited, and opens a
 * profile when a row is tapped. sendData advances pageIndex and requests that page with selfUid.
 * Results come back through despathMsg, which posts 52101 to the base handler, and handleMsg then
 * merges them into mData, the list the adapter shows. Pull-to-refresh resets pageIndex to 0, so
 * the next request is page 1 and replaces the list. Scrolling near the end loads the next page.
 * The shared loading flag stops a second request while one is running.
 */
package os.xiehou360.im.mei.activity.addcontacts;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ContactsRequest;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.UserNameTextView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 我邀请的人
 */
public class AddContactsSelfActivity extends AlinBaseActivity {
    private List<UserInfo> mData;
    private MyAdapter mAdapter;
    /**
     * Last page requested; a page number of 1 makes despathMsg tell handleMsg to clear the old
     * rows first.
     */
    private int pageIndex;
    private PullToRefreshListView mListView;
    private EmptyView mEmptyView;

    @Override
    protected void setContView() {
        setContentView(R.layout.activity_comm_freshlistview);
    }

    @Override
    protected void initData() {
        pageIndex = 0;
        // Request type passed to ContactsRequest for every page request from this screen.
        urlType = 16;
        mData = new ArrayList<UserInfo>();
        // The adapter keeps this same list object, so changing mData and calling
        // notifyDataSetChanged updates the rows.
        mAdapter = new MyAdapter(this, mData);
    }

    @Override
    protected void initView() {
        // 头部
        title_left_tv.setText(R.string.back);
        title_tv.setText("我邀请的");
        title_right_tv.setVisibility(View.GONE);

        mListView = (PullToRefreshListView) findViewById(R.id.listview);

        mListView
                .setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    public void onRefresh() {
                        // A refresh during a request only closes the pull header; starting another
                        // request would skip a page number.
                        if (loading)
                            mListView.onRefreshComplete();
                        else {
                            pageIndex = 0;
                            sendData();
                        }
                    }
                });
        mListView
                .setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        // Loads more once the last visible row reaches the end of the data.
                        // Example: with 20 rows, a last visible position of 19 is above 18. The
                        // first-position check stops this on a list that is not scrolled.
                        if (mListView.getLastVisiblePosition() > mData.size() - 2
                                && (mListView.getFirstVisiblePosition() > 0)
                                && !loading) {
                            sendData();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                        // Gives the scroll position to the list, which the pull-to-refresh view
                        // uses for its gesture handling.
                        mListView.setFistitemIndex(firstVisibleItem);
                    }

                });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The id is the adapter position from getItemId, cast to int. Header and footer
                // rows report -1 through ListView's wrapping adapter, and the range check below
                // skips them.
                int i = Integer.parseInt(id + "");
                if (i <= mData.size() - 1 && i >= 0) {
                    UserInfo mInfo = mData
                            .get(i);
                    String uid = mInfo.getUid();
                    // Your own row opens your own profile with no extras; anyone else's opens the
                    // other-user profile with their UserInfo.
                    if (uid.equals(selfUid)) {
                        Intent it = new Intent(
                                AddContactsSelfActivity.this,
                                UserInfoSelfActivity.class);
                        startActivity(it);
                    } else {
                        Intent it = new Intent(
                                AddContactsSelfActivity.this,
                                UserInfoOtherActivity.class);
                        it.putExtra("userInfo", mInfo);
                        startActivity(it);
                    }
                }
            }
        });
        mListView.setAdapter(mAdapter);
        // The footer is added and set to its loading state before any data arrives, then hidden by
        // the first handleMsg.
        mListView.addFootView();
        mListView.setFootLoading();

        mEmptyView = (EmptyView) findViewById(R.id.empty_view);
        mEmptyView.init();
        // Sets the text and picture the empty view shows when the first request returns code 901
        // with no data.
        mEmptyView.setContent(19, null);
        mEmptyView.setEmpty_img(14);
    }

    @Override
    protected void handleMsg(Message msg) {
        hideLoading();
        mListView.onRefreshComplete();
        // The footer is hidden for every message and shown again only when a page has more than 10
        // entries.
        mListView.setFootViewVisit(View.GONE);

        switch (msg.what) {
            case 52101:
                if (msg.obj != null && msg.obj instanceof List) {
                    List<UserInfo> infos = (List<UserInfo>) msg.obj;
                    // arg2 is 1 only for page 1, so a refresh replaces the old rows, while later
                    // pages are appended.
                    if (msg.arg2 == 1)
                        mData.clear();
                    if (infos != null)
                        mData.addAll(infos);
                    if (mData.size() > 0) {
                        mEmptyView.setVisibility(View.GONE);
                    }
                    // A page of more than 10 users is taken to mean more may follow, so the footer
                    // shows; smaller pages leave it hidden.
                    if (infos != null && infos.size() > 10) {
                        mListView.setFootViewVisit(View.VISIBLE);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    mListView.setFootViewVisit(View.GONE);
                }
                break;
            case 52102:
                // A failed page is stepped back so that the next sendData asks for the same page
                // again.
                pageIndex--;
                // 901 is the only code that shows the empty view, and only when nothing has
                // loaded; any other failure shows its message as a toast.
                if (msg.arg1 == 901) {
                    if (mData.size() == 0)
                        mEmptyView.setVisibility(View.VISIBLE);
                } else
                    showToast((String) msg.obj);
                break;
        }
    }

    @Override
    protected void clickHandle(View v) {

    }

    private void sendData() {
        // While a request is running, this only logs through showLog(1) instead of asking for a
        // second page.
        if (loading)
            showLog(1);
        else {
            loading = true;
            // Incremented before the request, so the first call after initData or a refresh asks
            // for page 1.
            pageIndex++;
            ContactsRequest request = new ContactsRequest(
                    AddContactsSelfActivity.this,
                    AddContactsSelfActivity.this, urlType);
            request.requestPersonInvite(selfUid, pageIndex);
        }
    }

    @Override
    protected void sendFirstData() {
        // Puts the list into its refreshing state, then requests page 1.
        mListView.fresh();
        sendData();
    }

    @Override
    protected void despathMsg(Object obj, Object otherObj, Object dataSource,
                              int success, int totalcounts, int msgType) {
        // Only results come here; failures reach the handler as 52102 through handleErrorInfo.
        // A result is posted as 52101 with the success flag in arg1. arg2 is 1 for the first
        // page, so that page replaces the list.
        Message message = new Message();
        message.what = 52101;
        message.obj = obj;
        message.arg1 = success;
        message.arg2 = pageIndex == 1 ? 1 : 0;
        mHandler.sendMessage(message);
    }

    class MyAdapter extends BaseAdapter {
        private List<UserInfo> mDatas;
        private LayoutInflater mInflater;
        private ImageLoader mImageLoader;

        MyAdapter(Context context, List<UserInfo> data) {
            mDatas = data;
            mInflater = LayoutInflater.from(context);
            mImageLoader = ImageLoader.getInstance(context);
        }

        public int getCount() {
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position instead of the UserInfo; click handling reads mData directly by
            // id.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // A new row is inflated only when no recycled view exists; the holder caches the
                // child lookups so recycled rows skip findViewById.
                convertView = mInflater.inflate(R.layout.list_item_user, null);
                holder = new ViewHolder();
                holder.head_img = (ImageView) convertView
                        .findViewById(R.id.head_img);
                holder.username_tv = (UserNameTextView) convertView
                        .findViewById(R.id.username_tv);
                holder.lasttime_tv = (TextView) convertView
                        .findViewById(R.id.lasttime_tv);
                holder.age_tv = (TextView) convertView
                        .findViewById(R.id.age_tv);
                holder.auth_img = (ImageView) convertView
                        .findViewById(R.id.auth_img);
                holder.ic_viptype = (ImageView) convertView
                        .findViewById(R.id.ic_viptype);
                holder.title_tv = (TextView) convertView
                        .findViewById(R.id.title_tv);
                holder.talk_tv = (TextView) convertView
                        .findViewById(R.id.talk_tv);
                holder.allLL = (LinearLayout) convertView
                        .findViewById(R.id.user_ll_all);
                holder.line_view1 = convertView.findViewById(R.id.line_view1);
                holder.line_view2 = convertView.findViewById(R.id.line_view2);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Guards against a position past the end of the list, leaving the recycled row
            // unchanged.
            if (position <= mDatas.size() - 1) {
                UserInfo mInfo = mDatas.get(position);
                mImageLoader.download(mInfo.getHead(),
                        holder.head_img, R.drawable.commhead);

                holder.username_tv.setText(mInfo.getName(),
                        mInfo.getVipLevel(), mInfo.getUid());
                holder.talk_tv.setText(Commtool.getDaysBetween1(mInfo.getTemp()) + "加入");
                if (Commtool.stringValid(mInfo.getOnlineTime())) {
                    // An online time of "-1" is shown as the hidden-status label, and a missing
                    // value clears the text. Any other value is formatted as a time-since string
                    // by Commtool.
                    if (mInfo.getOnlineTime().equals("-1"))
                        holder.lasttime_tv.setText("隐身");
                    else
                        holder.lasttime_tv.setText(Commtool.getDaysBetween1(mInfo.getOnlineTime()));
                } else {
                    holder.lasttime_tv.setText("");
                }

                Commtool.setGenderAge(mInfo.getAge(), mInfo.getGender(), holder.age_tv);
                Commtool.setTitleBg(holder.title_tv, mInfo.getTitle());

                Commtool.setVipBg(mInfo.getVipLevel(), holder.ic_viptype);
            }

            return convertView;
        }

        class ViewHolder {
            ImageView head_img, auth_img;
            UserNameTextView username_tv;
            TextView talk_tv, lasttime_tv, age_tv, title_tv;

            View line_view1, line_view2;
            LinearLayout allLL;
            ImageView ic_viptype;
        }
    }
}
