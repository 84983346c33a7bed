/*
 * Edits the user's delivery address and, when an IntegralGood arrives in the intent extra "info",
 * also exchanges that good for points. initData builds the AddressDao on a background task and
 * sets up the picker dialog; sendFirstData asks for the saved address (business 1804). despathMsg
 * turns each reply into a handler message that handleMsg uses to fill the form, finish, or open a
 * dialog. The province, city and area pickers read mDao and stay blocked until mDaoAlready is set.
 * The back paths compare the form with the loaded address and ask before throwing edits away.
 */
package os.xiehou360.im.mei.activity.mall;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.IntegralMarketRequest;
import com.cn.nortenex.andengine.model.IntegralGood;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.AlinBaseActivity;
import os.xiehou360.im.mei.activity.GeneralWebViewActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.AddressDao;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;

// 个人收货地址编辑
public class UserAddressActivity extends AlinBaseActivity {

	private ScrollView mScrollView;
	private EditText name;
	private EditText phonenum;
	private TextView provience;
	private TextView city;
	private TextView area;
	private EditText detail;
	private EditText deliverynum;
	private ImageView icon_down1;
	private ImageView icon_down2;
	private ImageView icon_down3;

	private CommDialog mCommDialog;
	private CommListviewDialog mCommListviewDialog;
	/**
	 * Good passed in by the caller; null means the screen only edits the address, which is what
	 * needBuyGood mirrors.
	 */
	private IntegralGood mGood; // 商品信息
	private boolean needBuyGood;
	/**
	 * Options shown in the open picker; clickHandle fills it right before showing the dialog and
	 * the item listener indexes into it.
	 */
	private String[] addressContent;
	private AddressDao mDao;
	/**
	 * Set on the UI thread only after the DAO exists, so the pickers can test it before touching
	 * mDao.
	 */
	private boolean mDaoAlready;
	/**
	 * Level of the open picker: 1 province, 2 city, 3 area, 0 none yet.
	 */
	private int selectWitch;

	@Override
	protected void setContView() {
		setContentView(R.layout.activity_useraddress);
	}

	/**
	 * Builds the DAO off the UI thread and sets mDaoAlready from onPostExecute, which runs on the
	 * UI thread, so clickHandle never sees the flag before mDao is assigned.
	 */
	class MyTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			mDao = new AddressDao(XiehouApplication.getInstance()
					.getSqliteInstance());

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			mDaoAlready = true;
		}
	}

	@Override
	protected void initData() {
		mDaoAlready = false;
		new MyTask().execute();
		selectWitch = 0;
		mGood = (IntegralGood) getIntent().getSerializableExtra("info");
		needBuyGood = true;
		if (mGood == null) {
			needBuyGood = false;
		}
		mCommDialog = new CommDialog(this);

		mCommListviewDialog = new CommListviewDialog(this);
		mCommListviewDialog
				.setOnitemClick(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// An out-of-range position falls back to the first entry; with 3 entries,
						// position 5 picks index 0.
						String tmp = addressContent[position > addressContent.length - 1 ? 0
								: position];
						// The cases fall through on purpose. Picking a province also fills the
						// city with mDao.getChild of that province, and then the area with
						// getChild of that city; picking a city refills only the area. Adding
						// breaks would leave the lower levels stale.
						switch (selectWitch) {
						case 1:
							provience.setText(tmp);
							tmp = mDao.getChild(tmp);
						case 2:
							city.setText(tmp);
							tmp = mDao.getChild(tmp);
						case 3:
							area.setText(tmp);
							break;

						default:
							break;
						}

						mCommListviewDialog.dismiss();
					}
				});
	}

	@Override
	protected void sendFirstData() {
		// While the inherited loading flag is set, the call only logs and sends nothing, so
		// requests are not stacked.
		if (loading) {
			showLog(1);
		} else {
			showLoading();
			// despathMsg maps business 1804 to message 52106, which fills the form.
			urlType = 1804;
			IntegralMarketRequest request = new IntegralMarketRequest(this,
					this, urlType);
			request.requestGetAdress(selfUid);
		}

	}

	private void sendData() {
		if (loading) {
			showLog(1);
		} else {
			showLoading();
			urlType = 1805;
			IntegralMarketRequest request = new IntegralMarketRequest(this,
					this, urlType);
			// The three region texts are joined with commas, for example "北京市,北京市,东城区". handleMsg
			// and the back checks split the saved address on commas and need exactly three parts.
			// The good code is 0 when only the address is saved.
			request.requestExchangeGoods(selfUid, provience.getText()
					.toString()
					+ ","
					+ city.getText().toString()
					+ ","
					+ area.getText().toString(), detail.getText().toString(),
					name.getText().toString(),
					phonenum.getText().toString(),
					deliverynum.getText().toString(), needBuyGood, mGood != null ? mGood
							.getGoodCode() : 0);
		}
	}

	@Override
	protected void initView() {
		mScrollView = (ScrollView) findViewById(R.id.address_sv);
		// Hidden until a 52106 or 52102 message arrives; clickHandle ignores submit while it is
		// hidden.
		mScrollView.setVisibility(View.GONE);
		name = (EditText) findViewById(R.id.address_recipient);
		name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		phonenum = (EditText) findViewById(R.id.address_phonenum);
		phonenum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				20) });
		provience = (TextView) findViewById(R.id.address_provience);
		city = (TextView) findViewById(R.id.address_city);
		area = (TextView) findViewById(R.id.address_area);
		icon_down1 = (ImageView) findViewById(R.id.icon_down1);
		icon_down2 = (ImageView) findViewById(R.id.icon_down2);
		icon_down3 = (ImageView) findViewById(R.id.icon_down3);

		provience.setOnClickListener(this);
		city.setOnClickListener(this);
		area.setOnClickListener(this);
		icon_down1.setOnClickListener(this);
		icon_down2.setOnClickListener(this);
		icon_down3.setOnClickListener(this);

		detail = (EditText) findViewById(R.id.address_detail);
		detail.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				50) });
		deliverynum = (EditText) findViewById(R.id.address_deliverynum);
		deliverynum.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				10) });
		// 是否需要兑换商品
		if (!needBuyGood) {
			title_left_tv.setText(R.string.back);
			title_right_tv.setText(R.string.save);
		} else {
			title_left_tv.setText(R.string.back);
			title_right_tv.setText(R.string.submit);
		}
		title_tv.setText(R.string.delivery_address);
		title_right_tv.setOnClickListener(this);
		title_right_tv.setTextColor(getResources().getColorStateList(
				R.color.title_text_color));
	}

	/**
	 * Saved address returned by the 1804 request, kept so the back checks can tell whether the
	 * form changed.
	 */
	private IntegralGood good;

	@Override
	protected void handleMsg(Message msg) {
		hideLoading();
		switch (msg.what) {
		case 52106:
			good = (IntegralGood) msg.obj;
			mScrollView.setVisibility(View.VISIBLE);
			// 给予初始值
			if (good != null) {
				name.setText(good.getConsignee());
				phonenum.setText(good.getTelephone());
				String tmp = good.getFirstAddress();
				if (Commtool.stringValid(tmp)) {
					String[] split = tmp.split(",");
					// Any other part count, for example "a,b" with 2 parts, and also an invalid
					// string, falls back to the same default region that the back checks compare
					// against.
					if (split.length == 3) {
						provience.setText(split[0]);
						city.setText(split[1]);
						area.setText(split[2]);
					} else {
						provience.setText("北京市");
						city.setText("北京市");
						area.setText("东城区");
					}
				} else {
					provience.setText("北京市");
					city.setText("北京市");
					area.setText("东城区");
				}
				detail.setText(good.getDetailAdress());
				deliverynum.setText(good.getZipCode());
			}

			break;
		// Reply to the 1805 request: with no good it toasts the server text and closes; otherwise
		// it shows the exchange-success path.
		case 52101:
			if (mGood == null) { // 仅编辑地址
				String str = (String) msg.obj;
				showToast(str);
				finish();
			}else {
				changeView(2);
			}
			break;
		case 52102:
			String str = (String) msg.obj;
			if (Commtool.stringValid(str)) {
				// Only this exact server text opens the get-points dialog; any other non-empty
				// text is shown as a toast.
				if (str.equals("兑换失败,积分不足")) {
					// 积分不足,弹出获取积分提示
					changeView(1);
				} else {
					showToast(str);
				}
			}

			// 给个默认值
			if (mScrollView.getVisibility() == View.GONE) {
				mScrollView.setVisibility(View.VISIBLE);
				provience.setText("北京市");
				city.setText("北京市");
				area.setText("北京市");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_left_tv) {
			// While a good is pending, leaving always asks for confirmation, whatever was edited.
			if (needBuyGood) {
				// 询问是否放弃购买
				changeView(4);
			} else {
				// rt stays true only while every field equals the loaded value. Once one differs
				// it stays false, because each later step ANDs with it. When the saved address
				// string is invalid, the region fields are not compared at all.
				if (good != null) {
					boolean rt = name.getText().toString()
							.equals(good.getConsignee());
					if (phonenum.getText().toString()
							.equals(good.getTelephone()) && rt) {
						rt = true;
					} else {
						rt = false;
					}

					String tmp = good.getFirstAddress();
					if (Commtool.stringValid(tmp)) {
						String[] split = tmp.split(",");
						if (split.length == 3) {
							if (rt
									&& provience.getText().toString()
											.equals(split[0])) {
								rt = true;
							} else {
								rt = false;
							}

							if (rt
									&& city.getText().toString()
											.equals(split[1])) {
								rt = true;
							} else {
								rt = false;
							}

							if (rt
									&& area.getText().toString()
											.equals(split[2])) {
								rt = true;
							} else {
								rt = false;
							}
						} else {
							if (rt
									&& provience.getText().toString()
											.equals("北京市")) {
								rt = true;
							} else {
								rt = false;
							}

							if (rt && city.getText().toString().equals("北京市")) {
								rt = true;
							} else {
								rt = false;
							}

							if (rt
									&& area.getText().toString()
											.equals("东城区")) {
								rt = true;
							} else {
								rt = false;
							}
						}
					}

					if (rt
							&& detail.getText().toString().equals(
									good.getDetailAdress())
							&& deliverynum.getText().toString().equals(
									good.getZipCode())) {
						rt = true;
					} else {
						rt = false;
					}

					if (!rt) {
						changeView(3);
						return;
					}
				} else {
					if (checkEmpty(false)) {
						changeView(3);
						return;
					}
				}
				finish();
			}
		} else {
			clickHandle(v);
		}
	}

	@Override
	protected void clickHandle(View v) {

		switch (v.getId()) {
		case R.id.title_right_tv:// 提交订单
			// A hidden form means the address has not loaded yet, so submitting is ignored.
			if (mScrollView.getVisibility() != View.GONE) {
				if (checkEmpty()) {
					if (needBuyGood) {
						// Exchanging asks for confirmation first; that dialog's positive button
						// calls sendData.
						changeView(5);
					} else {
						sendData();
					}
				}
			}
			break;
		case R.id.icon_down1:
		case R.id.address_provience:
			if (!mDaoAlready) {
				showToast("正在拉取地址信息，请稍候");
				return;
			}
			selectWitch = 1; // 选择省
			// An empty parent key lists the top level; the city and area pickers instead pass the
			// text currently shown one level up.
			addressContent = mDao.getList("");
			mCommListviewDialog.showDialogList(addressContent,
					R.string.select_address_provience);
			break;
		case R.id.icon_down2:
		case R.id.address_city:
			if (!mDaoAlready) {
				showToast("正在拉取地址信息，请稍候");
				return;
			}
			selectWitch = 2; // 选择市
			addressContent = mDao.getList(provience.getText().toString());
			mCommListviewDialog.showDialogList(addressContent,
					R.string.select_address_city);
			break;

		case R.id.icon_down3:
		case R.id.address_area:
			if (!mDaoAlready) {
				showToast("正在拉取地址信息，请稍候");
				return;
			}
			selectWitch = 3; // 选择区
			addressContent = mDao.getList(city.getText().toString());
			mCommListviewDialog.showDialogList(addressContent,
					R.string.select_address_area);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a toast for the first missing field.
	 */
	private boolean checkEmpty() {
		return checkEmpty(true);
	}

	/**
	 * 检查空
	 * 
	 * @return 是否都已填写
	 */
	private boolean checkEmpty(boolean needToast) {
		int length1 = name.getText().length();
		int length2 = phonenum.getText().length();
		int length3 = detail.getText().length();
		int length4 = deliverynum.getText().length();
		if (!needToast) {
			// The product is positive only when all four lengths are non-zero. The length filters
			// cap it at 20*20*50*10 = 200000, so it cannot overflow.
			return (length1 * length2 * length3 * length4 > 0) ? true : false;
		} else {
			if (length1 == 0) {
				showToast("收货人信息不能为空");
			} else if (length2 == 0) {
				showToast("收货人手机号码不能为空");
			} else if (length3 == 0) {
				showToast("详细地址不能为空");
			} else if (length4 == 0) {
				showToast("邮政编码不能为空");
			}
			return (length1 * length2 * length3 * length4 > 0) ? true : false;
		}

	}

	@Override
	public void onBackPressed() {
		if (needBuyGood) {
			// 询问是否放弃购买
			changeView(4);
		} else {

			if (good != null) {
				boolean rt = name.getText().toString()
						.equals(good.getConsignee());
				if (phonenum.getText().toString().equals(good.getTelephone())
						&& rt) {
					rt = true;
				} else {
					rt = false;
				}

				String tmp = good.getFirstAddress();
				if (Commtool.stringValid(tmp)) {
					String[] split = tmp.split(",");
					if (split.length == 3) {
						if (rt
								&& provience.getText().toString()
										.equals(split[0])) {
							rt = true;
						} else {
							rt = false;
						}

						if (rt && city.getText().toString().equals(split[1])) {
							rt = true;
						} else {
							rt = false;
						}

						if (rt && area.getText().toString().equals(split[2])) {
							rt = true;
						} else {
							rt = false;
						}
					} else {
						if (rt && provience.getText().toString().equals("北京市")) {
							rt = true;
						} else {
							rt = false;
						}

						if (rt && city.getText().toString().equals("北京市")) {
							rt = true;
						} else {
							rt = false;
						}

						if (rt && area.getText().toString().equals("东城区")) {
							rt = true;
						} else {
							rt = false;
						}
					}
				}

				if (rt
						&& detail.getText().toString().equals(
								good.getDetailAdress())
						&& deliverynum.getText().toString().equals(
								good.getZipCode())) {
					rt = true;
				} else {
					rt = false;
				}

				if (!rt) {
					changeView(3);
					return;
				}
			} else {
				if (checkEmpty(false)) {
					changeView(3);
					return;
				}
			}
			super.onBackPressed();
		}
	}

	@Override
	protected void changeView(int type) {

		switch (type) {
		case 1: // 积分不足，提示打开获取积分帮助页
			mCommDialog.showDialogComm(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent it = new Intent(UserAddressActivity.this,
							GeneralWebViewActivity.class);
					it.putExtra("url",
							"http://mob.example/mobile/helper/score/score3.html");
					it.putExtra("name", "使用帮助");
					startActivity(it);
					mCommDialog.dismiss();
				}
			}, null, "积分不足，无法兑换", "获取积分", null, "关闭");
			break;
		case 2: // 兑换成功
			showToast("兑换成功，可在我的订单查看订单状态");
			// Sends the broadcast action "com.xiehou.integral_detail_close" before this screen
			// finishes.
			Intent it = new Intent("com.xiehou.integral_detail_close");
			sendBroadcast(it);
			finish();
			break;
		case 3: // 是否放弃编辑地址,询问放弃编辑框
			mCommDialog.showDialogComm(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mCommDialog.dismiss();
					finish();
				}
			}, null, "地址未保存，是否放弃？", "放弃", null, "继续编辑");
			break;
		case 4: // 是否放弃购买,询问放弃购买框
			mCommDialog.showDialogComm(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mCommDialog.dismiss();
					finish();
				}
			}, null, "商品未兑换，是否放弃兑换？", "放弃", null, "继续兑换");
			break;
		case 5: // 购买框
				// 弹出是否兑换当前商品
			mCommDialog.showDialogComm(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mCommDialog.dismiss();
					sendData();
				}
			}, null, "确认该收货地址并消耗" + mGood.getPrice() + "积分兑换该商品吗？", "兑换", null,
					"编辑地址");
			break;
		default:
			break;
		}

	}

	@Override
	protected void despathMsg(Object result, Object oldTimeStamp,
			Object time, int business, int requestId, int responseId) {
		// A business code other than 1804 or 1805 leaves what at 0. handleMsg then takes the
		// default branch, which only hides the loading view.
		Message msg = new Message();
		if (business == 1804) {
			msg.what = 52106;
		} else if (business == 1805) {
			msg.what = 52101;
		}
		msg.obj = result;
		mHandler.sendMessage(msg);
	}
}
