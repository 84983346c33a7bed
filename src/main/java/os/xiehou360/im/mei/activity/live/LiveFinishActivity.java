/*
 * Shows the end-of-broadcast summary for a live room, built from Intent extras read in onCreate.
 * onCreate fills the fields and builds both share texts. It then creates the Handler before
 * anything can post to it, binds the views and fills them. Last, it starts a background thread
 * that blurs the host's avatar into the page background. The action button either closes the
 * screen or sends a follow request. HTTP results arrive through despatch and handleErrorInfo and
 * are passed as Messages to the same Handler, which updates the UI.
 */
package os.xiehou360.im.mei.activity.live;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branevia.imageview.loader.ImageLoader;

import java.util.HashMap;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.SGUserInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.http.request.entity.AccountRequest;
import os.xiehou360.im.mei.http.request.factory.HttpMsg;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.utils.live.FastBlur;
import os.xiehou360.im.mei.utils.live.SPUtils;
import os.xiehou360.im.mei.widget.CommDialog;

/**
 * 直播结束界面
 */
public class LiveFinishActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg {
	private ImageView img_close;
	private ImageView head_img;
	private TextView name_tv;
	private TextView live_time_tv;
	private TextView count_scroe_tv;
	private ImageView share_weixin_img;
	private ImageView share_pyq_img;
	private ImageView share_weibo_img;
	private ImageView share_qq_img;
	private ImageView share_qzone_img;
	private Button btn_operation;
	private LinearLayout parent_ll;
	private TextView finish_tv;
	private ImageView subscript_img;
	private ImageView level_img;

	private boolean replay;
	private String name;// 名称
	private String head;// 头像
	private String uid;// 用户ID
	private String msg;// 服务器信息
	private int relation;// 关系
	private int time;// 时间
	private int wv;// 观看数
	private int score;// 积分
	private int id;//直播间ID
	private int liveType = 1;// 1为公共直播，2为私密直播
	private ImageLoader imageLoader;
	private CommDialog commDialog;
	private int level;
	private boolean back;

	private Handler handler;// 消息处理者

	String liveTitle;
	
	private String shareContentComm = "";// 公开直播分享内容
	
	private String shareContentPrivate = ""; // 私密直播分享内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_live_finish);
		replay = getIntent().getBooleanExtra("replay", false);
		liveType = getIntent().getIntExtra("liveType", 1);// 1为公共直播，2为私密直播
		liveTitle = getIntent().getStringExtra("liveTitle");
		// Defaults to 0 when the extra is absent; share() uses this value as the lid parameter of
		// the share link.
		id = getIntent().getIntExtra("id", 0); //直播间ID
		level = getIntent().getIntExtra("level", 0);
		
		head = getIntent().getStringExtra("head");
		name = getIntent().getStringExtra("name");
		uid = getIntent().getStringExtra("uid");
		relation = getIntent().getIntExtra("relation", 0);
		wv = getIntent().getIntExtra("watchCount", 0);

		time = getIntent().getIntExtra("time", 0);
		score = getIntent().getIntExtra("score", 0);
		msg = getIntent().getStringExtra("msg");
		back = getIntent().getBooleanExtra("back", false);// 默认为首页

		imageLoader = ImageLoader.getInstance(XiehouApplication.getInstance());

		// Both share texts are built up front and share() picks one by liveType; a null name drops
		// out of the sentence instead of printing "null".
		StringBuffer shareBufferTitle1 = new StringBuffer();
		shareBufferTitle1.append(name == null ? "" : name);
		shareBufferTitle1.append("正在直播，一起围观吧！");
		shareContentComm = shareBufferTitle1.toString();
		
		StringBuffer shareBufferTitle2 = new StringBuffer();
		shareBufferTitle2.append("最私密的视频，给最亲密的你！");
		shareBufferTitle2.append(name == null ? "" : name);
		shareBufferTitle2.append("想你了，来看看ta吧？");
		shareContentPrivate = shareBufferTitle2.toString();
		
		// initHandler must run before setChatBacground, whose worker thread posts to handler.
		// findWidget must run before initWidget and setContent, which use the bound views.
		initHandler();
		findWidget();
		initWidget();
		setContent();
		setChatBacground();
		
		// A server message passed in by the caller is shown once, in a single-button dialog over
		// the summary.
		if (!StringUtils.isEmpty(msg)) {
			commDialog = new CommDialog(this);
			commDialog.showOneButtonDialog(msg, "确定", null, null);
		}
	}

	/**
	 * 设置内容
	 */
	private void setContent() {
		// The viewer counts as the host when the passed uid equals the logged-in uid from
		// getMyUid; hosts see the watch count and coins, viewers only the watch count.
		boolean self = uid.equals(getMyUid());
		name_tv.setText(name == null ? "" : name);
		imageLoader.downloadRoundImage(head, head_img, R.drawable.commhead_round);
		live_time_tv.setText("直播时长：" + Commtool.showTime(time));
		if (self) {//主播
			StringBuffer count_scroe = new StringBuffer();
			count_scroe.append("观看：<font color='#FFBE00'>");
			count_scroe.append(wv);
			// Html.fromHtml turns the font tags into coloured spans and the four &nbsp; entities
			// into visible spacing between the two figures.
			count_scroe.append("人</font>&nbsp;&nbsp;&nbsp;&nbsp;");
			count_scroe.append("暖币：<font color='#FFBE00'>");
			count_scroe.append(score);
			count_scroe.append("</font>");
			count_scroe_tv.setText(Html.fromHtml(count_scroe.toString()));
			// The label doubles as state: onClick compares the button text to choose between
			// finishing and following, so these strings must match the ones checked there.
			btn_operation.setText(back ? "返回" : "返回首页");
		} else {//观众
			StringBuffer count_scroe = new StringBuffer();
			count_scroe.append("观看：<font color='#FFBE00'>");
			count_scroe.append(wv);
			count_scroe.append("人</font>");
			count_scroe_tv.setText(Html.fromHtml(count_scroe.toString()));
			// Only relation 1 counts as already following; any other value, including the default
			// 0, shows the follow label.
			if (relation == 1) {//已关注
				btn_operation.setText(back ? "返回" : "返回首页");
			} else {//没关注
				btn_operation.setText("关注播主");
			}
		}
		// Both badges come from the level extra, which defaults to 0.
		Commtool.setSubscriptImageBig(level, subscript_img);
		Commtool.setLevelImage(level, level_img);
	}

	/**
	 * 获取控件
	 */
	public void findWidget() {
		img_close = (ImageView) findViewById(R.id.img_close);
		head_img = (ImageView) findViewById(R.id.head_img);
		name_tv = (TextView) findViewById(R.id.name_tv);
		live_time_tv = (TextView) findViewById(R.id.live_time_tv);
		count_scroe_tv = (TextView) findViewById(R.id.count_scroe_tv);
		share_weixin_img = (ImageView) findViewById(R.id.share_weixin_img);
		share_pyq_img = (ImageView) findViewById(R.id.share_pyq_img);
		share_weibo_img = (ImageView) findViewById(R.id.share_weibo_img);
		share_qq_img = (ImageView) findViewById(R.id.share_qq_img);
		share_qzone_img = (ImageView) findViewById(R.id.share_qzone_img);
		btn_operation = (Button) findViewById(R.id.btn_operation);
		parent_ll = (LinearLayout) findViewById(R.id.parent_ll);
		finish_tv = (TextView) findViewById(R.id.finish_tv);
		subscript_img = (ImageView) findViewById(R.id.subscript_img);
		level_img = (ImageView) findViewById(R.id.level_img);
	}

	/**
	 * 初始化控件
	 */
	public void initWidget() {
		img_close.setOnClickListener(this);
		share_pyq_img.setOnClickListener(this);
		share_qq_img.setOnClickListener(this);
		share_qzone_img.setOnClickListener(this);
		share_weibo_img.setOnClickListener(this);
		share_weixin_img.setOnClickListener(this);
		btn_operation.setOnClickListener(this);
		// Only the heading changes for a replay; the rest of the summary is the same.
		if (replay) {
			finish_tv.setText("回放结束");
		}
	}

	/**
	 * 更换背景图片
	 */
	private void setChatBacground() {
		// A blank avatar URL skips the blur entirely, leaving the layout's own background.
		if (!StringUtils.isBlank(head)) {
			new Thread() {
				public void run() {
					super.run();
					// First looks for a cached blurred copy stored under the avatar key plus
					// "mohu". Only on a miss does it blur the original with radius 35 and save the
					// result under that key, so later visits skip the blur.
					Bitmap bitmap = imageLoader
							.getBitmapFromCashMohu(head + "mohu");
					if (bitmap != null) {
						Message msg = new Message();
						msg.what = 1;
						msg.obj = bitmap;
						handler.sendMessage(msg);
					} else {
						// Falls back to the cached original avatar. If that is absent too, a
						// message with a null bitmap is still sent, and the handler ignores it.
						bitmap = imageLoader.getBitmapFromCash(head);
						if (bitmap != null) {
							Bitmap newbitmap = FastBlur.doBlur(bitmap, 35,
									false);
							Message msg = new Message();
							msg.what = 1;
							if (newbitmap != null) {
								imageLoader
										.savaBitmap(newbitmap, head + "mohu");
								msg.obj = newbitmap;
							} else {
								msg.obj = null;
							}
							handler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = null;
							handler.sendMessage(msg);
						}
					}
				}
			}.start();
		}
	}

	/**
	 * 处理线程通信
	 */
	public void initHandler() {
		// Created in onCreate, so this Handler runs on the main thread; view updates from the blur
		// thread and from HTTP callbacks all happen here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 1 carries the blurred bitmap or null; null leaves the current background in
				// place.
				if (msg.what == 1) {// 设置毛玻璃效果
					if (msg.obj != null) {
						Bitmap bitmap = (Bitmap) msg.obj;
						parent_ll.setBackgroundDrawable(new BitmapDrawable(
								bitmap));
					}
				} else if (msg.what == 100000) {
					// 100000 is the code handleErrorInfo posts; the error text is shown as a
					// toast.
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
				} else if (msg.what == 1020) {// 添加我的关注
					// 1020 is the request type given to AccountRequest in follow(). On success the
					// button switches to a back label, so the next tap closes the screen.
					XiehouApplication.getInstance().showToast(
							String.valueOf(msg.obj));
					btn_operation.setText(back ? "返回" : "返回首页");
				}
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void despatch(Object result1, Object result2, Object result3, Object result4,
			int type, int page, int count, int arg1) {
		// The request type becomes what, so a 1020 result from follow() reaches the follow branch;
		// result1 becomes the toast text.
		Message msg = new Message();
		msg.what = type;
		msg.obj = result1;
		msg.arg1 = page;
		handler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String error_msg, String arg1, int error_code, int type,
			int arg2, int arg3) {
		// Every error is posted as 100000 whatever the request type, so a failed follow only shows
		// a toast and leaves the button unchanged.
		Message msg = new Message();
		msg.what = 100000;
		msg.obj = error_msg;
		msg.arg1 = arg2;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.img_close:// 关闭
			finish();
			break;
		case R.id.share_weixin_img://微信
			share(1);
			break;
		case R.id.share_pyq_img://朋友圈
			share(2);
			break;
		case R.id.share_weibo_img://微博
			share(3);
			break;
		case R.id.share_qq_img://qq
			share(4);
			break;
		case R.id.share_qzone_img://qzone
			share(5);
			break;
		case R.id.btn_operation:
			// Chooses by the button's current label rather than a flag: "返回首页" or "返回" closes the
			// screen, and any other text (the follow label) sends the follow request.
			if (btn_operation.getText().toString().trim().equals("返回首页")
					|| btn_operation.getText().toString().trim().equals("返回")) {
				finish();
			} else {// 关注播主
				follow();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * type is the target index 1 to 5 from onClick; any liveType other than 1 gets the private
	 * share text.
	 */
	private void share(int type) {
		Intent it = new Intent(LiveFinishActivity.this,
				CommShareLiveActivity.class);
		it.putExtra("share_type", type);
		it.putExtra("share_content", liveType == 1 ? shareContentComm : shareContentPrivate);// 直播分享文字
		// A blank avatar falls back to a fixed logo image.
		it.putExtra("share_image",
				StringUtils.isBlank(head) ? "http://images.example/live_web/logo_256.png"
						: head);
		it.putExtra("share_link", "http://api.example/liveShare/liveBroadcast.html?_wv=3&lid="
				+ id);
		it.putExtra("share_title", "暖暖直播，国内首款私密播神器");
		startActivity(it);
	}

	/**
	 * 关注信息
	 */
	private void follow() {
		// The result comes back through despatch as type 1020, and failures through
		// handleErrorInfo.
		AccountRequest accountRequest = new AccountRequest(
				XiehouApplication.getInstance(), LiveFinishActivity.this,
				"http://api.example/call.do?cmd=mobile.relationsHandle", 1020);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Sends type 1 with the host's uid as tid, together with the current user's uid and
		// loginKey.
		map.put("type", 1);
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("tid", uid);
		accountRequest.requestActions(map, 0, null);
	}
	
	@Override
	public String getMyUid() {
		// Read once through SPUtils with an empty-string default, then cached in the inherited
		// myUid field.
		if (myUid == null) {
			myUid = SPUtils.get(this, SGUserInfo.uid, "").toString();
		}
		return myUid;
	}

	@Override
	public String getLoginKey() {
		// Cached the same way as getMyUid, with an empty string when nothing is stored.
		if (loginKey == null) {
			loginKey = SPUtils.get(this, SGUserInfo.loginKey, "").toString();
		}
		return loginKey;
	}
}
