/*
 * A pull-to-refresh grid lists live-stream entries, fetched page by page through a LiveRequest.
 * init inflates the layout, finds its views, starts the first page request behind a loading
 * dialog, and then wires the refresh, scroll-to-bottom and item-click listeners. Network results
 * arrive through despatch and handleErrorInfo. These wrap the results in Messages for mHandler,
 * which updates the list or the empty-state text and then clears the loading flag and dialog. The
 * loading flag, pageIndex, pageSize and liveInfos are shared between the listeners and the
 * handler.
 */
package os.xiehou360.im.mei.fragement.live;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.live.EnterLive;
import os.xiehou360.im.mei.activity.live.EnterReplay;
import os.xiehou360.im.mei.adapter.live.LiveListAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import os.xiehou360.im.mei.http.request.entity.LiveRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.live.SPUtils;
import os.xiehou360.im.mei.widget.GridViewWithHeaderAndFooter;
import os.xiehou360.im.mei.widget.PtrHTFrameLayout;
import os.xiehou360.im.mei.widget.ptr.PtrDefaultHandler;
import os.xiehou360.im.mei.widget.ptr.PtrFrameLayout;
import os.xiehou360.im.mei.widget.ptr.PtrHandler;
import os.xiehou360.im.mei.widget.ptr.header.CommonPtrHeader;

public class LiveNewView extends LinearLayout implements HttpMsg {
    /**
     * Read from SPUtils in initData and sent as "uid" with every list request.
     */
    private String uid = "";
    /**
     * Page of the last applied response, taken from Result.page. Scroll paging requests pageIndex
     * + 1.
     */
    protected int pageIndex = 1;
    /**
     * Running item target used only by scroll paging. It grows by pageCount at each bottom hit and
     * is reset to 20 on refresh.
     */
    protected int pageSize = 20;
    protected int pageCount = 20;
    //自定义下拉刷新头部
    private CommonPtrHeader mHeader;

    private GridViewWithHeaderAndFooter mGridView;
    private LiveListAdapter mAdapter;
    private PtrHTFrameLayout mPtrFrame;
    private List<LiveInfo> liveInfos = new ArrayList<>();

    private TextView network_wrong_tv;

    private HashMap<String, Object> map;
    private LiveRequest liveRequest;
    private boolean loading; // 正在加载
    private boolean hasMore; //是否有更多
    /**
     * Result code from the last successful response. 1 makes item clicks open EnterLive, and any
     * other value opens EnterReplay.
     */
    private int state = 0;

    public LiveNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveNewView(Context context) {
        super(context);
        init();
    }

    /**
     * The layout must be inflated before initView can find its children, and initData and
     * initAction use those views.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fragment_live_hot, this);
        initView();
        initData();
        initAction();
    }

    private void initView() {
        mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.id_stickynavlayout_innerscrollview);
        mPtrFrame = (PtrHTFrameLayout) findViewById(R.id.ptrClassicFrameLayout);
        network_wrong_tv = (TextView) findViewById(R.id.network_wrong_tv);
    }

    private void initData() {
        // setLoading in getLivewData shows the dialog again. Only setUnloading, run from mHandler,
        // closes it.
        CommLoadingDialog.showDialog(getContext(), null, R.string.loading_data);
        uid = SPUtils.get(getContext(), SGUserInfo.uid, "").toString();
        getLivewData(1, true);

        mAdapter = new LiveListAdapter(getContext());

        mGridView.setAdapter(mAdapter);

        mHeader = new CommonPtrHeader(getContext());
        mPtrFrame.setHeaderView(mHeader);
        mPtrFrame.addPtrUIHandler(mHeader);

        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

    }

    /**
     * 异步得获取直播列表
     *
     * @param page
     * @param doalog
     */
    private void getLivewData(int page, boolean doalog) {
        // Either branch sets loading, which stops scroll paging from firing again until mHandler
        // handles a reply.
        if (doalog) {
            setLoading(R.string.loading_data, null);
        } else {
            loading = true;
        }
        map = new HashMap<>();
        map.put("uid", uid);
        map.put("pageIndex", page);

        // 1125 is also the message code that mHandler treats as a successful list response.
        liveRequest = new LiveRequest(getContext(), this, "http://api.example/call.do?cmd=live.newList", 1125);
        liveRequest.requestActions(map, page, null);
    }

    private void initAction() {
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                frame.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Both paging counters are reset so that scroll paging starts again from
                        // one page.
                        pageIndex = 1;
                        pageSize = 20;
                        getLivewData(pageIndex, false);
                        // The header closes as soon as the request is issued, not when its results
                        // arrive.
                        mPtrFrame.refreshComplete();
                    }
                }, 1800);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1 && !loading) {
                        //加载控制
                        int temp = mAdapter.getCount();
                        // With 20 items, pageSize goes from 20 to 40, and 40 - 20 = 20 <= 20, so
                        // page pageIndex + 1 is requested. If that page adds nothing, the next
                        // bottom hit makes 60 - 20 = 40 > 20, and no request is sent.
                        if (mAdapter.getCount() > 0) {
                            pageSize += pageCount;
                        }

                        //进行加载
                        if ((pageSize - temp) <= pageCount) {
                            getLivewData(pageIndex + 1, false);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's list directly.
                LiveInfo li = mAdapter.getList().get(position);
                if (state == 1) {
                    EnterLive el = new EnterLive(getContext());
                    el.Enter(li);
                } else {
                    EnterReplay el = new EnterReplay(getContext());
                    el.Enter(li);
                }

            }
        });
    }

    private void setLoading(int msg, String extmeg) {
        loading = true;
        CommLoadingDialog.showDialog(getContext(), extmeg, msg);
    }

    private void setUnloading() {
        loading = false;
        CommLoadingDialog.closeDialog();
    }

    private class Result {
        int result;
        List<LiveInfo> mNewLive;
        int page;

        public Result(int result, List<LiveInfo> myDiscussInfos, int page) {
            this.result = result;
            mNewLive = myDiscussInfos;
            this.page = page;
        }
    }


    private void handlerRequestNewSuccess(Message msg) {
        // A missing Result or list leaves liveInfos, the adapter and the placeholder text as they
        // were.
        if (msg.obj == null || ((Result) msg.obj).mNewLive == null) {
            hasMore = false;
        } else {
            Result result = (Result) msg.obj;
            List<LiveInfo> moreInfos = result.mNewLive;
            state = result.result;
            hasMore = moreInfos.size() > 10;
            // The placeholder shows only when both the response and the current list are empty.
            if (moreInfos.size() == 0 && liveInfos.size() == 0) {
                network_wrong_tv.setText("主播正在准备中，先看看热门吧");
                network_wrong_tv.setVisibility(View.VISIBLE);
            } else {
                network_wrong_tv.setVisibility(View.GONE);
            }
            pageIndex = result.page;
            //判断是刷新还是下载更多
            if (pageIndex == 1) {
                // A page-1 response replaces the list with the returned list object itself, so
                // later pages are appended into that same object.
                liveInfos = moreInfos;
                mAdapter.setList(liveInfos,"new");

            } else {
                liveInfos.addAll(moreInfos);
                mAdapter.setList(liveInfos,"new");
            }
        }

    }


    private void handlerRequestError(Message msg) {
        // With nothing loaded, the placeholder text is shown. Otherwise the existing list stays
        // and the error text is shown as a toast.
        if (liveInfos.size() == 0) {
            network_wrong_tv.setText("主播正在准备中，先看看热门吧");
            network_wrong_tv.setVisibility(View.VISIBLE);

        } else {
            network_wrong_tv.setVisibility(View.GONE);
            XiehouApplication.getInstance().showToast(msg.obj + "");
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this view, so the list
     * and view updates run on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1125: // 直播列表请求成功

                    handlerRequestNewSuccess(msg);
                    break;
                case 100000: // 请求失败
                    handlerRequestError(msg);
                    break;
            }
            // This runs for every message, including unmatched codes, so loading is always cleared
            // after a reply.
            setUnloading();
        }
    };


    @Override
    public void despatch(Object liveList, Object newState, Object extra, Object tag, int type, int cmdTag, int relativeTag,
                         int option) {
        // liveList must be the List<LiveInfo> and newState the Integer state; an Integer cast on a
        // null newState throws here, before posting.
        Result result = new Result((Integer) newState, (List<LiveInfo>) liveList, cmdTag);
        // cmdTag is stored as Result.page, and handlerRequestNewSuccess treats page 1 as a
        // refresh.
        mHandler.obtainMessage(1125, result).sendToTarget();
    }

    @Override
    public void handleErrorInfo(String errorInfo, String cmd, int error, int type, int cmdTag, int relativeTag) {
        Message message = Message.obtain();
        message.what = 100000;
        // Only obj is read by mHandler, which uses it as the toast text. arg1 and arg2 are not
        // read there.
        message.obj = errorInfo;
        message.arg1 = error;
        message.arg2 = type;
        mHandler.sendMessage(message);
    }

}
