/*
 * Shows a user's talk posts, or the posts the current user commented on, in a pull-to-refresh list
 * that is paged by the id of the last item received, and tracks the posting of a new talk
 * announced by broadcast. List, label and publish requests go through TalkOperation with this
 * activity as the HttpMsg callback. despatch and handleErrorInfo turn each reply into a Message
 * (what 52101 for success, 52102 for error) that mHandler dispatches by request type. Publishing
 * runs from the receiver to sendPublishData, then one upload per image, then doPublishAction, and
 * ends in the handler's 5051 branch, with a status bar showing progress and offering a retry on
 * failure. onCreate creates the handler first, then registers the receiver and builds the views,
 * and only then issues the first list request.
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
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow.OnDismissListener;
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
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.talk.img.bean.TalkPublishInfo;
import os.xiehou360.im.mei.animation.BroadcastAnimation;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.image.ImgHandler;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.QiniuUploadTool;
import os.xiehou360.im.mei.widget.EmptyView;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * Paging state (pageIndex, pageEndId, mNeedGetNextPage and the inherited loading flag) and
 * publishing state (mTalkPublish, mImgCount, mSuccessCount, mImgUrls) are shared between the
 * request methods and the handler; list replies are applied only inside mHandler.
 */
@SuppressLint("SimpleDateFormat")
public class TalkByUidActivity extends BaseActivity implements HttpMsg,
		OnClickListener {

	private PullToRefreshListView mListView;

	/**
	 * Created in initHandler; receives every server reply plus the delayed internal messages 10989
	 * (submit a talk without images) and 10398 (hide the status bar).
	 */
	private Handler mHandler;

	/**
	 * Owner of the listed talks, read from the talk_uid extra and compared with getMyUid() in
	 * initView, so the intent must supply it.
	 */
	private String mUid;

	private String mUname;

	private EmptyView mEVEmpty;

	private TalkAdapter mAdapter;

	/**
	 * Id of the last item received, sent as the cursor for the next page; 0 asks for the first
	 * page and also tells the handler that an empty reply means the list is empty.
	 */
	private int pageEndId = 0;

	private ProgressBar mPbTalkPublish;

	private LinearLayout mLlSendLayout;

	private TextView mTvSend;

	/**
	 * Number of images in the talk being published; it divides the 95% of progress reserved for
	 * uploads.
	 */
	private int mImgCount = 0;

	/**
	 * Uploads that reported state true in the current attempt; it is reset to 0 before each
	 * attempt, and the server submit starts when it reaches mImgCount.
	 */
	private int mSuccessCount = 0;

	private ImgHandler mImgHandler;
	/**
	 * Request counter advanced before each list request; a failed 5050 request decrements it
	 * again.
	 */
	private int pageIndex = 0;// 刷新页面
	/**
	 * Server URLs of uploaded images, appended in the order uploads succeed and cleared at the
	 * start of each attempt that has images.
	 */
	private List<String> mImgUrls = new ArrayList<String>();

	/**
	 * Set when the last page held 15 or more items; the scroll listener loads more only while it
	 * is true.
	 */
	private boolean mNeedGetNextPage = false;

	/**
	 * Labels of the current user, refreshed by a 5072 reply and shown in the tag popup; left
	 * unchanged when the reply is empty.
	 */
	private List<TalkLabelInfo> mHotInfos;

	/**
	 * Taken from the 5072 reply's other_msg and passed on as the maximum number of tags.
	 */
	private int mTagCount = 0;

	private TalkSelectTagPopupWindow menuWindow;

	/*
	 * 正在发布的实体对象，当此对象为null的时候表示发布成功，值存在就是发布失败
	 */
	private TalkPublishInfo mTalkPublish;

	/**
	 * Error icon on the status bar, shown after a failed publish and hidden after success.
	 */
	private ImageView mIvRemind;

	/**
	 * Handles the publish broadcast registered in initData. It puts the status bar in its
	 * in-progress look at 15%, removes the bar's click listener so a tap cannot start a second
	 * attempt, stores the talk and starts uploading. Nothing happens if mHandler is not set.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mHandler != null) {

				findViewById(R.id.ll_publish_talk).setVisibility(
						View.VISIBLE);
				findViewById(R.id.ll_publish_talk).setOnClickListener(null);

				mLlSendLayout.setBackgroundColor(Color.parseColor("#f0f0ec"));
				mTvSend.setTextColor(Color.parseColor("#333333"));
				mTvSend.setText("话题发布中...");
				mPbTalkPublish.setVisibility(View.VISIBLE);
				mPbTalkPublish.setProgress(15);

				mTalkPublish = (TalkPublishInfo) intent
						.getSerializableExtra("talk_object_publish");

				mSuccessCount = 0;

				sendPublishData();
			}
		}

	};

	/**
	 * Starts one publish attempt and reads the image list of mTalkPublish, which must be set. With
	 * images, one upload starts per path and the last success triggers doPublishAction; without
	 * images, progress jumps to 95 and message 10989 submits after 500 ms.
	 */
	private void sendPublishData() {

		// 需要上传到七牛上面的，数量的总和
		// 需要处理的图片
		mImgCount = mTalkPublish.getImgurls().size();
		if (mImgCount != 0) {
			mImgUrls.clear();
			for (int i = 0; i < mImgCount; i++) {
				String path = mTalkPublish.getImgurls().get(i);
				uploadTalkImg(path, i);
			}
		} else {
			mPbTalkPublish.setProgress(95);
			// 如果没有图，直接提交
			mHandler.sendEmptyMessageDelayed(10989, 500);
		}
	}

	/**
	 * Uploads one compressed image, storing a new ImgHandler in mImgHandler on each call. A
	 * failure, or a response whose state is false, posts what 52102 with arg2 10001, which the
	 * handler turns into the failure bar without a toast.
	 */
	private void uploadTalkImg(String path, int i) {

		mImgHandler = new ImgHandler(TalkByUidActivity.this,
				MutilMediaType.talkPic);
		mImgHandler.setCompressAndRandom(true, false);

		mImgHandler.setNeedUpload(true);

		mImgHandler.uploadCompressImg(TalkByUidActivity.this, path,
				new JSONObjectRet() {

					@Override
					public void onFailure(Exception ex) {

						Message msg = new Message();

						msg.what = 52102;
						msg.arg2 = 10001;
						msg.obj = "上传图片失败";

						mHandler.sendMessage(msg);

						// When the error message and the upload's type and token are all
						// non-empty, the failure is also reported through QiniuUploadTool.
						if (Commtool.stringValid(ex.getMessage())
								&& mImgHandler.getUploadMultiMedia() != null
								&& Commtool.stringValid(mImgHandler
										.getUploadMultiMedia().getType())
								&& Commtool.stringValid(mImgHandler
										.getUploadMultiMedia().getUptoken())) {

							QiniuUploadTool qiniuUploadTool = new QiniuUploadTool(
									TalkByUidActivity.this, mImgHandler
											.getUploadMultiMedia().getUptoken(),
									mImgHandler.getUploadMultiMedia()
											.getType(), ex.getMessage());
							qiniuUploadTool.sendData();
						}

					}

					@Override
					public void onSuccess(JSONObject response) {
						if (null != response) {
							boolean state = response.optBoolean("state");
							if (state) {
								mSuccessCount++;

								// Each success adds an equal share of 95%: with 4 images fen is
								// 0.25, so after the second success progress is (int)(0.25 × 95 ×
								// 2) = 47, and after the fourth it is 95.
								double baix = mImgCount * 1.0;
								double baiy = 1.0;

								double fen = baiy / baix;

								mImgUrls.add(response.optString("url1"));

								mPbTalkPublish
										.setProgress((int) (fen * 95.0 * mSuccessCount));

								// 如果此时处理的次数和要处理的图片数量相同的话 ，执行下一步操作
								if (mSuccessCount == mImgCount) {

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

	/**
	 * Joins the uploaded URLs with commas, so [a, b] gives "a,b" and no images give an empty
	 * string. It then posts the talk with the user's uid, login key, text, label id and @ message
	 * as request 5051, passing this activity as the callback.
	 */
	private void doPublishAction() {
		// 处理自己的服务器操作
		mSbImg = new StringBuffer();
		for (int i = 0; i < mImgUrls.size(); i++) {
			mSbImg.append(mImgUrls.get(i));
			if (i != mImgUrls.size() - 1) {
				mSbImg.append(",");
			}
		}

		Map<String, String> map = new HashMap<String, String>();

		map.put("uid", getMyUid());
		map.put("loginKey",
				SharedPreEditor.getUserInfo(TalkByUidActivity.this, "loginCode"));
		map.put("context", mTalkPublish.getContext());
		map.put("imgurls", mSbImg.toString());
		map.put("labelId", "" + mTalkPublish.getTagId());
		map.put("atMsg", mTalkPublish.getAtMsg());

		new TalkOperation(TalkByUidActivity.this, TalkByUidActivity.this,
				"http://api.talkapp.example/call.do?cmd=dongtai46.add")
				.requestNewActions(5051, map);
	}

	private StringBuffer mSbImg;

	/**
	 * The order of calls matters: the handler must exist before the receiver can act or any reply
	 * arrives, and initView needs mUid from initData.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_talk_new);
		initHandler();
		initData();
		initView();

		// 判断从哪里跳入
		boolean mIsComment = getIntent().getBooleanExtra("talk_comment", false);
		// The talk_comment extra chooses between the commented-talk list (5063) and the owner's
		// list (5050); the scroll and refresh listeners make the same choice.
		if (mIsComment) {
			// 调用留言列表
			getTalkCommentByUid();
		} else {
			// 调用页面列表
			getTalkByUid();
		}

	}

	/**
	 * Fetches the user's labels (type 1) as request 5072 behind a loading overlay; the handler
	 * removes the overlay, and its 5072 branch opens the tag popup.
	 */
	private void sendGetLabelInfo() {
		setLoading(0, "正在加载中，请稍候...");
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("type", "1");

		TalkOperation request = new TalkOperation(TalkByUidActivity.this,
				TalkByUidActivity.this,
				"http://api.talkapp.example/call.do?cmd=dongtai46.getUserLabel");
		request.requestNewActions(5072, map);
	}

	/**
	 * Used by the empty view, so its action opens the same label popup as the add button.
	 */
	private OnClickListener getPublishOnclick() {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 展示发布话题列表
				showPublishTopic();
			}
		};
	}

	/**
	 * Every message first ends loading: the overlay, refresh spinner and footer are cleared and
	 * loading is reset so a new page request can go out. The branch is then chosen by what and,
	 * for server replies, by request type.
	 */
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				setUnloading();
				mListView.onRefreshComplete();
				mListView.setFootViewVisit(View.GONE);
				TalkByUidActivity.this.loading = false;

				switch (msg.what) {
				case 10989:

					doPublishAction();

					break;
				case 10398:

					mLlSendLayout.setVisibility(View.GONE);

					break;
				case 52101:
					// 5050 is the owner's talk list. An empty reply shows the empty view only when
					// pageEndId is 0, meaning the first page; on later pages only the toast
					// appears. The empty view is set up once and reused, and the return leaves
					// handleMessage.
					if (msg.arg1 == 5050) {
						List<TalkNewInfo> infos = (List<TalkNewInfo>) msg.obj;
						if (infos == null || infos.isEmpty()) {

							showToast("没有更多数据");

							mListView.setFootViewVisit(View.GONE);

							if (pageEndId == 0) {
								if (!mEVEmpty.isInit()) {
									mEVEmpty.init();
									boolean talk_from = getIntent()
											.getBooleanExtra("talk_from", false);
									// talk_from chooses content 24 instead of 23.
									if (talk_from) {
										mEVEmpty.setContent(
												24,
												getPublishOnclick());
									} else {
										mEVEmpty.setContent(
												23,
												getPublishOnclick());
									}

									mEVEmpty.setEmpty_img(7);
								}
								mEVEmpty.setVisibility(View.VISIBLE);
							}

							return;
						} else {
							mEVEmpty.setVisibility(View.GONE);
							// The last item's id becomes the next cursor: a page ending with id
							// 812 makes the next request send pageEndId 812.
							pageEndId = infos.get(infos.size() - 1).getId();
							mListView.setFootViewVisit(View.VISIBLE);

							// A page of 15 or more items keeps paging on; fewer means the end was
							// reached.
							if (infos.size() >= 15) {
								mNeedGetNextPage = true;
								mListView.setFootViewVisit(View.VISIBLE);
							} else {

								mNeedGetNextPage = false;
								mListView.setFootViewVisit(View.GONE);
							}

							// 如果页面索引是1就清空旧数据
							if (msg.arg2 == 1) {
								// Clearing only on page 1 lets a refresh replace the list while
								// later pages append.
								mAdapter.clearData();
								mListView.setSelection(0);
							}

							mAdapter.addData(infos);
							mAdapter.notifyDataSetChanged();
						}
					}
					// 5063 is the commented-talk list. Unlike 5050, its next cursor comes from the
					// reply's other_msg value rather than the last item's id, and the empty view
					// always uses content 24.
					if (msg.arg1 == 5063) {
						List<TalkNewInfo> infos = (List<TalkNewInfo>) msg.obj;
						if (infos == null || infos.isEmpty()) {

							showToast("没有更多数据");

							mListView.setFootViewVisit(View.GONE);

							if (pageEndId == 0) {

								if (!mEVEmpty.isInit()) {
									mEVEmpty.init();
									mEVEmpty.setContent(
											24,
											getPublishOnclick());

									mEVEmpty.setEmpty_img(7);
								}

								mEVEmpty.setVisibility(View.VISIBLE);
							}
							return;
						} else {
							pageEndId = msg.getData().getInt("other_msg");
							mListView.setFootViewVisit(View.VISIBLE);

							if (infos.size() >= 15) {
								mNeedGetNextPage = true;
								mListView.setFootViewVisit(View.VISIBLE);
							} else {

								mNeedGetNextPage = false;
								mListView.setFootViewVisit(View.GONE);
							}

							// 如果页面索引是1就清空旧数据
							if (msg.arg2 == 1) {
								mAdapter.clearData();
								mListView.setSelection(0);
							}

							mAdapter.addData(infos);
							mAdapter.notifyDataSetChanged();
						}
					}
					if (msg.arg1 == 5051) {
						// 发布成功
						mPbTalkPublish.setProgress(100);

						// On success the bar turns blue at 100%, paging is reset and the list
						// reloads from the first page. mTalkPublish is cleared so the add button
						// opens the label popup again, and message 10398 hides the bar three
						// seconds later.
						mIvRemind.setVisibility(View.GONE);
						mLlSendLayout.setBackgroundColor(Color
								.parseColor("#157dfb"));
						mTvSend.setTextColor(Color.parseColor("#FFFFFF"));
						mTvSend.setText("话题发布成功");

						mListView.fresh();
						mListView.setFootViewVisit(View.GONE);

						pageEndId = 0;
						pageIndex = 0;

						// 刷新一次页面
						getTalkByUid();

						mTalkPublish = null;

						// 3秒之后隐藏提交框
						mHandler.sendEmptyMessageDelayed(10398, 3000);

					}
					// Labels replace mHotInfos only when the reply is non-empty; the popup opens
					// either way.
					if (msg.arg1 == 5072) {
						List<TalkLabelInfo> info = (List<TalkLabelInfo>) msg
								.obj;
						if (info != null && !info.isEmpty()) {
							mHotInfos.clear();
							mHotInfos.addAll(info);
						}
						mTagCount = msg.getData().getInt("other_msg");
						showSelectTagPop();
					}

					break;
				case 52102:
					// Undoes the pageIndex increment of the failed list request, so the next
					// attempt reuses the same index.
					if (msg.arg2 == 5050) {
						pageIndex--;
					}
					// 显示错误信息
					if (msg.arg2 == 5050 || msg.arg2 == 5051 || msg.arg2 == 7000)
						showToast((String) msg.obj);

					// Server publish errors (5051), upload failures (10001) and 7000 show the
					// orange failure bar and make it tappable again; a tap retries through
					// onClick.
					if (msg.arg2 == 5051 || msg.arg2 == 10001 || msg.arg2 == 7000) {

						findViewById(R.id.ll_publish_talk)
								.setOnClickListener(TalkByUidActivity.this);

						mIvRemind.setVisibility(View.VISIBLE);

						mPbTalkPublish.setProgress(0);
						mPbTalkPublish.setVisibility(View.GONE);

						mLlSendLayout.setBackgroundColor(Color
								.parseColor("#f6a43d"));
						mTvSend.setTextColor(Color.parseColor("#FFFFFF"));
						mTvSend.setText("话题发布失败，请重试");
					}
					break;
				}
			}
		};
	}

	private void showToast(final String str) {
		XiehouApplication.getInstance().showToast(str);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != receiver) {
			unregisterReceiver(receiver);
		}

	}

	/**
	 * Reads the owner's uid and name, then registers the publish receiver; on Android 13 and later
	 * it is registered as not exported, so only broadcasts from this app reach it.
	 */
	private void initData() {
		mUid = getIntent().getStringExtra("talk_uid");
		mUname = getIntent().getStringExtra("talk_uname");
		mAdapter = new TalkAdapter(TalkByUidActivity.this, getMyUid());
		mHotInfos = new ArrayList<TalkLabelInfo>();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.xiehou.publish.talk.success.mine");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Sets the title for one of four cases. Later checks override earlier ones, so talk_comment
	 * wins over talk_from, which wins over the own-profile title. Only the own-profile case, with
	 * neither extra set, leaves the add button visible.
	 */
	private void initView() {
		findTitleView();
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);

		mIvRemind = (ImageView) findViewById(R.id.iv_publish_error);

		if (mUid.equals(getMyUid())) {
			title_tv.setText("我的恋恋说");
			title_right_tv.setVisibility(View.GONE);
			title_right_imagebutton.setVisibility(View.VISIBLE);
			title_right_imagebutton.setOnClickListener(this);
			title_right_imagebutton.setImageResource(R.drawable.ic_talk_add);
		} else {
			title_tv.setText(mUname + "的恋恋说");
			title_right_imagebutton.setVisibility(View.GONE);
			title_right_tv.setVisibility(View.GONE);
		}

		boolean mIsFrom = getIntent().getBooleanExtra("talk_from", false);
		if (mIsFrom) {
			title_tv.setText("我发布的恋恋说");
			title_right_tv.setVisibility(View.GONE);
			title_right_imagebutton.setVisibility(View.GONE);
		}

		boolean mIsComment = getIntent().getBooleanExtra("talk_comment", false);
		if (mIsComment) {
			title_tv.setText("我评论的恋恋说");
			title_right_tv.setVisibility(View.GONE);
			title_right_imagebutton.setVisibility(View.GONE);
		}

		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		mEVEmpty = (EmptyView) findViewById(R.id.empty_view);

		mLlSendLayout = (LinearLayout) findViewById(R.id.ll_publish_talk);

		mPbTalkPublish = (ProgressBar) findViewById(R.id.pb_talk_publish);
		mTvSend = (TextView) findViewById(R.id.tv_talk_publish_notice);

		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (loading) {
					return;
				}
				// Loads the next page only when scrolling has stopped, the list is scrolled past
				// its top rows and the last visible position is beyond the adapter's last index;
				// the loading check above prevents overlapping requests.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& mListView.getFirstVisiblePosition() > 1
						&& mListView.getLastVisiblePosition() > mAdapter
								.getCount() - 1) {
					// 向下滑动
					if (mNeedGetNextPage) {// 判断是否需要调用下一页
						boolean mIsComment = getIntent().getBooleanExtra(
								"talk_comment", false);
						if (mIsComment) {
							// 调用留言列表
							getTalkCommentByUid();
						} else {
							// 调用页面列表
							getTalkByUid();
						}
						mListView.setFootLoading();
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				mListView.setFistitemIndex(firstVisibleItem);

			}
		});

		// Pull-to-refresh resets both cursors so the next request is page 1 from the newest item,
		// then reloads whichever list this screen shows.
		mListView
				.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
					@Override
					public void onRefresh() {

						boolean mIsComment = getIntent().getBooleanExtra(
								"talk_comment", false);
						if (mIsComment) {
							pageEndId = 0;
							pageIndex = 0;
							getTalkCommentByUid();
						} else {
							pageIndex = 0;
							pageEndId = 0;
							getTalkByUid();
						}

					}
				});
		// The footer starts in its loading state while the first page is requested.
		mListView.addFootView();
		mListView.setFootLoading();

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// 跳转详情
				int index = Integer.parseInt(id + "");

				Log.i("---index", index + "index");

				TalkNewInfo info = mAdapter.getItem(index);
				jumpToDetail(info);
			}
		});

	}

	/**
	 * Opens the detail screen with request code 1111; onActivityResult uses its result to remove
	 * or update the row.
	 */
	private void jumpToDetail(TalkNewInfo info) {
		Intent it = new Intent(TalkByUidActivity.this,
				TalkDetailInfoActivity.class);
		it.putExtra("info", info.getId());
		startActivityForResult(it, 1111);
	}

	/**
	 * A call while loading is set does nothing. Otherwise it advances pageIndex and sends
	 * pageEndId as the cursor in request 5050, with tid naming the owner whose talks are listed.
	 */
	private void getTalkByUid() {
		if (!loading) {
			loading = true;
			pageIndex++;
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", getMyUid());
			map.put("loginKey", getLoginKey());
			map.put("tid", mUid);
			map.put("pageEndId", pageEndId + "");

			TalkOperation request = new TalkOperation(TalkByUidActivity.this,
					TalkByUidActivity.this,
					"http://api.talkapp.example/call.do?cmd=dongtai46.getByUid");
			request.requestNewActionsWithPageIndex(5050, map, pageIndex);
			mListView.fresh();
		}

	}

	/**
	 * Uses the same guard and paging as getTalkByUid but requests the current user's commented
	 * talks (5063) and sends no tid.
	 */
	private void getTalkCommentByUid() {
		if (!loading) {
			loading = true;
			pageIndex++;
			Map<String, String> map = new HashMap<String, String>();
			map.put("uid", getMyUid());
			map.put("loginKey", getLoginKey());
			map.put("pageEndId", pageEndId + "");
			TalkOperation request = new TalkOperation(TalkByUidActivity.this,
					TalkByUidActivity.this,
					"http://api.talkapp.example/call.do?cmd=dongtai46.getByPl");
			request.requestNewActionsWithPageIndex(5063, map, pageIndex);
			mListView.fresh();
		}
	}

	/**
	 * HttpMsg success callback. It posts what 52101 with the result in obj, the request type in
	 * arg1 and the caller's arg1 in arg2, which the handler compares with 1 as the page index.
	 * object1 and extra go into the bundle as other_msg and other2_msg, so they must be
	 * Serializable or null.
	 */
	@Override
	public void despatch(Object object, Object object1,
			Object extra, int type, int arg1, int arg2) {

		Message msg = new Message();

		Bundle bundle = new Bundle();
		bundle.putSerializable("other_msg", (Serializable) object1);
		bundle.putSerializable("other2_msg", (Serializable) extra);
		msg.obj = object;
		msg.what = 52101;
		msg.arg1 = type;
		msg.arg2 = arg1;
		msg.setData(bundle);
		mHandler.sendMessage(msg);

	}

	/**
	 * HttpMsg error callback: it posts what 52102 with the message in obj, the code in arg1 and
	 * the request type in arg2, which the handler uses to choose the toast, the page rollback and
	 * the failure bar.
	 */
	@Override
	public void handleErrorInfo(String err, int code, int type) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error_msg", err);
		bundle.putInt("error_code", code);
		msg.what = 52102;
		msg.setData(bundle);
		msg.obj = err;
		msg.arg1 = code;
		msg.arg2 = type;
		mHandler.sendMessage(msg);
	}

	/**
	 * Builds the label popup anchored to the add button. Choosing a label opens the create screen
	 * with its id and name. The other button opens label management with the current list,
	 * mTagCount as the maximum and the list size as the total. Both actions dismiss the popup,
	 * which rotates the button back.
	 */
	private void showSelectTagPop() {

		menuWindow = new TalkSelectTagPopupWindow(TalkByUidActivity.this,
				mHotInfos, new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// 选中之后需要跳转页面

						Intent intent = new Intent(TalkByUidActivity.this,
								TalkCreateWithImgActivity.class);
						intent.putExtra("talk_create_from",
								2);
						intent.putExtra("talk_select_tag_id", mHotInfos
								.get(position).getLabelId());
						intent.putExtra("talk_select_tag", mHotInfos
								.get(position).getLabelName());

						startActivity(intent);

						menuWindow.dismiss();

					}
				}, new OnClickListener() {

					@Override
					public void onClick(View v) {

						// 跳转管理标签页面
						Intent intent = new Intent(TalkByUidActivity.this,
								TalkUsrTagActivity.class);
						intent.putExtra("talk_usr_tags",
								(Serializable) mHotInfos);
						intent.putExtra("talk_usr_tags_max", mTagCount);
						intent.putExtra("talk_usr_tags_total", mHotInfos.size());

						startActivity(intent);

						menuWindow.dismiss();
					}
				}, title_right_imagebutton);

		menuWindow.setAnimationStyle(R.style.animation_fade);

		// 关闭回调
		menuWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				disMissAnmi();
			}
		});

		menuWindow.showAsDropDown(title_right_imagebutton, 0, 0);

	}

	/**
	 * Rotates the add button from 135° back to 0° over 400 ms.
	 */
	private void disMissAnmi() {
		AnimationSet animationSet = new AnimationSet(true);
		// 从135度旋转回0度
		Animation rotateAnimation = BroadcastAnimation
				.getRotateAnimation(135f, 0f, 400);
		animationSet.addAnimation(rotateAnimation);
		animationSet.setFillAfter(true);
		animationSet.setDuration(400);

		title_right_imagebutton.startAnimation(animationSet);
		title_right_imagebutton.clearAnimation();
	}

	/**
	 * Rotates the add button from 0° to 135° and holds it there, then fetches labels; the popup
	 * appears only when the 5072 reply arrives.
	 */
	private void showPublishTopic() {
		AnimationSet animationSet = new AnimationSet(true);
		// 默认结束角度0，然后进行顺时间旋转135度，成为45度的X文字状态
		Animation rotateAnimation = BroadcastAnimation
				.getRotateAnimation(0f, 135f, 400);
		animationSet.addAnimation(rotateAnimation);
		animationSet.setFillAfter(true);
		animationSet.setDuration(400);

		title_right_imagebutton.startAnimation(animationSet);

		sendGetLabelInfo();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_tv) {
			finish();
		}

		if (v.getId() == R.id.title_right_imagebutton) {

			if (mTalkPublish != null) {
				// 有未发布成功的话题，跳转到发布页面
				Intent it = new Intent(TalkByUidActivity.this,
						TalkCreateWithImgActivity.class);
				it.putExtra("info", mTalkPublish);
				it.putExtra("talk_create_from", 2);
				it.putExtra("talk_select_tag_id", mTalkPublish.getTagId());
				it.putExtra("talk_select_tag", mTalkPublish.getTagName());
				startActivity(it);
			} else {
				showPublishTopic();
			}
		}

		// Retries a failed publish. Taps are disabled and the in-progress look is restored before
		// the same mTalkPublish is sent again from its first image; the bar only calls this after
		// the failure branch sets the listener.
		if (v.getId() == R.id.ll_publish_talk) {
			// 重新发布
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

	/**
	 * Handles replies from the detail screen (1111): result 1211 removes the talk with the
	 * returned id, and 1112 updates its comment count from other_msg; a missing id defaults to 0.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1111 && resultCode == 1211
				&& data != null) {
			// remove
			int talkid = data.getIntExtra("id", 0);
			mAdapter.removeOneObject(talkid);
		}

		if (requestCode == 1111
				&& resultCode == 1112 && data != null) {
			// 刷新评论数
			int talkid = data.getIntExtra("id", 0);
			int comment = data.getIntExtra("other_msg", 0);
			Log.i("-----", talkid + ":" + comment);
			mAdapter.refulshOneObjectCommentData(talkid, comment);
		}
	}

}
