/*
 * Binds a list of feed posts to list rows, each showing an avatar, rich text (an optional
 * clickable #topic, an optional channel link, smileys and mentions), up to six image thumbnails,
 * and like and comment counts. All changes to the backing list go through methods that call
 * notifyDataSetChanged, and getView rebuilds every row from its TalkNewInfo. Tapping the like
 * count sends a request through TalkOperation with this adapter as the HttpMsg callback. despatch
 * and handleErrorInfo turn the replies into Messages for mHandler, which marks the post liked and
 * animates the tapped view kept in mTextViewClck, or shows the error text. mTopicId and isAttend
 * are set from outside and change how topic taps and the pinned marker behave.
 */
package os.xiehou360.im.mei.activity.talk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.TalkOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.ChannelInfo;
import com.cn.nortenex.andengine.model.TalkNewInfo;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.channel.ChannelActivity;
import os.xiehou360.im.mei.activity.live.EnterLive;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.adapter.MyURLSpan;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.LiveInfo;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceUtil;
import os.xiehou360.im.mei.utils.live.CircleTransform;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class TalkAdapter extends BaseAdapter implements HttpMsg {
	/**
	 * Backing list, created once in the constructor. getData returns this same list, so outside
	 * edits need a notifyDataSetChanged to show.
	 */
	private List<TalkNewInfo> mData;
	private Activity mActivity;
	private LayoutInflater mInflater;
	/**
	 * When true, the pinned marker is never shown and the time label always is (see getView).
	 */
	private boolean isAttend = false;
	/**
	 * Topic id of the page hosting this adapter; tapping a #topic with the same id shows a toast
	 * instead of opening that topic again.
	 */
	private int mTopicId = 0;
	private Handler mHandler;
	private FaceUtil mFaceUtil;
	private String mSelfUid;
	private boolean isNeedUpdate = true;

	@SuppressLint("HandlerLeak")
	public TalkAdapter(Context context, String selfUid) {
		// The cast means the context passed in must be an Activity, otherwise a ClassCastException
		// is thrown here.
		mActivity = (Activity) context;
		mSelfUid = selfUid;
		mFaceUtil = new FaceUtil(context);
		mData = new ArrayList<TalkNewInfo>();
		mInflater = LayoutInflater.from(context);
		// Built once and shared by all rows: params1 is a 150dp square for a lone image, params2 a
		// 74dp square with an 8dp right margin for multi-image grids.
		params1 = new LinearLayout.LayoutParams(Commtool.dip2px(context, 150), Commtool.dip2px(context, 150));
		params2 = new LinearLayout.LayoutParams(Commtool.dip2px(context, 74), Commtool.dip2px(context, 74));
		params2.rightMargin = Commtool.dip2px(context, 8);
		// With no Looper argument the Handler runs on the constructing thread's looper, so UI
		// changes made from despatch and handleErrorInfo callbacks happen there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					// 5075 is the request id that sendLikeData passes; despatch copies it into
					// msg.what. other_msg must hold the post id as a numeric string, or parseInt
					// throws NumberFormatException.
					case 5075:
						String dtid = msg.getData().getString("other_msg");
						likedSuccess(Integer.parseInt(dtid));
						if (mTextViewClck != null) {
							showAnimaion(mTextViewClck);
						}
						break;
					// 52102 is the fixed what used by handleErrorInfo; obj carries the error text.
					case 52102:
						XiehouApplication.getInstance().showToast((String) msg.obj);
						break;
				}
			}
		};
	}

	/**
	 * Stores the flag and redraws every visible row.
	 */
	public void setNeedUpdate(boolean is) {
		this.isNeedUpdate = is;
		notifyDataSetChanged();
	}

	/**
	 * Does not stop at the first match, so every entry with this id is marked liked and has its
	 * count raised by one, e.g. 4 becomes 5.
	 */
	private void likedSuccess(int dtid) {
		for (TalkNewInfo tniTemp : mData) {
			if (tniTemp.getId() == dtid) {
				tniTemp.setLiked(true);
				tniTemp.setLikedNum(tniTemp.getLikedNum() + 1);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * The like label last tapped, set in the click listener before the request is sent so the
	 * reply handler can animate it.
	 */
	private TextView mTextViewClck;

	private void showAnimaion(TextView view) {
		// Empties the label before starting the talkpraise animation on it.
		view.setText("");
		Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.talkpraise);
		view.startAnimation(animation);
	}

	public void setTopicId(int id) {
		mTopicId = id;
	}

	public void setIsAttend(boolean isAttend) {
		this.isAttend = isAttend;
	}

	public List<TalkNewInfo> getData() {
		return mData;
	}

	/**
	 * The break matters: removing from the list inside a for-each and then iterating again would
	 * throw ConcurrentModificationException. Only the first entry with the id is removed.
	 */
	public void removeOneObject(int talkid) {
		for (TalkNewInfo tniInfo : mData) {
			if (tniInfo.getId() == talkid) {
				mData.remove(tniInfo);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Clears the new flag on the first entry with this id only.
	 */
	public void refulshOneObject(int talkId) { //刷新新状态
		for (TalkNewInfo tniInfo : mData) {
			if (tniInfo.getId() == talkId) {
				tniInfo.setHashNew(false);
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Overwrites the stored comment count of the first matching entry; getView reformats it on
	 * redraw.
	 */
	public void refulshOneObjectCommentData(int talkId, int newCommentNum) { //刷新评论的数据
		for (TalkNewInfo tniInfo : mData) {
			if (tniInfo.getId() == talkId) {
				tniInfo.setCommenNum(newCommentNum);
				break;
			}
		}
		notifyDataSetChanged();
	}

	public void addFirstObject(TalkNewInfo talkNewFistInfo) {
		// Inserts the entry at index 0, shifting the existing entries down.
		mData.add(0, talkNewFistInfo);
		notifyDataSetChanged();
	}

	/**
	 * Appends the given entries after the existing ones, in their order.
	 */
	public void addData(List<TalkNewInfo> data) {
		mData.addAll(data);
		notifyDataSetChanged();
	}

	public void clearData() {
		mData.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mData != null) ? mData.size() : 0;
	}

	@Override
	public TalkNewInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it shifts for every row when addFirstObject inserts at
		// the head.
		return position;
	}

	private LinearLayout.LayoutParams params1, params2;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoler viewHoler;
		// Inflates once per recycled view and caches child views in the holder. fls and ivs index
		// the six image slots 0 to 5; the code treats 0 to 2 as the llImg1 row and shows llImg2
		// only for more than three images.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_talk_detail, null);
			viewHoler = new ViewHoler();
			viewHoler.comment = (TextView) convertView.findViewById(R.id.tv_talk_comment);
			viewHoler.talkTitle = (EllipsizingTextView) convertView.findViewById(R.id.tv_talk_title);
			viewHoler.likeNum = (TextView) convertView.findViewById(R.id.talk_item_tv_love);
			viewHoler.head = (ImageView) convertView.findViewById(R.id.talk_item_iv_head);
			viewHoler.name = (UserNameTextView) convertView.findViewById(R.id.talk_item_tv_name);
			viewHoler.age = (TextView) convertView.findViewById(R.id.age_tv);
			viewHoler.ic_viptype = (ImageView) convertView.findViewById(R.id.ic_viptype);
			viewHoler.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			viewHoler.time = (TextView) convertView.findViewById(R.id.tv_talk_time);
			viewHoler.haveMore = (TextView) convertView.findViewById(R.id.tv_talk_have_more_pic);
			viewHoler.llImgAll = (LinearLayout) convertView.findViewById(R.id.talk_item_ll);
			viewHoler.llImg1 = (LinearLayout) convertView.findViewById(R.id.talk_item_ll1);
			viewHoler.llImg2 = (LinearLayout) convertView.findViewById(R.id.talk_item_ll2);
			viewHoler.talkCity = (TextView) convertView.findViewById(R.id.talk_create_city);

			viewHoler.fl1 = (FrameLayout) convertView.findViewById(R.id.talk_item_fl1);
			viewHoler.fl2 = (FrameLayout) convertView.findViewById(R.id.talk_item_fl2);
			viewHoler.fl3 = (FrameLayout) convertView.findViewById(R.id.talk_item_fl3);
			viewHoler.fl4 = (FrameLayout) convertView.findViewById(R.id.talk_item_fl4);
			viewHoler.fl5 = (FrameLayout) convertView.findViewById(R.id.talk_item_fl5);
			viewHoler.fl6 = (FrameLayout) convertView.findViewById(R.id.talk_item_fl6);
			viewHoler.iv1 = (ImageView) convertView.findViewById(R.id.talk_item_iv1);
			viewHoler.iv2 = (ImageView) convertView.findViewById(R.id.talk_item_iv2);
			viewHoler.iv3 = (ImageView) convertView.findViewById(R.id.talk_item_iv3);
			viewHoler.iv4 = (ImageView) convertView.findViewById(R.id.talk_item_iv4);
			viewHoler.iv5 = (ImageView) convertView.findViewById(R.id.talk_item_iv5);
			viewHoler.iv6 = (ImageView) convertView.findViewById(R.id.talk_item_iv6);
			viewHoler.play_img = (ImageView) convertView.findViewById(R.id.play_img);

			viewHoler.fls = new FrameLayout[]{viewHoler.fl1, viewHoler.fl2, viewHoler.fl3, viewHoler.fl4, viewHoler.fl5, viewHoler.fl6};
			viewHoler.ivs = new ImageView[]{viewHoler.iv1, viewHoler.iv2, viewHoler.iv3, viewHoler.iv4, viewHoler.iv5, viewHoler.iv6};

			viewHoler.iv_top = (ImageView) convertView.findViewById(R.id.iv_settop);
			convertView.setTag(viewHoler);
		} else {
			viewHoler = (ViewHoler) convertView.getTag();
		}
		final TalkNewInfo info = mData.get(position);
		setImageHead(info.getHead(), viewHoler.head);

		// Reset on every bind because a recycled view keeps the state of the row it showed last.
		viewHoler.talkTitle.setMaxLines(6);
		// Hidden first so a recycled row from a live post does not keep the play icon; shown only
		// when liveId is positive.
		viewHoler.play_img.setVisibility(View.GONE);
		if (info.getLiveId() > 0) {
			viewHoler.play_img.setVisibility(View.VISIBLE);
			viewHoler.play_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EnterLive live = new EnterLive(mActivity);
					LiveInfo liveinfo = new LiveInfo();
					liveinfo.setId(info.getLiveId());
					live.setBack(true);
					live.Enter(liveinfo);
				}
			});
		}
		// Three text cases: topic with channel, topic without channel, and plain text. Each strips
		// newlines before building spans.
		if (info.getLabelId() != 0) { //话题id不为0，就是带#的文字
			// A null channel id or the string "0" is treated as no channel.
			if (info.getChannelId() != null && !info.getChannelId().equals("0")) {
				String msgContext = info.getContext();
				SpannableStringBuilder ssb = addClickablePart(info.getLabelId(), info.getLabelName());
				ssb.append(" "); //话题后面加一个空格

				// Resulting text is "#", the label name, one space, then the processed content,
				// which is the layout the offset arithmetic in addClickablePart2 depends on.
				ssb.append(mFaceUtil.addSmileySpans(Commtool.getSpannableText(msgContext.replaceAll("\n", ""), info.getAtMsg(), null, SharedPreEditor.getUserInfo(mActivity, "Uid"), mActivity)));
				ChannelInfo ci = new ChannelInfo();
				ci.setChannelId(info.getChannelId());
				ci.setImgUrl(info.getHead());
				// Adds a channel link span over the tail of the built text; tapping it opens the
				// channel page with ci.
				ssb = addClickablePart2(ssb, info.getLabelName(), msgContext, ci);
				viewHoler.talkTitle.setText(ssb);
			} else {
				SpannableStringBuilder ssb = addClickablePart(info.getLabelId(), info.getLabelName());
				ssb.append(" "); //话题后面加一个空格
				ssb.append(mFaceUtil.addSmileySpans(Commtool.getSpannableText(info.getContext().replaceAll("\n", ""), info.getAtMsg(), null, SharedPreEditor.getUserInfo(mActivity, "Uid"), mActivity)));
				viewHoler.talkTitle.setText(ssb);
			}
		} else {
			viewHoler.talkTitle.setText(mFaceUtil.addSmileySpans(Commtool.getSpannableText(info.getContext().replaceAll("\n", ""), info.getAtMsg(), null, SharedPreEditor.getUserInfo(mActivity, "Uid"), mActivity)));
		}

		// Taps on the text that do not hit a link open the detail page with the post id.
		viewHoler.talkTitle.setInterface(new EllipsizingTextView.EllipisizingInterface() {
			@Override
			public void allTextClick() {
				Intent it = new Intent(mActivity, TalkDetailInfoActivity.class);
				it.putExtra("info", info.getId());
				mActivity.startActivity(it);
			}
		});
		// This movement method is what lets the ClickableSpans added above receive taps.
		viewHoler.talkTitle.setMovementMethod(TalkTextView.LocalLinkMovementMethod.getInstance()); //处理链接点击的事件


		// Image URLs come as one comma-separated string; a trailing comma is dropped first, e.g.
		// "a,b," becomes "a,b" and then two URLs.
		String imgUrl = info.getImgurls();
		if (Commtool.stringValid(imgUrl)) {
			if (imgUrl.endsWith(",") && imgUrl.length() > 0) {
				imgUrl = imgUrl.substring(0, imgUrl.length() - 1);
			}
			String[] urls = imgUrl.split(",");
			if (urls != null && urls.length > 0) {
				viewHoler.llImgAll.setVisibility(View.VISIBLE);
				viewHoler.llImg1.setVisibility(View.VISIBLE);
				// Number of images to show; it chooses one row or two and which slots are visible.
				int suppluskey = urls.length;
				if (suppluskey <= 3) {
					viewHoler.llImg2.setVisibility(View.GONE);
					for (int i = 0; i < suppluskey; i++) {
						viewHoler.fls[i].setVisibility(View.VISIBLE);
					}
					// Hides first-row slots past the last image. With 2 images i starts at 2 and
					// hides fls[2] only, since 1 > 1 fails.
					for (int i = 2; i > suppluskey - 1; i--) {
						viewHoler.fls[i].setVisibility(View.GONE);
					}

				} else {
					viewHoler.llImg2.setVisibility(View.VISIBLE);
					for (int i = 0; i < suppluskey; i++) {
						viewHoler.fls[i].setVisibility(View.VISIBLE);
					}
					// Same for two rows. With 4 images slots 0 to 3 are shown and the loop hides 5
					// and 4.
					for (int i = 5; i > suppluskey - 1; i--) {
						viewHoler.fls[i].setVisibility(View.GONE);
					}
				}

				// One image gets the 150dp layout; otherwise each used slot is reset to 74dp, so a
				// recycled slot does not keep the large size.
				if (suppluskey == 1) {//只有一张图，显示大图
					viewHoler.fls[0].setLayoutParams(params1);
					setTalkImage(urls[0], viewHoler.ivs[0]);
				} else {
					for (int i = 0; i < suppluskey; i++) {
						viewHoler.fls[i].setLayoutParams(params2);
						setTalkImage(urls[i], viewHoler.ivs[i]);
					}
				}

			} else {
				viewHoler.llImgAll.setVisibility(View.GONE);
				viewHoler.llImg1.setVisibility(View.GONE);
				viewHoler.llImg2.setVisibility(View.GONE);
			}
		} else {
			viewHoler.llImgAll.setVisibility(View.GONE);
		}
		//姓名
		viewHoler.name.setText(info.getName(), info.getVipLevel(), info.getUid());
		//会员等级
		Commtool.setVipBg(info.getVipLevel(), viewHoler.ic_viptype);
		//头衔
		Commtool.setTitleBg(viewHoler.title_tv, info.getTitle());
		//年龄性别
		if (info.getAge() == 0) {
			// INVISIBLE rather than GONE keeps the label's space when the age is 0.
			viewHoler.age.setVisibility(View.INVISIBLE);
		} else {
			viewHoler.age.setVisibility(View.VISIBLE);
			Commtool.setGenderAge(info.getAge(), info.getGender(), viewHoler.age);
		}

		viewHoler.talkCity.setText(info.getCity());
		if (info.isLiked()) {
			viewHoler.likeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_talk_detail_prised, 0, 0, 0);
		} else {
			viewHoler.likeNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_talk_detail_prise, 0, 0, 0);
		}
		viewHoler.likeNum.setText("" + info.getLikedNum());
		viewHoler.time.setText(Commtool.getDaysBetween5(info.getLastUpdateTime()));

		// The pinned icon replaces the time only outside the attend mode, for posts whose uid is
		// "10000" with a positive prior value.
		if (!isAttend && info.getUid().equals("10000") && info.getPrior() > 0) {
			viewHoler.iv_top.setVisibility(View.VISIBLE);
			viewHoler.time.setVisibility(View.GONE);
		} else {
			viewHoler.iv_top.setVisibility(View.GONE);
			viewHoler.time.setVisibility(View.VISIBLE);
		}
		// Captured as final so the listener refers to this row's like label.
		final TextView like = viewHoler.likeNum;
		viewHoler.likeNum.setOnClickListener(new View.OnClickListener() { //点赞

			@Override
			public void onClick(View v) {
				// Taps on an already liked post do nothing, so a second like request is never sent
				// from here.
				if (!info.isLiked()) {
					mTextViewClck = like;
					sendLikeData(info.getId() + "");
				}
			}
		});
		// Icon thresholds: up to 0 and below 50 use the normal icon, 50 to 99 the low one, 100 and
		// up the high one.
		if (info.getCommenNum() <= 0) {
			viewHoler.comment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_talk_detail_comment, 0, 0, 0);
			viewHoler.comment.setText("0");
		} else {
			if (info.getCommenNum() < 50) {
				viewHoler.comment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_talk_detail_comment, 0, 0, 0);
			} else if (info.getCommenNum() >= 50 && info.getCommenNum() < 100) {
				viewHoler.comment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_talk_comment_low, 0, 0, 0);
			} else {
				viewHoler.comment.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_talk_comment_hight, 0, 0, 0);
			}
			String count;
			// Shortened counts keep one truncated decimal: 12345 gives 1 and 2345/1000 = 2, so
			// "1.2万"; 1500 gives "1.5K". Exactly 10000 fails the first test and becomes "10.0K".
			if (info.getCommenNum() > 10000) {
				count = info.getCommenNum() / 10000 + "." + info.getCommenNum() % 10000 / 1000 + "\u4e07";
			} else if (info.getCommenNum() > 1000) {
				count = info.getCommenNum() / 1000 + "." + info.getCommenNum() % 1000 / 100 + "K";
			} else {
				count = info.getCommenNum() + "";
			}

			viewHoler.comment.setText(count);
			viewHoler.comment.setVisibility(View.VISIBLE);
		}

		// Listener built per bind so it holds this row's post.
		viewHoler.head.setOnClickListener(getOnClick(info));
		return convertView;
	}

	/**
	 * 加载头像
	 */
	private void setImageHead(String imgUrl, ImageView imageView) {
		Glide.with(XiehouApplication.getInstance())
				.load(imgUrl)
				.transform(new CircleTransform(mActivity))
				.placeholder(R.drawable.avatar)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
	}

	/**
	 * Loads a thumbnail unchanged, with no fade and no transform, showing the default image while
	 * loading and on failure; all versions are cached on disk.
	 */
	private void setTalkImage(String imgUrl, ImageView imageView) {
		Glide.with(XiehouApplication.getInstance())
				.load(imgUrl)
				.placeholder(R.drawable.img_default)
				.error(R.drawable.img_default)
				.dontAnimate()
				.dontTransform()
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(imageView);
	}

	/**
	 * Sends the like with the user id, post id and stored login code. Request id 5075 is what the
	 * reply handler switches on, and this adapter receives the reply as HttpMsg.
	 */
	private void sendLikeData(String dtId) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", mSelfUid);
		map.put("dtId", dtId);
		map.put("loginKey", SharedPreEditor.getUserInfo(mActivity, "loginCode"));
		TalkOperation op = new TalkOperation(mActivity, this, "https://app-server.example/call.do?cmd=dongtai46.addLike");
		op.requestNewActions(5075, map);
	}

	/**
	 * Parses the HTML, then swaps each URLSpan for a MyURLSpan at the same range. Ranges are read
	 * from sp because clearSpans empties the copy. Smiley spans are added last. Nothing is
	 * replaced when the text is not a Spannable.
	 */
	public void setHtmlTextview(TextView mContent, String content) {
		mContent.setText(Html.fromHtml(content));
		mContent.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = mContent.getText();
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) mContent.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL(), mActivity);
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			mContent.setText(mFaceUtil.addSmileySpans(style));
		}
	}

	private SpannableStringBuilder addClickablePart2(SpannableStringBuilder ssb, String data, String msgContext, final ChannelInfo ci) {
		int offset = msgContext.replaceAll("\n", "").lastIndexOf("\u4e00") + data.length();
		int start = offset + 2;
		int end = ssb.length();
		ssb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				Intent it = new Intent(mActivity, ChannelActivity.class);
				it.putExtra("info", ci);
				mActivity.startActivity(it);
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.parseColor("#5F8DC6")); //设置字的颜色
				ds.setUnderlineText(false); //去除下划线
			}
		}, start, end, 0);
		return ssb;
	}

	/**
	 * Builds "#" plus the topic name, clickable over its whole length. It opens the topic page
	 * with its id and name unless mTopicId already equals that id.
	 */
	private SpannableStringBuilder addClickablePart(final int topicId, final String topicName) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append("#");
		ssb.append(topicName);
		ssb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				if (mTopicId == topicId) {
					XiehouApplication.getInstance().showToast("你已经在此话题页面");
				} else {
					Intent it = new Intent(mActivity, TalkTopicActivity.class);
					it.putExtra("talk_tag_id", topicId);
					it.putExtra("talk_tag_name", topicName);
					mActivity.startActivity(it);
				}
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setColor(Color.parseColor("#5F8DC6")); //设置字的颜色
				ds.setUnderlineText(false); //去除下划线
			}
		}, 0, ssb.length(), 0);
		return ssb;
	}

	/**
	 * Tapping your own avatar opens the self profile. Any other uid opens the other-user profile
	 * with a UserInfo holding only uid, name and head.
	 */
	private View.OnClickListener getOnClick(final TalkNewInfo tniInfo) {
		View.OnClickListener onclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tniInfo.getUid().equals(mSelfUid)) {
					Intent it = new Intent(mActivity, UserInfoSelfActivity.class);
					mActivity.startActivity(it);
				} else {
					Intent it = new Intent(mActivity, UserInfoOtherActivity.class);
					UserInfo blackInfo = new UserInfo();
					blackInfo.setUid(tniInfo.getUid());
					blackInfo.setName(tniInfo.getName());
					blackInfo.setHead(tniInfo.getHead());
					it.putExtra("userInfo", blackInfo);
					mActivity.startActivity(it);
				}
			}
		};
		return onclick;
	}

	@Override
	public void despatch(Object info, Object other_msg, Object other2_msg, int id, int success, int type) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putSerializable("info", (java.io.Serializable) info);
		bundle.putSerializable("other_msg", (java.io.Serializable) other_msg);
		bundle.putSerializable("other2_msg", (java.io.Serializable) other2_msg);
		bundle.putInt("type", type);
		msg.what = id;
		msg.arg1 = id;
		msg.arg2 = success;
		msg.obj = info;
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String msg, int code, int id) {
		Message ms = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("error_msg", msg);
		bundle.putInt("error_code", code);
		ms.what = 52102;
		ms.obj = msg;
		ms.arg1 = code;
		ms.arg2 = id;
		ms.setData(bundle);
		mHandler.sendMessage(ms);
	}
}
