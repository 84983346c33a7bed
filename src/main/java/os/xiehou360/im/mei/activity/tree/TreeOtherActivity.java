/*
 * Shows another user's tree and lets the viewer act on it: send a heart, fertilizer, a worm, a
 * revive potion or health, and steal fruit. Each request goes through a TreeHandler or
 * TreeHandlerTrade built with a numeric code. Its callbacks (treeOperation, treeError,
 * handlerTradeError) wrap the result in a Message and post it to the Handler, whose switch updates
 * treeInfo and the views. One loading flag keeps requests from overlapping: it is set before a
 * request and cleared at the top of every handled message. Paid actions are confirmed in a tip
 * dialog and started from onActivityResult, while fertilizer and health items arrive as broadcasts
 * carrying a prop.
 */
package os.xiehou360.im.mei.activity.tree;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.TreeHandler;
import com.cn.nortenex.andengine.entity.TreeHandlerTrade;
import com.cn.nortenex.andengine.factory.HttpMsg_Treeoperation;
import com.cn.nortenex.andengine.factory.HttpMsg_TreeoperationTrade;
import com.cn.nortenex.andengine.model.TreeInfo;
import com.cn.nortenex.andengine.model.TreeProp;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.data.TipDataModeType;
import os.xiehou360.im.mei.data.TipDataModel;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.TreeLoadingDialog;

@SuppressWarnings("deprecation")
public class TreeOtherActivity extends TreeMainActivity implements View.OnClickListener,
		HttpMsg_Treeoperation, IBroadcastReceiveListener, HttpMsg_TreeoperationTrade {
	/**
	 * Uid of the tree owner being viewed, taken from the intent; fertilizer and health broadcasts
	 * are acted on only when their uid equals it.
	 */
	private String uid;
	private BaseReceiver br = null;
	/**
	 * Starts as the intent's copy and is replaced in treeOperation when a code-2 info reply
	 * arrives; after other actions it is patched locally, so the views stay in step without a
	 * refetch.
	 */
	private TreeInfo treeInfo;
	/**
	 * 使用时判断，如果正在loading或者等待前一次操作回调，则不运行
	 */
	private boolean loading;
	private ImageLoader imageLoader;
	private Handler handler;
	/**
	 * Item from the latest fertilizer or health broadcast; case 21 reads its add value, price and
	 * name when the reply is handled.
	 */
	private TreeProp prop;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		treeInfo = (TreeInfo) getIntent().getExtras().get("treeInfo");
		uid = getIntent().getStringExtra("uid");
		findWidget();
		initHandler();
		initWidget();
		br = new BaseReceiver(this, this);
		String[] actions = {
				"com.xiehou.tree.fertilize_other",
				"com.xiehou.tree.get_treeinfo",
				"com.xiehou.tree.buy.healt_solution_other" };
		br.register(actions);
		cloundView.startMove();
		// Message 2 after one second runs setInfo on the intent's treeInfo, and the handler then
		// clears loading and closes the dialog opened on the next line.
		handler.sendEmptyMessageDelayed(2, 1000);
		TreeLoadingDialog.showDialog(this);
	}
	

	/**
	 * Lets the get_treeinfo broadcast trigger a refetch only once in this activity's life.
	 */
	private boolean getInfo = false;
	/**
	 * The parameter only decides whether the dialog is shown; the field loading is set true either
	 * way, and the reply comes back as code 2.
	 */
	private void getTreeInfo(boolean loading) {
		this.loading = true;
		if(loading){
			TreeLoadingDialog.showDialog(this);
		}
		TreeHandler thandler = new TreeHandler(this, this, 2);
		// Sends the viewer's stored Uid first and the owner's uid second.
		thandler.getTreeInfoOther(SharedPreEditor.getUserInfo(this, "Uid"),uid);
	}

	private void showWormDilog() {
		if (!isLoading()) {
			// Without a bug item there is no price to show, so no dialog opens.
			if(treeInfo.getBugItem()==null){
				return;
			}
			// Unit 2 is shown as diamonds, any other unit as beans; confirming returns result 24,
			// which onActivityResult turns into the worm request.
			String content = "花费" + treeInfo.getBugItem().getGiftPrice()
					+ (treeInfo.getBugItem().getGiftUnit()==2 ? "钻石" : "魔豆") + "放一条小虫吗？";
			Intent it = new Intent(this, TreeTipDialog.class);
			TipDataModel item = new TipDataModel(TipDataModeType.ONE_INFO, "提示", "取消", content);
			item.setSecondBtnName("确定");
			item.setResult2(24);
			item.setTwoButton(true);
			it.putExtra("info", item);
			startActivityForResult(it, 24);
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Every message, including the delayed startup 2, ends the busy state first; case
				// 22 sets it again because it starts a refetch.
				loading = false;
				TreeLoadingDialog.closeDialog();
				switch (msg.what) {
				case 1:// 出错
					TreeLoadingDialog.closeDialog();
					int code = msg.arg1;
					// Codes 600 and 601 open the account dialog; any other error shows msg.obj as
					// text.
					if (code == 601
							|| code == 600) {
						showAccountDialog(code);
					} else {
						Commtool.treeMessageBox(TreeOtherActivity.this, msg.obj + "");
					}
					break;
				case 2:// 获取信息
					TreeLoadingDialog.closeDialog();
					setInfo();
					break;
				case 21:// 施肥
					TreeLoadingDialog.closeDialog();
					// The reply does not carry the new growth, so the prop's value is added here:
					// growth 40 plus addValue 10 shows 50. With no prop only a plain success text
					// shows.
					int fInt = 0;
					if (prop != null) {// 手动加上道具的成长值
						fInt = prop.getAddValue();
					}
					treeInfo.setGrowth(treeInfo.getGrowth() + fInt);
					setProgress(treeInfo.getGrowth(), treeInfo.getGrowthNext());
					Commtool.treeMessageBox(TreeOtherActivity.this, prop == null ? "操作成功" : "花费了"
							+ prop.getPrice()
							+ (prop.getCostType() == 2 ? "钻石" : "魔豆") + "，成功送了一袋"
							+ prop.getName());
					break;
				case 22:// 复活
					TreeLoadingDialog.closeDialog();
					// A revive is followed by a full refetch through getTreeInfo(false), so the
					// busy state and dialog are restored here.
					loading = true;
					TreeLoadingDialog.showDialog(TreeOtherActivity.this);
					Commtool.treeMessageBox(TreeOtherActivity.this,
							 "花费"+  treeInfo.getReviveItem().getGiftPrice()
									+ "钻石，送出了复活药水"
							);
					getTreeInfo(false);
					break;
				case 23:// 送爱心
					TreeLoadingDialog.closeDialog();
					bottom_send_heart_tip.setVisibility(View.GONE);
					// Recording action 11 locally makes the heart button refuse a second send
					// until fresh info says otherwise.
					treeInfo.getActions().add("11");
					Commtool.treeMessageBox(TreeOtherActivity.this, "成功送出一颗爱心。");
					break;
				case 24:// 放小虫
					Commtool.treeMessageBox(TreeOtherActivity.this, "成功放了一条小虫");
					TreeLoadingDialog.closeDialog();
					treeInfo.setBugNum(treeInfo.getBugNum() + 1);
					wormView.addOneWorm();
					break;
				case 25:
					// The count comes from the bundle that treeOperation fills from its num
					// argument.
					int num = msg.getData().getInt("count");
					// Action 13 is recorded even when nothing was taken, so the steal button
					// refuses further tries.
					treeInfo.getActions().add("13");
					if (num > 0) {
						Commtool.treeMessageBox(TreeOtherActivity.this, "偷到了"
								+ num + "个果实，嘻嘻嘻！");
						// Clamped at zero: 3 fruits with 5 stolen leaves 0, not -2.
						treeInfo.setFruitNowNum(treeInfo.getFruitNowNum() - num > 0 ? treeInfo
								.getFruitNowNum() - num
								: 0);
						if (tree_fruitlayout.isInit()) {
							// Fruit is redrawn only when fewer than 10 are drawn or fewer than 10
							// remain: drawn 10 and now 12 keeps the drawing, now 8 redraws it.
							if (tree_fruitlayout.fruit_tree_view
									.getFruitCount() < 10
									|| treeInfo.getFruitNowNum() < 10) {
								tree_fruitlayout.fruit_tree_view.setFruitCount(
										treeInfo.getFruitNowNum(),
										treeInfo.getHealth());
							}
						}
					} else {
						Commtool.treeMessageBox(TreeOtherActivity.this, "来得太晚，果实都没有了。");
					}
					break;
				case 26:
					TreeLoadingDialog.closeDialog();
					int sum = msg.getData().getInt("count");
					treeInfo.setHealth(treeInfo.getHealth() + sum);
					setHealth(treeInfo.getHealth());
					Commtool.treeMessageBox(TreeOtherActivity.this, "成功帮对方恢复了"
							+ sum + "点生命值。");
					break;
				case 1000001:// 交易出错
					TreeLoadingDialog.closeDialog();
					JSONObject json = (JSONObject) msg.obj;
					// 购买花费数量
					int costDiamond = msg.getData().getInt("costJewel", -1);
					// 购买花费数量
					int bean = msg.getData().getInt("costBean", -1);
					// arg2 carries the trade type, which becomes the code of the retried request.
					int type = msg.arg2;
					if (costDiamond < 0) {// 提示用户充值
						showAccountDialog(601);
					} else {
						// The bean dialog's button retries the same trade with the same JSON and
						// cost through treeAction.
						showBeanDialog(costDiamond,bean,getOnClickListener(json,costDiamond,type));
					}
					break;

				default:
					break;
				}
			};
		};
	}
	
	

	/**
	 * Closes the bean dialog if it is open, then resends the failed trade.
	 */
	private View.OnClickListener getOnClickListener(final JSONObject jsonObject, final int costDiamond,final int type){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(beanDialog!=null){
					beanDialog.dismiss();
				}
				// 选择魔豆后的回调
				treeAction(jsonObject,costDiamond,type);
			}
		};
	}

	/**
	 * Skipped while busy; otherwise the retry result returns under the code given as type.
	 */
	private void treeAction(final JSONObject jsonObject, final int costDiamond,int type) {
		if (!isLoading()) {
			loading = true;
			TreeLoadingDialog.showDialog(TreeOtherActivity.this);
			TreeHandlerTrade handlerTrade = new TreeHandlerTrade(TreeOtherActivity.this,
					TreeOtherActivity.this, type);
			handlerTrade.actionSelf(jsonObject,costDiamond);
		}
	}

	private void setInfo() {

		// A numeric hid shows both heads: head_icon gets the other party's head and uid, and
		// head_icon_other gets the owner's.
		if (Commtool.isNumeric(treeInfo.getHid())) {// 交叉授粉
			head_framelayout2.setVisibility(View.VISIBLE);
			// 加载头像
			imageLoader.download(treeInfo.getOtherHead(),head_icon);
			head_icon.setOnClickListener(getToPersonalClickListener(treeInfo.getOtherUid(),treeInfo.getOtherHead()));
			// 加载头像
			imageLoader.download(treeInfo.getHead(),head_icon_other);
			head_icon_other.setOnClickListener(getToPersonalClickListener(treeInfo.getUid(),treeInfo.getHead()));
		} else {
			head_framelayout2.setVisibility(View.GONE);
			// 加载头像
			head_icon.setOnClickListener(getToPersonalClickListener(treeInfo.getUid(),treeInfo.getHead()));
			imageLoader.download(treeInfo.getHead(),head_icon);

		}
		head_framelayout1.setVisibility(View.VISIBLE);

		// The remaining-days text is blank when days are zero or fewer.
		tree_level_title_tv.setText(treeInfo.getRemainDays() > 0 ? "距离升级还剩"
				+ treeInfo.getRemainDays() + "天" : "");
		tree_level_tv.setText(treeInfo.getTreeLevel()+"");

		setProgress(treeInfo.getGrowth(), treeInfo.getGrowthNext());

		setHealth(treeInfo.getHealth());

		// 果实图片有值，加载果实图片，否则显示树图片
		if (Commtool.stringValid(treeInfo.getFruitImage())) {
			tree_fruitlayout.setVisibility(View.VISIBLE);
			// Layouts are created once and reused on later setInfo calls, such as after a revive
			// refetch.
			if (!tree_fruitlayout.isInit()) {
				tree_fruitlayout.init();
			}
			if (!tree_fruitlayout.fruit_tree_view.isInit()) {
				tree_fruitlayout.fruit_tree_view.init();
			}
			tree_fruitlayout.fruit_tree_view.setScreenWidth(screenWidth);
			// The fruit area is limited to the screen height minus 210 dp.
			tree_fruitlayout.fruit_tree_view.setLimitHeight(screenHeight
					- Commtool.dip2px(this, 210.0F));
			tree_fruitlayout.fruit_tree_view.setFruitCount(
					treeInfo.getFruitNowNum(), treeInfo.getHealth());
			tree_fruitlayout.fruit_tree_view.setFruitImage(
					treeInfo.getFruitImage(), true);
			tree_fruitlayout.fruit_tree_view.setTreeLeafBackground(treeInfo.getTreeImage(),true);
		} else {
			treelayout.setVisibility(View.VISIBLE);
			if (!treelayout.isInit()) {
				treelayout.init();
			}
			treelayout.tree_state.setVisibility(View.VISIBLE);
			treelayout.btn_replant.setText("复活");
			// The revive button shows only for a dead tree (health below 1) while the tree layout
			// is visible.
			treelayout.btn_replant
					.setVisibility(treeInfo.getHealth() < 1 && treelayout.getVisibility() == View.VISIBLE ? View.VISIBLE
							: View.GONE);
			setTreeImage(treeInfo.getTreeImage(), true);
			treelayout.btn_replant.setOnClickListener(this);
			// 果实倒计时文字
			if (treeInfo.getFruitType() > 0
					&& Commtool.stringValid(treeInfo.getFruitTime())) {

				setTime(treeInfo.getFruitTime());
			} else {
				treelayout.time_text.setVisibility(View.GONE);
			}
		}
		// The worm view is sized to the screen and given the stored bug count, or hidden when
		// there are none.
		if (treeInfo.getBugNum() > 0) {
			wormView.setVisibility(View.VISIBLE);
			wormView.setScreenWidth(screenWidth);
			wormView.addWorm(treeInfo.getBugNum());
		} else {
			wormView.setVisibility(View.GONE);
		}
		// The heart tip stays visible until action 11 is recorded for today.
		if (!treeInfo.getActions().contains("11")) {
			bottom_send_heart_tip.setVisibility(View.VISIBLE);
		} else {
			bottom_send_heart_tip.setVisibility(View.GONE);
		}

	}

	@TargetApi(16)
	private void initWidget() {
		tree_main_content.setBackgroundDrawable(Commtool.getBackGroupImg(this,
				R.drawable.tree_background));
		tree_title_left_img.setOnClickListener(this);
		tree_title_right_img.setOnClickListener(this);
		tree_title_right_img2.setOnClickListener(this);
		bottom_operation_image1.setOnClickListener(this);
		bottom_operation_image2.setOnClickListener(this);
		bottom_operation_image3.setOnClickListener(this);
		bottom_operation_image4.setOnClickListener(this);
		bottom_operation_image1
				.setImageResource(R.drawable.ic_tree_bottomtool_heart);
		bottom_operation_image2
				.setImageResource(R.drawable.ic_tree_bottomtool_fertilize);
		bottom_operation_image3
				.setImageResource(R.drawable.ic_tree_bottomtool_worm);
		bottom_operation_image4
				.setImageResource(R.drawable.ic_tree_bottomtool_steal);

		tree_title_left_img.setVisibility(View.VISIBLE);
		tree_title_right_img.setVisibility(View.VISIBLE);
		tree_title_right_img.setImageResource(R.drawable.ic_tree_title_home);
		tree_title_right_img2.setVisibility(View.VISIBLE);
		tree_title_right_img2.setImageResource(R.drawable.ic_tree_title_rank);
	}
	
	
	/**
	 * Opens the profile screen for the given uid and head; the uid and head are fixed when the
	 * listener is built in setInfo.
	 */
	private View.OnClickListener getToPersonalClickListener(final String uid,final String head) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserInfo vo = new UserInfo();
				vo.setUid(uid);
				vo.setHead(head);
				Intent intent = new Intent(TreeOtherActivity.this, UserInfoOtherActivity.class);
				intent.putExtra("userInfo", vo);
				TreeOtherActivity.this.startActivity(intent);
			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cloundView.des();
		TreeLoadingDialog.closeDialog();
		if (br != null) {
			unregisterReceiver(br);
		}
		// Drops pending messages, including the delayed startup 2, so none are handled after
		// destruction.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bottom_operation_image1:// 送爱心
			// A dead tree (health below 1) and an already recorded action 11 are both rejected
			// before the busy check.
			if (this.treeInfo.getHealth() < 1) {
				Commtool.treeMessageBox(this, "爱情树已经死亡，无法送爱心");
				return;
			}
			if (treeInfo.getActions().contains("11")) {
				Commtool.treeMessageBox(this, "今天已经送过爱心了。");
				return;
			}
			if (!isLoading()) {
				loading = true;

				TreeLoadingDialog.showDialog(this);
				TreeHandler treeHandler = new TreeHandler(this, this, 23);
				treeHandler.actionSelf(11, SharedPreEditor.getUserInfo(this,"Uid"),
						treeInfo.getTreeId(), SharedPreEditor.getUserInfo(this,"loginCode"),0);

			}

			break;
		case R.id.bottom_operation_image2:// 送化肥
			if (this.treeInfo.getHealth() < 1) {
				Commtool.treeMessageBox(this, "爱情树已经死亡，无法送化肥");
				return;
			}
			// Only opens the prop chooser; the fertilize request itself starts when the
			// fertilize_other broadcast returns with a matching uid.
			Intent chooseIntent = new Intent(this, TreeChooseDialog.class);
			TipDataModeType type = TipDataModeType.TREE_PROP;
			chooseIntent.putExtra("type",type);
			chooseIntent.putExtra("uid", uid);
			chooseIntent.putExtra("forOther", true);
			startActivity(chooseIntent);
			break;
		case R.id.bottom_operation_image3:// 送小虫
			if (this.treeInfo.getHealth() < 1) {
				Commtool.treeMessageBox(this, "爱情树已经死亡，无法放小虫");
				return;
			}

			showWormDilog();

			break;
		case R.id.bottom_operation_image4:// 偷果子
			// Checks run in order, and the first failure shows its message: needs own tree, health
			// at least 1, then at least 50 (health 30 gives the near-death text), fruit and a
			// fruit image, no action 13 today, and at least one fruit left.
			if (!this.treeInfo.isHasSelfTree()) {
				Commtool.treeMessageBox(this, "结婚后才能偷果子");
				return;
			}
			if (this.treeInfo.getHealth() < 1) {
				Commtool.treeMessageBox(this, "爱情树已经死亡，无法偷果实");
				return;
			}
			if(this.treeInfo.getHealth()<50){
				Commtool.treeMessageBox(this, "爱情树即将死亡，无法偷果实");
				return;
			}
			if (this.treeInfo.getFruitNum() < 1
					|| !Commtool.stringValid(treeInfo.getFruitImage())) {
				Commtool.treeMessageBox(this, "还没结果，等结果再来摘吧");
				return;
			}
			if (treeInfo.getActions().contains("13")) {
				Commtool.treeMessageBox(this, "盗亦有道，不要太贪心哦，明天再来吧。");
				return;
			}
			if (treeInfo.getFruitNowNum() < 1) {
				Commtool.treeMessageBox(this, "来得太晚，果实都没有了。");
				return;
			}
			if (!isLoading()) {
				loading = true;
				TreeHandler treeHandler = new TreeHandler(this, this, 25);
				treeHandler.actionSelf(13, SharedPreEditor.getUserInfo(this,"Uid"),
						treeInfo.getTreeId(), SharedPreEditor.getUserInfo(this,"loginCode"),0);
				// The steal animation starts with the request; no loading dialog is shown for this
				// action.
				startStealAnimation();
			}

			break;
		case R.id.tree_title_left_img:
			this.finish();
			break;
		case R.id.tree_title_right_img2:// 排行榜,排名
			Intent rankIntent = new Intent(this, TreeListAndHistory.class);
			TipDataModeType type1 = TipDataModeType.TREE_LIST;
			rankIntent.putExtra("type",type1 );
			startActivity(rankIntent);
			break;

		case R.id.tree_title_right_img:// 我
			if (!treeInfo.isHasSelfTree()) {
				Commtool.treeMessageBox(this, "结婚后才能开启该功能");
				return;
			}
			// Switches to the viewer's own tree and closes this screen.
			Intent it = new Intent(this, TreeLoadingActivity.class);
			it.putExtra("type", 1);
			this.startActivity(it);
			this.finish();
			break;
		case R.id.btn_replant:
			// Needs a revive item for the price; confirming returns result 22.
			if (!isLoading() && treeInfo.getReviveItem()!=null) {
				String content = "花费" + treeInfo.getReviveItem().getGiftPrice()
						+ "钻石，送对方一瓶复活药水吗？" ;
				Intent intent = new Intent(this, TreeTipDialog.class);
				TipDataModel item = new TipDataModel(TipDataModeType.ONE_INFO, "提示", "取消",
						content);
				item.setSecondBtnName("确定");
				item.setResult2(22);
				item.setTwoButton(true);
				intent.putExtra("info", item);
				startActivityForResult(intent, 22);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reports whether a request is pending and shows the busy text when one is.
	 */
	private boolean isLoading() {
		if (loading) {
			Commtool.treeMessageBox(this, R.string.operation_ing);
		}
		return loading;
	}

	@Override
	public void treeError(String msg, int code) {
		// Errors become message 1 with the code in arg1 and the text in obj.
		Message message = new Message();
		message.obj = msg;
		message.what = 1;
		message.arg1 = code;
		handler.sendMessage(message);
	}

	@Override
	public void treeOperation(Object obj, Object info, int what, int num) {
		// Code-2 replies replace treeInfo here, before the message is posted, so setInfo reads the
		// new data.
		if (what == 2) {
			this.treeInfo = (TreeInfo) obj;
		 
		}
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		Bundle bundle = new Bundle();
		bundle.putInt("count", num);
		message.getData().putAll(bundle);
		handler.sendMessage(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, which matches the value given to setResult2 on the dialog model
		// (22 or 24); 9 opens recharge.
		switch (resultCode) {
		case 22:// 复活
			loading = true;
			TreeLoadingDialog.showDialog(this);
			TreeHandler thandler = new TreeHandler(this, this, 22);
			// Action 6 is sent with the revive item's gift code, and the reply is handled as code
			// 22.
			thandler.actionSelf(6, SharedPreEditor.getUserInfo(this,"Uid"),
					treeInfo.getTreeId(), SharedPreEditor.getUserInfo(this,"loginCode"),
					treeInfo.getReviveItem().getGiftCode());
			break;
		case 24:
			TreeLoadingDialog.showDialog(this);
			loading = true;
			TreeHandlerTrade treeHandlerTrade = new TreeHandlerTrade(TreeOtherActivity.this, this, 24);
			// Action 12 is sent with the bug item's gift code through the trade handler, and the
			// reply is handled as code 24.
			treeHandlerTrade.actionSelf(12, SharedPreEditor.getUserInfo(this,
					"Uid"), treeInfo.getTreeId(),SharedPreEditor.getUserInfo(this, "loginCode"),
					treeInfo.getBugItem().getGiftCode());
			break;
		case 9:// 充值
			Intent it = new Intent(this, RechargeMainActivity.class);
			startActivity(it);
			break;
		}
	}

	@Override
	public void onReceive(Intent intent) {
		if (intent.getAction().equals("com.xiehou.tree.fertilize_other")) {// 施肥
			if (intent.getExtras() == null || intent.getExtras().get("prop") == null) {
				return;
			}
			String myUid = intent.getExtras().getString("uid");
			// Acts only when the broadcast's uid is numeric and equals this page's owner, so items
			// chosen for another tree are ignored.
			if (Commtool.isNumeric(myUid) && myUid.equals(uid)) {
				prop = (TreeProp) intent.getExtras().get("prop");
				if (!isLoading()) {
					loading = true;

					TreeLoadingDialog.showDialog(this);
					TreeHandlerTrade treeHandlerTrade = new TreeHandlerTrade(TreeOtherActivity.this, this, 21);
					// Action 4 is sent with the prop's code, and the reply is handled as case 21.
					treeHandlerTrade.actionSelf(4, SharedPreEditor.getUserInfo(this,
							"Uid"), treeInfo.getTreeId(),SharedPreEditor.getUserInfo(this, "loginCode"),
							prop.getCode());
				}
			}
		} else if (intent.getAction().equals("com.xiehou.tree.get_treeinfo")) {
            if(!getInfo){
            	getInfo = true;
            	getTreeInfo(false);
            }
		}else if (intent.getAction().equals("com.xiehou.tree.buy.healt_solution_other")) {
			if (intent.getExtras() == null || intent.getExtras().get("prop") == null) {
				return;
			}
			String myUid = intent.getExtras().getString("uid");
			if (Commtool.isNumeric(myUid) && myUid.equals(uid)) {
				// A tree at 100 or more health is refused before the prop is stored.
				if(treeInfo.getHealth()>= 100){
					Commtool.treeMessageBox(this,  "生命值已满" );
					return;
				}
				prop = (TreeProp) intent.getExtras().get("prop");
				if (!isLoading()) {
					loading = true;

					TreeLoadingDialog.showDialog(this);
					TreeHandlerTrade treeHandlerTrade = new TreeHandlerTrade(TreeOtherActivity.this, this, 26);
					// Action 5 is sent with the prop's code; case 26 adds the returned count to
					// health.
					treeHandlerTrade.actionSelf(5, SharedPreEditor.getUserInfo(this,
							"Uid"), treeInfo.getTreeId(),SharedPreEditor.getUserInfo(this, "loginCode"),
							prop.getCode());
				}
			}
		}
		
	}

	@Override
	public void handlerTradeError(JSONObject jsonObject, int code, int type,
			int costDiamond, int bean) {
		// Trade failures become message 1000001: JSON in obj, code in arg1, type in arg2, and both
		// costs in the data bundle.
		Message message = new Message();
		message.what = 1000001;
		message.obj = jsonObject;
		message.arg1 = code;
		message.arg2 = type;
		message.getData().putInt("costJewel", costDiamond);
		message.getData().putInt("costBean", bean);
		handler.sendMessage(message);
	}

}
