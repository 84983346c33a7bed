/*
 * Shows the signed-in user's membership page. Each resume sends VipOperation request 5306 with the
 * user's uid, and despatch posts the result to the main-thread handler. The handler keeps the
 * returned VipInfo list and "yes"/"no" flag, copies the active level into the "vipLevel"
 * preference, and passes the VipCenterNewInfo to setContent, which fills one status list
 * (VipInfoAdapter) and four privilege lists (MyVipAdapter). Status-row buttons either open
 * VipBuyActivity for result 1320 or send enable request 1348; a 1320 result or a successful 1348
 * reloads quietly, and errors arrive as message 100000 and are shown as a toast.
 */
package os.xiehou360.im.mei.activity.vip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.entity.VipOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.VipCenterNewInfo;
import com.cn.nortenex.andengine.model.VipInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.MyListview;
import os.xiehou360.im.mei.widget.UserNameTextView;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

public class VipMainActivity extends BaseActivity implements OnClickListener,
		HttpMsg {

	/**
	 * @category 我的会员状态页面
	 */
	private PullToFreshScrollView fresh_scrollview;
	/**
	 * Shared by the activity and both adapter types to load avatars and privilege icons into image
	 * views with a default placeholder.
	 */
	private ImageLoader imageLoader;
	private MyListview my_listview, my_listview_honor, my_listview_ability,
			my_listview_update, my_listview_game;
	/**
	 * Set to null in onDestroy; despatch and handleErrorInfo check it, so results that arrive
	 * after destruction are dropped instead of touching dead views.
	 */
	private Handler handler;

	private UserconfigShareprefence userconfigShareprefence;
	/**
	 * view is the inflated page body inside the pull-to-refresh scroll view; it stays GONE until
	 * the first 5306 result makes it visible.
	 */
	private View view, devide_view1, devide_view2;

	private Button btn_vip;// 购买按钮

	private VipInfoAdapter vipInfoAdapter;
	/**
	 * Replaced wholesale by each 5306 result; VipInfoAdapter reads this field directly for its
	 * count and rows, so the list must be set before setContent notifies the adapter.
	 */
	private List<VipInfo> vipInfos = new ArrayList<>();
	/**
	 * Only the first onResume shows the loading dialog; later resumes refresh silently.
	 */
	private boolean first = true;
	private CommDialog commDialog;
	private MyVipAdapter mAdatperHonor, mAdatperAbility, mAdatperUpdate,
			mAdatperGame;

	/**
	 * Holds the "yes"/"no" string from the 5306 message; "no" selects the non-member row layout,
	 * the buy-button text and a vipLevel extra of 0 instead of 1.
	 */
	private String mHasVip = "yes";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.handler = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Returning from VipBuyActivity or VipWebviewActivity also passes through here, so the
		// page is reloaded every time it comes back to the foreground.
		if (first) {
			getData(true);
			first = false;
		} else {
			getData(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vipmain);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		userconfigShareprefence = new UserconfigShareprefence(
				getApplicationContext());
		// The handler must exist before any request can answer, and initWidget must run before
		// results arrive because every handler case touches views it looks up.
		initHandler();
		initWidget();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Result of the enable request sent by setUse: the server message is shown and the
				// page reloads without a dialog so the new states appear.
				case 1348:// 使用成功后
					setUnloading();
					XiehouApplication.getInstance().showToast((String) msg.obj);
					getData(false);
					break;
				// Produced by handleErrorInfo for any failed request; it also ends a
				// pull-to-refresh that may be in progress, and obj carries the error text.
				case 100000:
					fresh_scrollview.onRefreshComplete();
					setUnloading();
					XiehouApplication.getInstance().showToast((String) msg.obj);
					setUnloading();
					break;
				// Page data: obj is the "yes"/"no" flag and the "other_msg" bundle entry holds the
				// VipCenterNewInfo that despatch stored there.
				case 5306:
					setUnloading();
					view.setVisibility(View.VISIBLE);
					mHasVip = (String) msg.obj;
					VipCenterNewInfo info = (VipCenterNewInfo) msg.getData()
							.getSerializable("other_msg");
					fresh_scrollview.onRefreshComplete();
					vipInfos = info.getVipInfo();
					// 同步更新SharedPreference中的vip状态
					if ("no".equals(mHasVip)) {
						userconfigShareprefence.setValue_int("vipLevel", 0);
					} else {
						// 遍历查找其中一个vip的状态是否为启用，若有则将value设置为其id
						boolean state = false;
						for (VipInfo vipInfo : vipInfos) {
							if (vipInfo.getVipState() == 1) {
								userconfigShareprefence.setValue_int(
										"vipLevel", vipInfo.getVipLevel());
								state = true;
							}
						}
						if (!state) {
							userconfigShareprefence.setValue_int("vipLevel", 0);
						}

					}
					// Called after vipInfos is replaced because VipInfoAdapter counts rows from
					// that field when setVip notifies it.
					setContent(info, mHasVip);
					break;
				default:
					break;
				}
			}
		};
	}

	private void initWidget() {
		findTitleView();
		btn_vip = (Button) findViewById(R.id.btn_vip);
		fresh_scrollview = (PullToFreshScrollView) findViewById(R.id.fresh_scrollview);
		// Inflated without a parent and inserted as child index 1 of the scroll view; hidden until
		// data exists so empty lists are not shown.
		view = LayoutInflater.from(this).inflate(R.layout.include_view_vipmain,
				null);
		view.setVisibility(View.GONE);
		fresh_scrollview.addChild(view, 1);
		devide_view1 = view.findViewById(R.id.devide_view1);
		devide_view2 = view.findViewById(R.id.devide_view2);
		my_listview = (MyListview) view.findViewById(R.id.my_listview);
		my_listview_honor = (MyListview) view.findViewById(R.id.my_listview2);
		my_listview_ability = (MyListview) view
				.findViewById(R.id.my_listview_ability);
		my_listview_update = (MyListview) view
				.findViewById(R.id.my_listview_update);
		my_listview_game = (MyListview) view
				.findViewById(R.id.my_listview_game);
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.me_mylevel);
		title_right_tv.setVisibility(View.GONE);
		title_left_tv.setOnClickListener(this);
		btn_vip.setOnClickListener(this);
		fresh_scrollview
				.setonRefreshListener(new PullToFreshScrollView.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getData(false);
					}
				});
		// All four item listeners open VipWebviewActivity with the tapped PartInfo from their own
		// adapter and a vipLevel extra of 0 or 1 derived from mHasVip, not the stored level.
		my_listview_honor
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent it = new Intent(VipMainActivity.this,
								VipWebviewActivity.class);
						it.putExtra("vipInfo",
								mAdatperHonor.getItem(position));
						it.putExtra("vipLevel",
								"no".equals(mHasVip) ? 0 : 1);
						startActivity(it);
					}
				});
		my_listview_ability
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent it = new Intent(VipMainActivity.this,
								VipWebviewActivity.class);
						it.putExtra("vipInfo",
								mAdatperAbility.getItem(position));
						it.putExtra("vipLevel",
								"no".equals(mHasVip) ? 0 : 1);
						startActivity(it);

					}
				});
		my_listview_update
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent it = new Intent(VipMainActivity.this,
								VipWebviewActivity.class);
						it.putExtra("vipInfo",
								mAdatperUpdate.getItem(position));

						it.putExtra("vipLevel",
								"no".equals(mHasVip) ? 0 : 1);
						startActivity(it);

					}
				});
		my_listview_game
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent it = new Intent(VipMainActivity.this,
								VipWebviewActivity.class);
						it.putExtra("vipInfo", mAdatperGame.getItem(position));

						it.putExtra("vipLevel",
								"no".equals(mHasVip) ? 0 : 1);
						startActivity(it);

					}
				});
		// Adapters are attached empty here; setContent only replaces their data, so the lists
		// already have adapters before the first result.
		mAdatperHonor = new MyVipAdapter();
		mAdatperAbility = new MyVipAdapter();
		mAdatperUpdate = new MyVipAdapter();
		mAdatperGame = new MyVipAdapter();
		my_listview_honor.setAdapter(mAdatperHonor);
		my_listview_ability.setAdapter(mAdatperAbility);
		my_listview_update.setAdapter(mAdatperUpdate);
		my_listview_game.setAdapter(mAdatperGame);
	}

	/**
	 * Sets the shared loading flag that setUse checks, so no enable request is sent while a page
	 * load is pending; the result comes back through despatch as message 5306.
	 */
	private void getData(boolean dialog) {
		if (dialog)
			setLoading(R.string.loading_data, null);
		loading = true;
		VipOperation vipOperation = new VipOperation(VipMainActivity.this,
				VipMainActivity.this, 5306);
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("uid", getMyUid());
		vipOperation.getData(hashMap, 0);
	}

	/**
	 * Creates VipInfoAdapter on the first result only; later results reuse it and setVip redraws
	 * it. Each of the four sections either gets its list or, when that list is empty, has its list
	 * and heading hidden.
	 */
	private void setContent(VipCenterNewInfo info, String vip) {
		try {
			if (null == vipInfoAdapter) {
				vipInfoAdapter = new VipInfoAdapter();
				my_listview.setAdapter(vipInfoAdapter);
			}
			vipInfoAdapter.setVip(vip);
			devide_view1.setVisibility(View.VISIBLE);
			devide_view2.setVisibility(View.VISIBLE);
			if (!info.getPartInfo1().isEmpty()) {

				mAdatperHonor.setData(info.getPartInfo1());
			} else {
				my_listview_honor.setVisibility(View.GONE);
				findViewById(R.id.tv_vip_honer).setVisibility(View.GONE);

			}
			if (!info.getPartInfo2().isEmpty()) {
				mAdatperAbility.setData(info.getPartInfo2());
			} else {
				my_listview_ability.setVisibility(View.GONE);
				findViewById(R.id.tv_vip_ability).setVisibility(View.GONE);
			}
			if (!info.getPartInfo3().isEmpty()) {
				mAdatperUpdate.setData(info.getPartInfo3());
			} else {
				my_listview_update.setVisibility(View.GONE);
				findViewById(R.id.tv_vip_update).setVisibility(View.GONE);
			}
			if (!info.getPartInfo4().isEmpty()) {
				mAdatperGame.setData(info.getPartInfo4());
			} else {
				my_listview_game.setVisibility(View.GONE);
				findViewById(R.id.tv_vip_game).setVisibility(View.GONE);
			}

			// The button text doubles as a guard: onClick opens the buy screen only when this text
			// is not blank.
			if ("no".equals(mHasVip)) {
				btn_vip.setText("开通会员");
			} else {
				btn_vip.setText("续期或开通其他会员");
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1320 serves as both request code and expected result code from VipBuyActivity; any other
		// combination does not reload.
		if (requestCode == 1320 && resultCode == 1320) {
			getData(false);
		}
	}

	/**
	 * Callback from VipOperation, possibly off the UI thread; results are posted to the handler so
	 * views are touched only on the main thread. type is the request code given to VipOperation
	 * and becomes msg.what.
	 */
	@Override
	public void despatch(Object object, Object object1, Object extra, int type,
			int arg1, int arg2) {
		if (handler != null) {
			Message message = new Message();
			message.obj = object;
			message.what = type;
			// object1 must be Serializable to go into the bundle; for request 5306 it is the
			// VipCenterNewInfo that the handler reads back under "other_msg".
			message.getData().putSerializable("other_msg", (Serializable) object1);
			handler.sendMessage(message);
		}
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
		if (handler != null) {
			Message message = new Message();
			// Every failure maps to 100000 whatever its type, so a failed enable request also ends
			// the refresh animation and shows its text.
			message.what = 100000;
			message.obj = err;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_tv:
			finish();
			break;
		case R.id.btn_vip:// 开通或续期
			// Opens the buy screen with the level stored in the user's preferences as "id",
			// expecting result 1320.
			if (!btn_vip.getText().toString().trim().equals("")) {
				Intent it = new Intent(VipMainActivity.this,
						VipBuyActivity.class);
				it.putExtra("id", userconfigShareprefence.getUserinfo()
						.getVipLevel());
				startActivityForResult(it, 1320);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * own is true only for entries in state 2. The first time such an entry is clicked, the
	 * "vip_use_operation" flag (default true) is cleared and a one-button notice is shown whose
	 * button enables the entry; later clicks enable it directly. For any other entry,
	 * VipBuyActivity opens for that entry's level with request 1320.
	 */
	private OnClickListener getOnClickListenerBuy(final VipInfo vipInfo,
			final boolean own) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (own) {
					if (userconfigShareprefence.getBooleanConfig(
							"vip_use_operation", true)) {
						userconfigShareprefence.setBooleanConfig(
								"vip_use_operation", false);
						if (commDialog == null) {
							commDialog = new CommDialog(VipMainActivity.this);
						}
						commDialog.showOneButtonDialog(
								"只要启用则按1天计算，使用天数会在24:00扣除。", "确定", null,
								getOnClickListener(vipInfo));
					} else {
						setUse(vipInfo);
					}
				} else {
					Intent intent = new Intent(VipMainActivity.this,
							VipBuyActivity.class);
					intent.putExtra("id", vipInfo.getVipLevel());
					startActivityForResult(intent, 1320);
				}

			}
		};
	}

	/**
	 * Closes the shared notice dialog before sending the enable request, so the dialog does not
	 * stay over the loading indicator.
	 */
	private OnClickListener getOnClickListener(final VipInfo vipInfo) {
		return new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (commDialog != null) {
					commDialog.dismiss();
				}
				setUse(vipInfo);
			}
		};
	}

	/**
	 * Does nothing while loading is true. Otherwise it sends request 1348 with the uid, the
	 * entry's level as sceneCode and status 1; the answer reaches handler case 1348, which reloads
	 * the page.
	 */
	private void setUse(final VipInfo vipInfo) {
		if (!loading) {
			setLoading(R.string.operation_ing, null);
			HashMap<String, Object> hashMap = new HashMap<>();
			hashMap.put("uid", getMyUid());
			hashMap.put("sceneCode", vipInfo.getVipLevel());
			hashMap.put("status", 1);
			VipOperation vipOperation = new VipOperation(
					getApplicationContext(), VipMainActivity.this, 1348);
			vipOperation.getData(hashMap, vipInfo.getVipLevel());
		}
	}

	/**
	 * @category 和VIP状态相关联的适配器
	 */
	class VipInfoAdapter extends BaseAdapter {
		private String hasVip = "no";
		Resources resources = getResources();
		LayoutInflater layoutInflater = LayoutInflater
				.from(VipMainActivity.this);

		public void setVip(String isVip) {
			hasVip = isVip;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// With "yes" each entry is one row and entry 0 doubles as the header. With "no" an
			// extra plain-user header sits at row 0 and entries follow shifted by one; an empty
			// list gives just the header. Example: three entries and "no" give four rows, and row
			// 2 shows vipInfos[1].
			return ("yes".equals(hasVip) ? vipInfos.size()
					: (vipInfos.isEmpty() ? 1 : vipInfos.size() + 1));
		}

		@Override
		public Object getItem(int position) {
			// Returns the row index itself; callers get no VipInfo from this adapter.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			VipViewHolder holder;
			// Rows are recycled, so every branch below sets the visibility of both blocks;
			// otherwise a reused row could keep the other layout.
			if (null == convertView) {
				convertView = layoutInflater.inflate(
						R.layout.list_item_vipinfo, null);
				holder = new VipViewHolder();
				holder.llVipMine = (LinearLayout) convertView
						.findViewById(R.id.ll_vip);
				holder.ivHead = (ImageView) convertView
						.findViewById(R.id.head_img);
				holder.utvName = (UserNameTextView) convertView
						.findViewById(R.id.name_tv);
				holder.utvVipType = (UserNameTextView) convertView
						.findViewById(R.id.state_img);
				holder.tvDesc = (TextView) convertView
						.findViewById(R.id.dec_tv);
				holder.btnVipOpertor = (Button) convertView
						.findViewById(R.id.operation_btn);
				holder.llVipOther = (LinearLayout) convertView
						.findViewById(R.id.ll_vip_other);
				holder.ivVipType = (ImageView) convertView
						.findViewById(R.id.iv_vip_type);
				holder.tvVipType = (TextView) convertView
						.findViewById(R.id.tv_vip_type_name);
				holder.tvVipDesc = (TextView) convertView
						.findViewById(R.id.tv_vip_dec);
				holder.btnOtherOpertor = (Button) convertView
						.findViewById(R.id.btn_vip_other_operation);
				holder.viewOtherUp = convertView.findViewById(R.id.view_other_up);
				convertView.setTag(holder);
			} else {
				holder = (VipViewHolder) convertView.getTag();
			}

			// Plain-user header: it shows the stored name and avatar, a fixed description and a
			// buy button bound to a VipInfo carrying only level 14037 with own=false, so clicking
			// it always opens VipBuyActivity.
			if ("no".equals(hasVip)) {
				if (position == 0) {
					holder.llVipMine.setVisibility(View.VISIBLE);
					holder.llVipOther.setVisibility(View.GONE);
					holder.utvName.setText(userconfigShareprefence
							.getUserinfo().getName());
					holder.utvVipType.setText("普通用户");
					holder.utvVipType.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							0, 0);
					holder.tvDesc.setText(Html
							.fromHtml("<font color='#D66305'>开通会员尊享荣耀</font>"));
					holder.btnVipOpertor.setVisibility(View.VISIBLE);
					holder.btnVipOpertor.setText("开通会员");
					holder.btnVipOpertor.setBackgroundResource(R.drawable.btn_blue);
					imageLoader.download(userconfigShareprefence.getUserinfo()
							.getHead(), holder.ivHead, R.drawable.img_default);
					VipInfo in = new VipInfo();
					in.setVipLevel(14037);
					holder.btnVipOpertor
							.setOnClickListener(getOnClickListenerBuy(in, false));
				} else {
					if (!vipInfos.isEmpty()) {
						// Rows after the header map to vipInfos[position - 1]; the emptiness check
						// keeps that index from going negative.
						final VipInfo vipInfo = vipInfos.get(position - 1);
						holder.llVipMine.setVisibility(View.GONE);
						holder.llVipOther.setVisibility(View.VISIBLE);
						// Only the first entry row after the header shows viewOtherUp; recycled
						// rows are reset to GONE.
						if (position == 1) {
							holder.viewOtherUp.setVisibility(View.VISIBLE);
						} else {
							holder.viewOtherUp.setVisibility(View.GONE);
						}
						imageLoader.download(vipInfo.getRivilegeImage(),
								holder.ivVipType, R.drawable.img_default);
						holder.tvVipType.setText(vipInfo.getRivilegeName());
						holder.tvVipDesc.setText(vipInfo.getVipDetail());
						// State 1 shows renew, 2 shows enable and 3 shows open; any other value
						// leaves the button text as it was. Only state 2 makes the click enable in
						// place.
						if (vipInfo.getVipState() == 1) {
							holder.btnOtherOpertor.setText("续期");
						} else if (vipInfo.getVipState() == 2) {
							holder.btnOtherOpertor.setText("启用");
						} else if (vipInfo.getVipState() == 3) {
							holder.btnOtherOpertor.setText("开通");
						}
						holder.btnOtherOpertor
								.setOnClickListener(getOnClickListenerBuy(
										vipInfo, vipInfo.getVipState() == 2));
					}
				}
			} else {
				// For members, row n shows vipInfos[n]; row 0 also carries the user's avatar and
				// name in the header block.
				final VipInfo vipInfo = vipInfos.get(position);
				if (position == 0) {
					holder.llVipMine.setVisibility(View.VISIBLE);
					holder.llVipOther.setVisibility(View.GONE);
					imageLoader.download(userconfigShareprefence.getUserinfo()
							.getHead(), holder.ivHead, R.drawable.img_default);
					holder.utvName.setText(userconfigShareprefence
							.getUserinfo().getName());
					holder.utvVipType.setText(
							vipInfo.getRivilegeName(),
							userconfigShareprefence.getUserinfo().getVipLevel(),
							userconfigShareprefence.getUserinfo().getUid());
					holder.tvDesc.setText(vipInfo.getVipDetail());
					if (vipInfo.getVipState() == 1) {
						holder.btnVipOpertor.setText("续期");
					} else if (vipInfo.getVipState() == 2) {
						holder.btnVipOpertor.setText("启用");
					} else if (vipInfo.getVipState() == 3) {
						holder.btnVipOpertor.setText("开通");
					}
					// Three specific levels replace the type text with an icon and clear the text;
					// any other level clears the icon and keeps the privilege name set above.
					if (vipInfo.getVipLevel() == 14037) {
						holder.utvVipType
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ic_vip1, 0, 0, 0);
						holder.utvVipType.setText("");
					} else if (vipInfo.getVipLevel() == 14041) {
						holder.utvVipType
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ic_vip2, 0, 0, 0);
						holder.utvVipType.setText("");
					} else if (vipInfo.getVipLevel() == 14045) {
						holder.utvVipType
								.setCompoundDrawablesWithIntrinsicBounds(
										R.drawable.ic_vip3, 0, 0, 0);
						holder.utvVipType.setText("");
					} else {
						holder.utvVipType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
					holder.btnVipOpertor
							.setOnClickListener(getOnClickListenerBuy(vipInfo,
									vipInfo.getVipState() == 2 ? true : false));
				} else {
					holder.llVipMine.setVisibility(View.GONE);
					holder.llVipOther.setVisibility(View.VISIBLE);
					if (position == 1) {
						holder.viewOtherUp.setVisibility(View.VISIBLE);
					} else {
						holder.viewOtherUp.setVisibility(View.GONE);
					}
					imageLoader.download(vipInfo.getRivilegeImage(),
							holder.ivVipType, R.drawable.img_default);
					holder.tvVipType.setText(vipInfo.getRivilegeName());
					holder.tvVipDesc.setText(vipInfo.getVipDetail());
					if (vipInfo.getVipState() == 1) {
						holder.btnOtherOpertor.setText("续期");
					} else if (vipInfo.getVipState() == 2) {
						holder.btnOtherOpertor.setText("启用");
					} else if (vipInfo.getVipState() == 3) {
						holder.btnOtherOpertor.setText("开通");
					}
					System.err.println((vipInfo.getVipState() == 2) + " : "
							+ vipInfo.getVipState());
					holder.btnOtherOpertor
							.setOnClickListener(getOnClickListenerBuy(vipInfo,
									vipInfo.getVipState() == 2 ? true : false));
				}
			}

			return convertView;
		}

	}

	/**
	 * @category 我的会员状态下的我的状态
	 */
	static final class VipViewHolder {
		LinearLayout llVipMine, llVipOther;
		ImageView ivHead, ivVipType;
		Button btnVipOpertor, btnOtherOpertor;
		UserNameTextView utvName/* 名字 */, utvVipType/* VIP类型 */;
		TextView tvVipType/* VIP类型名称 */, tvDesc/* 描述 */,
				tvVipDesc;
		View viewOtherUp;
	}

	/**
	 * @category VIP介绍界面的适配器
	 */
	class MyVipAdapter extends BaseAdapter {
		LayoutInflater mLayoutInflater = LayoutInflater
				.from(VipMainActivity.this);
		Resources resources = getResources();
		private List<VipCenterNewInfo.PartInfo> mData = new ArrayList<VipCenterNewInfo.PartInfo>();

		private boolean change;

		public boolean isChange() {
			return change;
		}

		public void setData(List<VipCenterNewInfo.PartInfo> data) {
			mData.clear();
			mData.addAll(data);
			this.notifyDataSetChanged();
		}

		public void setChange(boolean change) {
			this.change = change;
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (observer != null) {
				super.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public VipCenterNewInfo.PartInfo getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.list_item_vip_privilege, null);
				holder = new ViewHolder();
				holder.head_img = (ImageView) convertView
						.findViewById(R.id.head_img);
				holder.name_tv = (TextView) convertView
						.findViewById(R.id.title_tv);
				holder.line_view1 = convertView.findViewById(R.id.line_view1);
				holder.line_view2 = convertView.findViewById(R.id.line_view2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The last row gets the deep line colour on both lines; every other row gets the item
			// background and the normal line colour, which recycled rows need to be reset to.
			if (position == mData.size() - 1) {
				holder.line_view1.setBackgroundColor(resources
						.getColor(R.color.line_color_deep));
				holder.line_view2.setBackgroundColor(resources
						.getColor(R.color.line_color_deep));
			} else {
				holder.line_view1.setBackgroundResource(R.drawable.bg_item_comm);
				holder.line_view2.setBackgroundColor(resources
						.getColor(R.color.line_color));
			}
			holder.name_tv.setText(mData.get(position).getName());
			imageLoader.download(mData.get(position).getIconUrl(),
					holder.head_img, R.drawable.img_default);
			return convertView;
		}
	}

	/**
	 * MyVipAdapter fills only head_img, name_tv, line_view1 and line_view2 from this holder.
	 */
	static final class ViewHolder {
		LinearLayout vip_ll;
		Button operation_btn;
		ImageView head_img, state_img, ic_next;
		TextView name_tv, dec_tv;
		View line_view1, line_view2;
	}

}
