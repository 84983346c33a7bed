/*
 * Lets the user send one gift and an optional blessing text to every user whose id is in the
 * comma-separated "uids" extra. onCreate lays out the card, fills the text box with a random
 * blessing and requests the gift list, whose reply fills the grid and the wallet line. Every
 * network reply, success or error, reaches the UI through despatch or handleErrorInfo, which post
 * to the handler built in initHandler. Picking a gift sets current and giftInfo, which the send
 * button requires. After a successful send, one local chat record set is written per recipient on
 * a background thread, and then the screen closes.
 */
package os.xiehou360.im.mei.activity.birthday;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.BirthdayOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.db.RemoteMessageDao;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.domain.BirthdayBlessInfo;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.MyGridView;
import os.xiehou360.im.mei.widget.SendGiftDialog;

public class SendBirthdayGiftActivity extends BaseActivity implements OnClickListener, HttpMsg{

	private Handler handler;

	/**
	 * Replaced wholesale by the gift-list reply (5401); the adapter reads this field directly, so
	 * a new list needs a new adapter or a data-changed call.
	 */
	private List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();

	private GiftAdapter giftAdapter;

	private MyGridView sendgift_gv;

	/**
	 * Stays null until the user confirms a gift in the dialog; the send button checks it, and
	 * addToLocal and sendGift dereference it.
	 */
	private GiftInfo giftInfo;

	private EditText content_et;
	private TextView limit_tv,change_tv, money_tv;
	private LinearLayout card_ll, top_ll;
	private SendGiftDialog sendGiftDialog;
	/**
	 * Sent unchanged as "toUids"; its comma-split length becomes count.
	 */
	private String uids;
	/**
	 * One entry per recipient, used only by addToLocal to build the locally stored messages.
	 */
	private List<BirthdayBlessInfo> birthdayBlessInfos;
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_birthday_send_gift);
		uids = getIntent().getStringExtra("uids");
		birthdayBlessInfos = (List<BirthdayBlessInfo>) getIntent().getExtras().get("birthdayBlessInfos");
		// For example, "11,22,33" gives count 3; when uids fails Commtool.stringValid, count stays
		// 0.
		if(Commtool.stringValid(uids)){
			count = uids.split(",").length;
		}
		UserconfigShareprefence ucsp = new UserconfigShareprefence(this);

		ucsp.addOneClick(ClickAnalysisConfigs.PAGE_MESSAGE_BIRTHDAY_EDIT, 0);

		// The order matters: widgets must be found before they are set up or filled, and the
		// handler must exist before getData can get a reply.
		findWidget();
		initWidget();
		initHandler();
		setRandomContent();
		getData();
	}

	private void findWidget(){
		findTitleView();
		change_tv = (TextView) findViewById(R.id.change_tv);
		content_et = (EditText) findViewById(R.id.content_et);
		limit_tv = (TextView) findViewById(R.id.limit_tv);
		sendgift_gv = (MyGridView) findViewById(R.id.sendgift_gv);
		top_ll = (LinearLayout) findViewById(R.id.top_ll);
		card_ll = (LinearLayout) findViewById(R.id.card_ll);
		money_tv = (TextView) findViewById(R.id.money_tv);
	}

	private void initWidget(){
		title_tv.setText("送祝福");
		title_left_tv.setText(R.string.back);
		title_left_tv.setOnClickListener(this);
		title_right_tv.setText("送出祝福");
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setOnClickListener(this);

		change_tv.setOnClickListener(this);
		title_right_tv.setOnClickListener(this);
		content_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length against 140, for example "25/140"; this listener only
				// displays the length and limits nothing.
				limit_tv.setText(content_et.getText().length() + "/140");
			}
		});

		sendgift_gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemId returns the position, so id is the index into giftInfos.
				if(id >= 0){
					final int index = (int) id;
					showGiftDialog(index);
				}
			}
		});
		content_et.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// keep the parent from intercepting touches so the text field can scroll
				if (view.getId() == R.id.content_et) {
					view.getParent().requestDisallowInterceptTouchEvent(true);
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						view.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}
				return false;
			}
		});

		// The card is the screen width minus 16dp on each side, with a height in the ratio
		// 434:568; a 1000px width gives a height of 434000/568 = 764px.
		final int width = screenWidth - Commtool.dip2px(this, 32);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(width, width * 434 / 568);
		ll.setMargins(Commtool.dip2px(this, 16), 0, Commtool.dip2px(this, 16), Commtool.dip2px(this, 12));
		card_ll.setOrientation(LinearLayout.VERTICAL);
		card_ll.setLayoutParams(ll);
		// The inset is scaled with the card: a 1000px width gives 6000/71 = 84px, plus the pixels
		// for 8dp.
		int padding = width * 6 / 71 + Commtool.dip2px(this, 8);
		top_ll.setPadding(padding, padding, padding, 0);
		content_et.setPadding(padding + Commtool.dip2px(this, 4), 0, padding + Commtool.dip2px(this, 4), 0);
		// Moving focus to the title keeps the text box from taking focus when the screen opens.
		title_tv.setFocusable(true);
		title_tv.setFocusableInTouchMode(true);
		title_tv.requestFocus();
	}

	/**
	 * The dialog is created once and reused; it shows the chosen gift together with the recipient
	 * count.
	 */
	private void showGiftDialog(final int index) {
		if (sendGiftDialog == null) {
			sendGiftDialog = new SendGiftDialog(this);
		}
		sendGiftDialog.showBirthdayGiftDialog(getGiftClickListener(index),giftInfos.get(index), count);
	}

	/**
	 * The gift is selected only when the dialog's button is pressed, not when a grid cell is
	 * tapped; the refresh redraws the grid so the cell at current is highlighted.
	 */
	private OnClickListener getGiftClickListener(final int index) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendGiftDialog.dismiss();
				current = index;
				giftInfo = giftInfos.get(current);
				giftAdapter.notifyDataSetChanged();
			}
		};
	}

	/**
	 * Builds HTML with each figure in red, diamonds first: diamond 5 and bean 300 read as 5
	 * diamonds, 300 beans.
	 */
	private void setBeanDiamond(int bean, int diamond) {
		StringBuffer sb = new StringBuffer();
		sb.append("您的钱包余额：<font color=\"red\">");
		sb.append(diamond);
		sb.append("</font>钻石，<font color=\"red\">");
		sb.append(bean);
		sb.append("</font>魔豆");
		money_tv.setText(Html.fromHtml(sb.toString()));
	}

	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message clears the loading state first, whichever case follows.
				setUnloading();
				switch (msg.what) {
				case 1:
					finish();
					break;
				// The gift list reply. arg1 is the bean balance and arg2 the diamond balance, as
				// despatch copies its arg1 and arg2.
				case 5401:
					// arg1 and arg2 come straight from the despatch call for this request.
					giftInfos = (List<GiftInfo>) msg.obj;
					giftAdapter = new GiftAdapter();
					sendgift_gv.setAdapter(giftAdapter);
					setBeanDiamond(msg.arg1, msg.arg2);
					break;
				// The send succeeded: the server text is shown as a toast, then local records are
				// written; the screen closes later, when addToLocal posts message 1.
				case 5402:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					addToLocal();
					break;
				// Codes 601 and 600 get their own dialogs; any other error code only shows its
				// text as a toast.
				case 100000:
					if (msg.arg1 == 601) {
						showBeanDialog(String.valueOf(msg.obj));
					} else if (msg.arg1 == 600) {
						showAccountDialog(msg.arg1);
					} else {
						XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Runs off the UI thread and posts message 1 to the handler at the end, so finish happens on
	 * the handler's thread.
	 */
	private void addToLocal(){
		new Thread(){

			@Override
			public void run() {
				super.run();
				MessageDao message = new MessageDao(XiehouApplication.getInstance()
						.getSqliteInstance());
				RemoteMessageDao remoteDao = new RemoteMessageDao(XiehouApplication.getInstance().getSqliteInstance(), SendBirthdayGiftActivity.this);

				for(BirthdayBlessInfo bbi : birthdayBlessInfos){
					// A blank or whitespace-only blessing stores no text message, but the gift
					// message is still stored for each recipient.
					if (!content_et.getText().toString().trim().equals("")) {
						NotificationIQ sendIQ = buildMessage(bbi);
						sendIQ.setMsgType("1");
						sendIQ.setBody(content_et.getText().toString());
						message.insertMessage(sendIQ, true);
						remoteDao.checkChattingMessageByuid(sendIQ);
					}

					NotificationIQ sendIQGift = buildMessage(bbi);
					sendIQGift.setMsgType("16");
					JSONObject json = new JSONObject();
					try {
						// Uses gift3Icon when it passes Commtool.stringValid, otherwise the plain
						// gift image.
						json.put("icon", Commtool.stringValid(giftInfo.getGift3Icon()) ? giftInfo.getGift3Icon()
								:giftInfo.getGiftImage());
						json.put("giftType", 1);
						json.put("name", giftInfo.getGiftName());
						json.put("glamour", giftInfo.getAddGlamour());
						json.put("marryValue", giftInfo.getAddCloseValue());
						json.put("price", giftInfo.getGiftPrice());
						json.put("costType", giftInfo.getGiftUnit());
						json.put("backBeans", giftInfo.getAddIntegral());

					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
					sendIQGift.setBody(json.toString());

					message.insertMessage(sendIQGift, true);
					remoteDao.checkChattingMessageByuid(sendIQGift);
				}

				// Asks the message list to reload before the screen closes.
				Intent it = new Intent("com.xiehou.action.message_list");
				sendBroadcast(it);

				handler.sendEmptyMessage(1);
			}

		}.start();
	}
	/**
	 * Each call makes a new random message id and the current time, so the text and gift records
	 * for one recipient never share an id.
	 */
	private NotificationIQ buildMessage(BirthdayBlessInfo bbi){
		NotificationIQ sendIQ = new NotificationIQ();
		sendIQ.setDection(1);
		sendIQ.setM_id(Commtool.getRanUUID());
		sendIQ.setSendTime(Commtool.getCurrentdate());
		sendIQ.setFromUid(getMyUid());
		sendIQ.setFromUsername(SharedPreEditor.getUserInfo(getApplicationContext(),
				"username"));
		sendIQ.setToUid(bbi.getUid());
		sendIQ.setToUsername(bbi.getName());
		sendIQ.setDis("");
		sendIQ.setHead(bbi.getHead());
		sendIQ.setVipCode(bbi.getVipLevel());
		sendIQ.setHeadDecoration(bbi.getIcon());
		return sendIQ;
	}

	/**
	 * Runs the reply into a Message for the handler, which was created on the UI thread in
	 * onCreate, so UI work in handleMessage runs there.
	 */
	@Override
	public void despatch(Object resultObj, Object object1, Object extra, int HttpCode, int arg1, int arg2) {

		Message message = new Message();
		message.what = HttpCode;
		message.obj = resultObj;
		message.arg1 = arg1;
		message.arg2 = arg2;
		handler.sendMessage(message);
	}

	/**
	 * Errors share the single what code 100000, with the error code in arg1, which handleMessage
	 * uses to pick a dialog.
	 */
	@Override
	public void handleErrorInfo(String err, int code, int type) {
		Message message = new Message();
		message.what = 100000;
		message.arg1 = code;
		message.arg2 = type;
		message.obj = err;
		handler.sendMessage(message);
	}
	/**
	 * The error text is read as JSON; if it isn't JSON or has no "costJewel", beans stays -1 and
	 * the generic 601 account dialog is shown instead.
	 */
	private void showBeanDialog(String mesage) {
		int beans = -1;
		int jewel = -1;
		try {
			JSONObject json = new JSONObject(mesage);
			beans = json.optInt("costJewel", -1);
			jewel = json.optInt("costBean", -1);
		} catch (Exception e) {
		}

		if (beans < 0) {
			showAccountDialog(601);
		} else {
			showBeanDialog(beans, jewel, getOnClickListener(beans));
		}
	}
	/**
	 * Confirming the bean dialog resends the gift, this time with the cost from the error reply.
	 */
	private OnClickListener getOnClickListener(final int beans){
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (beanDialog != null) {
					beanDialog.dismiss();
				}
				sendGift(beans);
			}
		};
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.title_right_tv:
			if (giftInfo == null) {
				XiehouApplication.getInstance().showToast("请选择需要赠送的礼物");
			} else {
				// -1 leaves costJewel out of the request; only the bean dialog's retry passes a
				// real amount.
				sendGift(-1);
			}
			break;
		case R.id.change_tv:
			setRandomContent();
			break;
		default:
			break;
		}
	}

	/**
	 * Math.random() is below 1, so the index is always in range; a pick equal to the current text
	 * draws again, so a new blessing always differs from the one shown.
	 */
	private void setRandomContent(){
		int tmp = (int) (Math.random() * blessinfos.length);
		if(tmp < blessinfos.length && !blessinfos[tmp].equals(content_et.getText().toString())){
			content_et.setText(blessinfos[tmp]);
			Editable etext = content_et.getText();
			// Puts the cursor after the new text.
			Selection.setSelection(etext, etext.length());
		}else{
			setRandomContent();
		}
	}

	private void getData() {
		setLoading(R.string.loading_data, null);
		// The reply comes back through despatch with code 5401.
		BirthdayOperation operation = new BirthdayOperation(this, this, 5401,
				"https://mob3.service.example/call.do?cmd=gift.birthdayGift");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("uid", getMyUid());
		operation.sendData(params);
	}

	private void sendGift(int beans) {

		setLoading(R.string.loading_data, "祝福正在送出中 ");
		BirthdayOperation operation = new BirthdayOperation(this, this, 5402,
				"https://mob3.service.example/call.do?cmd=gift.sendBirthday");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fromUid", getMyUid());
		params.put("toUids",uids);
		params.put("giftCode", giftInfo.getGiftCode());
		params.put("loginKey", getLoginKey());
		// The Editable itself is passed, not a String copy.
		params.put("blessing", content_et.getText());
		// Only a value of 0 or more is sent, which only the bean dialog's retry supplies.
		if(beans > -1){
			params.put("costJewel", beans);
		}
		operation.sendData(params);
	}



	/**
	 * Index of the confirmed gift; -1 means none, so no grid cell is highlighted at first.
	 */
	private int current = -1;
	/**
	 * The number of recipients, passed to the gift dialog.
	 */
	private int count;
	/**
	 * Random blessings; the same sentence appears twice in a row, so it is twice as likely to be
	 * drawn.
	 */
	private String[] blessinfos = {"这是一个特殊的日子，因为今天只属于你。","每年的今天我都会给你寄上最美丽的生日祝福。",
			"今天是你生日，你最大，你说了算！","祝福是份真心意，不用千言万语，默默为你唱首心曲。","我想牵起你的手说一声生日快乐！",
			"在这最美的一天，Be happy！Be beautiful！", "只有懂得你的人才能领略你的好，特别的你有我为你献上生日祝福。","据说今天是你生日，我偷偷准备了好多礼物祝你生日快乐！",
			"每一年我都会在日历上圈出今天，感谢你来到我的世界！", "茫茫宇宙中我发现了你，不远千里来到你身边只为说一句生日快乐！",
			"以后每年今天我都会陪在你身边和你一起吹蜡烛！", "闭上眼睛十指紧扣 make a wish，我们一起实现它！", "春风拂面像你的温柔，给你最很美好的祝福和永无止尽的宠溺！",
			"对着蜡烛许下愿望：想要和你一起慢慢变老！", "恋恋让我们彼此的爱情，度过彼此的生日，未来要一直在一起！",
			"请给我为你过每一个生日的机会，因为你是我最不想错过的人！", "请给我为你过每一个生日的机会，因为你是我最不想错过的人！",
			"I miss you.I love you forever.Happy birthday！", "世界上最真诚的生日礼物，莫过于不知道你喜欢什么所以我都买了。",
			"因为你的降临，这一天，成了一个美丽的日子。朋友，祝你生日快乐！","一直以来有句话想对你说，但苦于没有机会，今天我终于鼓起勇气……生日快乐！",
			"这只是一个小小的问候，却是一个浓浓的真意。大寿星，祝你快乐！", "我不能亲自到你面前给你点燃生日蜡烛，但是你会拥有我最美的祝福：年年十八，天天快乐！",
			"在你生日的大日子，祝愿所有的欢乐和喜悦，不断涌向你的心扉。","没有贵重的礼物，没有浪漫的惊喜，只有轻轻的祝福。祝你生日快乐！",
			"在你人生的节点，我愿祈祷岁月留住永恒。生日快乐，祝你幸福！","这一刻，有我最深的思念。让星星捎去满心的祝福，点缀你甜蜜的梦，愿你度过一个温馨浪漫的生日！",
			"一支蜡烛，一颗心愿，一份真情，点缀你浪漫的生日！", "支支灿烂的烛光，岁岁生日的幸福。美丽的你，Happy birthday！",
			"愿每天的太阳带给你光明的同时,也带给你快乐，今天生日的你最美丽！", "愿我的生日祝福萦绕你,在你缤纷的人生之旅,在你飞翔的彩虹天空里。",
			"我用温暖的微笑问候你，用纯朴的真心陪伴你，亲，生日快乐！", "真挚的关爱无尽的情感，都是你的生日让我挂牵，真心祝愿你，快乐每一天！",
			"但愿真正的快乐拥抱着你,在这属于你的特别的一天,祝你破壳快乐!",};

	/**
	 * Reads giftInfos and current directly from the activity, so notifyDataSetChanged is enough to
	 * show a change of selection.
	 */
	class GiftAdapter extends BaseAdapter {
		ImageLoader imageLoader;
		
		public GiftAdapter() {
			imageLoader = ImageLoader.getInstance(SendBirthdayGiftActivity.this);
		}
		@Override
		public int getCount() {
			return giftInfos.size();
		}
		@Override
		public Object getItem(int position) {
			return giftInfos.get(position);
		}
		@Override
		public long getItemId(int position) {
			// The position is the id, which the grid click listener uses as a list index.
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SendBirthdayGiftActivity.this).inflate(R.layout.listitem_send_gift_birthday, null);
				viewHolder = new ViewHolder();
				viewHolder.ivGift = (ImageView) convertView.findViewById(R.id.iv_talk_sendgift);
				viewHolder.tvGiftTitle = (TextView) convertView.findViewById(R.id.tv_talk_sendgift_title);
				viewHolder.tvGiftValue = (TextView) convertView.findViewById(R.id.tv_talk_sendgift_value);
				viewHolder.fm = (FrameLayout) convertView.findViewById(R.id.fm);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final GiftInfo gi = giftInfos.get(position);
			imageLoader.download(gi.getGiftImage(), viewHolder.ivGift,R.drawable.img_default);
			viewHolder.tvGiftTitle.setText(gi.getGiftName());
			String unit = "";
			// Unit 2 is labelled as diamonds and every other value as beans, for example price 50
			// with unit 2 shows "50钻石".
			if (gi.getGiftUnit() == 2) {
				unit = "钻石";
			} else {
				unit = "魔豆";
			}
			viewHolder.tvGiftValue.setText(gi.getGiftPrice() + unit);
			// Recycled views are always given both backgrounds, so a reused cell never keeps an
			// old highlight.
			if(position == current){
				viewHolder.tvGiftTitle.setBackgroundResource(R.drawable.bg_talk_gift_name_press);
				viewHolder.fm.setBackgroundResource(R.drawable.bg_birthday_gift_press);
			}else{
				viewHolder.tvGiftTitle.setBackgroundResource(R.drawable.bg_talk_gift_name);
				viewHolder.fm.setBackgroundResource(R.drawable.bg_birthday_gift_grey);
			}
			return convertView;
		}
	}
	/**
	 * Holds the cell's views in its tag so recycled cells skip the findViewById lookups.
	 */
	class ViewHolder{
		ImageView ivGift;
		TextView tvGiftTitle;
		TextView tvGiftValue;
		FrameLayout fm;
	}

}
