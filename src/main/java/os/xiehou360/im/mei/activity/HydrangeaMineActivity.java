/*
 * Pages through the current user's hydrangea ball records (type 1, request code 6032) in a
 * pull-to-refresh list. A refresh reloads page 1. Scrolling past the end requests the next page
 * while the last one was full. Results come back through despatch and handleErrorInfo, which post
 * to the base class's handler, and handleMsg applies them by code. The shared loading flag keeps
 * just one page request in flight; it is cleared on each result or error.
 */
package os.xiehou360.im.mei.activity;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.cn.nortenex.andengine.entity.HydrangeaOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Gift_Trade;
import com.cn.nortenex.andengine.model.MobileBallRecord;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.adapter.HydrangeaBroadAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class HydrangeaMineActivity extends AlinBaseActivity implements
        OnScrollListener, HttpMsg_Gift_Trade {

    private PullToRefreshListView mListView;
    private HydrangeaBroadAdapter mHydrangeaAdapter;
    /**
     * True after a full page of 15 or more records; it gates loading the next page on scroll.
     */
    private boolean mNeedGetNext = true;

    /**
     * Sets loading before sending, so scroll and refresh triggers are ignored until handleMsg
     * clears it. pageIndex is sent both in the map and as the page argument.
     */
    private void getData() {
        if (!loading) {
            loading = true;
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("uid", selfUid);
            map.put("type", 1);
            map.put("loginKey", selfPassword);
            map.put("page", pageIndex);

            HydrangeaOperation operation = new HydrangeaOperation(this, this,
                    6032);
            operation.sendDataCommWithPage(map, pageIndex);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.title_left_tv:
            finish();
            break;
        case R.id.title_right_tv:
            Intent myIntent = new Intent();
            startActivity(myIntent);
            break;
        case R.id.btn_recharge_hydrangea:
            // 点击充值
            Intent it = new Intent(HydrangeaMineActivity.this,
                    RechargeMainActivity.class);
            startActivity(it);
            break;
        default:
            break;
        }

    }

    protected void setContView() {
        setContentView(R.layout.activity_comm_freshlistview);
    }

    protected void initData() {
        mHydrangeaAdapter = new HydrangeaBroadAdapter(this, selfUid);

    }

    /**
     * The first load always starts from page 1.
     */
    protected void sendFirstData() {
        super.sendFirstData();
        pageIndex = 1;
        getData();
    }

    @Override
    protected void initView() {
        title_right_tv.setVisibility(View.GONE);
        title_left_tv.setText(R.string.back);
        title_tv.setText("我的绣球");
        title_left_tv.setCompoundDrawables(null, null, null, null);
        title_left_tv.setOnClickListener(this);

        mListView = (PullToRefreshListView) findViewById(R.id.listview);
        mListView.setAdapter(mHydrangeaAdapter);
        mListView.setOnScrollListener(this);

        mListView
                .setonRefreshListener(new os.xiehou360.im.mei.widget.PullToRefreshListView.OnRefreshListener() {
                    // A pull resets paging to page 1, and the 6032 result then clears the adapter
                    // before adding rows.
                    @Override
                    public void onRefresh() {
                        pageIndex = 1;
                        getData();
                    }
                });

        mListView.addFootView();
        mListView.setFootLoading();

        mListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                // Looks the record up by row id. The profile opened is always the other party: the
                // record's tid when the current user is its uid, otherwise its uid.
                int pos = (int) id;
                MobileBallRecord record = mHydrangeaAdapter.getItem(pos);
                Intent intent = new Intent(HydrangeaMineActivity.this,
                        UserInfoOtherActivity.class);
                UserInfo info = new UserInfo();
                if (selfUid.equals(record.getUid())) {
                    info.setUid(record.getTid());
                } else {
                    info.setUid(record.getUid());
                }
                intent.putExtra("userInfo", info);
                startActivity(intent);
            }
        });

        mListView.fresh();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void handleMsg(Message msg) {
        // Called for every message, so the loading indicator is cleared before any case.
        setUnloading();
        switch (msg.what) {
        case 6032:
            loading = false;
            mListView.onRefreshComplete();
            mListView.setFootViewVisit(View.GONE);
            List<MobileBallRecord> records = (List<MobileBallRecord>) msg.obj;
            // arg1 is the page from despatch; page 1 replaces the list, later pages append.
            if (msg.arg1 == 1) {
                mHydrangeaAdapter.clearData();
            }
            mHydrangeaAdapter.addDatas(records);
            // A page of 15 or more, for example exactly 15, may have a successor, so the footer
            // shows. A page of 9 marks the end.
            if (records.size() >= 15) {
                mListView.setFootViewVisit(View.VISIBLE);
                mNeedGetNext = true;
            } else {
                mNeedGetNext = false;
                mListView.setFootViewVisit(View.GONE);
            }
            break;
        case 100000:
        case 52102:
            loading = false;
            // Rolling back only above page 1 keeps paging from falling below the first page. For
            // example, a failed page 3 leaves pageIndex at 2, so the next scroll retries 3.
            if (pageIndex > 1) {
                pageIndex--;
            }
            mListView.onRefreshComplete();
            mListView.setFootViewVisit(View.GONE);
            // handleErrorInfo here puts the code in arg1 and the type in arg2, but only the
            // message text is read.
            XiehouApplication.getInstance().showToast((String) msg.obj);
            break;

        }
    }

    @Override
    protected void clickHandle(View v) {
        switch (v.getId()) {
        case R.id.title_left_tv:
            finish();
            break;
        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {

        mListView.setFistitemIndex(firstVisibleItem);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (!loading && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

            // The user must have scrolled off the top, and the last visible position must lie
            // beyond the adapter's last index. With 15 records, that position must be at least 15.
            if (mListView.getFirstVisiblePosition() > 1
                    && mListView.getLastVisiblePosition() > mHydrangeaAdapter
                            .getCount() - 1) {
                if (mNeedGetNext) {
                    // pageIndex is raised before the request; a failed page is rolled back in handleMsg.
                    pageIndex++;
                    getData();
                    mListView.setFootLoading();
                }

            }

        }

    }

    @Override
    public void despatch(int vipCode, int vip1, int vip2, int vip3) {

    }

    @Override
    public void handlerTradeError(Object object, int error_code, int type,
            int costJewel, int costBean) {

    }

    @Override
    public void despatch(Object result1, Object result2, Object result3,
            int type, int page, int count) {
        Message message = new Message();
        message.what = type;
        message.arg1 = page;
        message.arg2 = count;
        message.obj = result1;
        mHandler.sendMessage(message);
    }

    @Override
    public void handleErrorInfo(String error_msg, int error_code, int type) {
        Message message = new Message();
        message.what = 100000;
        message.arg1 = error_code;
        message.arg2 = type;
        message.obj = error_msg;
        mHandler.sendMessage(message);
    }

}
