/*
 * Shows a tree-game prop as a dialog-sized window and lists the gifts it can be exchanged for.
 * onCreate reads the TreeProp from the "info" extra and closes at once if the extras or the prop
 * are missing. Otherwise it fills the header, builds the handler and requests the gift list
 * through TreeHandler, passing itself as the callback. The callbacks forward results to the
 * handler, which either shows the error and closes or stores the list and attaches a grid adapter.
 * Tapping a gift opens TreeExchangeDlg for a result, and a result of 200 is passed back to this
 * activity's own caller.
 */
package os.xiehou360.im.mei.activity.tree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.TreeHandler;
import com.cn.nortenex.andengine.factory.HttpMsg_Treeoperation;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.TreeProp;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.TreeLoadingDialog;

public class TreeExchangeLift extends BaseActivity implements
		HttpMsg_Treeoperation, View.OnClickListener {
	public Context mContext;
	/**
	 * Tag handed to TreeHandler; treeError and treeOperation ignore any callback whose code or
	 * type differs from it.
	 */
	int requestType = 36;
	public ImageLoader imageLoader;
	/**
	 * Set only by the handler on a success message and read directly by the adapter, so it stays
	 * null until the list arrives.
	 */
	public ArrayList<GiftInfo> exchangeGift;
	TreeProp prop;
	GridView showGifts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tree_exchangestore);
		Bundle bd = getIntent().getExtras();
		if (bd == null) {
			finish();
		} else {
			prop = (TreeProp) bd.getSerializable("info");
			if (prop == null) {
				finish();
			} else {
				String title = prop.getName();
				String imageUrl = prop.getImageUrl();
				String num = prop.getPrice();
				int itemtype = prop.getType();
				// initData must run before initView because initView loads the prop image through
				// imageLoader. initHandler must run before getData so that no callback finds
				// handler null.
				initData();
				initView(title, imageUrl, num);
				initHandler();
				getData(itemtype);
			}
		}
	}

	private void initView(String title, String imageUrl, String num) {
		WindowManager.LayoutParams p = getWindow().getAttributes();
		// 宽度控制
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 屏幕宽度（像素）
		int nowWidth = dm.widthPixels;
		// 屏幕高度
		int nowHeigth = dm.heightPixels;
		// Sizes the window from the screen, so a 1080 by 1920 pixel display gives a 972 by 1536
		// window.
		p.width = (int) (nowWidth * 0.9);
		p.height = (int) (nowHeigth * 0.8);
		getWindow().setAttributes(p);
		TextView titleTV = (TextView) findViewById(R.id.tipdg_tv_title);
		titleTV.setText(title);
		TextView hasTV = (TextView) findViewById(R.id.treetip_tv_hasnum);
		hasTV.setText("拥有数量:");
		TextView expTV = (TextView) findViewById(R.id.treetip_tv_exlift);
		expTV.setText("点击兑换礼物:");
		Button button = (Button) findViewById(R.id.treetip_btn_back);
		button.setOnClickListener(this);
		button.setBackgroundResource(R.drawable.tree_back_btn);
		ImageView iv = (ImageView) findViewById(R.id.item_object_image);
		imageLoader.loadWidthoutResource(imageUrl, iv);
		TextView numTV = (TextView) findViewById(R.id.treetip_tv_num);
		numTV.setText(num + "个");
		showGifts = (GridView) findViewById(R.id.treetip_gv_lift);
	}

	private void initData() {
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		mContext = this;
	}

	/**
	 * Always asks for page 1 with URL type 6. The user id and login code come from shared
	 * preferences and the tree id from the application. The handler closes the loading dialog
	 * shown here on either reply.
	 */
	private void getData(int type) {
		showLoadingDlg();
		String uid = SharedPreEditor.getUserInfo(this, "Uid");
		int treeId = XiehouApplication.getInstance().getTreeId();
		int urlType = 6;
		int pageNum = 1;
		TreeHandler treeHandler = new TreeHandler(this, this, requestType);// 回掉
		treeHandler.getExchangeListInfo(uid, treeId, pageNum, urlType, type,
				SharedPreEditor.getUserInfo(this, "loginCode"));
	}

	private Handler handler;

	private void initHandler() {
		// Created on the thread running onCreate, so messages are handled on that thread's looper
		// and can touch views. what 0 carries an error text and what 1 the gift list, both under
		// the "info" key.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				dismissLoadingDlg();
				Bundle bundle = msg.getData();
				if (msg.what == 0) {
					showToast(bundle.getString("info"));
					// An error leaves nothing to show, so the activity closes after the message
					// box.
					finish();
				} else if (msg.what == 1) {
					exchangeGift = (ArrayList<GiftInfo>) bundle
							.getSerializable("info");
					// A new adapter is built for each reply instead of notifying an existing one;
					// it reads exchangeGift from this activity.
					GridViewAdapter adapter = new GridViewAdapter(mContext);
					showGifts.setAdapter(adapter);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.treetip_btn_back:
			finish();
			break;
		}
	}

	@Override
	public void treeError(String message, int code) {
		if (code == requestType) {
			Message msg = new Message();
			msg.what = 0;
			Bundle bundle = new Bundle();
			bundle.putString("info", message);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void treeOperation(Object data, Object extra, int type, int flag) {
		if (type == requestType) {
			Message msg = new Message();
			msg.what = 1;
			Bundle bundle = new Bundle();
			// The reply object must be Serializable to go into the bundle, and the handler reads
			// it back as an ArrayList of GiftInfo.
			bundle.putSerializable("info", (Serializable) data);
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	private void showLoadingDlg() {
		TreeLoadingDialog.showDialog(this);
	}

	/**
	 * 显示自定义提示框
	 * 
	 * @param info
	 */
	public void showToast(String info) {
		Commtool.treeMessageBox(this, info);
	}

	private void dismissLoadingDlg() {
		TreeLoadingDialog.closeDialog();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the loading dialog so that it does not stay on screen if the activity is
		// destroyed before a reply arrives.
		dismissLoadingDlg();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 102 is the request code used when opening TreeExchangeDlg. When that dialog returns 200,
		// this activity reports 200 to its own caller and closes as well.
		if (requestCode == 102 && resultCode == 200) {
			setResult(200);
			finish();
		}
	}

	/**
	 * Inner adapter bound to the outer activity's gift list, image loader and prop; its count is 0
	 * while exchangeGift is null.
	 */
	class GridViewAdapter extends BaseAdapter {
		ViewHolder viewHolder;
		Context mContext;

		public GridViewAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return exchangeGift == null ? 0 : exchangeGift.size();
		}

		@Override
		public Object getItem(int position) {
			return exchangeGift == null ? null : exchangeGift.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// When the grid recycles a view, the holder stored as its tag is reused, so the
			// lookups below run only for newly inflated cells.
			viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_gridview_object, null);
				viewHolder.backView = (RelativeLayout) convertView
						.findViewById(R.id.item_rl_tmp);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.item_object_name);
				viewHolder.numTV = (TextView) convertView
						.findViewById(R.id.item_object_amount);
				viewHolder.view = (RelativeLayout) convertView
						.findViewById(R.id.item_object);
				viewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.item_object_image);
				viewHolder.backcolor = getResources().getColor(
						R.color.transparent);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Each bind resets the cell background to the stored transparent colour, so a recycled
			// cell keeps no earlier colour.
			viewHolder.backView.setBackgroundColor(viewHolder.backcolor);
			imageLoader.loadWidthoutResource(exchangeGift.get(position)
					.getGiftImage(), viewHolder.imageView);
			viewHolder.name.setText(exchangeGift.get(position).getGiftName());
			viewHolder.numTV.setText(exchangeGift.get(position).getCount()
					+ "个");
			// position is final so the listener opens the dialog for this cell's gift, passing its
			// count text, the prop and the gift itself.
			viewHolder.view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							TreeExchangeDlg.class);
					intent.putExtra("count", exchangeGift.get(position)
							.getCount() + "个");
					intent.putExtra("info", prop);
					intent.putExtra("gift", exchangeGift.get(position));
					startActivityForResult(intent, 102);
				}
			});
			return convertView;
		}

		class ViewHolder {
			RelativeLayout backView;
			TextView name;
			TextView numTV;
			RelativeLayout view;
			ImageView imageView;
			int backcolor;// 原先的背景颜色
		}
	}
}
