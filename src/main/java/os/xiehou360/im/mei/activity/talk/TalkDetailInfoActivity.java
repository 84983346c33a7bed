package os.xiehou360.im.mei.activity.talk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.entity.TalkOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.model.TalkCommentNewInfo;
import com.cn.nortenex.andengine.model.TalkNewInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.activity.marry.MarryDiaryImageActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;

/**
 * 动态详情：extra "info" 为动态 id（int），"other_msg" 标明来自消息（"tss"）。
 * 显示动态的内容、图片（点开看大图）与评论（dongtai46.getDetail），可赞（dongtai46.addLike）与评论（dongtai46.addPl）；
 * 评论成功后以结果码 1112 把 "id"（动态）与 "other_msg"（新的评论数）带回列表页。
 */
public class TalkDetailInfoActivity extends BaseActivity implements HttpMsg {

	private static final int TYPE_DETAIL = 5080;
	private static final int TYPE_LIKE = 5078;
	private static final int TYPE_COMMENT = 5079;
	private static final int MSG_OK = 1;
	private static final int MSG_ERROR = 2;

	private int talkId;
	private boolean commented;
	private TalkNewInfo talk;
	private TextView nameText, contentText, likeText;
	private LinearLayout imageRow;
	private EditText commentEdit;
	private ArrayAdapter<CharSequence> commentAdapter;
	private final List<CharSequence> comments = new ArrayList<CharSequence>();
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		talkId = getIntent().getIntExtra("info", 0);
		initHandler();
		initView();
		loadDetail();
	}

	private void initView() {
		setContentView(R.layout.activity_talk_detail);
		findTitleView();
		title_tv.setText("详情");
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.talk_iv_face).setVisibility(View.GONE);
		findViewById(R.id.talk_iv_at).setVisibility(View.GONE);
		findViewById(R.id.talk_sfo_detail).setVisibility(View.GONE);
		LinearLayout root = (LinearLayout) findViewById(R.id.talk_ll_detail);
		nameText = new TextView(this);
		contentText = new TextView(this);
		imageRow = new LinearLayout(this);
		HorizontalScrollView images = new HorizontalScrollView(this);
		images.addView(imageRow);
		likeText = new TextView(this);
		likeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addLike();
			}
		});
		ListView listView = (ListView) findViewById(R.id.talk_lv_multitype);
		commentAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, comments);
		listView.setAdapter(commentAdapter);
		commentEdit = (EditText) findViewById(R.id.talk_et);
		findViewById(R.id.talk_tv_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		root.addView(nameText, 0);
		root.addView(contentText, 1);
		root.addView(images, 2);
		root.addView(likeText, 3);
	}

	private void initHandler() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (isFinishing()) {
					return;
				}
				if (msg.what == MSG_ERROR) {
					XiehouApplication.getInstance().showToast((String) msg.obj);
					return;
				}
				switch (msg.arg1) {
				case TYPE_DETAIL:
					Object[] data = (Object[]) msg.obj;
					talk = (TalkNewInfo) data[0];
					showTalk((List<TalkCommentNewInfo>) data[1]);
					if (commented && talk != null) {
						Intent result = new Intent();
						result.putExtra("id", talkId);
						result.putExtra("other_msg", talk.getCommenNum());
						setResult(1112, result);
					}
					break;
				case TYPE_LIKE:
					if (talk != null) {
						talk.setLikedNum(talk.getLikedNum() + 1);
						talk.setLiked(true);
						showLike();
					}
					break;
				case TYPE_COMMENT:
					commentEdit.setText("");
					commented = true;
					loadDetail();
					break;
				default:
					break;
				}
			}
		};
	}

	private Map<String, String> params() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", getMyUid());
		map.put("loginKey", getLoginKey());
		map.put("dtId", String.valueOf(talkId));
		return map;
	}

	private void loadDetail() {
		new TalkOperation(this, this, IHttpUrl.TALK_GET_DETAIL_NEW).requestNewActions(TYPE_DETAIL, params());
	}

	private void addLike() {
		if (talk == null || talk.isLiked()) {
			return;
		}
		new TalkOperation(this, this, IHttpUrl.TALK_ADD_LIKE_NEW).requestNewActions(TYPE_LIKE, params());
	}

	private void sendComment() {
		String text = commentEdit.getText().toString().trim();
		if (text.length() == 0) {
			XiehouApplication.getInstance().showToast("评论内容不能为空");
			return;
		}
		Map<String, String> map = params();
		map.put("context", text);
		new TalkOperation(this, this, IHttpUrl.TALK_PUBLISH_COMMENT_NEW).requestNewActions(TYPE_COMMENT, map);
	}

	private void showTalk(List<TalkCommentNewInfo> list) {
		if (talk == null) {
			return;
		}
		nameText.setText(talk.getName());
		FaceUtil faceUtil = new FaceUtil(this);
		contentText.setText(faceUtil.addSmileySpans(talk.getContext()));
		showImages(talk.getImgurls());
		showLike();
		comments.clear();
		if (list != null) {
			for (TalkCommentNewInfo info : list) {
				comments.add(faceUtil.addSmileySpans(info.getName() + "：" + info.getReplayContext()));
			}
		}
		commentAdapter.notifyDataSetChanged();
	}

	/** 图片以逗号分隔；点一张打开大图页，同 TalkSelfActivity 的动态行（MarryDiaryImageActivity）。 */
	private void showImages(final String urls) {
		imageRow.removeAllViews();
		if (!Commtool.stringValid(urls)) {
			return;
		}
		String[] list = urls.split(",");
		for (int i = 0; i < list.length; i++) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Commtool.dip2px(this, 74), Commtool.dip2px(this, 74));
			params.rightMargin = Commtool.dip2px(this, 8);
			imageRow.addView(image, params);
			Glide.with(XiehouApplication.getInstance()).load(list[i]).placeholder(R.drawable.img_default)
					.error(R.drawable.img_default).dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
			final int index = i;
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(TalkDetailInfoActivity.this, MarryDiaryImageActivity.class);
					it.putExtra("index", index);
					it.putExtra("save", true);
					it.putExtra("imageBig", urls);
					it.putExtra("imageSmall", urls);
					it.putExtra("talk", true);
					startActivity(it);
				}
			});
		}
	}

	private void showLike() {
		likeText.setText((talk.isLiked() ? "已赞 " : "赞 ") + talk.getLikedNum());
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
		Message msg = mHandler.obtainMessage(MSG_OK);
		msg.arg1 = type;
		if (type == TYPE_DETAIL) {
			msg.obj = new Object[] { object, object1 };
		} else {
			msg.obj = object;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		mHandler.sendMessage(mHandler.obtainMessage(MSG_ERROR, err));
	}
}
