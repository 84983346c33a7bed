/*
 * Backs a reorderable list of talk labels: each row shows the label name after a "#", and in move
 * mode a drag handle takes the place of the delete button. Callers doing the drag reorder rows
 * through exchange or exchangeCopy, can snapshot and restore the order with copyList and pastList,
 * and set the hidden row, the direction flag and the row height that getView uses to slide
 * neighbouring rows. Tapping delete records the label id and sends a delete request with the
 * credentials from setUseInfo. The result arrives in despatch or handleErrorInfo and is posted to
 * a Handler; on success the label is removed and the DeleteTagInterface callback fires.
 */
package os.xiehou360.im.mei.activity.talk.img;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.TalkOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.TalkLabelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.talk.img.utils.DeleteTagInterface;
import os.xiehou360.im.mei.app.XiehouApplication;

public class DragListAdapter extends BaseAdapter implements HttpMsg, DragListView.Exchangeable {
	private final static String TAG = DragListAdapter.class.getSimpleName();
	private Context context;
	/** 是否可以被拖动 */
	private boolean mCanMove = false;
	/** 此项是隐藏不可见的 */
	private int invisilePosition = -1;
	/**
	 * Gates the hide and slide effects in getView; both exchange methods set it to true.
	 */
	private boolean isChanged = true;
	public boolean isHidden;
	private boolean ShowItem = false;
	/**
	 * Row height in pixels, used by getView as the slide distance.
	 */
	private int height;
	// 数组 标题
	private ArrayList<TalkLabelInfo> arrayTitles;
	/**
	 * Snapshot filled by copyList; it holds the same label objects, so a change to a label shows
	 * in both lists.
	 */
	private ArrayList<TalkLabelInfo> mCopyList = new ArrayList<TalkLabelInfo>();
	private boolean isSameDragDirection = true;
	/**
	 * -1 turns the slide animations off; 1 slides rows after the hidden one up, 0 slides rows
	 * before it down.
	 */
	private int lastFlag = -1;
	private int dragPosition = -1;
	private DeleteTagInterface mInterface;
	private Handler mHandler;
	// 更多操作相关
	private int mTmpLabelId;
	private String mUid;
	private String mLoginKey;

	public DragListAdapter(Context context) {
		this.context = context;
		arrayTitles = new ArrayList<TalkLabelInfo>();

		// Built without a Looper argument, so it binds to the Looper of the constructing thread;
		// the constructor must run on a thread that has one.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 删除标签成功
				case 5065:
					// For code 5065, the one sendDeleteTag uses, obj must be a String or the cast
					// fails.
					XiehouApplication.getInstance().showToast((String) msg.obj);

					// Removes the label whose id was stored at tap time.
					deleteOne(mTmpLabelId);
					break;

				// 请求出错
				case 52102:
					// The error path only shows the text and leaves the list unchanged.
					XiehouApplication.getInstance().showToast((String) msg.obj);
					break;
				}
			}
		};
	}

	public void setDeleteInterface(DeleteTagInterface inter) {
		mInterface = inter;
	}

	public void setUseInfo(String uid, String key) {
		mUid = uid;
		mLoginKey = key;
	}

	/**
	 * Replaces the whole list; passing the list from getCurrentLabel leaves it empty, because
	 * clear runs before addAll reads it.
	 */
	public void addTagInfos(List<TalkLabelInfo> labelinfo) {
		// 清空原数据
		arrayTitles.clear();
		// 加入新数据
		arrayTitles.addAll(labelinfo);
		// 刷新数据
		notifyDataSetChanged();
	}

	public void addTagOneInfo(TalkLabelInfo one) {
		arrayTitles.add(one);
		// 刷新数据
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the live backing list, not a copy; changes made through it do not call
	 * notifyDataSetChanged.
	 */
	public List<TalkLabelInfo> getCurrentLabel() {
		return this.arrayTitles;
	}

	/**
	 * Removes only the first label with a matching id; delete(1) is called even when nothing
	 * matched.
	 */
	private void deleteOne(int lableid) {

		int position = -1;
		for (int i = 0; i < arrayTitles.size(); i++) {
			if (arrayTitles.get(i).getLabelId() == lableid) {
				position = i;
				break;
			}
		}
		if (position != -1) {
			arrayTitles.remove(position);
			// 刷新数据
			notifyDataSetChanged();
		}

		if (mInterface != null) {
			mInterface.delete(1);
		}
	}

	/*
	 * 设置是否可以拖动
	 */
	public void setCanMove(boolean canMove) {
		mCanMove = canMove;
		notifyDataSetChanged();
	}

	/**
	 * 是否显示放下去的item
	 */
	public void showDropItem(boolean showItem) {
		ShowItem = showItem;
	}

	/*
	 * 让某项不可见(用于拖动时某项消影)
	 */
	public void setInvisiblePosition(int position) {
		invisilePosition = position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int pos = position;
		View view = LayoutInflater.from(context).inflate(
				R.layout.drag_list_item, null);

		TextView titleName = (TextView) view
				.findViewById(R.id.drag_list_item_text);
		titleName.setText("#"
				+ arrayTitles.get(position).getLabelName());

		ImageView dragImg = (ImageView) view
				.findViewById(R.id.drag_list_item_image);
		// 删除标签
		TextView textDel = (TextView) view.findViewById(R.id.tv_talk_delete);
		textDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stored for the success handler; a later tap overwrites it.
				mTmpLabelId = arrayTitles.get(pos).getLabelId();
				sendDeleteTag("" + arrayTitles.get(pos).getLabelId());

			}
		});
		// Outside move mode the delete button shows and no hide or slide effect is applied.
		if (!mCanMove) {
			dragImg.setVisibility(View.GONE);
			textDel.setVisibility(View.VISIBLE);
		} else {
			dragImg.setVisibility(View.VISIBLE);
			textDel.setVisibility(View.GONE);
			if (isChanged) {
				// The dragged row stays as a blank placeholder unless showDropItem(true) was
				// called.
				if (position == invisilePosition && !ShowItem) {
					view.findViewById(R.id.drag_list_item_text).setVisibility(
							View.INVISIBLE);
					view.findViewById(R.id.drag_list_item_image)
							.setVisibility(View.INVISIBLE);
				}
				// Example: with invisilePosition 2 and lastFlag 1, rows 3 and up move by -height,
				// up into the gap; with lastFlag 0, rows 0 and 1 move down by height.
				if (lastFlag != -1) {
					if (lastFlag == 1) {
						if (position > invisilePosition) {
							Animation animation = getFromSelfAnimation(0,
									-height);
							view.startAnimation(animation);
						}
					} else if (lastFlag == 0) {
						if (position < invisilePosition) {
							Animation animation = getFromSelfAnimation(0,
									height);
							view.startAnimation(animation);
						}
					}
				}
			}
		}

		return view;
	}

	/*
	 * 指定位置的交换
	 */
	public void exchange(int startPosition, int endPosition) {
		// Moves one item rather than swapping two: for [A,B,C,D], exchange(0,2) inserts A at index
		// 3 to give [A,B,C,A,D], then removes index 0 to give [B,C,A,D]; exchange(3,1) gives
		// [A,D,B,C]. It does not refresh the list.
		Object endObject = getItem(startPosition);

		if (startPosition < endPosition) {
			arrayTitles.add(endPosition + 1, (TalkLabelInfo) endObject);
			arrayTitles.remove(startPosition);
		} else {

			arrayTitles.add(endPosition, (TalkLabelInfo) endObject);
			// Inserting before startPosition pushes the original one place right, hence +1.
			arrayTitles.remove(startPosition + 1);

		}
		isChanged = true;
	}

	/*
	 * 指定位置的交换
	 */
	public void exchangeCopy(int startPosition, int endPosition) {
		// Makes the same move as exchange on the snapshot, leaving the shown list as it is until
		// pastList.
		Object endObject = getCopyItem(startPosition);

		if (startPosition < endPosition) {
			mCopyList.add(endPosition + 1, (TalkLabelInfo) endObject);
			mCopyList.remove(startPosition);
		} else {

			mCopyList.add(endPosition, (TalkLabelInfo) endObject);
			mCopyList.remove(startPosition + 1);

		}
		isChanged = true;
	}

	/**
	 * get an item from the copy of the list
	 * 
	 */
	public TalkLabelInfo getCopyItem(int position) {
		return mCopyList.get(position);
	}

	@Override
	public int getCount() {
		return arrayTitles.size();
	}

	@Override
	public TalkLabelInfo getItem(int position) {
		return arrayTitles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever rows move.
		return position;
	}

	public void addDragItem(int start, TalkLabelInfo obj) {
		Log.i(TAG, "start" + start);
		arrayTitles.get(start).getLabelName();
		// Replaces the entry at start with obj and keeps the size; start must be a valid index.
		arrayTitles.remove(start);
		arrayTitles.add(start, obj);
	}

	public void copyList() {
		mCopyList.clear();
		for (TalkLabelInfo item : arrayTitles) {
			mCopyList.add(item);
		}
	}

	public void pastList() {
		// Restores the snapshot without notifying; the caller has to refresh the list.
		arrayTitles.clear();
		for (TalkLabelInfo item : mCopyList) {
			arrayTitles.add(item);
		}
	}

	public void setIsSameDragDirection(boolean value) {
		isSameDragDirection = value;
	}

	public void setLastFlag(int flag) {
		lastFlag = flag;
	}

	public void setHeight(int value) {
		height = value;
	}

	public void setCurrentDragPosition(int position) {
		dragPosition = position;
	}

	/**
	 * Moves the view from its own place to an absolute offset of (x, y) pixels over 100 ms, and
	 * fill-after keeps it there once the animation ends.
	 */
	public Animation getFromSelfAnimation(int x, int y) {
		TranslateAnimation go = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, x,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, y);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

	/**
	 * The reverse of getFromSelfAnimation: the view starts offset by (x, y) and ends at its own
	 * place.
	 */
	public Animation getToSelfAnimation(int x, int y) {
		TranslateAnimation go = new TranslateAnimation(
				Animation.ABSOLUTE, x, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.ABSOLUTE, y, Animation.RELATIVE_TO_SELF,
				0.0f);
		go.setInterpolator(new AccelerateDecelerateInterpolator());
		go.setFillAfter(true);
		go.setDuration(100);
		go.setInterpolator(new AccelerateInterpolator());
		return go;
	}

	/** 删除标签 */
	private void sendDeleteTag(String lableId) {
		// Sends the uid and loginKey from setUseInfo with the label id; request code 5065 returns
		// through despatch as the code the Handler treats as success.
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", mUid);
		map.put("loginKey", mLoginKey);
		map.put("labelId", lableId);
		new TalkOperation(context, this, "http://mob3.service.example/call.do?cmd=dongtai46.delLabel")
				.requestNewActions(5065, map);
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int what,
			int caseWhat, int checkStatue) {
		// Posting to the Handler runs the toast and the list change on its thread; only object is
		// passed on, and object1 and extra are not.
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = what;
		msg.arg2 = caseWhat;
		msg.obj = object;
		mHandler.sendMessage(msg);
	}

	@Override
	public void handleErrorInfo(String error, int what, int caseWhat) {

		Message msg = new Message();
		// Every error uses code 52102; the original request code and case travel in arg1 and arg2.
		msg.what = 52102;
		msg.obj = error;
		msg.arg1 = what;
		msg.arg2 = caseWhat;
		mHandler.sendMessage(msg);

	}
}
