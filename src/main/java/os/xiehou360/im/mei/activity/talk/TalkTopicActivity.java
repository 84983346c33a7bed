/*
 * Shows the posts under one talk label and publishes a new post to that label in the background.
 * getTalkByTag requests the list a page at a time. Network results come back through despatch or
 * handleErrorInfo and are turned into Handler messages, so the list and the publish banner are
 * only updated in handleMessage. Publishing starts when the broadcast receiver gets a
 * TalkPublishInfo, or when the banner is tapped to retry. Images are uploaded first and their URLs
 * collected in mImgUrls; doPublishAction then posts the text and the comma-joined URLs. pageIndex
 * and pageEndId form the paging cursor and are reset to 0 before every reload from the top.
 */
package os.xiehou360.im.mei.activity.talk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.TalkOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.cn.nortenex.andengine.model.TalkNewInfo;
import com.qiniu.auth.JSONObjectRet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.talk.img.bean.TalkPublishInfo;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.QiniuUploadTool;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;
import os.xiehou360.im.mei.widget.PullToRefreshListView.OnRefreshListener;

/**
 *	闲聊 圈子话题二级页面
 */

@SuppressLint("SimpleDateFormat")
public class TalkTopicActivity extends BaseActivity implements HttpMsg,OnClickListener{
	/**
	 * Every network callback and delayed step posts here. The receiver checks that it is non-null
	 * before it starts publishing.
	 */
	private Handler mHandler;
	/**
	 * Id of the last post on the most recent page, sent as the cursor for the next request; 0 asks
	 * for the list from the top.
	 */
	private int pageEndId = 0;
	/**
	 * mImgCount is the number of images in the current publish and mSuccessCount how many of them
	 * have uploaded. pageIndex is incremented before each list request.
	 */
	private int mTagId,mImgCount=0,mSuccessCount=0,pageIndex = 0;
	private String mTagName;
	private PullToRefreshListView mListView;
	private ImgHandler mImgHandler;
	private TalkAdapter mAdapter;
	private EmptyView mEVEmpty;
	/**
	 * Uploaded image URLs in the order their uploads succeeded, cleared at the start of each
	 * publish that has images.
	 */
	private List<String> mImgUrls = new ArrayList<String>();
	
	private LinearLayout mLlSendLayout;
	private TextView mTvSend;
	private ProgressBar mPbTalkPublish;
	/**
	 * The post being published. It is kept after a failure so the banner retry and the create
	 * screen can reuse it, and set to null only after a successful publish.
	 */
	private TalkPublishInfo mTalkPublish;
	private StringBuffer mSbImg;
	private ImageView mIvRemind;
	
	/**
	 * Set true only when the latest page held 15 or more posts.
	 */
	private boolean mNeedGetNextPage = false;//标识是否还有下一页数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_new);
		// initHandler must run before initData registers the receiver. initData creates mAdapter
		// and reads mTagName, which initView then binds to the list and the title. Only after that
		// is the first page requested.
		initHandler();
		initData();
		initView();
		setLoading();
		mListView.fresh();
		getTalkByTag();
	}
	private void initHandler(){
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Every message, including the timer and publish steps, first ends the loading
				// state, the refresh animation and the footer.
				super.handleMessage(msg);
				setUnloading();
				mListView.onRefreshComplete();
				mListView.setFootViewVisit(View.GONE);
				loading = false;
				switch (msg.what) {
				// Results forwarded by despatch: arg1 holds the request type (5077 list page, 5051
				// publish).
				case 52101:
					if (msg.arg1 == 5077) {
						@SuppressWarnings("unchecked")
						List<TalkNewInfo> tempList = (List<TalkNewInfo>) msg.obj;
						// An empty page shows the empty view only when arg2 is 1; on later pages
						// the footer is just hidden.
						if (null == tempList || tempList.isEmpty()) {
							mListView.setFootViewVisit(View.GONE);
							if(msg.arg2 == 1 ){
								setEmpty();//只有第一页为空时设置
							}
						} else {
							mEVEmpty.setVisibility(View.GONE);
							// The last post's id becomes the cursor for the next page request.
							pageEndId = tempList.get(tempList.size()-1).getId();
							// Fewer than 15 posts is taken as the end of the list: a page of 15
							// keeps paging on, a page of 14 stops it.
							if(tempList.size()>=15){
								mNeedGetNextPage = true;
								mListView.setFootViewVisit(View.VISIBLE);
							}else{
								mNeedGetNextPage = false;
								mListView.setFootViewVisit(View.GONE);
							}
							// When arg2 is 1 the new page replaces the list and scrolls back to
							// the top; otherwise it is appended.
							if (msg.arg2 == 1) {
								mAdapter.clearData();
								mListView.setSelection(0);
							}
							mAdapter.addData(tempList);
							
							mAdapter.notifyDataSetChanged();
						}
					}
					// After a successful publish the paging cursor is reset and the list is
					// reloaded from the top. mTalkPublish is cleared, and the banner is hidden 3
					// seconds later by message 10398.
					if(msg.arg1 == 5051){
						//发布完成，刷新界面
						mPbTalkPublish.setProgress(100);
						mIvRemind.setVisibility(View.GONE);
						mLlSendLayout.setBackgroundColor(Color.parseColor("#157dfb"));
						mTvSend.setTextColor(Color.parseColor("#FFFFFF"));
						mTvSend.setText("话题发布成功");
						mListView.fresh();
						mListView.setFootViewVisit(View.GONE);
						pageEndId = 0;
						pageIndex = 0;
						getTalkByTag();
						mTalkPublish = null;
						mHandler.sendEmptyMessageDelayed(10398, 3000);//3秒后隐藏发送状态
					}
					break;
				case 52102:
					// Errors from handleErrorInfo carry the request type in arg2. Type 5050 undoes
					// one pageIndex increment.
					if (msg.arg2 == 5050) {
						pageIndex--;
					}
					if (msg.arg2 == 5050
							|| msg.arg2 == 5051) {
						showToast((String) msg.obj);
					}
					
					// A publish failure (5051) or an image upload failure (10001) makes the banner
					// clickable again, so onClick can retry with the saved mTalkPublish.
					if(msg.arg2 == 5051 || msg.arg2 == 10001){
						findViewById(R.id.ll_publish_talk).setOnClickListener(TalkTopicActivity.this);
						mIvRemind.setVisibility(View.VISIBLE);
						mPbTalkPublish.setProgress(0);
						mPbTalkPublish.setVisibility(View.GONE);
						mLlSendLayout.setBackgroundColor(Color.parseColor("#f6a43d"));
						mTvSend.setTextColor(Color.parseColor("#FFFFFF"));
						mTvSend.setText("话题发布失败，请重试");
					}
					break;
				
				case 10398:
					mLlSendLayout.setVisibility(View.GONE);
					break;
				// Runs the publish on the handler after the 500 ms delay used when the post has no
				// images.
				case 10989:
					doPublishAction();
					break;
				default:
					break;
				}
			}
			
		};
	}
	/**
	 * The empty view's action opens the create screen with this label preselected.
	 */
	private void setEmpty(){//设置列表中的empty view
		mEVEmpty.setVisibility(View.VISIBLE);
		if(!mEVEmpty.isInit()){
			mEVEmpty.init();
		}
		mEVEmpty.setEmpty_img(20);
		mEVEmpty.setContent(20, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TalkTopicActivity.this, TalkCreateWithImgActivity.class);
				intent.putExtra("talk_create_from", 1);
				intent.putExtra("talk_select_tag_id", mTagId);
				intent.putExtra("talk_select_tag", mTagName);
				startActivity(intent);
				
			}
		});
	}
	/**
	 * Starts a publish when the broadcast arrives. It removes the banner's click listener so a tap
	 * cannot start a second upload while this one runs.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(mHandler != null){
				findViewById(R.id.ll_publish_talk).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_publish_talk).setOnClickListener(null);
				mEVEmpty.setVisibility(View.GONE);
				mLlSendLayout.setBackgroundColor(Color.parseColor("#f0f0ec"));
				mTvSend.setTextColor(Color.parseColor("#333333"));
				mTvSend.setText("话题发布中...");
				mPbTalkPublish.setVisibility(View.VISIBLE);
				mPbTalkPublish.setProgress(15);
				mTalkPublish = (TalkPublishInfo) intent.getSerializableExtra("talk_object_publish");
				mSuccessCount = 0;
				sendPublishData();
			}
		}
	};
	/**
	 * Progress runs from 15 at the start, up to 95 while uploading, and 100 on success. With no
	 * images it jumps straight to 95 and publishes after 500 ms.
	 */
	private void sendPublishData() {
		// 图片需要先发送出去
		mImgCount = mTalkPublish.getImgurls().size();
		if (mImgCount == 0) {
			//去发布话题
			mPbTalkPublish.setProgress(95);
			mHandler.sendEmptyMessageDelayed(10989, 500);
		} else {
			mImgUrls.clear();
			for (int i = 0; i < mImgCount; i++) {
				uploadTalkImg(mTalkPublish.getImgurls().get(i),i);
			}
		}
	}

	/**
	 * Each call builds its own ImgHandler and stores it in mImgHandler, replacing the previous
	 * one.
	 */
	private void uploadTalkImg(String path, int i) {
		mImgHandler = new ImgHandler(this, MutilMediaType.talkPic);
		mImgHandler.setCompressAndRandom(true, false);
		mImgHandler.setNeedUpload(true);
		mImgHandler.uploadCompressImg(this, path,new JSONObjectRet() {

			@Override
			public void onFailure(Exception ex) {
				// Posts a 52102 message of type 10001 to show the failure banner. When the
				// exception has a message and the upload info has a type and token, it also
				// reports the error through QiniuUploadTool.
				Message msg = new Message();
				msg.what = 52102;
				msg.arg2 = 10001;
				msg.obj = "上传图片失败";
				mHandler.sendMessage(msg);
				if (Commtool.stringValid(ex.getMessage()) && mImgHandler.getUploadMultiMedia() !=null) {
					if (Commtool.stringValid(mImgHandler.getUploadMultiMedia().getType()) && Commtool.stringValid(mImgHandler.getUploadMultiMedia().getUptoken())) {
						QiniuUploadTool qiniu = new QiniuUploadTool(
								TalkTopicActivity.this, mImgHandler.getUploadMultiMedia().getUptoken(),
								mImgHandler.getUploadMultiMedia().getType(), ex.getMessage());
						qiniu.sendData();
					}
				}
			}

			@Override
			public void onSuccess(JSONObject obj) {
				if (obj != null) {
					boolean state = obj.optBoolean("state");
					if (state) {
						mSuccessCount++;
						// Each image adds an equal share of 95. With 3 images, 2 successes give
						// (int)(95 × 1/3 × 2) = 63, and all 3 give 95.
						double fen = 1 / (mImgCount * 1.0);
						mImgUrls.add(obj.optString("url1"));
						mPbTalkPublish.setProgress((int) (95 * fen* mSuccessCount));
						// The publish runs only once every image has succeeded. Neither a failed
						// upload nor a state=false reply increments mSuccessCount.
						if (mSuccessCount == mImgCount) {
							// 所有图片上传完，准备发送话题
							doPublishAction();
						}
					} else {
						showToast("请求失败，请稍后再试...");
						Message msg = new Message();
						msg.what = 52102;
						msg.arg2 = 10001;
						msg.obj = "上传图片失败";
						mHandler.sendMessage(msg);
					}
				}
			}
		});
	}

	private void doPublishAction() {
		// Joins the URLs with commas and no trailing comma; for example, ["a","b"] becomes "a,b",
		// and no images gives an empty string.
		mSbImg = new StringBuffer();
		for (int i = 0; i < mImgUrls.size(); i++) {
			mSbImg.append(mImgUrls.get(i));
			if (i != mImgUrls.size() - 1) {
				mSbImg.append(",");
			}
		}
		
		Map<String, String> map = new HashMap<String, String>();
		// 调接口 发布
		map.put("uid", getMyUid());
		map.put("loginKey", SharedPreEditor.getUserInfo(this, "loginCode"));
		map.put("context", mTalkPublish.getContext());
		map.put("imgurls", mSbImg.toString());
		map.put("labelId", mTalkPublish.getTagId()+"");
		map.put("atMsg", mTalkPublish.getAtMsg());

		TalkOperation request = new TalkOperation(this, this,"http://app-server.example/call.do?cmd=dongtai46.add");
		// Request type 5051. Success returns as 52101 with arg1 5051, and an error as 52102 with
		// arg2 5051.
		request.requestNewActions(5051, map);
		
	}

	private void showToast(String str) {
		XiehouApplication.getInstance().showToast(str);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that initData registered.
		if(receiver != null){
			unregisterReceiver(receiver);
		}
	}
	private void initData() {
		mTagId = getIntent().getIntExtra("talk_tag_id", 0);
		mTagName = getIntent().getStringExtra("talk_tag_name");
		mAdapter = new TalkAdapter(this, this.getMyUid());
		mAdapter.setTopicId(mTagId);
		IntentFilter filters = new IntentFilter();
		filters.addAction("com.xiehou.publish.talk.success.topic");
		// On API 33 and above, a receiver registered at runtime must state its export mode, so it
		// is registered as not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filters, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filters);
		}
	}
	
	private void initView() {
		findTitleView();	
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		mIvRemind = (ImageView) findViewById(R.id.iv_publish_error);
		title_tv.setText("#"+mTagName);
		title_right_tv.setVisibility(View.GONE);
		title_right_imagebutton.setVisibility(View.VISIBLE);
		title_right_imagebutton.setImageResource(R.drawable.ic_talk_add);
		title_right_imagebutton.setOnClickListener(this);
		
		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mEVEmpty = (EmptyView) findViewById(R.id.empty_view);
		
		mLlSendLayout = (LinearLayout) findViewById(R.id.ll_publish_talk);
		mPbTalkPublish = (ProgressBar) findViewById(R.id.pb_talk_publish);
		mTvSend = (TextView) findViewById(R.id.tv_talk_publish_notice);
		
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when idle, not already loading, scrolled past the first
				// rows, with the last visible row beyond the adapter's last index (that is, the
				// footer is on screen), and more pages exist.
				if(!loading){
					if(scrollState==OnScrollListener.SCROLL_STATE_IDLE){
						//到底部自动加载更多
						if(mListView.getFirstVisiblePosition()>1){
								if(mListView.getLastVisiblePosition()>mAdapter.getCount()-1){
									if(mNeedGetNextPage){
										getTalkByTag();
										mListView.setFootLoading();
									}
								}	
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mListView.setFistitemIndex(firstVisibleItem);
			}
		});
		mListView.setonRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
					// Pull-to-refresh resets the cursor so the request starts from the top and
					// replaces the list.
					pageIndex = 0;
					pageEndId = 0;
					getTalkByTag();
			}
		});
		mListView.addFootView();
		mListView.setFootLoading();
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is turned into an int and used as the index into mAdapter.
				int index = Integer.parseInt(id+"");
				Log.i("---index", index+"index");
				TalkNewInfo info = mAdapter.getItem(index);
				jumpToDetail(info);
			}
		});
	
	}
	
	private void jumpToDetail(TalkNewInfo info){
		Intent it = new Intent(TalkTopicActivity.this, TalkDetailInfoActivity.class);
		it.putExtra("info", info.getId());
		// Request code 1111 is matched in onActivityResult to apply deletions and comment count
		// changes.
		startActivityForResult(it, 1111);
	}
	private void getTalkByTag(){//获取标签下面的话题列表
		// pageIndex is incremented before the request and passed with type 5077. The handler
		// treats arg2 == 1 as the first page.
		pageIndex++;
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", this.getMyUid());
		map.put("labelId", mTagId + "");
		map.put("loginKey", this.getLoginKey());
		map.put("pageEndId", pageEndId+"");
		TalkOperation request = new TalkOperation(this, this, "http://app-server.example/call.do?cmd=dongtai46.getByLabel");
		request.requestNewActionsWithPageIndex(5077, map,pageIndex);
	}

	@Override
	public void despatch(Object obj, Object other, Object other2, int type,
			int arg1, int arg2) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putSerializable("other_msg", (Serializable) other);
		b.putSerializable("other2_msg", (Serializable) other2);
		msg.obj = obj;
		msg.what = 52101;
		msg.arg1 = type;
		msg.arg2 = arg1;
		msg.setData(b);
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String errorMsg, int errorCode, int type) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("error_msg", errorMsg);
		b.putInt("error_code", errorCode);
		msg.what = 52102;
		msg.setData(b);
		msg.obj = errorMsg;
		msg.arg1 = errorCode;
		msg.arg2 = type;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.title_left_tv){
			finish();
		}
		if(v.getId() == R.id.title_right_imagebutton){
			Intent intent = new Intent(this, TalkCreateWithImgActivity.class);
			intent.putExtra("talk_create_from", 1);
			intent.putExtra("talk_select_tag_id", mTagId);
			intent.putExtra("talk_select_tag", mTagName);
			// A post whose publish has not yet succeeded is handed to the create screen so it can
			// be edited.
			if(mTalkPublish != null){
				intent.putExtra("info", mTalkPublish);
			}
			startActivity(intent);
		}
		// Banner tap retries the saved post. It clears its own listener first so repeated taps
		// cannot start parallel uploads.
		if(v.getId() == R.id.ll_publish_talk){
			findViewById(R.id.ll_publish_talk).setOnClickListener(null);
			mPbTalkPublish.setVisibility(View.VISIBLE);
			mPbTalkPublish.setProgress(15);
			mLlSendLayout.setBackgroundColor(Color.parseColor("#f0f0ec"));
			mTvSend.setTextColor(Color.parseColor("#333333"));
			mSuccessCount = 0;
			mTvSend.setText("话题发布中，请稍后...");
			sendPublishData();
			
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 1211 means the post was deleted on the detail screen, so it is removed from the
		// list by its id.
		if(requestCode == 1111 && resultCode ==1211){//查看话题详情，被删除了
			if (data != null) {
				int talkid = data.getIntExtra("id", 0);
				mAdapter.removeOneObject(talkid);
			}
			
		}
		// Result 1112 carries the post id and its new comment count in "other_msg".
		if(requestCode == 1111 && resultCode ==1112){//查看话题详情，评论数变化了
			if (data != null) {
				int talkid = data.getIntExtra("id", 0);
				int comment = data.getIntExtra("other_msg", 0);
				mAdapter.refulshOneObjectCommentData(talkid, comment);
			}
		}
	}
}
