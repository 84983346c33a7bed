/*
 * Shows a pull-to-refresh feed of talk posts, either the newest feed (type 0) or the followed feed
 * (non-zero), and also handles publishing a new post with images. Every network reply arrives
 * through despatch or handleErrorInfo, which turn it into a message on mHandler. That way list
 * updates, paging state and the publish status bar all change in one switch keyed by request code:
 * 5050 is a feed page, 5051 a publish, 5072 labels. Publishing is a chain: a broadcast delivers
 * the draft, sendPublishData uploads each image, the last successful upload calls doPublishAction,
 * and that reply reloads the feed from page one. setType must be called before onCreate, because
 * the publish receiver is registered only when the type is 0.
 */
package os.xiehou360.im.mei.activity.talk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.TalkOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.cn.nortenex.andengine.model.TalkLabelInfo;
import com.cn.nortenex.andengine.model.TalkNewInfo;
import com.qiniu.auth.JSONObjectRet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.MainActivity;
import os.xiehou360.im.mei.activity.talk.img.bean.TalkPublishInfo;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.fragement.BaseFragment;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.QiniuUploadTool;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.GuidePopwindow;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

@SuppressLint("SimpleDateFormat")
public class TalkNewFragment extends BaseFragment implements HttpMsg,View.OnClickListener,IBroadcastReceiveListener {

	private BaseReceiver mReceiver;
	private EmptyView mEmptyView;
	private PullToRefreshListView mListView;
	private LinearLayout mLlSendLayout;
	private ProgressBar mPbTalkPublish;
	private ImageView mIvRemind;
	private TextView mTvSend;
	private ImageButton mIbAdd;
	private StringBuffer mSbImg;
	/**
	 * Number of images in the current draft; upload callbacks compare mSuccessCount against it to
	 * tell when the last one has finished.
	 */
	private int mImgCount=0;
	/**
	 * Successful uploads in the current attempt; it is reset to 0 before every new or retried
	 * publish so progress starts over.
	 */
	private int mSuccessCount=0;
	/**
	 * Remote URLs of uploaded images, appended in the order the uploads succeed and later joined
	 * with commas for the publish request.
	 */
	private List<String> mImgUrls=new ArrayList<String>();
	private List<TalkLabelInfo> mHotInfos;
	private UserconfigShareprefence mShareprefence;
	//动态的一些必需值
	private Handler mHandler;
	private TalkAdapter mAdapter;
	/**
	 * Stops sendData from starting overlapping requests; sendData or setLoading sets it, and any
	 * message handled by mHandler clears it.
	 */
	private boolean loading;
	/**
	 * pageIndex counts requested pages and is incremented before each request. pageEndId is the id
	 * of the last loaded item and acts as the paging cursor, with 0 meaning start from the top.
	 * intype picks the newest (0) or followed feed.
	 */
	private int pageIndex, pageEndId, intype;
	private String selfUid, selfLoginKey;
	/**
	 * Draft being published; it is kept after a failure so a retry can resend it, and set to null
	 * once publishing succeeds.
	 */
	private TalkPublishInfo mTalkPublish;
	private ImgHandler mImgHandler;
	//进入标签的个数
	private int mTagCount=0;
	private UserconfigShareprefence userconfigShareprefence;
	private TalkSelectTagPopupWindow menuWindow;
	
	/**
	 * 广播接受发布活动类型（接受成功为准）
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // Checking mHandler skips the update once onDestroy has set it to null.
            if (TalkNewFragment.this.getActivity()!=null && mHandler != null) {// 更新界面
            	// Puts the status bar into its in-progress look and removes its click listener, so
            	// a tap cannot start a second publish while this one runs; progress starts at 15.
            	view.findViewById(R.id.ll_publish_talk).setVisibility(View.VISIBLE);
            	view.findViewById(R.id.ll_publish_talk).setOnClickListener(null);
        		mLlSendLayout.setBackgroundColor(Color.parseColor("#f0f0ec"));
        		mTvSend.setTextColor(Color.parseColor("#333333"));
        		mTvSend.setText(R.string.txt_topic_send_now);
        		mPbTalkPublish.setVisibility(View.VISIBLE);
            	mPbTalkPublish.setProgress(15);
				mTalkPublish = (TalkPublishInfo)intent.getSerializableExtra("talk_object_publish");
				// Must be reset before uploads begin, or successes from an earlier attempt would
				// call doPublishAction too early.
				mSuccessCount=0;
				//图片上传的数量
				sendPublishData();
            }  
        }  
    } ;  
    
	/**
	 * One-shot guide popup anchored at the add button, posted from onCreateView only when the
	 * guide flag is set; its y offset is the screen height minus 124 dp.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GuidePopwindow.showPopAtTopRight(TalkNewFragment.this.getActivity(), mIbAdd, screenHeight,getString(R.string.tips_click_send_lianlian), 0, Commtool.dip2px(TalkNewFragment.this.getActivity(), 4),screenHeight-Commtool.dip2px(TalkNewFragment.this.getActivity(), 124));
		}
	};
	
	/**
	 * Without images the upload step is skipped: progress jumps to 95 and message 10989 calls
	 * doPublishAction after 500 ms. Otherwise one upload starts per image, all at once, and the
	 * upload callbacks take it from there.
	 */
	private void sendPublishData(){
		mImgCount=mTalkPublish.getImgurls().size();
		mImgUrls.clear();
		if(mImgCount==0){
			mPbTalkPublish.setProgress(95);
			mHandler.sendEmptyMessageDelayed(10989, 500);
		}else{
			for(int i=0;i<mImgCount;i++){
				uploadTalkImg(mTalkPublish.getImgurls().get(i),i);
			}
		}
	}
	
	/**
	 * Runs once every image has uploaded, or directly for text-only drafts. It joins the uploaded
	 * URLs with commas (two URLs "a" and "b" give "a,b") and sends the text, label and at-message
	 * as request 5051; the reply returns through despatch or handleErrorInfo.
	 */
	private void doPublishAction(){
		if(getActivity()!=null){
			//发布
			mSbImg=new StringBuffer();
			for(int i=0;i<mImgUrls.size();i++){
				mSbImg.append(mImgUrls.get(i));
				if(i!=mImgUrls.size()-1){
					mSbImg.append(",");
				}
			}
			
			Map<String,String> map = new HashMap<String, String>();
			map.put("uid", selfUid);
			map.put("loginKey", SharedPreEditor.getUserInfo(getActivity(), "loginCode"));
			map.put("context", mTalkPublish.getContext());
			map.put("imgurls", mSbImg.toString());
			map.put("labelId", mTalkPublish.getTagId()+"");
			map.put("atMsg", mTalkPublish.getAtMsg());
			map.put("labelName", mTalkPublish.getTagName());
			
			TalkOperation getOperation = new TalkOperation(getActivity(), this, "http://mob3.talkservice.example/call.do?cmd=dongtai46.add");
			getOperation.requestNewActions(5051, map);
		}
	}
	
	/**
	 * Compresses and uploads one image. Each call replaces mImgHandler, and the callbacks below
	 * report back through mHandler.
	 */
	private void uploadTalkImg(String bigImg,int indexFinal){
		mImgHandler=new ImgHandler(getActivity(),MutilMediaType.talkPic);
		mImgHandler.setCompressAndRandom(true, false);
		mImgHandler.setNeedUpload(true);
		mImgHandler.uploadCompressImg(this, bigImg, new JSONObjectRet(){
			// A failed upload becomes a 52102 message with arg2 10001, which puts the status bar
			// into its retry state. When the exception has a message and the upload type and token
			// are known, that message is also sent on through QiniuUploadTool.
			@Override
			public void onFailure(Exception ex) {
                Message msg=new Message();
				msg.what=52102;
				msg.arg2=10001;
				msg.obj="上传图片失败";
				if(mHandler!=null)
					mHandler.sendMessage(msg);
				//上传失败的回调，在该方法中得到错误信息
				if(Commtool.stringValid(ex.getMessage())&&getActivity()!=null){
					if(mImgHandler.getUploadMultiMedia()!=null &&
							Commtool.stringValid(mImgHandler.getUploadMultiMedia().getType()) &&
								Commtool.stringValid(mImgHandler.getUploadMultiMedia().getUptoken())){
						QiniuUploadTool qinuitool=new QiniuUploadTool(XiehouApplication.getInstance(), mImgHandler.getUploadMultiMedia().getUptoken(), mImgHandler.getUploadMultiMedia().getType(), ex.getMessage());
						qinuitool.sendData();
					}
				}
			}

			@Override
			public void onSuccess(JSONObject response) {
				// Only a reply whose state is true counts as a success. A false state shows a
				// toast and takes the same retry path as onFailure; a null reply does nothing.
				if(response!=null){
					boolean bm=response.optBoolean("state");
					if(bm){
						mSuccessCount++;
						// Spreads 95 progress points in equal shares over the images. With 4
						// images each success adds 95/4 = 23.75, so after 2 successes the bar
						// shows (int)47.5 = 47. After the fourth it reaches 95 and publishing
						// starts; the publish reply sets the final 100.
						double baix = mImgCount*1.0;
						double baiy = 1.0;
						double fenmuzhengti = baiy/baix;
						mImgUrls.add(response.optString("url1"));
						mPbTalkPublish.setProgress((int) (95*fenmuzhengti*mSuccessCount));
						if(mSuccessCount==mImgCount){
							doPublishAction();
						}
					}else{
						showToast("请求失败，请稍后再试...");
						Message msg=new Message();
						msg.what=52102;
						msg.arg2=10001;
						msg.obj="上传图片失败";
						if(mHandler!=null)
							mHandler.sendMessage(msg);
					}
				}
			}
		});
	}
	
	/**
	 * Must be called before onCreate and onCreateView, because receiver registration, adapter
	 * setup and the title all read intype there.
	 */
	public void setType(int type){
		this.intype = type;
	}
	
	//点加号发布生活话题标签
	private void sendGetLabelInfo(){
		setLoading();
		Map<String,String> map = new HashMap<String, String>();
		map.put("uid", selfUid);
		map.put("loginKey", selfLoginKey);
		map.put("type", "1");
		TalkOperation getOperation = new TalkOperation(getActivity(), this, "http://mob3.talkservice.example/call.do?cmd=dongtai46.getUserLabel");
		getOperation.requestNewActions(5072, map);
	}
	
	@Override public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
		// initData must run before initView, because the list listeners and setAdapter use
		// mAdapter and mHandler; the first page is then requested straight away.
		view = inflater.inflate(R.layout.activity_talk_new, container,
				false);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		initData();
		initView();
		mListView.fresh();
		sendData();
		// The guide flag is cleared as soon as it is read, so the guide popup appears only once.
		if(userconfigShareprefence.getIntConfig("regist_guide_talk_publish", 0)==1){
			userconfigShareprefence.setIntConfig("regist_guide_talk_publish", 0);
			handler.sendEmptyMessageDelayed(1, 500);
		}
		return view;
	}
	
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the newest feed listens for the publish broadcast, and onDestroy unregisters it
		// under the same condition.
		if (intype == 0) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.xiehou.publish.talk.success");
			getActivity().registerReceiver(receiver, filter);
		}
	}

	@SuppressLint("HandlerLeak")
	private void initData() {
		userconfigShareprefence =new UserconfigShareprefence(getActivity());
		mReceiver=new BaseReceiver(getActivity(), this);
		// This second action reloads the feed through onReceive below.
		mReceiver.register(new String[]{"com.xiehou.publish_new_talk"});
		selfUid = SharedPreEditor.getUserInfo(getActivity(),
				"Uid");
		selfLoginKey = SharedPreEditor.getUserInfo(getActivity(),
				"loginCode");
		mAdapter = new TalkAdapter(getActivity(),selfUid);
		if (intype == 1 ) {
			mAdapter.setNeedUpdate(true);
		} else {
			mAdapter.setNeedUpdate(false);
		}
		mHotInfos=new ArrayList<TalkLabelInfo>();
		if(intype==1){
			mAdapter.setIsAttend(true);
		}else{
			mAdapter.setIsAttend(false);
		}
		// Each message first ends the refresh, hides the footer, clears loading and closes the
		// dialog, so any reply, success or error, unblocks the next request.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mListView.onRefreshComplete();
				mListView.setFootViewVisit(View.GONE);
				loading = false;
				CommLoadingDialog.closeDialog();
				Bundle bundle=msg.getData();
				switch(msg.what){
				//请求成功接受对象
				case 52101:
					// For a feed page, arg2 holds the page number from despatch: page 1 replaces
					// the adapter contents, and later pages append.
					if(msg.arg1==5050){
						List<TalkNewInfo> info=(List<TalkNewInfo>) msg.obj;
						if (msg.arg2 == 1) {
							mAdapter.clearData();
							// An empty first page hides the list and shows the empty view. The
							// view is set up only once, with an action that opens the main page
							// for the followed feed or starts the publish flow for the newest
							// feed.
							if(info.isEmpty()){
								mListView.setVisibility(View.GONE);
								if(!mEmptyView.isInit()){
									mEmptyView.init();
									if (intype == 1) {
										mEmptyView.setContent(25,new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												gotoMainPage();
											}
										});
									} else {
										mEmptyView.setContent(23, new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												showPublishTopic();
											}
										});
									}
							        mEmptyView.setEmpty_img(7);
								}
								mEmptyView.setVisibility(View.VISIBLE);
							}
						}
						// The last item's id becomes the cursor for the next page. A page of at
						// least 15 items shows the loading footer; a shorter page hides it.
						if (info != null && !info.isEmpty()) {
							mListView.setVisibility(View.VISIBLE);
							mEmptyView.setVisibility(View.GONE);
							pageEndId = info.get(info.size() - 1).getId();
							if (info.size() >= 15) {
								mListView.setFootViewVisit(View.VISIBLE);
							} else {
								mListView.setFootViewVisit(View.GONE);
							}
						}
						mAdapter.addData(info);
						//第一页时跳到第一个位置
						if (msg.arg2 == 1) {
							mListView.setSelection(0);
						}
					}else if(msg.arg1==5051){
						mPbTalkPublish.setProgress(100);
						mIvRemind.setVisibility(View.GONE);
						mLlSendLayout.setBackgroundColor(Color.parseColor("#157dfb"));
						mTvSend.setTextColor(Color.parseColor("#FFFFFF"));
						mTvSend.setText("话题发布成功");
						mListView.fresh();
						mListView.setFootViewVisit(View.GONE);
						pageEndId = 0;
						pageIndex=0;
						sendData();
						mTalkPublish=null;
						mHandler.sendEmptyMessageDelayed(10398, 3000);
					}else if(msg.arg1==5072) {
						// A null or empty label list keeps the previous labels in mHotInfos.
						// mTagCount comes from the extra value that despatch stored under
						// "other_msg".
						List<TalkLabelInfo> info = (List<TalkLabelInfo>) msg.obj;
						if(info!=null && !info.isEmpty()){
							mHotInfos.clear();
							mHotInfos.addAll(info);
						}
						mTagCount=msg.getData().getInt("other_msg");
						showSelectTagPop();
					}
					break;
				case 52102:
					// A failed feed request undoes the increment made in sendData, so the same
					// page is requested next time.
					if(msg.arg2==5050)
						pageIndex--;
					// Publish failures (5051) and upload failures (10001) show the warning icon,
					// reset the progress and re-enable the bar's click, which retries through
					// onClick.
					if (msg.arg2 == 5051 || msg.arg2==10001) {
						mIvRemind.setVisibility(View.VISIBLE);
						mPbTalkPublish.setVisibility(View.GONE);
						mPbTalkPublish.setProgress(0);
						mLlSendLayout.setBackgroundColor(Color.parseColor("#f6a43d"));
	            		mTvSend.setTextColor(Color.parseColor("#FFFFFF"));
	            		mTvSend.setText("话题发布失败，请重试");
	            		view.findViewById(R.id.ll_publish_talk).setOnClickListener(TalkNewFragment.this);
					}
					if(bundle==null)
						showToast("请求失败，请稍后再试...");
					else{
						// For the two empty-feed server messages the toast is skipped when the
						// list already has items, so reaching the end of a feed stays silent.
						String sbs = (String) msg.obj;
						if(sbs != null) {
							if((sbs.equals("暂无最新动态") || sbs.equals("暂无关注动态"))&& mAdapter.getCount()>0) {
								break;
							}
						}
						showToast(bundle.getString("error_msg"));
					}
					break;
				// Fires 3 seconds after a successful publish and hides the status bar.
				case 10398:
					mLlSendLayout.setVisibility(View.GONE);
					break;
				// Delayed start of publishing for drafts without images.
				case 10989:
					doPublishAction();
					break;
				}
			}
		};
	}
	
	private void gotoMainPage() {
		Intent it = new Intent(getActivity(),MainActivity.class);
		startActivity(it);
	}

	/**
	 * Sets up the title bar: the right button becomes the add button, the share button opens tag
	 * search, and the left text closes the activity.
	 */
	private void initView() {
		findTitleView();
		view.findViewById(R.id.title_right_imagebutton).setVisibility(View.GONE);
		mIvRemind=(ImageView) view.findViewById(R.id.iv_publish_error);
		title_right_tv.setVisibility(View.GONE);
		mIbAdd=(ImageButton) view.findViewById(R.id.title_right_imagebutton);
		mIbAdd.setVisibility(View.VISIBLE);
		mIbAdd.setOnClickListener(this);
		mIbAdd.setImageResource(R.drawable.ic_talk_add);
		ImageButton title_right_ib_share=(ImageButton) view.findViewById(R.id.title_right_imagebutton_share);
		title_right_ib_share.setVisibility(View.VISIBLE);
		title_right_ib_share.setOnClickListener(this);
		title_right_ib_share.setImageResource(R.drawable.ic_talk_tag_search);
		title_left_tv.setText(R.string.back);
		if (intype == 0) {
			title_tv.setText(R.string.news);
		} else {
			title_tv.setText(R.string.bottom_tool_follow);
		}
		title_left_tv.setOnClickListener(this);
		mLlSendLayout=(LinearLayout) view.findViewById(R.id.ll_publish_talk);
		mPbTalkPublish=(ProgressBar) view.findViewById(R.id.pb_talk_publish);
		mTvSend=(TextView) view.findViewById(R.id.tv_talk_publish_notice);
		
		mEmptyView = (EmptyView) view.findViewById(R.id.empty_view);
		mListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		// Pull-to-refresh resets the cursor and page counter and reloads from the top, unless a
		// request is already running.
		mListView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override public void onRefresh() {
				if (!loading) {
					mListView.setFootViewVisit(View.GONE);
					pageIndex=0;
					pageEndId=0;
					sendData();
				}
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!loading) {
					// Loads the next page when scrolling stops with the first visible row past
					// position 1 and the last visible row past the adapter's count minus 2. For
					// example, with 15 items a last visible position of 14 or more triggers it.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
							&& mListView.getFirstVisiblePosition()>1
							&& mListView.getLastVisiblePosition()>mAdapter.getCount() - 2) {
						mListView.setFootLoading();
						sendData();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.setFistitemIndex(firstVisibleItem);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
									int position, long id) {
				// The row id is used as the adapter index; ids outside 0 to count minus 1 are
				// ignored.
				int key = Integer.parseInt("" + id);
				if (key + 1 > mAdapter.getCount() || key < 0) {
					return;
				}
				TalkNewInfo info = mAdapter.getItem(key);
				jumpToDetail(info);
			}
		});
		// The footer is added before setAdapter and starts in its loading state.
		mListView.addFootView();
		mListView.setFootLoading();
		mListView.setAdapter(mAdapter);
	}

	/**
	 * Refreshes the post in the adapter, then opens its detail with request code 1111; the result
	 * comes back in onActivityResult.
	 */
	private void jumpToDetail(TalkNewInfo info) {
		mAdapter.refulshOneObject(info.getId());
		Intent it = new Intent(getActivity(), TalkDetailInfoActivity.class);
		it.putExtra("info", info.getId());
		startActivityForResult(it, 1111); 
	}

	/**
	 * Returns early when a request is running or the fragment is detached. pageIndex is
	 * incremented before sending, so the first call after a reset sends page 1, which despatch
	 * echoes back so mHandler clears the list. Both feeds send the same parameters with request
	 * code 5050 and differ only in the command.
	 */
	private void sendData() {
		if (loading || getActivity()==null) {
			return;
		}
		loading=true;
		pageIndex++;
		if (intype == 0) {
			Map<String,String> map = new HashMap<String, String>();
			map.put("uid", selfUid);
			map.put("loginKey", selfLoginKey);
			map.put("pageEndId", ""+pageEndId);
			TalkOperation request = new TalkOperation(getActivity(), this,"http://mob3.talkservice.example/call.do?cmd=dongtai46.getNewest");
			request.requestNewActionsWithPageIndex(5050, map,pageIndex);
			
		} else {
			Map<String,String> map = new HashMap<String, String>();
			map.put("uid", selfUid);
			map.put("loginKey", selfLoginKey);
			map.put("pageEndId", pageEndId+"");
			TalkOperation request = new TalkOperation(getActivity(), this,"http://mob3.talkservice.example/call.do?cmd=dongtai46.getAtt");
			request.requestNewActionsWithPageIndex(5050, map,pageIndex);
		}
	}

	/**
	 * While the dialog is shown, sendData is blocked as well; mHandler clears both on the next
	 * reply.
	 */
	public void setLoading(){
		loading = true;
		CommLoadingDialog.showDialog(getActivity(), "正在加载中，请稍候...", 0);
	}
	
	public void setUnLoading(){
		loading = false;
		CommLoadingDialog.closeDialog();
	}
	
	/**
	 * Null text is ignored, so errors without a message show no toast.
	 */
	public void showToast(String text) {
		if (text != null){
			XiehouApplication.getInstance().showToast(text);
		}
	}

	/**
	 * Detail results: 1211 means the post was deleted and is removed from the list. 1112 means a
	 * comment was added, and the post's comment data is refreshed with the returned comment id.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1111 
				&& resultCode == 1211
				&& data != null){ //删除一条水贴；
			int talkid = data.getIntExtra("id", 0);
			mAdapter.removeOneObject(talkid);
		}
		if(requestCode == 1111 
				&& resultCode == 1112 
				&& data != null){ //评论成功
			int talkid = data.getIntExtra("id", 0);
			int comment_id = data.getIntExtra("other_msg",0);
			mAdapter.refulshOneObjectCommentData(talkid,comment_id);
		}
	}
	
	/**
	 * Receives parsed replies and posts them to mHandler as 52101. arg1 is the request code, arg2
	 * the page number, and the two extra values go in the bundle under "other_msg" and
	 * "other2_msg". Replies after onDestroy are dropped because mHandler is null by then.
	 */
	@Override
	public void despatch(Object data,Object other,Object other2,int type,int page,int count) {
		if(mHandler!=null){
			Message msg=new Message();
			msg.what=52101;
			Bundle bundle=new Bundle();
			bundle.putSerializable("other_msg", (Serializable) other);
			bundle.putSerializable("other2_msg", (Serializable) other2);
			msg.setData(bundle);
			msg.arg1=type;//请求类型
			msg.arg2=page;//是否需要清除adapter
			msg.obj=data;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Failure counterpart of despatch: posts 52102 with the request code in arg2, the error code
	 * in arg1, and the message both in obj and in the bundle.
	 */
	@Override
	public void handleErrorInfo(String error_msg, int error_code,
			int request_code) {
		if(mHandler!=null){
			Message msg=new Message();
			Bundle bundle=new Bundle();
			bundle.putString("error_msg", error_msg);//错误提示信息
			bundle.putInt("error_code", error_code);//错误提示码
			msg.what=52102;
			msg.obj=error_msg;
			msg.arg1=error_code;
			msg.arg2=request_code;
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * mHandler is nulled last; every callback and receiver checks it before posting, so late
	 * replies do nothing.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mReceiver!=null && getActivity()!=null){
			getActivity().unregisterReceiver(mReceiver);
		}
		if(intype == 0 && receiver!=null){
			getActivity().unregisterReceiver(receiver);
		}
		mAdapter.clearData();
		mHandler=null;
	}

	/**
	 * Another screen published a talk: the feed reloads from page one, and the current time is
	 * stored under "talk_new_time".
	 */
	@Override public void onReceive(Intent intent) {
		if(intent.getAction().equals("com.xiehou.publish_new_talk") && 
				getActivity()!=null && mHandler!=null){
			pageIndex = 0;
			pageEndId = 0;
			sendData();
			if(mShareprefence==null){mShareprefence=new UserconfigShareprefence(getActivity());}
			mShareprefence.setValue_long("talk_new_time", System.currentTimeMillis());
		}
	}
		
	/**
	 * Rotates the add button back from 135 to 0 degrees over 400 ms when the tag popup closes.
	 */
	private void disMissAnmi() {
	 	AnimationSet anim = new AnimationSet(true);
		anim.addAnimation(BroadcastAnimation.getRotateAnimation(135.0f, 0f, 400L));
		anim.setFillAfter(true);
		anim.setDuration(400L);
		mIbAdd.startAnimation(anim);
		mIbAdd.clearAnimation();
	}
	
	/**
	 * Builds the tag popup from mHotInfos under the add button, using itemsOnClick for a label and
	 * menuOnClick for the more entry.
	 */
	private void showSelectTagPop() {

		// 实例化TalkSelectTagPopupWindow
		menuWindow = new TalkSelectTagPopupWindow(getActivity(),mHotInfos,itemsOnClick,menuOnClick,mIbAdd);
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				disMissAnmi();
			}
		});

		menuWindow.setAnimationStyle(R.style.animation_fade);
		menuWindow.showAsDropDown(mIbAdd, 0, 0);
	}

	/**
	 * position indexes straight into mHotInfos; this opens the editor preset with that label's id
	 * and name.
	 */
	private AdapterView.OnItemClickListener itemsOnClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent it = new Intent(getActivity(), TalkCreateWithImgActivity.class);
			it.putExtra("talk_select_tag_id", mHotInfos.get(position).getLabelId());
			it.putExtra("talk_select_tag", mHotInfos.get(position).getLabelName());
			startActivity(it);
			menuWindow.dismiss();
		}
	};
	
	/**
	 * Passes every label from index 3 onward to the tag list screen, with the total set to the
	 * size minus 3; for example, 10 labels send 7. mTagCount goes along as the maximum.
	 */
	private View.OnClickListener menuOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			//点击更多
			List<TalkLabelInfo> showTags=new ArrayList<TalkLabelInfo>();
			showTags.addAll(mHotInfos.subList(3, mHotInfos.size()));
			userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_DISCOVER_TALK2, 0);
			Intent it = new Intent(getActivity(), TalkUsrTagActivity.class);
			it.putExtra("talk_usr_tags", (Serializable)showTags);
			it.putExtra("talk_usr_tags_max", mTagCount);
			it.putExtra("talk_usr_tags_total", mHotInfos.size()-3);
			startActivity(it);
			menuWindow.dismiss();
		}
	};
	
	/**
	 * Rotates the add button to 135 degrees and fetches labels; the popup opens only when the 5072
	 * reply arrives.
	 */
	private void showPublishTopic() {
		AnimationSet anim = new AnimationSet(true);
		anim.addAnimation(BroadcastAnimation.getRotateAnimation(0f, 135.0f, 400L));
		anim.setFillAfter(true);
		anim.setDuration(400L);
		mIbAdd.startAnimation(anim);
		//发布话题
		sendGetLabelInfo();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_tv) {
			getActivity().finish();
		}
		if(v.getId() == R.id.title_right_imagebutton){
			// A draft that is still pending or has failed is reopened in the editor instead of
			// starting a new post.
			if(mTalkPublish!=null){
				Intent it = new Intent(getActivity(), TalkCreateWithImgActivity.class);
				it.putExtra("info", mTalkPublish);
				startActivity(it);
			}else{
				//发布话题
				showPublishTopic();
			}
		}
		// Retry after a failed publish: clears the listener so the bar cannot be tapped twice,
		// restores the in-progress look and uploads every image again.
		if(v.getId() == R.id.ll_publish_talk){
			mSuccessCount=0;
			view.findViewById(R.id.ll_publish_talk).setOnClickListener(null);
			mPbTalkPublish.setVisibility(View.VISIBLE);
        	mPbTalkPublish.setProgress(15);
        	//恢复发布中的颜色
    		mLlSendLayout.setBackgroundColor(Color.parseColor("#f0f0ec"));
    		mTvSend.setTextColor(Color.parseColor("#333333"));
    		mTvSend.setText("话题发布中，请稍后...");
    		sendPublishData();
		}
		// Records a click statistic, then opens tag search sliding in from the bottom.
		if(v.getId() == R.id.title_right_imagebutton_share){
			userconfigShareprefence.addOneClick(ClickAnalysisConfigs.PAGE_DISCOVER_TALK1, 0);
			//搜索标签
			Intent search=new Intent(getActivity(),TalkSearchTagActivity.class);
			startActivity(search);
			getActivity().overridePendingTransition(R.anim.in_bottom, 0);
		}
	}
}
