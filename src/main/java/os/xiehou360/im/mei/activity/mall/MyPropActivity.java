/*
 * Shows the user's props on one pull-to-refresh screen in two lists, active and expired, and lets
 * the user enable, disable or renew them. sendData sends request 5302. The reply comes into
 * despathMsg, which wraps it as a 52101 message for handleMsg. handleMsg tags car items (msg.obj)
 * with priceUnit 0 and VIP items (bundle "info") with priceUnit 1, then splits them by status into
 * the two lists behind the two MyAdapter instances. Tapping an active row saves its index in
 * nowSelectPosition and opens a choice dialog, and popItemListener then sends status update 5303
 * or opens a renewal screen. The shared loading flag blocks a second request while one is pending,
 * and handleMsg clears it on every message.
 */
package os.xiehou360.im.mei.activity.mall;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.ScenceOperation;
import com.cn.nortenex.andengine.factory.HttpMsg_Gift;
import com.cn.nortenex.andengine.model.ScenceInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.activity.vip.VipBuyActivity;
import os.xiehou360.im.mei.newincrease.actvitity.RankListActivity;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.GuessHandDownLoader;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

/**
 * Passes itself as both the context and the callback to each ScenceOperation it creates.
 */
public class MyPropActivity extends AlinBaseActivity implements
        HttpMsg_Gift {

    /**
     * 使用中的道具
     */
    private MyListview mListViewUsing;
    /**
     * 过期的道具
     */
    private MyListview mListViewOutTime;
    /**
     * Backs mAdapterUsing and holds every fetched item whose status is positive but not 3;
     * nowSelectPosition indexes into it.
     */
    private List<ScenceInfo> mDataUsing;
    /**
     * Backs mAdapterOutTime and holds only items with status 3.
     */
    private List<ScenceInfo> mDataOutTime;
    private MyAdapter mAdapterUsing;
    private MyAdapter mAdapterOutTime;

    private LinearLayout mTitleUsing;
    private LinearLayout mTitleOutTime;
    private PullToFreshScrollView mScrollView;
    private EmptyView mEmptyView;

    private CommListviewDialog mCommListviewDialog;
    /**
     * Dialog label sets chosen by showDlg; popItemListener treats the first entry as the
     * enable/disable toggle and the second as renewal.
     */
    private String[] popStringUsing;
    private String[] popStringOuttime;
    private String[] popVipStringUsing;
    private String[] popVipStringOuttime;
    /**
     * Index into mDataUsing of the row last tapped; row click listeners set it and popItemListener
     * reads it.
     */
    private int nowSelectPosition;
    private View split1, split2;
    /**
     * Downloads the file named in a 5303 reply, keyed by the prop code.
     */
    private GuessHandDownLoader mGuessHandDownLoader;

    @Override
    protected void setContView() {
        setContentView(R.layout.activity_my_prop);

    }

    @Override
    protected void initData() {
        mDataUsing = new ArrayList<ScenceInfo>();
        mDataOutTime = new ArrayList<ScenceInfo>();
        mAdapterUsing = new MyAdapter(this, mDataUsing);
        mAdapterOutTime = new MyAdapter(this, mDataOutTime);
        nowSelectPosition = 0;
        mGuessHandDownLoader = new GuessHandDownLoader(this);
    }

    @Override
    protected void initView() {
        title_left_tv.setText(R.string.back);
        title_right_tv.setVisibility(View.GONE);
        title_tv.setText("我的道具");

        View view = LayoutInflater.from(this).inflate(R.layout.include_myprop, null);
        mListViewUsing = (MyListview) view.findViewById(R.id.myprop_list_using);
        mListViewOutTime = (MyListview) view.findViewById(R.id.myprop_list_outtime);
        mTitleUsing = (LinearLayout) view.findViewById(R.id.myprop_title_using);
        mTitleOutTime = (LinearLayout) view.findViewById(R.id.myprop_title_outtime);
        split1 = view.findViewById(R.id.split1);
        split2 = view.findViewById(R.id.split2);

        mListViewUsing.setAdapter(mAdapterUsing);
        mListViewOutTime.setAdapter(mAdapterOutTime);
        mScrollView = (PullToFreshScrollView) this.findViewById(R.id.myprop_sv);
        mScrollView.addChild(view);
        mEmptyView = (EmptyView) this.findViewById(R.id.myprop_ev);

        // A pull is ignored while a request is pending; handleMsg calls onRefreshComplete to close
        // the indicator either way.
        mScrollView.setonRefreshListener(new PullToFreshScrollView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    sendData(false);
                }
            }
        });
        mEmptyView.init();
        mEmptyView.setContent(10, null);
        mEmptyView.setEmpty_img(10);

        // For both plain and VIP items, the first label is the toggle and the second is renewal;
        // VIP sets differ only in the renewal wording.
        popStringUsing = new String[] {"启用", "续期"};
        popStringOuttime = new String[] {"停用", "续期"};

        popVipStringUsing = new String[] {"启用", "续期会员"};
        popVipStringOuttime = new String[] {"停用", "续期会员"};

        mCommListviewDialog = new CommListviewDialog(MyPropActivity.this);
        mCommListviewDialog.setOnitemClick(popItemListener);
        mCommListviewDialog.setCancelable(true);
        mCommListviewDialog.setCanceledOnTouchOutside(true);
        // Cancelling by back press or an outside touch also dismisses through dissmisDlg.
        mCommListviewDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                dissmisDlg();
            }
        });

    }

    /**
     * pop的监听
     */
    private AdapterView.OnItemClickListener popItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // If the saved index is past the end of mDataUsing, only showLog(2) runs. For example,
            // index 3 with 3 items gives 4 > 3.
            if (nowSelectPosition + 1 > mDataUsing.size()) {
                showLog(2);
            } else {
                if (position == 0) {
                    if (loading) {
                        showLog(1);
                        return;
                    } else {
                        // Set before sending, so a second tap is refused with showLog(1) until
                        // handleMsg clears the flag.
                        loading = true;
                        showLoading();
                        ScenceInfo info = mDataUsing.get(nowSelectPosition);
                        int status = info.getStatus();
                        // Swaps status 2 to 1 and 1 to 2; any other value is sent unchanged.
                        if (status == 2) {
                            status = 1; //改为启用
                        } else if (status == 1) {
                            status = 2; //改为停用
                        }
                        Map<String,Object> map = new HashMap<String, Object>();
                        map.put("uid", selfUid);
                        map.put("status", status);
                        map.put("sceneCode", info.getSceneCode());
                        ScenceOperation operation = new ScenceOperation(MyPropActivity.this, MyPropActivity.this, "http://api.example/call.do?cmd=gift.updateMyVipScene");
                        // The reply returns with arg1 5303, and handleMsg may then download a file
                        // and always reloads the list.
                        operation.requestActions(5303, map, pageIndex);

                    }
                } else if (position == 1) {
                    ScenceInfo info = mDataUsing.get(nowSelectPosition);
                    // An item whose name contains "黄金布加迪" renews through the rank list screen, not
                    // the detail screen.
                    if (info.getName().contains("黄金布加迪")){
                        gotoFamous();
                    } else {
                        // priceUnit was set in handleMsg: 0 marks car items, which open the detail
                        // screen; 1 marks VIP items, which open VipBuyActivity with the stored
                        // vipLevel (default 0).
                        if (info.getPriceUnit() == 0) {
                            gotoPropDetail(info, true, false);
                        } else {
                            gotoOpenVip(getSharedPreferences("user", Context.MODE_PRIVATE).getInt("vipLevel", 0));
                        }
                    }
                }
                // Runs after either option, including after a toggle request is sent; only the
                // early return while loading skips it.
                dissmisDlg();
            }
        }
    };

    /**
     * Opens RankListActivity with extra position 4.
     */
    private void gotoFamous() {
        Intent intent = new Intent(this, RankListActivity.class);
        intent.putExtra("position",4);
        startActivity(intent);
    }

    /**
     * other_msg is added only when hasMore is false. The only call here passes true, so this call
     * never sets it. The screen is started for result with request code 2019.
     */
    private void gotoPropDetail(ScenceInfo info, boolean hasMore, boolean hasOwn){
        Intent intent = new Intent(MyPropActivity.this,PropDetailActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("type", info.getName());
        intent.putExtra("没有更多数据",hasMore);
        if (!hasMore) {
            intent.putExtra("other_msg", hasOwn);
        }
        startActivityForResult(intent, 2019);
    }

    private void gotoOpenVip(int vipLevel){
        Intent intent = new Intent(MyPropActivity.this, VipBuyActivity.class);
        intent.putExtra("id", vipLevel);
        startActivity(intent);
    }

    /**
     * isUsing is true for status 1 rows and picks the sets whose first label is "停用", so the
     * toggle offers disabling; status 2 rows get "启用". type is the item's priceUnit: 0 gives plain
     * labels, anything else gives VIP labels.
     */
    private void showDlg(int type, boolean isUsing) {
        if (mCommListviewDialog != null) {
            if (isUsing) {
                mCommListviewDialog.showDialogList(type == 0 ? popStringOuttime : popVipStringOuttime, R.string.prop_state);
            } else {
                mCommListviewDialog.showDialogList(type == 0 ? popStringUsing : popVipStringUsing, R.string.prop_state);
            }
        }
    }

    private void dissmisDlg(){
        if (mCommListviewDialog!=null&&mCommListviewDialog.isShowing()) {
            mCommListviewDialog.dismiss();
        }
    }

    @Override
    protected void sendFirstData() {
        // The first load passes true, so the scroll view shows its refreshing state.
        sendData(true);
    }

    @Override
    protected void clickHandle(View view) {

    }

    @Override
    protected void handleMsg(Message msg) {
        // Every message, success or error, ends the loading state and the refresh indicator, so
        // the next sendData call goes ahead.
        hideLoading();
        loading = false;
        mScrollView.onRefreshComplete();
        switch (msg.what) {
            case 52101: //我的道具获取成功
                if (msg.arg1 == 5302) {
                    List<ScenceInfo> infos = new ArrayList<ScenceInfo>();
                    List<ScenceInfo> carInfos = (List<ScenceInfo>) msg.obj;
                    // The VIP list arrives in the bundle under "info", where despathMsg put it.
                    List<ScenceInfo> vipInfos = (List<ScenceInfo>) msg.getData().getSerializable("info");
                    // Items are tagged before merging, because rows and popItemListener later
                    // branch on priceUnit.
                    for (ScenceInfo i : carInfos) {
                        i.setPriceUnit(0);
                    }
                    for (ScenceInfo i : vipInfos) {
                        i.setPriceUnit(1);
                    }
                    infos.addAll(carInfos);
                    infos.addAll(vipInfos);
                    // An empty result only shows the empty view; both lists and adapters keep
                    // their previous rows.
                    if (infos == null || infos.size() == 0) {
                        changeView(1);
                    } else {
                        changeView(2);
                        mDataUsing.clear();
                        mDataOutTime.clear();
                        // Status 3 goes to the expired list, any other positive status goes to the
                        // active list, and 0 or negative is dropped. For example, statuses
                        // [1,3,2,0] give active [1,2] and expired [3].
                        for (ScenceInfo giftInfo : infos) {
                            if (giftInfo.getStatus() == 3) {
                                mDataOutTime.add(giftInfo);
                            } else if (giftInfo.getStatus() > 0) {
                                mDataUsing.add(giftInfo); 
                            }
                        }
                        // Each section's title and divider hide when its list is empty.
                        // notifyDataSetChanged runs in both branches so that rows removed by
                        // clear() disappear.
                        if (mDataUsing.size() > 0) {
                            mTitleUsing.setVisibility(View.VISIBLE);
                            mAdapterUsing.notifyDataSetChanged();
                            split1.setVisibility(View.VISIBLE);
                        } else {
                            mTitleUsing.setVisibility(View.GONE);
                            mAdapterUsing.notifyDataSetChanged();
                            split1.setVisibility(View.GONE);
                        }

                        if (mDataOutTime.size() > 0) {
                            mTitleOutTime.setVisibility(View.VISIBLE);
                            mAdapterOutTime.notifyDataSetChanged();
                            split2.setVisibility(View.VISIBLE);
                        } else {
                            mTitleOutTime.setVisibility(View.GONE);
                            mAdapterOutTime.notifyDataSetChanged();
                            split2.setVisibility(View.GONE);
                        }
                    }
                } else if (msg.arg1 == 5303) {
                    Bundle bundle = msg.getData();
                    // other_msg holds the otherInfo given to despathMsg, read here as a URL
                    // string, and arg2 holds its third argument as the prop code. The download
                    // starts only when both are present and the URL passes Commtool.stringValid.
                    if (StringUtils.isNotEmpty(bundle.getString("other_msg")) && msg.arg2 != 0) {
                        int propCode = msg.arg2;
                        String url = bundle.getString("other_msg");
                        if (Commtool.stringValid(url)) {
                            mGuessHandDownLoader.getFile(url, propCode);
                        }
                    }
                    // Reloads so the toggled status shows. loading was already reset at the top,
                    // so this request is not refused.
                    sendData(false);
                }
                break;
            case 52102:
                // Shows the error_msg string carried in the message data.
                showToast(msg.getData().getString("error_msg"));
                break;
        }
    }

    /**
     * Type 1 shows the empty view and type 2 hides it; other values change nothing.
     */
    @Override
    protected void changeView(int type) {
        switch (type) {
            case 1:
                mEmptyView.setVisibility(View.VISIBLE);
                break;
            case 2:
                mEmptyView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 发送网络请求
     * @param needTitleProgress
     */
    private void sendData(boolean needTitleProgress) {
        // A call made while a request is pending is dropped with showLog(1), not queued.
        if (loading) {
            showLog(1);
        } else {
            loading = true;
            if (needTitleProgress) {
                mScrollView.fresh();
            }
            Map<String,Object> map = new HashMap<String, Object>();
            map.put("uid", selfUid);
            // The reply is handled in handleMsg under arg1 5302.
            ScenceOperation operation2 = new ScenceOperation(MyPropActivity.this, MyPropActivity.this, "http://api.example/call.do?cmd=gift.myVipScene");
            operation2.requestActions(5302, map, pageIndex);
        }
    }

    @Override
    protected void onRestart() {
        // Reloads each time the activity comes back from another screen, such as a renewal or
        // detail screen.
        sendData(false);
        super.onRestart();
    }

    /**
     * Shared by both lists; each row's tag, text and click target depend on the item's status.
     */
    class MyAdapter extends BaseAdapter {

        private Context mContext;
        private List<ScenceInfo> mDataExtras;
        private ImageLoader mImageLoader;

        private MyAdapter(Context context, List<ScenceInfo> data) {
            mContext = context;
            mDataExtras = data;
            mImageLoader = ImageLoader.getInstance(context);
        }
        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mDataExtras == null ? 0 : mDataExtras.size();
        }

        @Override
        public ScenceInfo getItem(int position) {
            // An empty list gives null instead of calling get.
            return mDataExtras.isEmpty() ? null : mDataExtras.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Holder holder;
            // Rows are inflated once and reused through the Holder kept in the view tag.
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_my_prop, null);
                holder.img = (ImageView) convertView.findViewById(R.id.item_my_prop_iv);
                holder.name = (TextView) convertView.findViewById(R.id.item_my_prop_name);
                holder.remainTime = (TextView) convertView.findViewById(R.id.item_my_prop_outtime);
                holder.goNext = (ImageView) convertView.findViewById(R.id.item_my_prop_go);
                holder.buyBtn = (TextView) convertView.findViewById(R.id.item_my_prop_buy);
                holder.allView = (LinearLayout) convertView.findViewById(R.id.item_my_prop_all);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Positions beyond the list leave the reused row unchanged.
            if (position + 1 <= mDataExtras.size()) {
                final ScenceInfo info = mDataExtras.get(position);
                mImageLoader.download(info .getIcon(), holder.img, R.drawable.commhead);
                holder.name.setText(info.getName());
                Drawable drawable;
                // Status 0, or any value not listed, leaves the row as a recycled view left it.
                switch (info.getStatus()) {
                    case 0 :
                        break;
                    case 1 : {
                        drawable = getResources().getDrawable(R.drawable.tag_using);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.remainTime.setCompoundDrawables(drawable, null, null, null);
                        // getExpireDate is shown as a day count; for example, 7 reads "7天后过期".
                        holder.remainTime.setText(info.getExpireDate() + "天后过期");
                        holder.goNext.setVisibility(View.VISIBLE);
                        holder.buyBtn.setVisibility(View.GONE);
                        // position is the index in this adapter's list. Status 1 and 2 rows only
                        // come from mDataUsing, so it matches nowSelectPosition's use there.
                        holder.allView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nowSelectPosition = position;
                                showDlg(info.getPriceUnit(), true);
                            }
                        });
                        break;
                    }
                    case 2 : {
                        drawable = getResources().getDrawable(R.drawable.tag_stop);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.remainTime.setCompoundDrawables(drawable, null, null, null);
                        holder.remainTime.setText(info.getExpireDate() + "天后过期");
                        holder.goNext.setVisibility(View.VISIBLE);
                        holder.buyBtn.setVisibility(View.GONE);
                        holder.allView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                nowSelectPosition = position;
                                showDlg(info.getPriceUnit(), false);
                            }
                        });
                        break;
                    }
                    case 3 : {
                        drawable = getResources().getDrawable(R.drawable.tag_expire);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        holder.remainTime.setCompoundDrawables(drawable, null, null, null);
                        holder.remainTime.setText("");
                        // Expired rows hide the arrow and show a buy button instead of opening the
                        // dialog.
                        holder.goNext.setVisibility(View.GONE);
                        holder.buyBtn.setVisibility(View.VISIBLE);
                        holder.buyBtn.setOnClickListener(listener(position));
                        break;
                    }
                }
            }
            return convertView;
        }

        /**
         * Opens the detail screen with "没有更多数据" true only for car items (priceUnit 0). Unlike
         * gotoPropDetail, it is not started for result.
         */
        private View.OnClickListener listener(final int position) {
            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(MyPropActivity.this, PropDetailActivity.class);
                    it.putExtra("info", (Serializable) mDataExtras.get(position));
                    it.putExtra("没有更多数据", mDataExtras.get(position).getPriceUnit() == 0);
                    startActivity(it);
                }
            };
        }

        /**
         * Caches a row's child views so getView does not search the layout again.
         */
        class Holder {
            TextView name;
            ImageView img;
            TextView remainTime;
            ImageView goNext;
            TextView buyBtn;
            LinearLayout allView;
        }
    }

    @Override
    public void despatch(int first, int second, int third, int flag) {

    }

    @Override
    protected void despathMsg(Object obj, Object info, Object otherInfo, int first, int second, int third) {
        Message msg = new Message();
        msg.what = 52101;
        msg.obj = obj;
        msg.arg1 = first;
        msg.arg2 = third;
        Bundle b = new Bundle();
        b.putSerializable("info", (Serializable) info);
        b.putSerializable("other_msg", (Serializable) otherInfo);
        b.putSerializable("other2_msg", second);
        msg.setData(b);
        mHandler.sendMessage(msg);
    }
}
