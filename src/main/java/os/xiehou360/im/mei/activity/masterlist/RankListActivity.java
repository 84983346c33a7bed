/*
 * Shows a paged ranking list for one of three boards, each split into three sub-tabs chosen by
 * radio buttons, with a dialog that switches the board. Tab changes, pull-to-refresh, scrolling
 * near the end and dialog picks first save the current tab, board and page into the Tmp fields,
 * then reset or advance the page and call sendData, which sets loading and issues a
 * RankListRequest. Results return through despathMsg as message 52101, which commits the new
 * state, replaces or appends mData and binds the matching adapter. Message 52102 restores the
 * saved state and shows its text. While loading is set, every trigger is ignored.
 */
package os.xiehou360.im.mei.activity.masterlist;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.cn.nortenex.andengine.entity.RankListRequest;
import com.cn.nortenex.andengine.model.RankInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.adapter.RankListNewLoveUAdapter;
import os.xiehou360.im.mei.adapter.RankListNewUAdapter;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.UniqueRadioGroup;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

public class RankListActivity extends AlinBaseActivity {

    private List<RankInfo> mData;

    /**
     * mTab is the sub-tab, 1 to 3, used to build the request type and to index rButtons; mTabTmp
     * holds the last committed value, which failure restores.
     */
    private int mTab, mTabTmp;
    /**
     * mSelect is the board, 1 to 3, sent as the select argument and used to pick labels and
     * adapter; mSelectTmp is its committed value for rollback.
     */
    private int mSelect, mSelectTmp;

    private PullToRefreshListView mListView;
    private RankListNewLoveUAdapter mLoveAdapter;
    private RankListNewUAdapter mNewAdapter;
    /**
     * The adapter bound to the list, which is either mNewAdapter or mLoveAdapter; both were built
     * over the same mData list.
     */
    private BaseAdapter mAdapter;
    private UniqueRadioGroup mGroup;
    /**
     * Board taken from the intent extra "id"; only 1 to 3 are accepted.
     */
    private int type;
    /**
     * Page saved before a reset so a failed request can put it back.
     */
    private int pageIndexTmp;

    private RadioButton mRButton1, mRButton2, mRButton3;
    /**
     * Indexed by mTab - 1, so the order must match tabs 1, 2, 3.
     */
    private RadioButton[] rButtons;

    private CommListviewDialog mCommListviewDialog;

    @Override
    protected void setContView() {
        setContentView(R.layout.activity_rank_list_top);
    }

    @Override
    protected void initData() {
        mTab = 1;
        mSelect = 1;
        mTabTmp = 1;
        mSelectTmp = 1;
        pageIndex = 0;
        pageIndexTmp = 0;
        mData = new ArrayList<RankInfo>();
        mNewAdapter = new RankListNewUAdapter(this, mData, screenWidth);
        mLoveAdapter = new RankListNewLoveUAdapter(this, mData, screenWidth);
        type = getIntent().getIntExtra("id", 0);
        // An out-of-range board sets needCloseActivity instead of picking an adapter, so mAdapter
        // stays null.
        if(type<1 || type>3) {
            needCloseActivity = true;
        }else{
            // Boards 1 and 2 share RankListNewUAdapter told which board via setType; board 3 uses
            // the love adapter.
            if(type<3) {
                mNewAdapter.setType(type);
                mAdapter = mNewAdapter;
            }else{
                mAdapter = mLoveAdapter;
            }
        }
    }

    @Override
    protected void initView() {
        title_left_tv.setText(R.string.back);
        title_split.setVisibility(View.GONE);
        title_tv.setText("24小时排行");
        title_right_tv.setVisibility(View.VISIBLE);
        title_right_tv.setText(R.string.rank_rule);
        title_right_tv.setOnClickListener(this);
        // Replaces the 1 set in initData with the intent's board.
        mSelect = type;
        mGroup = (UniqueRadioGroup) findViewById(R.id.contacts_rg);
        mRButton1 = (RadioButton) findViewById(R.id.radiobutton_charm);
        mRButton2 = (RadioButton) findViewById(R.id.radiobutton_wealth);
        mRButton3 = (RadioButton) findViewById(R.id.radiobutton_intimate);
        rButtons = new RadioButton[]{mRButton1, mRButton2, mRButton3};

        mListView = (PullToRefreshListView) findViewById(R.id.pullToRefreshListView);
        mListView.addFootView();
        mListView.setFootLoading();
        mListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!loading) {
                    // Page is reset to 0 because sendData increments before requesting, so the
                    // refresh fetches page 1.
                    pageIndexTmp = pageIndex;
                    pageIndex = 0;
                    sendData(false);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // Loads the next page once the last visible row passes ceil(size / 3) - 2;
                    // with 30 items that is (32 / 3) - 2 = 8, so row 9 or later triggers it, and
                    // never while the first row is still showing.
                    if (!loading && mListView.getFirstVisiblePosition() > 0 && mListView.getLastVisiblePosition() > (mData.size() + 2) / 3 - 2) {
                        sendData(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                mListView.setFistitemIndex(firstVisibleItem);
            }
        });
        mListView.setAdapter(mAdapter);
        mGroup.setOnCheckedChangeListener(new UniqueRadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(UniqueRadioGroup group, int checkedId) {
                if (!loading) {
                    // An unrecognised id falls back to tab 1.
                    int tab = 1;
                    switch (checkedId) {
                        case R.id.radiobutton_charm:
                            tab = 1;
                            break;
                        case R.id.radiobutton_wealth:
                            tab = 2;
                            break;
                        case R.id.radiobutton_intimate:
                            tab = 3;
                            break;
                    }
                    // Re-checking the current tab sends nothing, which lets handleMsg re-check a
                    // button without causing another request.
                    if (tab != mTab) {
                        mTabTmp = mTab;
                        mTab = tab;
                        pageIndexTmp = pageIndex;
                        pageIndex = 0;
                        // The list is cleared visually and scrolled to the top before the new page
                        // 1 arrives.
                        mListView.fresh();
                        mListView.setSelection(0);
                        sendData(false);
                    }
                }
            }
        });
        setRbText();
    }

    private void setRbText() {
        // The second button is shown again each time, whatever board is selected.
        mRButton2.setVisibility(View.VISIBLE);
        switch (mSelect) {
            case 1:// 魅力榜
                title_tv.setText("魅力榜");
                mRButton1.setText("24小时");
                mRButton2.setText("新秀");
                mRButton3.setText("女神");
                break;
            case 2:// 财富榜
                title_tv.setText("财富榜");
                mRButton1.setText("24小时");
                mRButton2.setText("新贵");
                mRButton3.setText("财神");
                break;
            case 3:// 恩爱榜
                title_tv.setText("恩爱榜");
                mRButton2.setText("新婚");
                mRButton1.setText("24小时");
                mRButton3.setText("爱神");
                break;
        }
    }

    @Override
    protected void handleMsg(Message msg) {
        int what = msg.what;
        switch (what) {
            case 52101:// 数据发送成功
                mListView.onRefreshComplete();
                mListView.setFootViewVisit(View.GONE);
                loading = false;
                setRbText();
                // Success commits the current tab, board and page as the new rollback point.
                mTabTmp = mTab;
                mSelectTmp = mSelect;
                pageIndexTmp = pageIndex;
                // arg1 holds the page number (despathMsg puts its page there). Page 1 replaces the
                // list and later pages append to it.
                int page = msg.arg1;
                if (page == 1) {
                    mData.clear();
                }
                Object obj = msg.obj;
                // A null or non-list result adds nothing, so page 1 then leaves the list empty.
                if (obj != null && obj instanceof List) {
                    List<RankInfo> data = (List<RankInfo>) obj;
                    if (data != null) {
                        mData.addAll(data);
                        // The footer is shown only when the page held more than 15 rows.
                        if (data.size() > 15) {
                            mListView.setFootViewVisit(View.VISIBLE);
                        }
                    }
                }
                // Both adapters share mData. The list is given the adapter of mSelect's board on page 1
                // (the dialog can pick a board of the other kind) and that adapter is told about the change.
                if (mSelect < 3) {
                    mNewAdapter.setType(mSelect);
                    mAdapter = mNewAdapter;
                } else {
                    mAdapter = mLoveAdapter;
                }
                if (page == 1) {
                    mListView.setAdapter(mAdapter);
                }
                mAdapter.notifyDataSetChanged();
                // The matching radio button is re-checked after 100 ms; since mTab already equals
                // it, the listener sends no request.
                mHandler.sendEmptyMessageDelayed(RankList_Extra_SetRadioButton, 100);
                break;
            case 52102:
                mListView.onRefreshComplete();
                mListView.setFootViewVisit(View.GONE);
                loading = false;
                // Failure rolls tab, board and page back to the last committed values, so the next
                // scroll asks for the page after the last good one.
                mTab = mTabTmp;
                mSelect = mSelectTmp;
                pageIndex = pageIndexTmp;
                showToast((String) msg.obj);
                setRbText();
                // Re-checks the restored tab so the radio group matches the rolled-back state.
                mHandler.sendEmptyMessage(RankList_Extra_SetRadioButton);
                break;
            case RankList_Extra_SetRadioButton:
                // mTab is clamped to 1 to 3 so rButtons[mTab - 1] cannot go out of bounds.
                if (mTab < 1) {
                    mTab = 1;
                }
                if (mTab > 3) {
                    mTab = 3;
                }
                rButtons[mTab - 1].setChecked(true);
                break;
            default:
                // Any other message ends the loading state but restores nothing.
                mListView.onRefreshComplete();
                mListView.setFootViewVisit(View.GONE);
                loading = false;
                break;
        }
    }

    @Override
    protected void clickHandle(View v) {
        int id = v.getId();
        if(id == R.id.title_right_tv){
            Intent intent1 = new Intent();
            intent1.setClass(RankListActivity.this,GeneralWebViewActivity.class);
            // The rule page depends on the intent's id, not on mSelect, so it does not follow a
            // board switch made in the dialog.
            if(getIntent().getIntExtra("id",0)==1)
                intent1.putExtra("url", "http://mob.rankapp.example/mobile/helper/rankingList/rankingList5.html" );
            else if(getIntent().getIntExtra("id",0)==2)
                intent1.putExtra("url", "http://mob.rankapp.example/mobile/helper/rankingList/rankingList4.html" );
            else if(getIntent().getIntExtra("id",0)==3)
                intent1.putExtra("url", "http://mob.rankapp.example/mobile/helper/rankingList/rankingList2.html" );
            intent1.putExtra("name","上榜规则");
            startActivity(intent1);
        }else{
            // Any other clicked view opens the board dialog.
            showCommDlg();
        }
    }

    @Override
    protected void despathMsg(Object obj, Object object1, Object extra, int type, int page, int msgType) {
        // The result is posted to mHandler and handled in handleMsg as 52101, with the page in
        // arg1 where that case reads it.
        Message msg = new Message();
        msg.obj = obj;
        msg.what = 52101;
        msg.arg1 = page;
        msg.arg2 = msgType;
        mHandler.sendMessage(msg);
    }

    /**
     * Handler code for re-checking the radio button; it must differ from 52101 and 52102.
     */
    private static final int RankList_Extra_SetRadioButton = 52109;

    @Override
    protected void sendFirstData() {
        mListView.fresh();
        // With "total" set, checking the third button fires the group listener; mTab is still 1,
        // so tab 3 differs and the listener sends the request.
        if(getIntent().getBooleanExtra("total",false)){
            mGroup.check(R.id.radiobutton_intimate);
        }else{
            sendData(false);
        }
    }

    private void sendData(boolean changeSelect) {
        // While a request is running, only the pull-to-refresh animation is stopped; the page is
        // not advanced.
        if (loading) {
            mListView.onRefreshComplete();
        } else {
            int select = mSelect;
            loading = true;
            // The page is incremented before the request, so a reset page of 0 asks for page 1.
            pageIndex++;
            // request type is derived from the selected tab
            RankListRequest request = new RankListRequest(this, this, mTab + 2400);
            request.requestData(pageIndex, selfUid, select, changeSelect);
        }
    }

    private void showCommDlg() {
        // The dialog is created once and reused; its item listener is replaced on each call.
        if (mCommListviewDialog == null) {
            mCommListviewDialog = new CommListviewDialog(this);
        }
        mCommListviewDialog.setOnitemClick(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The row id is turned into an int through its string form, and ids other than 0,
                // 1 and 2 fall back to board 1.
                int i = Integer.parseInt(id + "");
                int select = 1;
                switch (i) {
                    case 0:
                        select = 1;
                        break;
                    case 1:
                        select = 2;
                        break;
                    case 2:
                        select = 3;
                        break;
                }
                // Switching board also resets the tab to 1 and the page to 0 and passes
                // changeSelect as true; picking the same board, or picking while loading, only
                // closes the dialog.
                if (select != mSelect && !loading) {
                    mListView.fresh();
                    mListView.setSelection(0);
                    mSelectTmp = mSelect;
                    mSelect = select;
                    mTabTmp = mTab;
                    mTab = 1;
                    pageIndexTmp = pageIndex;
                    pageIndex = 0;
                    sendData(true);
                    mCommListviewDialog.dismiss();
                } else {
                    mCommListviewDialog.dismiss();
                }
            }
        });
        mCommListviewDialog.showDialogList(new String[]{
                "24小时排行", "新人排行", "恋恋总排行"}, R.string.filter);
    }
}
