/*
 * Shows a pull-to-refresh list of gifts and passes the chosen one back to its caller. onCreate
 * reads type, uid, replace and name from the intent and builds the handler and list, then getData
 * asks MarryOperation for the list. Results and errors come back through despatch and
 * handleErrorInfo, which post to the handler so the list and toast are updated on the main thread.
 * A tapped row opens the detail screen, and a 1313 result from it is relayed upward before this
 * screen closes.
 */
package os.xiehou360.im.mei.activity.marry;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.PullToRefreshListView;

/**
 * 请帖请柬礼券
 */
public class MarryWeddingInvitationsListActivity extends BaseActivity
		implements View.OnClickListener, HttpMsg {

	/**
	 * Created in onCreate, so it is bound to the main thread's looper; both network callbacks post
	 * to it.
	 */
	private Handler handler;
	private MarryWeddingAdapter marryWeddingAdapter;
	private PullToRefreshListView listview;
	/**
	 * The handler replaces this with each response, and the item click reads it, so it must stay
	 * the same list the adapter holds.
	 */
	private List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
	private int type;
	private String uid;
	private boolean replace;
	private String name;
	@Override
	protected void onDestroy() {
		// Drops messages still queued, so a late response cannot touch views after the activity is
		// gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comm_freshlistview);
		type = getIntent().getIntExtra("type",0);
		uid = getIntent().getStringExtra("uid");
		replace = getIntent().getBooleanExtra("replace", false);
		name = getIntent().getStringExtra("name");
		// Order matters: getData needs listview from initWidget, and its callbacks need the
		// handler.
		initHandler();
		initWidget();
		getData(1,true);
	}
	/**
	 * Does nothing while loading is true, so a pull during a request starts no second one; dialog
	 * is true only for the first load, which shows the refresh header.
	 */
	private void getData(int page,boolean dialog) {
		if (!loading) {
			if(dialog){
				listview.fresh();
			}
			loading = true;
			MarryOperation marryOperation = new MarryOperation(
					getApplicationContext(),
					MarryWeddingInvitationsListActivity.this, 2207);
			// The last argument is 6 when type is 4 and 7 for any other type; the reply comes back
			// under code 2207, the code given to MarryOperation.
			marryOperation.marryAction(getMyUid() ,uid , 5,
					getLoginKey(), -1, 0, null, type==4?6:7);
		}
	}
	private void initWidget() {
		findTitleView();
		listview = (PullToRefreshListView) findViewById(R.id.listview);
		listview.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData(1,false);
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is the adapter position from getItemId, so a negative id, as ListView
				// gives rows outside the adapter, opens nothing.
				if(id>=0){
					int pos = (int)id;
					GiftInfo giftInfo = giftInfos.get(pos);
					Intent it = new Intent(MarryWeddingInvitationsListActivity.this, MarryWeddingInvitationsDetailActivity.class);
					it.putExtra("type", type);
					it.putExtra("uid", uid);
					it.putExtra("replace", replace);
					it.putExtra("name", name);
					it.putExtra("giftInfo", giftInfo);
					startActivityForResult(it, 1313);
				}
			}
		});
		title_left_tv.setText(R.string.cancel);
		title_left_tv.setCompoundDrawables(null, null, null, null);
		title_right_tv.setVisibility(View.GONE);
		// Type 4 uses the wedding title; every other type uses the invitations title.
		title_tv.setText(type==4?R.string.wedding:R.string.wedding_invitations);
		title_left_tv.setOnClickListener(this);
		marryWeddingAdapter = new MarryWeddingAdapter(giftInfos);
		listview.setAdapter(marryWeddingAdapter);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Runs for every message, success or error, so the refresh header always closes.
				setUnloading();
				listview.onRefreshComplete();
				switch (msg.what) {
				case 2207:
					// Both the field and the adapter take the new list, so a row click and the
					// drawn row read the same entry.
					giftInfos = (List<GiftInfo>) msg.obj;
					marryWeddingAdapter.setGiftInfos(giftInfos);
					marryWeddingAdapter.notifyDataSetChanged();
					break;
				case 100000:
					XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
					break;
				}
			}
		};
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// A back press finishes through backtion and is not passed to super.
			backtion();
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	private void backtion() {
		finish();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			backtion();
			break;
		}
	}
	@Override
	public void despatch(Object obj, Object extra1, Object extra2, int what,
			int arg1, int arg2) {
		// Only what, obj and arg2 reach the handler; extra1, extra2 and arg1 are dropped.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		msg.arg1 = arg2;
		handler.sendMessage(msg);
	}
	@Override
	public void handleErrorInfo(String result, int action, int recode) {
		// Errors reuse the handler under code 100000, which shows result as a toast.
		Message msg = new Message();
		msg.what = 100000;
		msg.obj = result;
		handler.sendMessage(msg);
	}
	class MarryWeddingAdapter extends BaseAdapter {
		private Resources resources;
		private LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
		private ImageLoader imageLoader = ImageLoader
				.getInstance(getApplicationContext());
		List<GiftInfo> giftInfos;
		public List<GiftInfo> getGiftInfos() {
			return giftInfos;
		}
		public void setGiftInfos(List<GiftInfo> giftInfos) {
			this.giftInfos = giftInfos;
		}
		public MarryWeddingAdapter(List<GiftInfo> giftInfos) {
			this.giftInfos = giftInfos;
			resources = getResources();
		}
		@Override
		public int getCount() {
			return giftInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the GiftInfo; callers read giftInfos directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.list_item_marry_wedding, null);
				// init holder
				holder = new ViewHolder();
				holder.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				holder.wedding_name_tv = (TextView) convertView
						.findViewById(R.id.wedding_name_tv);
				holder.line_view2 = convertView
						.findViewById(R.id.line_view2);
				holder.wedding_price_tv = (TextView) convertView
						.findViewById(R.id.wedding_price_tv);
				holder.wedding_dec_tv = (TextView) convertView
						.findViewById(R.id.wedding_dec_tv);
				holder.line_view1 = convertView
						.findViewById(R.id.line_view1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// set data
			GiftInfo giftInfo = giftInfos.get(position);
			imageLoader.download(giftInfo.getGiftImage(),
					holder.head_img, R.drawable.img_default);
			holder.wedding_name_tv.setText(giftInfo.getGiftName());
			holder.wedding_price_tv.setText(new StringBuilder()
					.append(giftInfo.getGiftPrice())
					.append(giftInfo.getGiftUnit()==2?"钻石":"魔豆")
					.toString());
			holder.wedding_dec_tv.setText(giftInfo.getGiftDes());

			// With three gifts, only position 2 takes the deep color on both dividers; positions 0
			// and 1 take it on line_view2 only, and line_view1 gets the item background.
			if (position == giftInfos.size() - 1) {
				holder.line_view1.setBackgroundColor(resources
						.getColor(R.color.line_color_deep));
				holder.line_view2.setBackgroundColor(resources
						.getColor(R.color.line_color_deep));
			} else {
				holder.line_view2.setBackgroundColor(resources
						.getColor(R.color.line_color_deep));
				holder.line_view1
						.setBackgroundResource(R.drawable.bg_item_comm);
			}
			return convertView;
		}
	}
	static final class ViewHolder {
		View line_view1;
		ImageView head_img;
		TextView wedding_name_tv;
		View line_view2;
		TextView wedding_price_tv;
		TextView wedding_dec_tv;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Checks resultCode, not requestCode, against 1313; data is read without a null check, so
		// the detail screen must send an intent with giftInfo when it returns 1313.
		if (resultCode == 1313) {
			GiftInfo giftInfo = (GiftInfo)data.getExtras().get("giftInfo");
			Intent itIntent = new Intent();
			itIntent.putExtra("giftInfo", giftInfo);
			itIntent.putExtra("type", type);
			// Passes the gift and this screen's type back with the same code, so the caller sees
			// one result and this list closes.
			setResult(1313, itIntent);
			finish();
		}
	}
}
