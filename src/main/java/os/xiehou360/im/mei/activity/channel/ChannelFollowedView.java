/*
 * Shows the signed-in user's followed channels in a pull-to-refresh list that is loaded from the
 * server one page at a time. A refresh resets page to 1 and calls getData, which sets loading and
 * asks a ChannelRequest for that page using the stored uid and login code. The request reports
 * back through despatch or handleErrorInfo, which only wrap the outcome in a Message for the
 * Handler. The Handler clears loading, stops the list's spinners and then either fills or extends
 * the adapter or shows the error. Both pull callbacks wait 2.5 s before acting and start nothing
 * new while loading is set.
 */
package os.xiehou360.im.mei.activity.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.RequestTypeCode;
import com.cn.nortenex.andengine.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.ChannelAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.http.request.entity.ChannelRequest;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.XListView;

/**
 * 频道我的关注
 *
 */
public class ChannelFollowedView extends LinearLayout implements XListView.IXListViewListener,HttpMsg,RequestTypeCode,AdapterView.OnItemClickListener{
	private XListView mListView;
	private TextView mEmptyTv;
	private ChannelAdapter mChannelAdapter;
	private Context mContext;
	private List<ChannelInfo> mChannelInfos;
	private ChannelRequest mChannelRequest;
	/**
	 * Page last requested or returned; pages start at 1.
	 */
	private int page=1;
	/**
	 * hasMore says whether the last page suggested there is another; loading is true from getData
	 * until the Handler gets a reply, and it blocks both refresh and load-more.
	 */
	private boolean hasMore=true,loading;
	private Handler mHandler;
	
	public ChannelFollowedView(Context context) {
		this(context,null);
	}

	public ChannelFollowedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}
	
	private void init(){
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.fragment_channel_attention, this);
		mListView = (XListView) contentView.findViewById(R.id.listview);
		mEmptyTv = (TextView) contentView.findViewById(R.id.tip_tv);
		mChannelInfos = new ArrayList<ChannelInfo>();
		mListView.setPullLoadEnable(false);//初始化隐藏
		mListView.setPullRefreshEnable(true);
		mListView.setAutoLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		initHanlder();
		mChannelAdapter = new ChannelAdapter(mContext, mChannelInfos);
		mListView.setAdapter(mChannelAdapter);
		mListView.autoRefresh();
	}
	
	private void refresh(){
		if(Commtool.isNetworkConnected(mContext)){
			page=1;
			getData();
		}else{
			// Without a network, an empty list shows the reason in place of rows, while a list
			// that already has rows keeps them and only gets a toast; both cases stop the
			// spinners.
			if(mChannelInfos.size() == 0){
				onLoad();
				mEmptyTv.setVisibility(View.VISIBLE);
				mEmptyTv.setText("当前网络不可用，请检查后再试");
			}else{
				onLoad();
				XiehouApplication.getInstance().showToast("当前网络不可用");
			}
		}
		
	}
	
	private void initHanlder(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				loading = false;
				onLoad();
				switch (msg.what) {
				case 52101:
					List<ChannelInfo> infos=(List<ChannelInfo>) msg.obj;
					// The page echoed back by the request replaces the local count, so the next
					// load-more continues from the page actually loaded.
					page=msg.arg2;
					if(infos != null){
						mEmptyTv.setVisibility(View.GONE);
						// More than 10 rows means another page may exist: 11 rows gives true,
						// while exactly 10 gives false and hides the load-more footer.
						hasMore=infos.size()>10;
						// Page 1 replaces the rows, as after a pull to refresh; later pages are
						// appended.
						if(page == 1){
							mChannelAdapter.setData(infos);
						}else{
							mChannelAdapter.addData(infos);
						}
						mListView.setPullLoadEnable(hasMore);
					}
					// This check also runs when infos is null, so an empty first load still shows
					// the tip.
					if (mChannelInfos.size() == 0) {
						mEmptyTv.setVisibility(View.VISIBLE);
						mEmptyTv.setText("您目前还没有关注的频道，赶紧进入频道关注吧");
					}
					onLoad();
					break;
				case 100000:
					// A failed next page is asked for again on the next load-more.
					if (page > 1) {
						page--;
					}
					if (mChannelInfos.size() > 0) {
						XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					}else{
						mEmptyTv.setVisibility(View.VISIBLE);
						mEmptyTv.setText(String.valueOf(msg.obj));
					}
					break;
				}
			}
		};
	}
	
	public void setBeatViewDraw(boolean isDraw){
		mChannelAdapter.setDraw(isDraw);
		mChannelAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Callers set page before calling; the request is built once with this view as its callback
	 * and reused for every page.
	 */
	private void getData(){
		loading=true;
		if(mChannelRequest == null){
			mChannelRequest = new ChannelRequest(mContext, this,6043);
		}
		mChannelRequest.getChannelFollowedData(getMyUid(),getLoginKey(),page);
	}
	
	private String getMyUid() {
		return SharedPreEditor.getUserInfo(mContext, "Uid");
	}

	private String getLoginKey() {
		return SharedPreEditor.getUserInfo(mContext, "loginCode");
	}
	
	public void updateData(){//我的关注
		refresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Row 0 opens nothing; other positions are shifted down by one to index mChannelInfos, so
		// row 1 opens the first channel.
		if(position != 0){
			Intent channel=new Intent(mContext,ChannelActivity.class);
			channel.putExtra("info", mChannelInfos.get(position - 1));
			mContext.startActivity(channel);
		}
	}

	@Override
	public void despatch(Object result,Object result1,Object result2, int requestType,int page, int filename) {
		Message message=Message.obtain();
		message.what=52101;
		message.arg1=requestType;
		message.arg2=page;
		message.obj=result;
		mHandler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String error, int errorCode, int requestType) {
		Message message=Message.obtain();
		message.what=100000;
		message.obj=error;
		message.arg1=errorCode;
		mHandler.sendMessage(message);
	}
	
	public void onResume(){
		setBeatViewDraw(true);
	}
	
	public void onPause(){
		setBeatViewDraw(false);
	}
	
	/**
	 * Drops pending replies and the delayed refresh and load-more runnables, so none of them touch
	 * the view after teardown.
	 */
	public void onDestroy(){
		if(mHandler != null){
			mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {//延时加载
			@Override
			public void run() {
				// A load already in flight is not repeated; only the refresh spinner is stopped.
				if(loading){
					mListView.stopRefresh();
				}else{
					refresh();
				}
			}
		}, 2500);
		
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {//延时加载
			@Override
			public void run() {
				if(!loading){
					// Asks for page+1 only when the list holds more than 10 rows and the last page
					// suggested more; otherwise the footer is turned off.
					if (mChannelInfos.size() > 10 && hasMore) {
						page++;
						getData();
					}else{
						mListView.setPullLoadEnable(false);
					}
				}
			}
		}, 2500);
	}
	
	private void onLoad(){
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}
}
