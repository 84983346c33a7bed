/*
 * Runs the player's own love-tree screen: it takes a TreeInfo from the launching intent, draws
 * level, growth, health, fruit, worms and partner avatars, and turns taps and broadcasts into
 * server requests. Requests go out through TreeHandler or TreeHandlerTrade, built with this
 * activity as callback and a myType number; the callbacks treeOperation, treeError and
 * handlerTradeError post Messages to one Handler, and treeOperation uses that myType as the
 * message's what, so each handleMessage case pairs with one kind of request. A single loading flag
 * is set before each request and cleared by every handled message, and isLoading checks it to
 * block overlapping requests. Preferences keep one-time tips, the daily care date, the death state
 * and the unread message count across launches.
 */
package os.xiehou360.im.mei.activity.tree;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.TreeHandler;
import com.cn.nortenex.andengine.entity.TreeHandlerTrade;
import com.cn.nortenex.andengine.factory.HttpMsg_Treeoperation;
import com.cn.nortenex.andengine.factory.HttpMsg_TreeoperationTrade;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.TreeInfo;
import com.cn.nortenex.andengine.model.TreeProp;
import com.cn.nortenex.andengine.model.UserInfo;
import com.branevia.imageview.loader.ImageLoader;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.recharge.RechargeMainActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;
import os.xiehou360.im.mei.animation.TreeAnimation;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.data.TipDataModeType;
import os.xiehou360.im.mei.data.TipDataModel;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.TreeLoadingDialog;

/**
 * 个人爱情树界面
 */
public class TreeMeActivity extends TreeMainActivity implements OnClickListener, HttpMsg_Treeoperation, HttpMsg_TreeoperationTrade, IBroadcastReceiveListener {
	/**
	 * Registered in onCreate for the nine tree actions and unregistered in onDestroy; what it
	 * receives arrives in onReceive.
	 */
	private BaseReceiver baseReceiver;

	/**
	 * Time in ms of the last sun or water tap; waterSunToast measures from it so the growth text
	 * shows no sooner than 2500 ms after the tap.
	 */
	private long currentminit;

	/**
	 * Unread count cached by setUnreadCnt; the message-centre tap checks it to decide whether to
	 * cancel the notification.
	 */
	private int message_count;

	/**
	 * Prop from the last potion or fertiliser broadcast, stored before the request; cases 6 and 7
	 * read its add value when the answer comes, using 0 if it is null.
	 */
	private TreeProp treeProp;

	/**
	 * Set once any one-time popup (upgrade, first use, marriage, death prompt) has been shown, so
	 * setInfo won't open a second one in the same activity instance.
	 */
	private boolean alert;

	/**
	 * Lets the refresh broadcast trigger a getTreeInfo call only once per activity instance; later
	 * refresh broadcasts are ignored.
	 */
	private boolean getInfo;

	private Handler handler;

	/**
	 * Hearts the user holds, taken from the exchange broadcast and reduced locally after a
	 * successful exchange, never below 0.
	 */
	private int heartCount;

	private ImageLoader imageLoader;

	/**
	 * True while a request is in flight; handleMessage resets it for every message, including the
	 * delayed animation messages 101 and 102.
	 */
	private boolean loading;

	/**
	 * Replaced whole when a what == 1 answer reaches treeOperation, before the handler redraws
	 * from it.
	 */
	private TreeInfo treeInfo;

	private UserconfigShareprefence userconfigShareprefence;

	/**
	 * Precondition: the launching intent must carry a TreeInfo extra under "treeInfo"; the first
	 * screen is drawn from it, not from a fresh request.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		this.userconfigShareprefence = new UserconfigShareprefence(this);
		treeInfo = (TreeInfo) this.getIntent().getExtras().get("treeInfo");
		this.findWidget();
		// The handler must exist before the delayed post below and before any receiver callback
		// can post to it.
		this.initHandler();
		initWidget();
		baseReceiver = new BaseReceiver(this, this);
		String[] receiveActions = new String[] { "com.xiehou.tree.buy.healt_solution", "com.xiehou.tree.exchange_fruit", "com.xiehou.tree.exchange_love", "com.xiehou.tree.fertilize_self", "com.xiehou.tree.revive_self",
				"com.xiehou.tree.get_treeinfo", "com.xiehou.tree.upgrade", "com.xiehou.tree.finish", "com.xiehou.tree.message_record" };
		baseReceiver.register(receiveActions);
		cloundView.startMove();
		// What 1 after one second runs setInfo on the intent's TreeInfo and closes the loading
		// dialog shown at the end of this method.
		handler.sendEmptyMessageDelayed(1, 1000);
		// true lets the first-use intro open when no level upgrade is pending.
		levelUpgradeToast(true);
		setUnreadCnt();
		TreeLoadingDialog.showDialog(this);
	}

	/**
	 * Consumes a pending level stored as a string preference: it is cleared right after reading so
	 * each upgrade is announced once, and reading one also clears the first-use flag. Level "6"
	 * without a numeric partner id gets the two-line tip urging marriage; any other level gets a
	 * plain congratulation. With nothing pending and first true, the intro opens once, guarded by
	 * "tree_first_user".
	 */
	private void levelUpgradeToast(boolean first) {
		String level = userconfigShareprefence.getConfig("tree_level_upgrade", "");
		if (Commtool.stringValid(level)) {
			userconfigShareprefence.setBooleanConfig("tree_first_user", false);
			alert = true;
			userconfigShareprefence.setConfig("tree_level_upgrade", "");
			// A numeric hid is the test used throughout for a tree shared with a partner; setInfo
			// shows two avatars in that case.
			if (level.equals("6") && !Commtool.isNumeric(treeInfo.getHid())) {
				Intent tipIntent = new Intent(this, TreeTipDialog.class);
				TipDataModel tipdata = new TipDataModel(TipDataModeType.TWO_INFO, "提醒", "确定", "你的爱情树升到" + level + "级啦！只有双方的爱心灌溉，爱情树才能结出更多果实，快去找个人结婚吧。",
						"提示：结婚后会结出双倍的果实。");
				tipIntent.putExtra("info", tipdata);
				startActivity(tipIntent);
			} else {
				Intent tipIntent = new Intent(this, TreeTipDialog.class);
				TipDataModel tipdata = new TipDataModel(TipDataModeType.ONE_INFO, "升级提示", "确定", "你的爱情树升到" + level + "级啦！继续努力哦！");
				tipIntent.putExtra("info", tipdata);
				startActivity(tipIntent);
			}
		} else if (first && userconfigShareprefence.getBooleanConfig("tree_first_user", true)) {
			userconfigShareprefence.setBooleanConfig("tree_first_user", false);
			alert = true;
			Intent intent = new Intent(this, TreeBeginActivity.class);
			this.startActivity(intent);
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		this.handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				// Cleared for every message type so the next tap can start a request.
				loading = false;
				switch (msg.what) {
				case 1:
					// 刷爱情树
					TreeLoadingDialog.closeDialog();
					// setInfo redraws from the treeInfo field, which treeOperation has already
					// replaced for what 1.
					setInfo();
					break;
				case 2:
					// 错误
					TreeLoadingDialog.closeDialog();
					int code = msg.arg1;
					// Codes 601 and 600 open the inherited account dialog; any other error shows
					// the server text carried in msg.obj.
					if (code == 601 || code == 600) {
						showAccountDialog(code);
					} else {
						Commtool.treeMessageBox(TreeMeActivity.this, String.valueOf(msg.obj));
					}
					break;
				case 3:
					// 重新种植
					getTreeInfo(true);
					break;
				case 4:
					// 晒太阳
					TreeLoadingDialog.closeDialog();
					// Marks sun done locally; today's date is stored only once both "2" (sun) and
					// "3" (water) are present, otherwise it is cleared, and the broadcast makes
					// listeners reread it.
					treeInfo.getActions().add("2");
					if (treeInfo.getActions().contains("2") && treeInfo.getActions().contains("3")) {
						userconfigShareprefence.setConfig("tree_operation", Commtool.getCurrentdate());
					} else {
						userconfigShareprefence.setConfig("tree_operation", "");
					}
					Intent itIntent = new Intent("com.xiehou.tree.message_record");
					sendBroadcast(itIntent);
					// msg.obj is the raw answer data; waterSunToast parses it as a five-field
					// comma list.
					if (msg.obj != null) {
						waterSunToast(String.valueOf(msg.obj));
					} else {
						Commtool.treeMessageBox(TreeMeActivity.this, "操作成功");
					}
					break;
				case 5:
					// 浇水
					TreeLoadingDialog.closeDialog();
					treeInfo.getActions().add("3");
					if (treeInfo.getActions().contains("2") && treeInfo.getActions().contains("3")) {
						userconfigShareprefence.setConfig("tree_operation", Commtool.getCurrentdate());
					} else {
						userconfigShareprefence.setConfig("tree_operation", "");
					}
					Intent inte = new Intent("com.xiehou.tree.message_record");
					sendBroadcast(inte);
					if (msg.obj != null) {
						waterSunToast(String.valueOf(msg.obj));
					} else {
						Commtool.treeMessageBox(TreeMeActivity.this, "操作成功");
					}
					break;
				case 6:
					// 使用化肥
					TreeLoadingDialog.closeDialog();
					// Growth is raised locally by the prop's add value for an immediate redraw
					// before the server reload below.
					int addValue = treeProp == null ? 0 : treeProp.getAddValue();
					treeInfo.setGrowth(treeInfo.getGrowth() + addValue);
					setProgress(treeInfo.getGrowth(), treeInfo.getGrowthNext());
					Commtool.treeMessageBox(TreeMeActivity.this, "施肥成功！");
					// refreshed from the server like the life potion: a level reached comes as a push whose reload
					// may be in before this answer, and the value added again to its growth would count it twice
					getTreeInfo(false);
					break;
				case 7:
					// 使用生命药水
					TreeLoadingDialog.closeDialog();
					int i;
					if (treeProp == null) {
						i = 0;
					} else {
						i = treeProp.getAddValue();
					}
					// Health is raised locally by the potion's add value, e.g. 70 plus 20 shows
					// 90, then a reload without dialog follows.
					treeInfo.setHealth(treeInfo.getHealth() + i);
					setHealth(treeInfo.getHealth());
					Commtool.treeMessageBox(TreeMeActivity.this, "成功恢复了" + i + "点生命值。");
					getTreeInfo(false);
					break;
				case 8:
					// 复活
					TreeLoadingDialog.closeDialog();
					// Health is set to 100 locally, then a full reload with the loading dialog
					// redraws the living tree.
					treeInfo.setHealth(100);
					Commtool.treeMessageBox(TreeMeActivity.this, "爱情树已复活！");
					getTreeInfo(true);
					break;
				case 9:
					// 灭虫
					TreeLoadingDialog.closeDialog();
					// The count is read before it is zeroed so the message names the number
					// removed.
					Commtool.treeMessageBox(TreeMeActivity.this, "清除了" + treeInfo.getBugNum() + "条小虫");
					treeInfo.setBugNum(0);
					wormView.removeAllViews();
					wormView.setVisibility(View.GONE);
					break;
				case 10:
					// 爱心换生命值
					TreeLoadingDialog.closeDialog();
					int exchange_health = msg.getData().getInt("count");
					// Example: 100 hearts minus 30 leaves 70; 25 minus 30 is clamped to 0. The
					// message shows integer division by 10, so 30 hearts reads as 3 health points
					// and 25 as 2.
					heartCount = heartCount - exchange_health > 0 ? heartCount - exchange_health : 0;
					Commtool.treeMessageBox(TreeMeActivity.this, "成功兑换了" + exchange_health + "个爱心，恢复了" + (exchange_health / 10) + "点生命值，剩余" + heartCount
							+ "个爱心。");
					getTreeInfo(false);
					break;
				case 11:
					// 收获果实，刷爱情树
					Commtool.treeMessageBox(TreeMeActivity.this, "收获了" + msg.getData().getInt("count") + "个果实");
					getTreeInfo(true);
					break;
				case 12:
					// 兑换果实
					TreeLoadingDialog.closeDialog();
					Commtool.treeMessageBox(TreeMeActivity.this, "兑换成功！");
					break;
				// Answer of the care-days request from the progress bar tap, parsed by
				// progressClickDialog.
				case 37:
					TreeLoadingDialog.closeDialog();
					if (msg.obj != null) {
						progressClickDialog(String.valueOf(msg.obj));
					}
					break;
				// 101 and 102 are posted with delays by waterSunToast, not by a server answer.
				case 101:
					// 显示呵护记录
					showTreeDiary(String.valueOf(msg.obj));
					break;
				case 102:
					// 显示成长值动画
					addGrouthAnimation(String.valueOf(msg.obj));
					break;
				// Posted by handlerTradeError when a trade needs the user to confirm a cost. A
				// missing costJewel reads as -1, and any negative value opens the account dialog
				// as code 601; otherwise the bean dialog's confirm resubmits the same JSON with
				// that cost.
				case 1000001:
					TreeLoadingDialog.closeDialog();
					int costJewel = msg.getData().getInt("costJewel", -1);
					int costBean = msg.getData().getInt("costBean", -1);
					/**
					 * 爱情树购买道具
					 */
					int myType = msg.arg2;
					final JSONObject jsonObject = (JSONObject) msg.obj;
					if (costJewel < 0) {
						showAccountDialog(601);
					} else {
						showBeanDialog(costJewel, costBean, getOnClickListener(jsonObject, costJewel, myType));
					}
					break;
				}
			}
		};
	}

	/**
	 * Confirm handler for the bean dialog: closes the inherited beanDialog, then resubmits through
	 * the JSON overload of treeAction with the original myType so the answer lands on the same
	 * handler case.
	 */
	private OnClickListener getOnClickListener(final JSONObject jsonObject, final int costJewel, final int myType) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TreeMeActivity.this.beanDialog != null) {
					TreeMeActivity.this.beanDialog.dismiss();
				}
				treeAction(jsonObject, costJewel, myType);
			}
		};
	}

	/**
	 * Uses myType 1 so the answer replaces treeInfo in treeOperation and then case 1 redraws; the
	 * dialog flag only controls the loading spinner.
	 */
	private void getTreeInfo(boolean dialog) {
		loading = true;
		if (dialog) {
			TreeLoadingDialog.showDialog(this);
		}
		TreeHandler treeHandler = new TreeHandler(this, this, 1);
		treeHandler.getTreeInfoSelf(SharedPreEditor.getUserInfo(this, "Uid"), SharedPreEditor.getUserInfo(this, "loginCode"));
	}

	/**
	 * Expects five comma-separated numbers: two growth parts that are summed, an affection gain,
	 * own consecutive care days and the partner's days. Example "10,5,2,3,0" gives "成长值+15、恩爱值+2"
	 * and a care note for 3 days without a partner line; growth is also added locally. Any other
	 * field count only shows "操作成功".
	 */
	private void waterSunToast(String toast) {
		String[] toastData = toast.split(",");
		StringBuffer stringBuffer = new StringBuffer();
		StringBuffer stringBuffer2 = null;
		if (toastData.length == 5) {
			stringBuffer.append("成长值+");
			stringBuffer.append(Integer.valueOf(toastData[0]) + Integer.valueOf(toastData[1]));
			treeInfo.setGrowth(treeInfo.getGrowth() + Integer.valueOf(toastData[0]) + Integer.valueOf(toastData[1]));
			setProgress(treeInfo.getGrowth(), treeInfo.getGrowthNext());
			if (!toastData[2].toString().trim().equals("0")) {
				stringBuffer.append("、恩爱值+");
				stringBuffer.append(toastData[2]);
			}
			if (!toastData[3].toString().trim().equals("0")) {
				stringBuffer2 = new StringBuffer();
				stringBuffer2.append("已连续呵护");
				stringBuffer2.append(toastData[3].toString());
				stringBuffer2.append("天，记得明天再来哦~");
				if (!toastData[4].toString().trim().equals("0")) {
					stringBuffer2.append("\n（ 对方已连续呵护");
					stringBuffer2.append(toastData[4].toString());
					stringBuffer2.append("天）");
				}
			}
			// If more than 2500 ms passed since the tap, growth shows now and the care note 1500
			// ms later; otherwise growth waits until 2500 ms and the note until 4000 ms after the
			// tap. Example: answer 1000 ms after the tap posts growth in 1500 ms and the note in
			// 3000 ms, so the note always follows growth by 1500 ms.
			long minit = System.currentTimeMillis();
			if (minit - currentminit > 2500) {
				addGrouthAnimation(stringBuffer.toString());
				if (stringBuffer2 != null) {
					Message message = new Message();
					message.what = 101;
					message.obj = stringBuffer2.toString();
					handler.sendMessageDelayed(message, 1500);
				}
			} else {
				Message message = new Message();
				message.what = 102;
				message.obj = stringBuffer.toString();
				handler.sendMessageDelayed(message, 2500 - (minit - currentminit));
				if (stringBuffer2 != null) {
					Message m = new Message();
					m.what = 101;
					m.obj = stringBuffer2.toString();
					handler.sendMessageDelayed(m, 4000 - (minit - currentminit));
				}
			}
		} else {
			stringBuffer.append("操作成功");
			Commtool.treeMessageBox(this, stringBuffer.toString());
		}
	}

	private void showTreeDiary(String text) {
		Intent it = new Intent(this, TreeTipDialog.class);
		TipDataModel tipDataModel = new TipDataModel(TipDataModeType.ONE_INFO, "呵护记录", "确定", text);
		it.putExtra("info", tipDataModel);
		startActivity(it);
	}

	/**
	 * "tree_marry_tag" is 0 while unpaired and becomes 1 the first time a paired tree is seen with
	 * tag 0, so the marriage tip shows once; a tag still at -1 (never stored as unpaired) shows no
	 * tip.
	 */
	private void setInfo() {
		if (Commtool.isNumeric(treeInfo.getHid())) {
			if (userconfigShareprefence.getIntConfig("tree_marry_tag", -1) == 0 && !alert) {
				alert = true;
				userconfigShareprefence.setIntConfig("tree_marry_tag", 1);
				marryTip();
			}
		} else {
			userconfigShareprefence.setIntConfig("tree_marry_tag", 0);
		}
		if (Commtool.isNumeric(treeInfo.getHid())) {
			head_framelayout2.setVisibility(View.VISIBLE);
			// Placement depends on whether hid equals the user's own uid: if so the user is on
			// head_icon and the partner on head_icon_other, otherwise the two are swapped. Each
			// avatar opens the matching profile.
			if (treeInfo.getHid().equals(SharedPreEditor.getUserInfo(this, "Uid"))) {
				imageLoader.download(SharedPreEditor.getUserInfo(this, "Head"), head_icon);
				head_icon.setOnClickListener(getToPersonalClickListener(null, true, null));
				imageLoader.download(treeInfo.getOtherHead(), head_icon_other);
				head_icon_other.setOnClickListener(getToPersonalClickListener(treeInfo.getOtherUid(), false, treeInfo.getOtherHead()));
			} else {
				imageLoader.download(SharedPreEditor.getUserInfo(this, "Head"), head_icon_other);
				head_icon_other.setOnClickListener(getToPersonalClickListener(null, true, null));
				imageLoader.download(treeInfo.getOtherHead(), head_icon);
				head_icon.setOnClickListener(getToPersonalClickListener(treeInfo.getOtherUid(), false, treeInfo.getOtherHead()));
			}
		} else {
			head_framelayout2.setVisibility(View.GONE);
			imageLoader.download(SharedPreEditor.getUserInfo(this, "Head"), head_icon);
			head_icon.setOnClickListener(getToPersonalClickListener(null, true, null));
			head_icon_other.setOnClickListener(null);
		}
		head_framelayout1.setVisibility(View.VISIBLE);
		// The countdown text is empty when remaining days is 0 or less.
		tree_level_title_tv.setText(treeInfo.getRemainDays() > 0 ? "距离升级还剩" + treeInfo.getRemainDays() + "天" : "");
		tree_level_tv.setText(String.valueOf(treeInfo.getTreeLevel()));
		setProgress(treeInfo.getGrowth(), treeInfo.getGrowthNext());
		setHealth(treeInfo.getHealth());
		// 设置树状态
		treelayout.setVisibility(View.GONE);
		tree_fruitlayout.setVisibility(View.GONE);
		// A non-empty fruit image shows the fruit layout, otherwise the plain tree layout; both
		// are hidden first so only one is visible.
		if (Commtool.stringValid(treeInfo.getFruitImage())) {
			tree_fruitlayout.setVisibility(View.VISIBLE);
			if (!tree_fruitlayout.isInit()) {
				tree_fruitlayout.init();
			}
			if (!tree_fruitlayout.fruit_tree_view.isInit()) {
				tree_fruitlayout.fruit_tree_view.init();
			}
			tree_fruitlayout.fruit_tree_view.setOnClickListener(this);
			tree_fruitlayout.btn_fruit_tip.setOnClickListener(this);
			tree_fruitlayout.fruit_tree_view.setScreenWidth(screenWidth);
			// Fruit may only be placed above the screen height less 210 dp converted to pixels.
			tree_fruitlayout.fruit_tree_view.setLimitHeight(screenHeight - Commtool.dip2px(this, 210));
			tree_fruitlayout.fruit_tree_view.setFruitCount(treeInfo.getFruitNowNum(), treeInfo.getHealth());
			tree_fruitlayout.fruit_tree_view.setFruitImage(treeInfo.getFruitImage(), true);
			tree_fruitlayout.fruit_tree_view.setTreeLeafBackground(treeInfo.getTreeImage(), true);
			// The fruit tip is shown only the first time ever, through a preference flag.
			if (userconfigShareprefence.getBooleanConfig("tree_fruit_tip", true)) {
				userconfigShareprefence.setBooleanConfig("tree_fruit_tip", false);
				tree_fruitlayout.btn_fruit_tip.setVisibility(View.VISIBLE);
			}
		} else {
			treelayout.setVisibility(View.VISIBLE);
			if (!treelayout.isInit()) {
				treelayout.init();
			}
			// Replant is offered only when health is below 1.
			treelayout.btn_replant.setVisibility(treeInfo.getHealth() < 1 ? View.VISIBLE : View.GONE);
			treelayout.btn_replant.setOnClickListener(this);
			setTreeImage(treeInfo.getTreeImage(), true);
			treelayout.tree_state.setVisibility(View.VISIBLE);
			if (treeInfo.getFruitType() > 0) {
				if (Commtool.stringValid(treeInfo.getFruitTime())) {
					// A fruit time of "0:0" shows the low-health text instead of a countdown; an
					// empty time hides the text.
					if (treeInfo.getFruitTime().equals("0:0")) {
						treelayout.time_text.setVisibility(View.VISIBLE);
						treelayout.time_text.setText("爱情树生命值低于60，不能结果");
					} else {
						setTime(treeInfo.getFruitTime());
					}
				} else {
					treelayout.time_text.setVisibility(View.GONE);
				}
			} else {
				treelayout.time_text.setVisibility(View.GONE);
			}
		}

		// 爱情树状态记录
		userconfigShareprefence.setBooleanConfig("tree_die", treeInfo.getHealth() <= 0);
		if (treeInfo.getActions().contains("2") && treeInfo.getActions().contains("3")) {
			userconfigShareprefence.setConfig("tree_operation", Commtool.getCurrentdate());
		} else {
			if (treeInfo.getHealth() > 0) {
				userconfigShareprefence.setConfig("tree_operation", "");
			}
		}
		// 通知消息中心今日操作记录变化
		Intent inte = new Intent("com.xiehou.tree.message_record");
		sendBroadcast(inte);

		// 设置交互提示
		if (!treeInfo.getActions().contains("2") && treeInfo.getHealth() > 0) {
			TreeAnimation.startTranslateAnimationRepeat(0f, 0f, -10f, 0f, 300, bottom_operation_image1);
		}
		if (!treeInfo.getActions().contains("3") && treeInfo.getHealth() > 0) {
			TreeAnimation.startTranslateAnimationRepeat(0f, 0f, -10f, 0f, 300, bottom_operation_image2);
		}
		// 设置虫
		if (treeInfo.getBugNum() > 0) {
			wormView.setVisibility(View.VISIBLE);
			wormView.setWormClick(wormClick());
			wormView.setScreenWidth(screenWidth);
			wormView.addWorm(treeInfo.getBugNum());
			if (userconfigShareprefence.getBooleanConfig("tree_worm_tip", true)) {
				userconfigShareprefence.setBooleanConfig("tree_worm_tip", false);
				btn_worm_tip.setVisibility(View.VISIBLE);
			}
		} else {
			wormView.setVisibility(View.GONE);
		}
		// The revive prompt shows once ever on death, and only if no other popup opened in this
		// instance.
		if (treeInfo.getHealth() <= 0 && userconfigShareprefence.getBooleanConfig("tree_first_die", true) && !alert) {
			alert = true;
			userconfigShareprefence.setBooleanConfig("tree_first_die", false);
			treeRevive();
		}
	}

	private void marryTip() {
		Intent tipIntent = new Intent(this, TreeTipDialog.class);
		TipDataModel tipdata = new TipDataModel(TipDataModeType.TWO_INFO, "提醒", "确定", "恭喜你找到对象，现在你们俩的爱情树也像两个人的心一样合并在一起，请记得好好照顾它哦。",
				"提示：新的爱情树成长值取双方中等级较高的那棵树为准。");
		tipIntent.putExtra("info", tipdata);
		startActivity(tipIntent);
	}

	/**
	 * With self true the uid and head are ignored and the own profile opens; otherwise a UserInfo
	 * holding them is passed to the other-user profile.
	 */
	private OnClickListener getToPersonalClickListener(final String uid, final boolean self, final String head) {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 前往个人中心
				if (self) {
					Intent it = new Intent(TreeMeActivity.this, UserInfoSelfActivity.class);
					startActivity(it);
				} else {
					UserInfo userVO = new UserInfo();
					userVO.setUid(uid);
					userVO.setHead(head);
					Intent intent = new Intent(TreeMeActivity.this, UserInfoOtherActivity.class);
					intent.putExtra("userInfo", userVO);
					startActivity(intent);
				}
			}
		};
	}

	/**
	 * The tip's second button returns result 8, which onActivityResult turns into a revive request
	 * with the revive item's gift code; nothing opens while loading or without a revive item.
	 */
	private void treeRevive() {
		if (!isLoading() && treeInfo.getReviveItem() != null) {
			String tip = "你的爱情树已经死亡，花费" + treeInfo.getReviveItem().getGiftPrice() + "钻石复活爱情树吗？";
			Intent it = new Intent(this, TreeTipDialog.class);
			TipDataModel tipDataModel = new TipDataModel(TipDataModeType.ONE_INFO, "提示", "取消", tip);
			tipDataModel.setSecondBtnName("确定");
			tipDataModel.setTwoButton(true);
			tipDataModel.setResult2(8);
			it.putExtra("info", tipDataModel);
			startActivityForResult(it, 8);
		}
	}

	/**
	 * The tip's second button returns result 3, which onActivityResult sends as myType 3, and
	 * handler case 3 then reloads the tree; it also needs a revive item to open.
	 */
	private void rePlant() {
		if (!isLoading() && treeInfo.getReviveItem() != null) {
			String tip = "重新栽种后，爱情树的等级会初始化，是否重新栽种";
			Intent it = new Intent(this, TreeTipDialog.class);
			TipDataModel tipDataModel = new TipDataModel(TipDataModeType.ONE_INFO, "提示", "取消", tip);
			tipDataModel.setSecondBtnName("确定");
			tipDataModel.setResult2(3);
			tipDataModel.setTwoButton(true);
			it.putExtra("info", tipDataModel);
			startActivityForResult(it, 3);
		}
	}

	@TargetApi(16)
	private void initWidget() {
		tree_main_content.setBackgroundDrawable(Commtool.getBackGroupImg(this, R.drawable.tree_background));
		tree_title_left_img.setOnClickListener(this);
		tree_title_right_img.setOnClickListener(this);
		tree_title_right_img2.setOnClickListener(this);
		bottom_operation_image1.setOnClickListener(this);
		bottom_operation_image2.setOnClickListener(this);
		bottom_operation_image3.setOnClickListener(this);
		bottom_operation_image4.setOnClickListener(this);
		btn_worm_tip.setOnClickListener(this);

		bottom_operation_image1.setImageResource(R.drawable.ic_tree_bottomtool_sun);
		bottom_operation_image2.setImageResource(R.drawable.ic_tree_bottomtool_water);
		bottom_operation_image3.setImageResource(R.drawable.ic_tree_bottomtool_prop);
		bottom_operation_image4.setImageResource(R.drawable.ic_tree_bottomtool_storehouse);

		tree_title_right_img.setVisibility(View.VISIBLE);
		tree_title_right_img.setImageResource(R.drawable.ic_tree_title_list);
		tree_title_right_img2.setVisibility(View.VISIBLE);
		tree_title_right_img2.setImageResource(R.drawable.ic_tree_title_rank);
		tree_title_right_img3.setVisibility(View.VISIBLE);
		tree_title_right_img3.setOnClickListener(this);

		pro_rl.setOnClickListener(this);
		life_value_tv.setOnClickListener(this);
	}

	/**
	 * Bands are 90 and up, 80 to 89, 50 to 79, 20 to 49, and below 20; for example 65 picks the
	 * "好像生病了" text.
	 */
	private void showLiftValueDialog(int life_value) {
		StringBuffer stringBuffer = new StringBuffer();
		if (life_value >= 90) {
			stringBuffer.append("爱情树目前生命值");
			stringBuffer.append(life_value);
			stringBuffer.append("，活力无限，继续保持哦。");
		} else if (life_value >= 80) {
			stringBuffer.append("爱情树目前生命值");
			stringBuffer.append(life_value);
			stringBuffer.append("，还算健康，使用爱心或者生命药水可以恢复生命值。");
		} else if (life_value >= 50) {
			stringBuffer.append("爱情树目前生命值");
			stringBuffer.append(life_value);
			stringBuffer.append("，好像生病了，使用爱心或者生命药水可以恢复生命值。");
		} else if (life_value >= 20) {
			stringBuffer.append("爱情树目前生命值");
			stringBuffer.append(life_value);
			stringBuffer.append("，病的很严重，快使用爱心或生命药水恢复吧。");
		} else {
			stringBuffer.append("爱情树目前生命值");
			stringBuffer.append(life_value);
			stringBuffer.append("，奄奄一息，再不及时救治就会死亡。");
		}
		Intent tipIntent = new Intent(this, TreeTipDialog.class);
		TipDataModel tipdata = new TipDataModel(TipDataModeType.TWO_INFO, "生命值", "确定", stringBuffer.toString(), "PS：不连续呵护或者被人放虫会导致生命值下降，甚至死亡，要常来呵护哦。");
		tipIntent.putExtra("info", tipdata);
		startActivity(tipIntent);
	}

	/**
	 * Expects exactly two fields, own days and partner days; the partner line is left out when it
	 * is "0", and any other shape shows nothing.
	 */
	private void progressClickDialog(String toast) {
		if (Commtool.stringValid(toast)) {
			String[] toastData = toast.split(",");
			if (toastData.length == 2) {
				StringBuffer stringBuffer2 = new StringBuffer();
				stringBuffer2.append("已连续呵护");
				stringBuffer2.append(toastData[0].toString());
				stringBuffer2.append("天，记得明天再来哦~");
				if (!toastData[1].toString().trim().equals("0")) {
					stringBuffer2.append("\n（ 对方已连续呵护");
					stringBuffer2.append(toastData[1].toString());
					stringBuffer2.append("天）");
				}
				Intent it = new Intent(this, TreeTipDialog.class);
				TipDataModel tipDataModel = new TipDataModel(TipDataModeType.ONE_INFO, "呵护记录", "确定", stringBuffer2.toString());
				it.putExtra("info", tipDataModel);
				startActivity(it);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pending delayed messages (1, 101, 102) are removed last so none run after the activity
		// is gone.
		super.onDestroy();
		this.cloundView.des();
		TreeLoadingDialog.closeDialog();
		if (baseReceiver != null) {
			unregisterReceiver(baseReceiver);
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		// Sun and water taps check in order: dead tree, already done today, then loading;
		// currentminit is set before the request so waterSunToast times from the tap.
		switch (v.getId()) {
		case R.id.btn_worm_tip:
			btn_worm_tip.setVisibility(View.GONE);
			break;
		case R.id.bottom_operation_image1:
			// 晒太阳
			bottom_operation_image1.clearAnimation();
			if (treeInfo.getHealth() < 1) {
				Commtool.treeMessageBox(TreeMeActivity.this, "你的爱情树已经死亡，请使用复活药水复活或重新栽种");
			} else {
				if (!treeInfo.getActions().contains("2")) {
					if (!isLoading()) {
						currentminit = System.currentTimeMillis();
						startSunlightAnimation();
						// myType 4 routes the answer to handler case 4; no loading dialog, the sun
						// animation plays instead.
						treeAction(4, 2, 0, false);
					}
				} else {
					Commtool.treeMessageBox(TreeMeActivity.this, "今天已经晒过太阳了。");
				}
			}
			break;
		case R.id.bottom_operation_image2:
			// 浇水
			bottom_operation_image2.clearAnimation();
			if (treeInfo.getHealth() < 1) {
				Commtool.treeMessageBox(TreeMeActivity.this, "你的爱情树已经死亡，请使用复活药水复活或重新栽种");
			} else {
				if (!treeInfo.getActions().contains("3")) {
					if (!isLoading()) {
						currentminit = System.currentTimeMillis();
						startWaterAnimation();
						// myType 5 routes the answer to handler case 5.
						treeAction(5, 3, 0, false);
					}
				} else {
					Commtool.treeMessageBox(TreeMeActivity.this, "今天已经浇过水了。");
				}
			}
			break;
		case R.id.bottom_operation_image3:
			// 道具
			Intent it = new Intent(this, TreeChooseDialog.class);
			TipDataModeType tipDataModeType = TipDataModeType.TREE_PROP;
			it.putExtra("type", tipDataModeType);
			startActivity(it);
			break;
		case R.id.bottom_operation_image4:
			// 仓库
			Intent storeIntent = new Intent(TreeMeActivity.this, TreeChooseDialog.class);
			TipDataModeType storeType = TipDataModeType.TREE_STORE;
			storeIntent.putExtra("type", storeType);
			startActivity(storeIntent);
			break;
		case R.id.pro_rl:
			// 进度条点击
			if (!isLoading()) {
				TreeLoadingDialog.showDialog(this);
				loading = true;
				TreeHandler treeHandler = new TreeHandler(this, this, 37);
				treeHandler.getCareDays(SharedPreEditor.getUserInfo(this, "Uid"), treeInfo.getTreeId(), 1, 7, (Commtool.isNumeric(treeInfo.getHid())) ? treeInfo.getOtherUid() : null,
						SharedPreEditor.getUserInfo(this, "loginCode"));
			}
			break;
		case R.id.life_value_tv:
			// 生命值点击
			showLiftValueDialog(treeInfo.getHealth());
			break;
		case R.id.tree_title_left_img:
			this.finish();
			break;
		case R.id.tree_title_right_img2:
			// 排行榜
			Intent listIntent = new Intent(this, TreeListAndHistory.class);
			TipDataModeType listType = TipDataModeType.TREE_LIST;
			listIntent.putExtra("type", listType);
			startActivity(listIntent);
			break;
		case R.id.tree_title_right_img:
			// 消息中心
			userconfigShareprefence.setIntConfig("tree_message_count", 0);
			Intent itIntent = new Intent("com.xiehou.tree.message_record");
			sendBroadcast(itIntent);
			if (message_count > 0) {
				try {
					NotificationManager notifiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					notifiManager.cancel(41);
				} catch (Exception e) {
				}
			}
			// Reads the count just reset to 0, hiding the badge.
			setUnreadCnt();
			Intent historyIntent = new Intent(this, TreeListAndHistory.class);
			TipDataModeType historyType = TipDataModeType.TREE_HISTORY;
			historyIntent.putExtra("type", historyType);
			startActivity(historyIntent);
			break;
		case R.id.tree_title_right_img3:
			Intent itHelp = new Intent(this, TreeHelpActivity.class);
			startActivity(itHelp);
			break;
		case R.id.btn_replant:
			// 重新种植
			rePlant();
			break;
		case R.id.fruit_tree_view:
			tree_fruitlayout.btn_fruit_tip.setVisibility(View.GONE);
			// 收获果实
			if (treeInfo.getHealth() < 1) {
				Commtool.treeMessageBox(TreeMeActivity.this, "爱情树已经死亡，无法收果实");
			} else if (treeInfo.getHealth() < 50) {
				Commtool.treeMessageBox(TreeMeActivity.this, "爱情树即将死亡，无法收果实");
			} else if (treeInfo.getFruitNum() < 1) {
				Commtool.treeMessageBox(TreeMeActivity.this, "还没结果，等结果再来摘吧");
			} else {
				startStealAnimation();
				treeAction(11, 9, 0, false);
			}
			break;
		case R.id.btn_fruit_tip:
			tree_fruitlayout.btn_fruit_tip.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Each worm tap hides the worm tip and, when idle, sends the clear request as myType 9 with
	 * the loading dialog.
	 */
	public OnClickListener wormClick() {
		return new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_worm_tip.setVisibility(View.GONE);
				// 创建灭虫请求
				if (!isLoading()) {
					treeAction(9, 7, 0, true);
				}
			}
		};
	}

	/**
	 * Shows the "operation in progress" message as a side effect when busy, so callers only branch
	 * on the result.
	 */
	private boolean isLoading() {
		if (loading) {
			Commtool.treeMessageBox(this, R.string.operation_ing);
		}
		return loading;
	}

	@Override
	public void treeError(String errorMsg, int errorCode) {
		Message message = new Message();
		message.obj = errorMsg;
		message.what = 2;
		message.arg1 = errorCode;
		handler.sendMessage(message);
	}

	@Override
	public void treeOperation(Object data, Object extra, int what, int count) {
		if (what == 1) {
			treeInfo = (TreeInfo) data;
		}
		Message message = new Message();
		message.what = what;
		message.obj = data;
		message.getData().putInt("count", count);
		handler.sendMessage(message);
	}

	/**
	 * myType becomes the handler case for the answer, serviceType picks the server action, and
	 * code carries a prop or gift code or 0.
	 */
	private void treeAction(int myType, int serviceType, int code, boolean dialog) {
		if (!isLoading()) {
			loading = true;
			if (dialog) {
				TreeLoadingDialog.showDialog(this);
			}
			TreeHandler treeHandler = new TreeHandler(this, this, myType);
			treeHandler.actionSelf(serviceType, SharedPreEditor.getUserInfo(this, "Uid"), treeInfo.getTreeId(), SharedPreEditor.getUserInfo(this, "loginCode"), code);
		}
	}

	/**
	 * 通过交易接口执行爱情树操作
	 */
	private void treeActionTrade(int myType, int serviceType, int code, boolean dialog) {
		// Same flow through the trade handler, whose cost confirmations arrive in
		// handlerTradeError.
		if (!isLoading()) {
			loading = true;
			if (dialog) {
				TreeLoadingDialog.showDialog(this);
			}
			TreeHandlerTrade treeHandler = new TreeHandlerTrade(this, this, myType);
			treeHandler.actionSelf(serviceType, SharedPreEditor.getUserInfo(this, "Uid"), treeInfo.getTreeId(), SharedPreEditor.getUserInfo(this, "loginCode"), code);
		}
	}

	/**
	 * 确认花费后重新提交交易操作
	 */
	private void treeAction(final JSONObject jsonObject, final int costJewel, final int myType) {
		// Resubmits the JSON from a trade answer with the confirmed jewel cost, always with the
		// loading dialog.
		if (!isLoading()) {
			loading = true;
			TreeLoadingDialog.showDialog(this);
			TreeHandlerTrade treeHandler = new TreeHandlerTrade(this, this, myType);
			treeHandler.actionSelf(jsonObject, costJewel);
		}
	}

	/**
	 * 爱心换生命值
	 */
	private void exchangeLove() {
		// Sent as myType 10 so case 10 updates heartCount.
		if (!isLoading()) {
			loading = true;
			TreeLoadingDialog.showDialog(this);
			TreeHandler treeHandler = new TreeHandler(this, this, 10);
			treeHandler.actionSelf(8, SharedPreEditor.getUserInfo(this, "Uid"), treeInfo.getTreeId(), SharedPreEditor.getUserInfo(this, "loginCode"), 0);
		}
	}

	/**
	 * 爱心兑换果实
	 * 
	 * @param fruitType
	 *            果实类型
	 */
	private void exchangeFruit(int fruitType, int code) {
		// Uses the gift type as the exchange code; the answer comes back as myType 12.
		if (!isLoading()) {
			loading = true;
			TreeLoadingDialog.showDialog(this);
			TreeHandler treeHandler = new TreeHandler(this, this, 12);
			treeHandler.exchangeFruit(fruitType, code, SharedPreEditor.getUserInfo(this, "loginCode"), SharedPreEditor.getUserInfo(this, "Uid"), treeInfo.getTreeId(), 10);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode: 3 replants, 8 revives with the revive item's gift code, and 9
		// opens recharge.
		switch (resultCode) {
		case 3:
			treeAction(3, 1, 0, true);
			break;
		case 8:
			treeAction(8, 6, treeInfo.getReviveItem().getGiftCode(), true);
			break;
		case 9:
			Intent it = new Intent(this, RechargeMainActivity.class);
			startActivity(it);
			break;
		}
	}

	/**
	 * The badge caps at 50; for example 73 unread shows "50".
	 */
	private void setUnreadCnt() {
		message_count = userconfigShareprefence.getIntConfig("tree_message_count", 0);
		if (message_count > 0) {
			unread_tv.setVisibility(View.VISIBLE);
			unread_tv.setText(String.valueOf(message_count <= 50 ? message_count : 50));
		} else {
			unread_tv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onReceive(Intent intent) {
		// Every broadcast is ignored while treeInfo is null.
		if (treeInfo != null) {
			if (intent.getAction().equals("com.xiehou.tree.buy.healt_solution")) {
				// 使用生命药水
				if (intent.getExtras() != null && intent.getExtras().get("prop") != null) {
					if (treeInfo.getHealth() >= 100) {
						Commtool.treeMessageBox(TreeMeActivity.this, "生命值已满");
					} else {
						// Stored before the request so case 7 can read the add value when the
						// answer arrives.
						treeProp = (TreeProp) (intent.getExtras().get("prop"));
						treeActionTrade(7, 5, treeProp.getCode(), true);
					}
				}
			} else if (intent.getAction().equals("com.xiehou.tree.exchange_fruit")) {
				// 爱心兑换果实
				if (intent.getExtras() != null && intent.getExtras().get("giftInfo") != null) {
					GiftInfo giftInfo = (GiftInfo) (intent.getExtras().get("giftInfo"));
					exchangeFruit(intent.getIntExtra("fruitType", 1), giftInfo.getType());
				}
			} else if (intent.getAction().equals("com.xiehou.tree.exchange_love")) {
				// 爱心兑换生命值
				if (treeInfo.getHealth() >= 100) {
					Commtool.treeMessageBox(TreeMeActivity.this, "生命值已满，无须兑换");
				} else {
					heartCount = intent.getIntExtra("count", 0);
					exchangeLove();
				}
			} else if (intent.getAction().equals("com.xiehou.tree.fertilize_self")) {
				// 使用化肥
				if (intent.getExtras() != null && intent.getExtras().get("prop") != null) {
					treeProp = (TreeProp) (intent.getExtras().get("prop"));
					treeActionTrade(6, 4, treeProp.getCode(), true);
				}
			} else if (intent.getAction().equals("com.xiehou.tree.get_treeinfo")) {
				// 刷爱情树
				if (!getInfo) {
					getInfo = true;
					getTreeInfo(false);
				}
			} else if (intent.getAction().equals("com.xiehou.tree.upgrade")) {
				// 升级
				levelUpgradeToast(false);
				getTreeInfo(false);
			} else if (intent.getAction().equals("com.xiehou.tree.revive_self")) {
				// 使用复活药水
				if (treeInfo.getHealth() > 0) {
					Commtool.treeMessageBox(TreeMeActivity.this, "树还未死亡，无法使用复活药水");
				} else if (treeInfo.getReviveItem() == null) {
					Log.v("TreeMeActivity", "复活失败");
				} else {
					treeActionTrade(8, 6, treeInfo.getReviveItem().getGiftCode(), true);
				}
			} else if (intent.getAction().equals("com.xiehou.tree.finish")) {
				this.finish();
			} else if (intent.getAction().equals("com.xiehou.tree.message_record")) {
				setUnreadCnt();
			}
		}
	}

	@Override
	public void handlerTradeError(JSONObject jsonObject, int code, int myType, int costJewel, int costBean) {
		// Packs the trade answer for handler case 1000001, with myType in arg2 so the resubmit
		// keeps the same case.
		Message message = new Message();
		message.what = 1000001;
		message.obj = jsonObject;
		message.arg1 = code;
		message.arg2 = myType;
		message.getData().putInt("costJewel", costJewel);
		message.getData().putInt("costBean", costBean);
		handler.sendMessage(message);
	}

}
