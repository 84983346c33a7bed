/*
 * Shows the gift-contribution ranking of one channel as a paged list, either for the day or in
 * total, depending on the type set in the fragment arguments. onViewCreated binds an adapter to
 * mData, creates mHandler and asks for page 1. The results come back through despatch or
 * handleErrorInfo, which wrap them in Messages so that mHandler applies them on the thread that
 * created it. The handler appends rows, updates the header total and passes channel data to the
 * host activity. Scrolling to the end asks for the next page, and isLoading keeps two page
 * requests from overlapping.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.ChannelRankInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.fragement.BaseFragment;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.widget.ScrollableHelper;
import os.xiehou360.im.mei.widget.PullToRefreshListViewHead;

public class ChannelRankListFragment extends BaseFragment
    implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, HttpMsg, ScrollableHelper.ScrollableContainer
{
    /**
     * These values go into the arguments and the request map as "type", and TYPE_DAY also picks
     * the daily empty text and total label.
     */
    public static final int           TYPE_DAY             = 0;
    public static final int           TYPE_TOTAL           = 1;

    private PullToRefreshListViewHead mListView;
    private ChannelContributionListActivity mActivity;
    private List<ChannelRankInfo>     mData;

    private ChannelRankListAdapter    mAdapter;
    private Handler                   mHandler;

    /**
     * hasMore, isLoading and mPage are written only by the scroll handler and mHandler, and
     * together they decide whether a scroll loads another page.
     */
    private boolean                   hasMore              = true;
    private boolean                   isLoading;
    private int                       mPage                = 1;
    private TextView                  mValueTv, mEmptyTv;
    private String                    mEmptyStr;
    private String mChannelId;
    private int mType;

    /**
     * The arguments set here are read back in onCreate, where a missing channelId becomes "" and a
     * missing type becomes TYPE_DAY.
     */
    public static ChannelRankListFragment createInstanse(int type, String channelId) {
        ChannelRankListFragment fragment = new ChannelRankListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("channelId", channelId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ChannelContributionListActivity, or this cast throws, because the
        // handler calls its setH5RuleUrl and setHeaderContent.
        mActivity = (ChannelContributionListActivity) getActivity();
        Bundle bundle = getArguments();
        mChannelId = bundle.getString("channelId", "");
        mType = bundle.getInt("type", TYPE_DAY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mListView = new PullToRefreshListViewHead(mActivity);
        mListView.setDivider(null);
        mListView.setSelector(android.R.color.transparent);
        mListView.setCacheColorHint(0);
        mListView.setDrawSelectorOnTop(false);
        mListView.setVerticalScrollBarEnabled(false);
        initView();
        return mListView;
    }

    private void initView() {
        // The footer starts in its loading state and stays there until the first response calls
        // setFootUnLoading.
        mListView.addFootView();
        mListView.setFootLoading();
        View headerView = LayoutInflater.from(mActivity).inflate(
            R.layout.include_channel_rank_list_head, null);
        mValueTv = (TextView) headerView.findViewById(R.id.value_tv);
        mEmptyTv = (TextView) headerView.findViewById(R.id.empty_tv);
        // The header is added here, before setAdapter runs in onViewCreated, which older ListView
        // versions require. It takes position 0, so every data row sits one position later.
        mListView.addHeaderView(headerView);
        // The empty text stays hidden until a response or an error shows that there are no rows at
        // all.
        mEmptyTv.setVisibility(View.GONE);
        mEmptyStr = mType == TYPE_DAY ? "咦！今天还没有人给播主送过礼物，快送出你的礼物，登上频道VIP席位吧！"
            : "咦！还没有人给播主送过礼物，快送出你的礼物，登上频道VIP席位吧！";
        mEmptyTv.setText(mEmptyStr);
        String valueStr = mType == TYPE_DAY ? "今日贡献值  0" : "总贡献值  0";
        mValueTv.setText(valueStr);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(this);
        // The adapter shares this list, so the handler's addAll followed by notifyDataSetChanged
        // is how new rows appear.
        mData = new ArrayList<ChannelRankInfo>();
        mAdapter = new ChannelRankListAdapter(getActivity(), mData);
        mListView.setAdapter(mAdapter);
        // mHandler must exist before the request goes out, because despatch and handleErrorInfo
        // post to it.
        initHandler();
        requestRankListData();
    }

    private void requestRankListData() {
        // 6082 is the request type, and despatch hands it back as msg.what. mPage is sent in the
        // map and also as the page argument, which returns as msg.arg1.
        ChannelRequest channelRequest = new ChannelRequest(getActivity(), this, 6082);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", SharedPreEditor.getUserInfo(getActivity(), "Uid"));
        map.put("loginKey", SharedPreEditor.getUserInfo(getActivity(), "loginCode"));
        map.put("type", mType);
        map.put("channelId", mChannelId);
        map.put("page", mPage);
        channelRequest.sendRequest(map, mPage, null);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // While a page request is still pending, scroll events neither start another request nor
        // hide the footer.
        if (isLoading) {
            return;
        }
        // Because of the header, the last data row sits at position mData.size(). With 10 rows, a
        // stop with position 10 visible loads page 2, but lists under 10 rows never page.
        if (scrollState == SCROLL_STATE_IDLE
            && mListView.getLastVisiblePosition() >= mData.size() && mData.size() >= 10
            && hasMore)
        {
            // The page is raised before the request is sent, and the error path in the handler
            // lowers it again.
            mPage++;
            requestRankListData();
            mListView.setFootViewVisit(View.VISIBLE);
            mListView.setFootLoading();
            isLoading = true;
        }
        else
        {
            mListView.setFootViewVisit(View.GONE);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
        int totalItemCount)
    {
        // Hands the first visible index to the list view on every scroll.
        mListView.setFistitemIndex(firstVisibleItem);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Position 0 is the header view.
        if (position == 0) {
            return;
        }
        ChannelRankInfo rankInfo = mData.get(position - 1);
        if (rankInfo != null) {
            Intent it = null;
            // A row whose uid matches the stored "Uid" opens the own-profile screen with no
            // extras. Any other row opens the other-user screen with a UserInfo built from the
            // row.
            if (rankInfo.getUid().equals(SharedPreEditor.getUserInfo(mActivity, "Uid"))) {
                it = new Intent(mActivity, UserInfoSelfActivity.class);
                mActivity.startActivity(it);
            } else {
                UserInfo userInfo = new UserInfo();
                userInfo.setUid(rankInfo.getUid());
                userInfo.setHead(rankInfo.getHead());
                userInfo.setName(rankInfo.getName());
                userInfo.setValueRank(rankInfo.getValue() + "");
                it = new Intent(mActivity, UserInfoOtherActivity.class);
                it.putExtra("userInfo", userInfo);
                it.putExtra("mainpage", 1);
                mActivity.startActivity(it);
            }
        }
    }

    private void initHandler()
    {
        mHandler = new Handler()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void handleMessage(Message msg)
            {
                // Every message clears isLoading, including errors and unknown types, so scrolling
                // can start a new request afterwards.
                isLoading = false;
                switch (msg.what)
                {
                    case 6082:// 获取贡献榜列表
                    {
                        mPage = msg.arg1;
                        // despatch puts the request's obj in msg.obj, and here it must be a Bundle
                        // holding "channelInfo" and "user".
                        Bundle bundle = (Bundle) msg.obj;
                        ChannelInfo channelInfo = (ChannelInfo) bundle.getSerializable("channelInfo");
                        UserInfo userInfo = (UserInfo) bundle.getSerializable("user");
                        Bundle data = msg.getData();
                        // despatch stores otherMsg under "other_msg" and other2Msg under
                        // "other2_msg".
                        List<ChannelRankInfo> list = (List<ChannelRankInfo>) data.getSerializable("other_msg");
                        String h5RuleUrl = data.getString("other2_msg", "");
                        mActivity.setH5RuleUrl(h5RuleUrl);
                        mActivity.setHeaderContent(channelInfo, userInfo);
                        // msg.arg2 is the value argument of despatch, shown after the day or total
                        // label.
                        mValueTv.setText(mType == ChannelRankListFragment.TYPE_DAY ? "今日贡献值  "
                            + msg.arg2 : "总贡献值  " + msg.arg2);
                        // The empty text appears only when nothing has been loaded before, and a
                        // later empty page leaves the existing rows as they are.
                        if ((list == null || list.isEmpty())&& mData.isEmpty())
                        {
                            mEmptyTv.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            if (list != null) {
                                mEmptyTv.setVisibility(View.GONE);
                                mEmptyTv.setText(mEmptyStr);
                                mData.addAll(list);
                                mAdapter.notifyDataSetChanged();
                                // A page with more than 5 rows counts as possibly followed by
                                // more. For example, 6 rows set hasMore and show the footer, while
                                // 5 rows clear hasMore and hide it.
                                hasMore = list.size() > 5;
                                mListView.setFootViewVisit(list.size() < 6 ? View.GONE
                                    : View.VISIBLE);
                            }
                            else
                            {
                                hasMore = false;
                                mListView.setFootViewVisit(View.GONE);
                            }
                        }
                        // Whatever the page held, the footer leaves its loading state here.
                        mListView.setFootUnLoading();
                        break;
                    } 
                    case 100000:// 网络请求异常错误
                        XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
                        // A failed next page is requested again on the next scroll to the end.
                        if (mPage > 1) {
                            mPage--;
                        }
                        // After a failed first load with no rows, the empty text is shown instead
                        // of a blank list.
                        if (mData.isEmpty()) {
                            mEmptyTv.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void despatch(Object obj, Object otherMsg, Object other2Msg, int type, int page, int value) {
        // Re-packs the callback into a pooled Message so that all the state changes run in
        // mHandler. The data is cast to Serializable, so a non-Serializable payload would throw
        // here.
        Message msg = Message.obtain();
        msg.what = type;
        msg.arg1 = page;
        msg.arg2 = value;
        msg.obj = obj;
        Bundle bundle = new Bundle();
        bundle.putSerializable("other_msg", (Serializable) otherMsg);
        bundle.putSerializable("other2_msg", (Serializable) other2Msg);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    @Override
    public void handleErrorInfo(String errorMsg, int errorCode, int extra) {
        Message msg = Message.obtain();
        msg.what = 100000;
        // String.valueOf in the handler turns a null errorMsg into the text "null", and extra is
        // not passed on.
        msg.obj = errorMsg;
        msg.arg1 = errorCode;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // Clears queued messages so they do not touch views after the fragment is destroyed.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public View getScrollableView() {
        return mListView;
    }
}
