/*
 * Binds a list of MorraMobile guess records to list rows, choosing the avatar, info text and
 * action button from each record's state. getView inflates or recycles a row and splits on state:
 * states 1 to 3 have an opponent, and all other states get a placeholder. For finished games it
 * calls getType to choose the result label. Every avatar or button tap goes through
 * getOnClickListener, which passes the row position, an action code and the record to the
 * ItrGuessList callback. The list is held by reference, and setmDatas does not refresh the view,
 * so callers must notify the adapter after replacing it.
 */
package os.xiehou360.im.mei.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.model.MorraMobile;
import com.branevia.imageview.loader.ImageLoader;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.interfaces.ItrGuessList;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.UserNameTextView;

public class GuessListAdapter extends BaseAdapter {
	private Context mContext;
	private List<MorraMobile> mDatas;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private Resources resources;
	private ItrGuessList mItr;
	/**
	 * Local user id. It is compared with each record's uid and tid to tell whether the local user
	 * created or joined a game.
	 */
	private String mSelfUid;

	public GuessListAdapter(Context context, List<MorraMobile> data, ItrGuessList itr, String uid) {
		mDatas = data;
		mImageLoader = ImageLoader.getInstance(context);
		mInflater = LayoutInflater.from(context);
		mItr = itr;
		mSelfUid = uid;
		mContext = context;
		resources = mContext.getResources();
	}

	public List<MorraMobile> getmDatas() {
		return mDatas;
	}

	public void setmDatas(List<MorraMobile> mDatas) {
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of an exception.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View converView, ViewGroup parent) {
		ViewHolder holder;
		if (converView == null) {
			converView = mInflater.inflate(R.layout.listitem_guess_record, null);
			holder = new ViewHolder();
			holder.img = (ImageView) converView.findViewById(R.id.item_guess_record_iv);
			holder.name = (UserNameTextView) converView.findViewById(R.id.item_guess_record_name);
			holder.item_guess_operation_state_tv = (TextView) converView.findViewById(R.id.item_guess_operation_state_tv);
			holder.info = (TextView) converView.findViewById(R.id.item_guess_record_info);
			holder.ic_viptype = (ImageView) converView.findViewById(R.id.ic_viptype);
			holder.img_head_decoration = (ImageView) converView.findViewById(R.id.img_head_decoration);
			holder.item_guess_operation_state_btn = (Button) converView.findViewById(R.id.item_guess_operation_state_btn);
			holder.line_view1 = converView.findViewById(R.id.line_view1);
			holder.line_view2 = converView.findViewById(R.id.line_view2);
			holder.age_tv = (TextView) converView.findViewById(R.id.age_tv);
			converView.setTag(holder);
		} else {
			holder = (ViewHolder) converView.getTag();
		}
		// Skips binding if the position falls beyond the current list, returning the recycled or
		// freshly inflated row as it is.
		if (position <= mDatas.size() - 1) {
			MorraMobile data = mDatas.get(position);
			if (data != null) {
				// A recycled row may come from the placeholder branch, which hides the age view,
				// so it is shown again before either branch runs.
				holder.age_tv.setVisibility(View.VISIBLE);
				// Only states 1, 2 and 3 show a real opponent. Every other value, including 0, -3
				// and anything else, takes the placeholder branch below.
				if (data.getState() > 0 && data.getState() < 4) {// 如果有用户接受 或者结束都要显示头像
					mImageLoader.download(data.getHead(), holder.img, R.drawable.commhead);
					holder.name.setText(data.getName(), data.getVipLevel(), "0");
					Commtool.setVipBg(data.getVipLevel(), holder.ic_viptype);
					Commtool.setGenderAge(data.getAge(), data.getGender(), holder.age_tv);
					Commtool.setChannelHeadFrame(data.getAbox(), mContext, holder.img_head_decoration);
					holder.item_guess_operation_state_btn.setVisibility(View.VISIBLE);
					holder.item_guess_operation_state_tv.setVisibility(View.GONE);
					holder.img.setOnClickListener(getOnClickListener(1, data, position));// 点击他人头像查看资料

					// Example: a creator with state 3 gets 11 + 3 = 14 (win), and the other player
					// gets 15 - 3 = 12. State 2 gives 13 (draw) to both.
					int type = getType(data);// 自己的输赢评判
					// A record the local user created with a view flag of 0 shows a plain label
					// and a green button with action code 4 instead of a result. equals is called
					// on the record's uid, so it must be non-null here.
					if (data.getView() == 0 && data.getUid().equals(mSelfUid)) {// 被邀请者未接受的行情
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append("已邂逅");
						stringBuffer.append(" | ");
						stringBuffer.append(data.getCost());
						String moneyType = "魔豆";
						// Cost type 2 selects the alternative currency label. Any other value
						// keeps the default one. The same rule repeats in every branch below.
						if (data.getCostType() == 2) {
							moneyType = "钻石";
						}
						stringBuffer.append(moneyType);
						stringBuffer.append("   ");
						stringBuffer.append(Commtool.getDaysBetween1(data.getTime()));
						holder.info.setText(stringBuffer.toString());
						holder.item_guess_operation_state_btn.setText("查看");
						holder.item_guess_operation_state_btn.setTextColor(resources.getColor(R.color.white));
						holder.item_guess_operation_state_btn.setBackgroundResource(R.drawable.btn_green);
						holder.item_guess_operation_state_btn.setOnClickListener(getOnClickListener(4, data, position));
					} else {
						StringBuffer stringBuffer = new StringBuffer();
						// Only codes 14 and 13 get their own colour and label. Every other code,
						// including 0 when neither uid nor tid matches the local user, is shown as
						// a loss in red.
						stringBuffer.append(type == 14 ? "<font color='#01b61a'>" : type == 13 ? "<font color='#157dfb'>" : "<font color='#e43123'>");
						stringBuffer.append(type == 14 ? "赢" : type == 13 ? "平" : "输");
						stringBuffer.append("</font>");
						stringBuffer.append(" | ");
						stringBuffer.append(data.getCost());
						String moneyType = "魔豆";
						if (data.getCostType() == 2) {
							moneyType = "钻石";
						}
						stringBuffer.append(moneyType);
						stringBuffer.append("   ");
						stringBuffer.append(Commtool.getDaysBetween1(data.getTime()));
						// Html.fromHtml is needed only in this branch, because it embeds a font
						// tag. The other branches set plain text.
						holder.info.setText(Html.fromHtml(stringBuffer.toString()));
						holder.item_guess_operation_state_btn.setText("回放");
						holder.item_guess_operation_state_btn.setTextColor(resources.getColor(R.color.auxi_text_color));
						holder.item_guess_operation_state_btn.setBackgroundResource(R.drawable.btn_guess_white);
						// Action code 3 is sent for the replay button, and code 1 is sent for the
						// avatar tap above.
						holder.item_guess_operation_state_btn.setOnClickListener(getOnClickListener(3, data, position));
					}

				} else {// 都没有被邀请者
					holder.img.setImageResource(R.drawable.ic_lianai_mora);
					holder.name.setText("邂逅猜拳", 0, "0");
					// Clears any avatar listener left over from a recycled row that showed a real
					// opponent.
					holder.img.setOnClickListener(null);
					holder.ic_viptype.setVisibility(View.GONE);
					holder.img_head_decoration.setVisibility(View.GONE);
					holder.age_tv.setVisibility(View.GONE);

					if (data.getState() == 0) {// 等待状态
						holder.item_guess_operation_state_btn.setVisibility(View.VISIBLE);
						holder.item_guess_operation_state_tv.setVisibility(View.GONE);
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append("等待");
						stringBuffer.append(" | ");
						stringBuffer.append(data.getCost());
						String moneyType = "魔豆";
						if (data.getCostType() == 2) {
							moneyType = "钻石";
						}
						stringBuffer.append(moneyType);
						stringBuffer.append("   ");
						stringBuffer.append(Commtool.getDaysBetween1(data.getTime()));
						holder.info.setText(stringBuffer.toString());
						holder.item_guess_operation_state_btn.setText("取消");
						holder.item_guess_operation_state_btn.setTextColor(resources.getColor(R.color.auxi_text_color));
						holder.item_guess_operation_state_btn.setBackgroundResource(R.drawable.btn_guess_white);
						// Action code 2 is sent when the waiting game's cancel button is tapped.
						holder.item_guess_operation_state_btn.setOnClickListener(getOnClickListener(2, data, position));
					} else if (data.getState() == -3) {// 被自己取消的
						holder.item_guess_operation_state_btn.setVisibility(View.GONE);
						holder.item_guess_operation_state_tv.setVisibility(View.VISIBLE);
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append("取消");
						stringBuffer.append(" | ");
						stringBuffer.append(data.getCost());
						String moneyType = "魔豆";
						if (data.getCostType() == 2) {
							moneyType = "钻石";
						}
						stringBuffer.append(moneyType);
						stringBuffer.append("   ");
						stringBuffer.append(Commtool.getDaysBetween1(data.getTime()));
						holder.info.setText(stringBuffer.toString());
						holder.item_guess_operation_state_tv.setText("已取消");
					} else {// 超时的
						holder.item_guess_operation_state_btn.setVisibility(View.GONE);
						holder.item_guess_operation_state_tv.setVisibility(View.VISIBLE);
						StringBuffer stringBuffer = new StringBuffer();
						stringBuffer.append("超时");
						stringBuffer.append(" | ");
						stringBuffer.append(data.getCost());
						String moneyType = "魔豆";
						if (data.getCostType() == 2) {
							moneyType = "钻石";
						}
						stringBuffer.append(moneyType);
						stringBuffer.append("   ");
						stringBuffer.append(Commtool.getDaysBetween1(data.getTime()));
						holder.info.setText(stringBuffer.toString());
						holder.item_guess_operation_state_tv.setText("已超时");
					}
				}
				// The last row gets the deep divider colour on both lines. Other rows reset both
				// dividers, so a recycled former last row loses its deep colour.
				if (position == mDatas.size() - 1) {
					holder.line_view1.setBackgroundColor(resources.getColor(R.color.line_color_deep));
					holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color_deep));
				} else {
					holder.line_view2.setBackgroundColor(resources.getColor(R.color.line_color));
					holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
				}
			}
		}
		return converView;
	}

	/**
	 * Each call makes a new listener that captures the action code, record and position. A tap
	 * reports those values as they were when the row was bound.
	 */
	private View.OnClickListener getOnClickListener(final int type, final MorraMobile info, final int position) {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItr.operate(position, type, info);
			}
		};

	}

	/**
	 * 获取胜负状态（14为赢，13为平）
	 */
	private int getType(MorraMobile info) {
		// 0 is returned whenever uid or tid is null, or when neither matches the local user.
		int realType = 0;
		int state = info.getState();
		int type = info.getType();
		String uid = info.getUid();
		String tid = info.getTid();
		// Example for a finished game: state 1 gives 12 to the creator and 14 to the other player,
		// so the two players' codes mirror each other.
		if (state > 0) {// 有输赢的状态
			if (uid == null || tid == null) {
				realType = 0;
			} else {

				if (uid.equals(mSelfUid)) {// 本地的玩家为创建者
					realType = 11 + state;
				} else if (tid.equals(mSelfUid)) {
					realType = 15 - state;
				}
			}
		} else {// 超时或被取消等,非赢非输
			// 分两种情况，这个自己为求拳者，一种为自己被人求拳（区分行情记录和邂逅记录）
			if (type == 1) {// 为邂逅记录
				// Record type 1 maps state s to 12 + s, so -3 becomes 9. The value 12 for state 0
				// is changed to 11.
				realType = 12 + state;
				if(realType == 12){
					realType = 11;
				}
			} else {
				// 下面用于行情观察者查看
				if (uid == null || tid == null) {
					realType = 0;
				} else {

					if (uid.equals(mSelfUid)) {// 本地的玩家为创建者
						// Creator gets 1 - state and the other player 5 - state, so state -3 gives
						// 4 and 8.
						realType = 1 - (state);
					} else if (tid.equals(mSelfUid)) {// 本地的玩家为求拳者
						realType = 5 - (state);
					}
				}
			}

		}
		return realType;
	}

	/**
	 * Caches a row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView img;
		UserNameTextView name;
		TextView info;
		ImageView ic_viptype;
		Button item_guess_operation_state_btn;
		TextView item_guess_operation_state_tv;
		View line_view1;
		View line_view2;
		ImageView img_head_decoration;// 头像遮罩
		TextView age_tv;
	}
}
