/*
 * Lets the user pick a gift from a grid for one step of a marriage flow, chosen by the "type"
 * extra (1 to 4). Type 1 takes its gifts from the intent and, once one is picked, sends a proposal
 * (reply 2204) and closes. Types 2 to 4 load gifts from the server (reply 2207), submit the picked
 * gift (reply 2208), then return it with result code 1313. Each tap opens MarryChooseGiftDialog,
 * whose confirm listener sends the request, and the loading flag stops requests from overlapping.
 */
package os.xiehou360.im.mei.activity.marry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.GiftInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.adapter.GiftPropAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.widget.MarryChooseGiftDialog;
import os.xiehou360.im.mei.widget.MyGridView;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

public class MarryChooseGiftActivity extends BaseActivity implements
		View.OnClickListener, HttpMsg {
	private PullToFreshScrollView fresh_scrollview;
	private TextView choose_ring_tv;
	private MyGridView my_gridview;
	private Handler handler;
	private View view;
	/**
	 * For type 1, onCreate fills this from the intent before initWidget hands it to the adapter;
	 * for the other types, each 2207 reply replaces it.
	 */
	private List<GiftInfo> giftInfos = new ArrayList<GiftInfo>();
	private GiftPropAdapter giftPropAdapter;
	private MarryChooseGiftDialog marryChooseGiftDialog;
	/**
	 * Picks both the title and the request, and any value outside 1 to 4 closes the screen.
	 */
	private int type;
	private LinearLayout fresh_ll;
	/**
	 * Sent as the second uid in every marryAction call.
	 */
	private String uid;
	/**
	 * Only passed through to the dialog.
	 */
	private boolean replace;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freshscrollview);
		type = getIntent().getIntExtra("type", 0);
		// Type 1 never loads from the server and gets no refresh listener.
		if (type == 1) {
			giftInfos = (List<GiftInfo>) getIntent().getExtras()
					.get("giftInfos");
		}
		uid = getIntent().getStringExtra("uid");
		replace = getIntent().getBooleanExtra("replace", false);
		initHandler();
		initWidget();
		// A missing extra gives type 0, which finishes at once.
		if (type > 0 && type < 5) {
			if (type != 1) {
				getData(true);
			}
		} else {
			finish();
		}
	}

	private void getData(boolean fresh) {
		// loading is cleared by setUnloading in the handler, so a refresh started while a request
		// is pending sends nothing.
		if (!loading) {
			loading = true;
			if (fresh) {
				fresh_scrollview.fresh();
			}

			MarryOperation marryOperation = new MarryOperation(
					getApplicationContext(), MarryChooseGiftActivity.this,
					2207);
			// Action 5 loads the list, and the last argument maps the type: 2 gives 3, 3 gives 5,
			// 4 gives 4.
			marryOperation
					.marryAction(
							getMyUid(),
							uid,
							5,
							getLoginKey(),
							-1,
							0,
							null,
							type == 2 ? 3 : (type == 3 ? 5
									: 4));
		}
	}

	private void initWidget() {
		findTitleView();
		fresh_ll = (LinearLayout) findViewById(R.id.fresh_ll);
		fresh_ll.setBackgroundColor(getResources().getColor(R.color.white));
		fresh_scrollview = (PullToFreshScrollView) findViewById(R.id.fresh_scrollview);
		view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.marry_view_gridview, null);
		fresh_scrollview.addChild(view, 1);
		my_gridview = (MyGridView) view.findViewById(R.id.my_gridview);
		choose_ring_tv = (TextView) view.findViewById(R.id.choose_ring_tv);
		title_left_tv.setText(R.string.cancel);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(this);
		// Clears the title button's drawables, since it reads as cancel here.
		title_left_tv.setCompoundDrawables(null, null, null, null);
		choose_ring_tv.setVisibility(View.GONE);
		if (type == 1) {
			title_tv.setText("选择戒指求婚");
		} else if (type == 2) {
			title_tv.setText(R.string.choose_dowry_boy);
		} else if (type == 3) {
			title_tv.setText(R.string.choose_marry_ring);
		} else {
			title_tv.setText(R.string.choose_dowry_girl);
		}
		if (type != 1) {
			fresh_scrollview
					.setonRefreshListener(new PullToFreshScrollView.OnRefreshListener() {

						@Override
						public void onRefresh() {
							getData(false);
						}
					});
		}
		my_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item id is used as the index into giftInfos.
				if (id >= 0) {
					int index = (int) id;
					GiftInfo giftInfo = giftInfos.get(index);
					// The dialog is created once and reused, while each show gets a new listener
					// bound to the tapped gift and its index.
					if (marryChooseGiftDialog == null) {
						marryChooseGiftDialog = new MarryChooseGiftDialog(
								MarryChooseGiftActivity.this);
					}
					marryChooseGiftDialog.showGiftDialog(
							getOperationClick(giftInfo, index), type, giftInfo,
							replace);
				}
			}
		});
		giftPropAdapter = new GiftPropAdapter(screenWidth,
				getApplicationContext(), false, giftInfos, 1);
		my_gridview.setAdapter(giftPropAdapter);
	}

	private View.OnClickListener getOperationClick(final GiftInfo giftInfo,
			final int postion) {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog closes first; if a request is pending, the tap does nothing more.
				marryChooseGiftDialog.dismiss();
				if (!loading) {
					setLoading(R.string.loading_data, "正在加载数据，请稍后...");
					if (type != 1) {
						MarryOperation marryOperation = new MarryOperation(
								getApplicationContext(),
								MarryChooseGiftActivity.this,
								2208);
						// Action 6 submits the gift code and its position. The 2208 case looks the
						// gift up by msg.arg1, which despatch fills from group_id, so the reply
						// must carry this position back.
						marryOperation
								.marryAction(
										getMyUid(),
										uid,
										6,
										getLoginKey(),
										giftInfo.getGiftCode(),
										postion,
										null,
										type == 2 ? 3
												: (type == 3 ? 5
														: 4));
					} else {
						MarryOperation marryOperation = new MarryOperation(
								getApplicationContext(),
								MarryChooseGiftActivity.this,
								2204);
						// Type 1 sends action 2 with the ring's gift code and -1 as the final
						// argument.
						marryOperation.marryAction(getMyUid(), uid, 2,
								getLoginKey(), giftInfo.getGiftCode(), 0, null,
								-1);
					}
				}
			}
		};
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				setUnloading();
				// Every message, including errors, clears loading and stops the refresh indicator
				// first.
				fresh_scrollview.onRefreshComplete();
				switch (msg.what) {
				case 2204:
					// After the proposal the screen closes without setting a result.
					XiehouApplication.getInstance().showToast("求婚已发出，等待对方确认");
					finish();
					break;
				case 2207:
					giftInfos = (List<GiftInfo>) msg.obj;
					giftPropAdapter.setGiftInfos(giftInfos);
					giftPropAdapter.notifyDataSetChanged();
					break;
				case 2208:
					GiftInfo giftInfo = giftInfos.get(msg.arg1);
					Intent it = new Intent();
					it.putExtra("giftInfo", giftInfo);
					// Returns the type shifted down by one; for example, type 3 is sent back as 2.
					it.putExtra("type", type - 1);
					// The calling screen matches on result code 1313.
					setResult(1313, it);
					finish();
					break;
				case 100000:
					// Error ids 600 and 601 open the account dialog, but only while the activity
					// is not finishing; other errors show the message as a toast.
					if (msg.arg2 == 601 || msg.arg2 == 600) {
						if (!isFinishing()) {
							showAccountDialog(msg.arg2);
						}
					} else {
						XiehouApplication.getInstance().showToast(
								String.valueOf(msg.obj));
					}
					break;
				default:
					break;
				}
			};
		};
	}

	@Override
	public void despatch(Object data, Object sourcedata, Object areadly_data,
			int sign, int area_id, int group_id) {
		Message message = new Message();
		message.what = sign;
		message.obj = data;
		// group_id travels in arg1 so the 2208 case can find the chosen gift.
		message.arg1 = group_id;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String msg, int error_id, int sign) {
		Message message = new Message();
		message.what = 100000;
		message.obj = msg;
		message.arg1 = sign;
		// error_id goes in arg2, which the 100000 case tests for 600 and 601.
		message.arg2 = error_id;
		handler.sendMessage(message);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back-key presses are taken here and close the screen; all other key events use the
		// default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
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
		default:
			break;
		}
	}

}
