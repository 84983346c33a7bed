/*
 * Binds a list of NotificationIQ messages to rows that show the sender, the send time, a notice,
 * an optional gift and, for body types 1 and 2, agree and refuse buttons. Clicking a button builds
 * a MasterOperation with this adapter as its callback. Results come back through despatch or
 * handleErrorInfo, which post to mHandler so that list and view changes run on the thread that
 * built the adapter. On a result code the handler marks the matching row refused or agreed in
 * memory, redraws, and stores the new state through MessageDao. setUsrInfo should be called before
 * any button click, since the uid and login key go into each request.
 */
package os.xiehou360.im.mei.activity.master;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.entity.MasterOperation;
import com.cn.nortenex.andengine.factory.HttpMsgMaster;
import com.cn.nortenex.andengine.factory.RequestTypeCode;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.MessageDao;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.MessageTipUtil;
import os.xiehou360.im.mei.util.StringUtils;
import os.xiehou360.im.mei.widget.UserNameTextView;

/**
 * 师傅消息适配器
 */
public class MasterMsgAdapter extends BaseAdapter implements HttpMsgMaster,
		RequestTypeCode {

	/**
	 * Rows to show. setMsgData replaces this with the caller's list itself rather than a copy, so
	 * clearAllMsg and state updates change that same list.
	 */
	private List<NotificationIQ> mNotificationIQs;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;

	private Context mContext;
	private Resources mResources;

	/**
	 * Built in the constructor on the constructing thread's looper; despatch and handleErrorInfo
	 * post to it.
	 */
	private Handler mHandler;

	private MessageDao messageDao;
	/**
	 * Both this and mSelfUid are set by setUsrInfo and are null until then. They are sent with
	 * every agree or refuse request, and mSelfUid also decides which profile screen a head click
	 * opens.
	 */
	private String mLoginKey;
	private String mSelfUid;

	public MasterMsgAdapter(Context context) {
		mContext = context;
		mLayoutInflater = LayoutInflater.from(mContext);
		mImageLoader = ImageLoader.getInstance(mContext);
		mNotificationIQs = new ArrayList<NotificationIQ>();
		mResources = mContext.getResources();
		messageDao = new MessageDao(XiehouApplication.getInstance()
				.getSqliteInstance());
		initHandler();
	}

	private void initHandler() {
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes 2107 and 2109 are wired to the refuse buttons, and 2108 and 21106 to the
				// agree buttons, in getView. The row id comes from the data bundle and the
				// position from arg2.
				switch (msg.what) {
				// state "3": refused, "4": agreed
				case 2107:
					updateMessageState(msg.getData().getString("id"), msg.arg2,
							"3");
					break;
				case 2108:
					updateMessageState(msg.getData().getString("id"), msg.arg2,
							"4");
					break;
				case 2109:
					updateMessageState(msg.getData().getString("id"), msg.arg2,
							"3");
					break;
				case 21106:
					updateMessageState(msg.getData().getString("id"), msg.arg2,
							"4");
					break;
				// Set by handleErrorInfo; obj holds the error text.
				case 100000:
					XiehouApplication.getInstance().showToast((String) msg.obj);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Changes the cached row first so the list redraws at once, then persists the state. The row
	 * is looked up by id, so a list that was changed or cleared since the click is left as is.
	 */
	private void updateMessageState(String id, int position, String state) {
		for (NotificationIQ iq : mNotificationIQs) {
			if (id != null && id.equals(iq.getId())) {
				iq.setState(state);
				break;
			}
		}
		notifyDataSetChanged();
		messageDao.updateMasterMessageState(id, state);
	}

	public void clearAllMsg() {
		mNotificationIQs.clear();
		notifyDataSetChanged();
	}

	public void setUsrInfo(String uid, String loginKey) {
		mSelfUid = uid;
		mLoginKey = loginKey;
	}

	public void setMsgData(List<NotificationIQ> iqs) {
		mNotificationIQs = iqs;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNotificationIQs.size();
	}

	@Override
	public Object getItem(int position) {
		return mNotificationIQs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow a message across setMsgData.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are recycled, so every part of a row that differs by message must be set on each
		// bind, including visibility and click listeners.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.layout_master_msg_item, null);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.head_img);
			holder.tvUserName = (UserNameTextView) convertView
					.findViewById(R.id.username_tv);
			holder.tvTime = (TextView) convertView.findViewById(R.id.lasttime_tv);
			//通知显示
			holder.tvNotice = (TextView) convertView.findViewById(R.id.tv_left_msg);
			//显示礼物
			holder.rlGift = (RelativeLayout) convertView.findViewById(R.id.rl_master_gift);
			//礼物图片
			holder.ivGift = (ImageView) convertView.findViewById(R.id.iv_gift_img);
			//礼物名称
			holder.tvGiftName = (TextView) convertView.findViewById(R.id.tv_gift_name);
			//礼物价格
			holder.tvGiftValue = (TextView) convertView.findViewById(R.id.tv_gift_value);
			//礼物说明
			holder.tvGiftDesc = (TextView) convertView.findViewById(R.id.tv_gift_desc);
			//按钮操作
			holder.llBtns = (LinearLayout) convertView.findViewById(R.id.ll_operation);
			holder.btnCancel = (Button) convertView.findViewById(R.id.btn_cancel);
			holder.btnConfirm = (Button) convertView.findViewById(R.id.btn_ok);
			//操作后状态显示
			holder.tvFinish = (TextView) convertView.findViewById(R.id.tv_finish);
			
			holder.div1 = convertView.findViewById(R.id.view_div_top);
			holder.div2 = convertView.findViewById(R.id.id_div_pace);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final NotificationIQ message = mNotificationIQs.get(position);

		holder.tvUserName.setText(message.getFromUsername(),
				message.getVipCode(), message.getFromUid());
		// Sender names are grey unless the vip code is 14037, 14041 or 14045.
		if (message.getVipCode() != 14037
				&& message.getVipCode() != 14041
				&& message.getVipCode() != 14045)
			holder.tvUserName.setTextColor(mResources
					.getColor(R.color.textcolor_888888));

		mImageLoader.download(message.getHead(), holder.ivHead,
				R.drawable.commhead);
		holder.tvTime.setText(Commtool.getDaysBetween1(message.getSendTime()));

		holder.ivHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A sender uid that is not numeric opens nothing. One's own uid opens the self
				// profile; any other uid opens the other-user profile with a UserInfo carrying
				// that uid and name.
				if (Commtool.isNumeric(message.getFromUid())) {
					if (message.getFromUid().equals(mSelfUid)) {
						Intent it = new Intent(mContext,
								UserInfoSelfActivity.class);
						mContext.startActivity(it);
					} else {
						UserInfo userInfo = new UserInfo();
						userInfo.setUid(message.getFromUid());
						userInfo.setName(message.getFromUsername());

						Intent it = new Intent(mContext,
								UserInfoOtherActivity.class);
						it.putExtra("userInfo", userInfo);
						mContext.startActivity(it);
					}
				}
			}
		});

		// The body is either a bare number, e.g. "2" giving type 2 and no content, or
		// "type@#content@#giftJson", e.g. "1@#hi@#{...}" giving type 1 and content "hi". A
		// non-numeric first part gives type 0, and an empty body leaves type 0 and content null.
		int type = 0;
		String content = null;

		if (Commtool.stringValid(message.getBody())) {
			if (Commtool.isNumeric(message.getBody())) {
				type = Integer.valueOf(message.getBody());
			} else {
				String[] type_contnt = message.getBody().split("@#");

				type = type_contnt.length > 0 && Commtool.isNumeric(type_contnt[0]) ? Integer
						.valueOf(type_contnt[0]) : 0;
				if (type_contnt.length > 1) {
					content = type_contnt[1];
				}
			}
		}

		// Types 1 and 2 are requests that can be answered; the stored content replaces the
		// standard tip when present.
		if (type == 1 || type == 2) {
			if(StringUtils.isEmpty(content)){
				holder.tvNotice.setText(MessageTipUtil.getMasterMessageListTip(type, content));
			}else{
				holder.tvNotice.setText(content);
			}
			holder.llBtns.setVisibility(View.VISIBLE);
			// The third "@#" part, if any, is gift JSON. Missing fields fall back to empty text or
			// 0, and a costType of 1 picks the bean unit while any other value picks diamonds.
			String[] giftJson = message.getBody().split("@#");
			if(giftJson.length >= 3&& StringUtils.isNotEmpty(giftJson[2])){
				holder.rlGift.setVisibility(View.VISIBLE);
				try {
					JSONObject jsonObject = new JSONObject(giftJson[2]);
					mImageLoader.download(jsonObject.optString("icon", ""), holder.ivGift, R.drawable.img_default);
					holder.tvGiftName.setText(jsonObject.optString("name", ""));
					holder.tvGiftValue.setText(jsonObject.optInt("price", 0) + (jsonObject.optInt("costType", 0) == 1 ? "魔豆" : "钻石"));
					holder.tvGiftDesc.setText("魅力+"+jsonObject.optInt("glamour", 0)+", 积分+"+jsonObject.optInt("backBeans", 0));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				holder.rlGift.setVisibility(View.GONE);
			}
			
			// States "3", "4" and "5" are final: the buttons give way to a label reading refused,
			// agreed or, for "5", timed out. Any other state keeps the buttons.
			if ((Commtool.isNumeric(message.getState()) && (message.getState()
					.equals("3") || message.getState().equals("5") ||message.getState()
							.equals("4")))) {// 已拒绝、已同意或者超时的处理
				holder.llBtns.setVisibility(View.GONE);
				holder.tvFinish.setVisibility(View.VISIBLE);
				holder.tvFinish.setText(message.getState().equals("3") ? "已拒绝"
						: (message.getState().equals("4") ? "已同意" : "已超时"));
				holder.tvFinish.setVisibility(View.VISIBLE);
			} else {
				holder.tvFinish.setVisibility(View.GONE);
				holder.llBtns.setVisibility(View.VISIBLE);
				// Listeners are rebuilt on each bind so a recycled row never answers for an
				// earlier message. Agree sends code 21106 with request type 3 for type 1, or 2108
				// with 5 for type 2. Refuse sends 2107 with 4, or 2109 with 6. The handler maps
				// these codes to states "4" and "3".
				holder.btnConfirm.setOnClickListener(getMasterOperationClickListener(
								(type == 1) ? 21106
										: 2108,
								(type == 1) ? 3
										: 5,
								message.getFromUid(), position, message.getId()));
				holder.btnCancel.setOnClickListener(getMasterOperationClickListener(
								(type == 1) ? 2107
										: 2109,
								(type == 1) ? 4
										: 6,
								message.getFromUid(), position, message.getId()));
			}
		} else {
			// Any other type is a plain notice with no gift, buttons or finished label.
			holder.llBtns.setVisibility(View.GONE);
			holder.tvFinish.setVisibility(View.GONE);
			holder.rlGift.setVisibility(View.GONE);
			holder.tvNotice.setText(MessageTipUtil.getMasterMessageListTip(type, content));
		}
		
		// The top divider is hidden on the first row, and the bottom one on the last.
		if(position == 0) holder.div1.setVisibility(View.GONE);
		else{
			holder.div1.setVisibility(View.VISIBLE);
		}
		if(position == mNotificationIQs.size() - 1) holder.div2.setVisibility(View.GONE);
		else{
			holder.div2.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	/**
	 * Each click makes a fresh MasterOperation with this adapter as callback. type is one of the
	 * codes mHandler's switch maps to a new state, and requestType is passed to askOperation along
	 * with the row position and message id.
	 */
	public View.OnClickListener getMasterOperationClickListener(final int type,
			final int requestType, final String tid, final int position,
			final String id) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				MasterOperation masterOperation = new MasterOperation(
						mContext, MasterMsgAdapter.this, type);
				masterOperation.askOperation(mSelfUid, tid, mLoginKey,
						position, requestType, id);
			
			}
		};
	}

	@Override
	public void despatch(Object uid, Object id, Object extra, int what,
			int arg1, int arg2) {
		// uid and id are stored as strings only when non-null. The handler reads id back from the
		// data bundle and ignores uid and arg1.
		Message message = new Message();
		message.what = what;
		if (uid != null)
			message.getData().putString("uid", String.valueOf(uid));
		if (id != null)
			message.getData().putString("id", String.valueOf(id));
		message.arg1 = arg1;
		message.arg2 = arg2;

		mHandler.sendMessage(message);
	}

	@Override
	public void despatchMaster(Object uid, Object otherMsg, Object typeValue,
			String str, List<Long> list, int requestType, int what,
			int position) {

	}

	@Override
	public void handleErrorInfo(String error, int requestType, int position) {
		// Routes the error text to the handler's toast case, with requestType in arg1 and position
		// in arg2.
		Message message = new Message();
		message.arg1 = requestType;
		message.arg2 = position;
		message.obj = error;
		message.what = 100000;
		mHandler.sendMessage(message);
	}

	class ViewHolder {
		ImageView ivHead;
		UserNameTextView tvUserName;	//用户名
		TextView tvTime;
		//通知显示
		TextView tvNotice;
		//显示礼物
		RelativeLayout rlGift;
		//礼物图片
		ImageView ivGift;
		//礼物名称
		TextView tvGiftName;
		//礼物价格
		TextView tvGiftValue;
		//礼物说明
		TextView tvGiftDesc;
		//按钮操作
		LinearLayout llBtns;
		Button btnCancel;
		Button btnConfirm;
		//操作后状态显示
		TextView tvFinish;
		
		View div1, div2;
	}
}
