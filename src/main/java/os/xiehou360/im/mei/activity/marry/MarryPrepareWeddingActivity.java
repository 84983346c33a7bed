/*
 * Runs the screen where a couple prepares their wedding. It has five slots: the groom's gift, the
 * ring, the bride's dowry, the wedding package and the invitations, and each slot shows either an
 * add placeholder or the chosen item. onCreate builds a MarryInfo from the current user and the
 * partner extras, then asks MarryOperation for the current choices. Responses come back through
 * despatch and handleErrorInfo, which post to the handler, so all view updates run on the main
 * thread that created it. Picking or replacing an item opens a list screen for a result, and
 * onActivityResult writes the returned GiftInfo into marryInfo and redraws that slot. Starting the
 * marriage needs all five slots filled; on success it broadcasts a data change and moves on to
 * MarryWeddingSiteActivity.
 */
package os.xiehou360.im.mei.activity.marry;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.MarryOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.GiftInfo;
import com.cn.nortenex.andengine.model.MarryInfo;
import com.branevia.imageview.loader.ImageLoader;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BaseReceiver;
import os.xiehou360.im.mei.broadcast.IBroadcastReceiveListener;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.AddDowryView;
import os.xiehou360.im.mei.widget.CommDialog;
import os.xiehou360.im.mei.widget.CommListviewDialog;
import os.xiehou360.im.mei.widget.PullToFreshScrollView;

//新人准备婚礼界面
public class MarryPrepareWeddingActivity extends BaseActivity implements View.OnClickListener, HttpMsg, IBroadcastReceiveListener {
	
	/**
	 * Created in InitHandler on the main thread. Every response from despatch and handleErrorInfo
	 * passes through it, and each message first clears the loading state and ends the
	 * pull-to-refresh animation.
	 */
	private Handler handler;
	/**
	 * Holds both partners' ids, names and heads plus the five chosen items. The begin-marriage
	 * click checks that all five are non-null, and the whole object is handed to the wedding site
	 * screen.
	 */
	private MarryInfo marryInfo; //初始婚礼信息
	/**
	 * These are empty-slot placeholders. Each one is visible only while its matching item in
	 * marryInfo is null; otherwise it is hidden and the filled view beside it is shown.
	 */
	private AddDowryView add_dowry_view1,add_dowry_view2,add_dowry_view3,add_dowry_view4,add_dowry_view5;
	private ImageView dowry_gift1,dowry_gift2,dowry_gift3,wedding_img,invitations_img;
	private TextView wedding_name_tv,wedding_price_tv,wedding_dec_tv,invitations_name_tv,invitations_price_tv,invitations_dec_tv;
	private LinearLayout set_wedding_ll,invitations_ll,begin_marry_ll;
	private PullToFreshScrollView fresh_scrollview;
	private View view;
	private CommDialog commDialog;
	private BaseReceiver baseReceiver;
	private ImageLoader imageLoader;
	private CommListviewDialog commListviewDialog;
	/**
	 * There is only one option, so any item tapped in the list dialog leads to the replace
	 * confirmation.
	 */
	private String[] operationStrings = {"更换"};
	
	@Override
	protected void onDestroy() {
		// Dropping every queued message first stops late network responses from touching the views
		// of an activity that is being destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
		// The receiver was registered in onCreate, so it is unregistered here to match.
		if (baseReceiver != null)
			unregisterReceiver(baseReceiver);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_marry_prepare_wedding);
		// The current user always fills the uid side and the partner comes from the intent extras.
		// The level starts at 0.
		marryInfo = new MarryInfo();
		marryInfo.setUid(getMyUid());
		marryInfo.setName(getMyName());
		marryInfo.setHead(SharedPreEditor.getUserInfo(getApplicationContext(), "Head"));
		marryInfo.setUidOther(getIntent().getStringExtra("uidOther"));
		marryInfo.setNameOther(getIntent().getStringExtra("nameOther"));
		marryInfo.setHeadOther(getIntent().getStringExtra("headOther"));
		marryInfo.setMarryLevel(0);
		imageLoader = ImageLoader.getInstance(getApplicationContext());
		// Only the wedding_begin action is registered; onReceive reacts to it by offering to jump
		// to the wedding site.
		baseReceiver = new BaseReceiver(this, this);
		String[] fiter = { "com.xiehou.marry.wedding_begin"};
		baseReceiver.register(fiter);
		// The handler must exist before the request below, because despatch posts to it.
		// initWidget must run before fresh(), because it assigns fresh_scrollview.
		InitHandler();
		initWidget();
		fresh_scrollview.fresh();
		// Setting loading makes the guards in onClick and beginMarryWedding ignore taps while the
		// first request is outstanding.
		loading = true;
		MarryOperation marryOperation = new MarryOperation(getApplicationContext(),this, 2202);
		// This is the same request that a pull-to-refresh sends, so the first load and a refresh
		// follow the same handler path.
		marryOperation.getWeddingSideInfo(4, marryInfo.getUid(), marryInfo.getUidOther(), 1);
	}
	
	private void initWidget() {
		findTitleView();
		fresh_scrollview = (PullToFreshScrollView) findViewById(R.id.fresh_scrollview);
		// The slot views live in this separately inflated layout, added to the scroll view, so
		// they are looked up through view.findViewById. begin_marry_ll sits outside it and is
		// found on the activity.
		view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.marry_view_prepare_wedding, null);
		fresh_scrollview.addChild(view, 1);
		fresh_scrollview.setonRefreshListener(new PullToFreshScrollView.OnRefreshListener() {
			public void onRefresh() {
				MarryOperation marryOperation = new MarryOperation(getApplicationContext(),MarryPrepareWeddingActivity.this, 2202);
				marryOperation.getWeddingSideInfo(4, marryInfo.getUid(), marryInfo.getUidOther(), 1);
			}
		});
		add_dowry_view1 = (AddDowryView) view.findViewById(R.id.add_dowry_view1);
		dowry_gift1 = (ImageView) view.findViewById(R.id.dowry_gift1);
		add_dowry_view2 = (AddDowryView) view.findViewById(R.id.add_dowry_view2);
		dowry_gift2 = (ImageView) view.findViewById(R.id.dowry_gift2);
		add_dowry_view3 = (AddDowryView) view.findViewById(R.id.add_dowry_view3);
		dowry_gift3 = (ImageView) view.findViewById(R.id.dowry_gift3);
		add_dowry_view4 = (AddDowryView) view.findViewById(R.id.add_dowry_view4);
		set_wedding_ll = (LinearLayout) view.findViewById(R.id.set_wedding_ll);
		wedding_img = (ImageView) view.findViewById(R.id.wedding_img);
		wedding_name_tv = (TextView) view.findViewById(R.id.wedding_name_tv);
		wedding_price_tv = (TextView) view.findViewById(R.id.wedding_price_tv);
		wedding_dec_tv = (TextView) view.findViewById(R.id.wedding_dec_tv);
		add_dowry_view5 = (AddDowryView) view.findViewById(R.id.add_dowry_view5);
		invitations_ll = (LinearLayout) view.findViewById(R.id.invitations_ll);
		invitations_img = (ImageView) view.findViewById(R.id.invitations_img);
		invitations_name_tv = (TextView) view.findViewById(R.id.invitations_name_tv);
		invitations_price_tv = (TextView) view.findViewById(R.id.invitations_price_tv);
		invitations_dec_tv = (TextView) view.findViewById(R.id.invitations_dec_tv);
		
		//改变成透明背景的按钮
		begin_marry_ll = (LinearLayout) findViewById(R.id.begin_marry_ll);
		begin_marry_ll.setBackgroundColor(getResources().getColor(R.color.trans_black));
		
		title_left_tv.setText(R.string.back);
		title_tv.setText(R.string.prepare_wedding);
		title_right_tv.setVisibility(View.GONE);
		
		// Three square items share the row. For example, a 1080 px screen at density 3 loses 24 dp
		// = 72 px, giving (1080 - 72) / 3 = 336 px per side.
		int item_width = ((screenWidth-Commtool.dip2px(getApplicationContext(), 24))/3);//底部item宽度
		LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(item_width, item_width);
		// The second and third items in the first row get a 6 dp left margin. Slots 1, 4 and 5
		// start their rows with no margin.
		LinearLayout.LayoutParams itemLayoutParamsMartin = new LinearLayout.LayoutParams(item_width, item_width);
		itemLayoutParamsMartin.setMargins(Commtool.dip2px(getApplicationContext(), 6), 0,0,0);
		// The wedding and invitations rows span the full width, with height equal to one item's
		// width.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, item_width);
		add_dowry_view1.setLayoutParams(itemLayoutParams);
		dowry_gift1.setLayoutParams(itemLayoutParams);
		add_dowry_view2.setLayoutParams(itemLayoutParamsMartin);
		dowry_gift2.setLayoutParams(itemLayoutParamsMartin);
		add_dowry_view3.setLayoutParams(itemLayoutParamsMartin);
		dowry_gift3.setLayoutParams(itemLayoutParamsMartin);
		add_dowry_view4.setLayoutParams(itemLayoutParams);
		set_wedding_ll.setLayoutParams(layoutParams);
		add_dowry_view5.setLayoutParams(itemLayoutParams);
		invitations_ll.setLayoutParams(layoutParams);
		invitations_img.setLayoutParams(itemLayoutParams);
		wedding_img.setLayoutParams(itemLayoutParams);
		
		title_left_tv.setOnClickListener(this);
		dowry_gift1.setOnClickListener(this);
		dowry_gift2.setOnClickListener(this);
		dowry_gift3.setOnClickListener(this);
		set_wedding_ll.setOnClickListener(this);
		invitations_ll.setOnClickListener(this);
		begin_marry_ll.setOnClickListener(this);
		
		// Each placeholder receives its index, and getAddClickListener turns that index into the
		// right chooser call.
		add_dowry_view1.setContent(1, getAddClickListener(1));
		add_dowry_view2.setContent(2, getAddClickListener(2));
		add_dowry_view3.setContent(3, getAddClickListener(3));
		add_dowry_view4.setContent(4, getAddClickListener(4));
		add_dowry_view5.setContent(5, getAddClickListener(5));
	}

	//开始结婚
	private void beginMarryWedding() {
		// The loading guard stops a second marryAction request while one is still pending.
		if (loading)
			return;
		setLoading(R.string.loading_data, "正在加载数据，请稍后...");
		MarryOperation marryOperation = new MarryOperation(getApplicationContext(),this, 2209);
		// The partner id is whichever of uid and uidOther is not the current user. Because
		// onCreate sets uid from getMyUid, this picks uidOther here.
		marryOperation.marryAction(getMyUid(), getMyUid().equals(marryInfo.getUid()) ? marryInfo.getUidOther() : marryInfo.getUid(), 7, getLoginKey(), -1, 0, null, -1);
	}

	private void InitHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// This runs for errors too, so a failed request still releases the loading state
				// and the refresh header.
				setUnloading();
				fresh_scrollview.onRefreshComplete();
				switch (msg.what) {
					case 100000:
						// 100000 comes only from handleErrorInfo, and the server's info text is
						// shown as a toast.
						XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
						break;
					case 2202:
						// Only the fields present in the response overwrite marryInfo, so a slot
						// the response leaves null keeps any local choice.
						if (msg.obj != null) {
							MarryInfo myMarryInfo = (MarryInfo) msg.obj;
							if (myMarryInfo.getGiftDowryGirl() != null) {
								marryInfo.setGiftDowryGirl(myMarryInfo.getGiftDowryGirl());
								DowryGiftGirl();
							}
							if (myMarryInfo.getGiftDowryBoy() != null) {
								marryInfo.setGiftDowryBoy(myMarryInfo.getGiftDowryBoy());
								DowryGiftBoy();
							}
							if (myMarryInfo.getGiftRing() != null) {
								marryInfo.setGiftRing(myMarryInfo.getGiftRing());
								DowryMarryRing();
							}
							if (myMarryInfo.getGiftWedding() != null) {
								marryInfo.setGiftWedding(myMarryInfo.getGiftWedding());
								setWeddingGiftContent();
							}
							if (myMarryInfo.getGiftInvitations() != null) {
								marryInfo.setGiftInvitations(myMarryInfo.getGiftInvitations());
								setInvitationsContent();
							}
						}
						break;
					case 2209:
						// The data change is broadcast before opening the site screen, and
						// finish() keeps back navigation from returning to this finished
						// preparation page.
						Intent it1 = new Intent("com.xiehou.marry.data_change");
						sendBroadcast(it1);
						Intent itIntent = new Intent(MarryPrepareWeddingActivity.this,MarryWeddingSiteActivity.class);
						itIntent.putExtra("self", true);
						itIntent.putExtra("marryInfo", marryInfo);
						startActivity(itIntent);
						finish();
						break;

				}
			}
		};
	}

	//婚礼提供
	private void setWeddingGiftContent() {
		// When the item is null, the placeholder is shown; otherwise the filled row is shown with
		// its image, name, price and description.
		if (marryInfo.getGiftWedding() == null) {
			add_dowry_view4.setVisibility(View.VISIBLE);
			set_wedding_ll.setVisibility(View.GONE);
		}
		else {
			add_dowry_view4.setVisibility(View.GONE);
			set_wedding_ll.setVisibility(View.VISIBLE);
			imageLoader.download(marryInfo.getGiftWedding().getGiftImage(), wedding_img, R.drawable.img_default);
			wedding_name_tv.setText(marryInfo.getGiftWedding().getGiftName());
			// A unit of 2 picks the first label and any other unit picks the second. For example,
			// price 520 with unit 2 shows "520钻石".
			wedding_price_tv.setText(marryInfo.getGiftWedding().getGiftPrice()+(marryInfo.getGiftWedding().getGiftUnit() == 2 ? "钻石":"魔豆"));
			wedding_dec_tv.setText(marryInfo.getGiftWedding().getGiftDes());
		}
	}
	
	//喜帖
	private void setInvitationsContent() {
		if (marryInfo.getGiftInvitations() == null) {
			add_dowry_view5.setVisibility(View.VISIBLE);
			invitations_ll.setVisibility(View.GONE);
		}
		else {
			add_dowry_view5.setVisibility(View.GONE);
			invitations_ll.setVisibility(View.VISIBLE);
			imageLoader.download(marryInfo.getGiftInvitations().getGiftImage(), invitations_img, R.drawable.img_default);
			invitations_name_tv.setText(marryInfo.getGiftInvitations().getGiftName());
			invitations_price_tv.setText(marryInfo.getGiftInvitations().getGiftPrice()+(marryInfo.getGiftInvitations().getGiftUnit() == 2 ? "钻石":"魔豆"));
			invitations_dec_tv.setText(marryInfo.getGiftInvitations().getGiftDes());
		}
	}
	
	//男方彩礼
	private void DowryGiftBoy() {
		// This is the same toggle pattern as the wedding slot, but it shows only the gift image.
		if (marryInfo.getGiftDowryBoy() == null) {
			add_dowry_view1.setVisibility(View.VISIBLE);
			dowry_gift1.setVisibility(View.GONE);
		}
		else {
			add_dowry_view1.setVisibility(View.GONE);
			dowry_gift1.setVisibility(View.VISIBLE);
			imageLoader.download(marryInfo.getGiftDowryBoy().getGiftImage(), dowry_gift1, R.drawable.img_default);
		}
	}
	
	//结婚戒指
	private void DowryMarryRing() {
		// The ring slot uses the same toggle, driven by getGiftRing.
		if (marryInfo.getGiftRing() == null) {
			add_dowry_view2.setVisibility(View.VISIBLE);
			dowry_gift2.setVisibility(View.GONE);
		}
		else {
			add_dowry_view2.setVisibility(View.GONE);
			dowry_gift2.setVisibility(View.VISIBLE);
			imageLoader.download(marryInfo.getGiftRing().getGiftImage(), dowry_gift2, R.drawable.img_default);
		}
	}
	
	//女方陪嫁
	private void DowryGiftGirl() {
		// The dowry slot uses the same toggle, driven by getGiftDowryGirl.
		if (marryInfo.getGiftDowryGirl() == null) {
			add_dowry_view3.setVisibility(View.VISIBLE);
			dowry_gift3.setVisibility(View.GONE);
		}
		else {
			add_dowry_view3.setVisibility(View.GONE);
			dowry_gift3.setVisibility(View.VISIBLE);
			imageLoader.download(marryInfo.getGiftDowryGirl().getGiftImage(), dowry_gift3, R.drawable.img_default);
		}
	}
	
	//选择喜帖
	private void chooseWedding(int type,boolean replace) {
		// Opens the invitations or wedding list with request code 1313. The uid and name extras
		// always name the partner as seen from the logged-in user.
		Intent it = new Intent(MarryPrepareWeddingActivity.this,MarryWeddingInvitationsListActivity.class);
		it.putExtra("type", type);
		// The comparison uses the stored Uid; when it matches marryInfo's uid, the other side is
		// sent.
		if (marryInfo.getUid().equals(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"))) {
			it.putExtra("uid", marryInfo.getUidOther());
			it.putExtra("name", marryInfo.getNameOther());
		} else {
			it.putExtra("uid", marryInfo.getUid());
			it.putExtra("name", marryInfo.getName());
		}
		it.putExtra("replace", replace);
		startActivityForResult(it, 1313);
	}
	
	//选择礼品
	private void chooseGift(int type,boolean replace) {
			// This mirrors chooseWedding but opens the gift chooser. replace tells that screen
			// whether an existing item is being swapped.
			Intent it = new Intent(MarryPrepareWeddingActivity.this,MarryChooseGiftActivity.class);
			it.putExtra("type", type);
			// 一方进入时uid传的是结婚对方id
			if (marryInfo.getUid().equals(SharedPreEditor.getUserInfo(getApplicationContext(), "Uid"))) {
				it.putExtra("uid", marryInfo.getUidOther());
				it.putExtra("name", marryInfo.getNameOther());
			} else {
				it.putExtra("uid", marryInfo.getUid());
				it.putExtra("name", marryInfo.getName());
			}
			it.putExtra("replace", replace);
			// The chosen item comes back through onActivityResult.
			startActivityForResult(it, 1313);
	}

	/**
	 * Maps a placeholder index to a chooser call: 1, 2 and 3 open gift types 2, 3 and 4; 4 and 5
	 * open wedding types 4 and 5; any other index does nothing.
	 */
	private View.OnClickListener getAddClickListener(final int type) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				switch(type){
					case 1:
						chooseGift(2,false);
						break;
					case 2:
						chooseGift(3,false);
						break;
					case 3:
						chooseGift(4,false);
						break;
					case 4:
						chooseWedding(4,false);
						break;
					case 5:
						chooseWedding(5,false);
						break;
					default:
						break;
				}
			}
		};
	}
	
	@Override
	public void despatch(Object data, Object info, Object extra, int what, int first, int second) {
		// The what value selects the handler branch and only data is forwarded; info, extra, first
		// and second are not used.
		Message message = new Message();
		message.what = what;
		message.obj = data;
		handler.sendMessage(message);
	}

	@Override
	public void handleErrorInfo(String info, int errorCode, int extra) {
		// Every error is routed to the handler's 100000 branch, which shows info as a toast.
		Message message = new Message();
		message.what = 100000;
		message.obj = info;
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.title_left_tv:
				finish();
				break;
			case R.id.begin_marry_ll:
				// All five items must be set before beginMarryWedding runs; if any one is missing,
				// only a toast appears.
				if(marryInfo.getGiftDowryBoy() == null || marryInfo.getGiftDowryGirl() == null
						|| marryInfo.getGiftRing() == null || marryInfo.getGiftWedding() == null || marryInfo.getGiftInvitations() == null)
					XiehouApplication.getInstance().showToast("婚礼准备尚未完成，无法结婚");
				else
					beginMarryWedding();
				break;
			//男方彩礼
			case R.id.dowry_gift1:
				// Filled slots can be replaced only when no load is in progress. The gift flag and
				// type passed on decide which chooser opens.
				if (loading)
					break;
				showOperationDialog(true, 2);
				break;
			//结婚戒指
			case R.id.dowry_gift2:
				if (loading)
					break;
				showOperationDialog(true, 3);
				break;
			//女方陪嫁
			case R.id.dowry_gift3:
				if (loading)
					break;
				showOperationDialog(true, 4);
				break;
			//婚礼提供
			case R.id.set_wedding_ll:
				if (loading)
					break;
				showOperationDialog(false, 4);
				break;
			case R.id.invitations_ll:
				if (loading)
					break;
				showOperationDialog(false, 5);
				break;
		}
	}

	/**
	 * The list dialog is created once and reused. Its item listener is set again on every show, so
	 * it carries the gift flag and type of the slot just tapped.
	 */
	private void showOperationDialog(boolean gift, int type) {
		if (commListviewDialog == null)
			commListviewDialog = new CommListviewDialog(this);
		commListviewDialog.showDialogList(operationStrings,R.string.operation);
		commListviewDialog.setOnitemClick(getOniteClickListener(gift, type));
	}
	
	/**
	 * position is ignored because the single option always means replace.
	 */
	private AdapterView.OnItemClickListener getOniteClickListener(final boolean gift, final int type) {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (commListviewDialog != null)
					commListviewDialog.dismiss();
				// The confirm dialog is also created lazily and shared with the wedding_begin
				// prompt in onReceive.
				if (commDialog == null)
					commDialog = new CommDialog(MarryPrepareWeddingActivity.this);
				commDialog.showDialogComm(getChooseGiftClickListener(gift, type), -3, null,null);
			}
		};
	}
	
	private View.OnClickListener getChooseGiftClickListener(final boolean gift, final int type) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When confirmed, replace=true is passed, and gift picks chooseGift over
				// chooseWedding.
				commDialog.dismiss();
				if (gift)
					chooseGift(type, true);
				else
					chooseWedding(type, true);
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results returned with code 1313 are handled. The returned type picks the slot: 1 is
		// the groom's gift, 2 the ring, 3 the dowry, 4 the wedding and 5 the invitations. Any
		// other type is ignored.
		if (resultCode == 1313) {
			GiftInfo giftInfo = (GiftInfo)data.getExtras().get("giftInfo");
			int type = data.getIntExtra("type", 0);
			switch(type) {
				case 1:
					marryInfo.setGiftDowryBoy(giftInfo);
					DowryGiftBoy();
					break;
				case 2:
					marryInfo.setGiftRing(giftInfo);
					DowryMarryRing();
					break;
				case 3:
					marryInfo.setGiftDowryGirl(giftInfo);
					DowryGiftGirl();
					break;
				case 4:
					marryInfo.setGiftWedding(giftInfo);
					setWeddingGiftContent();
					break;
				case 5:
					marryInfo.setGiftInvitations(giftInfo);
					setInvitationsContent();
					break;
			}
		}
	}
	
	/**
	 * Used only by the wedding_begin prompt. Confirming it takes the same path as a successful
	 * marryAction: broadcast, open the site screen as self, then finish.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			commDialog.dismiss();
			Intent it2 = new Intent("com.xiehou.marry.data_change");
			sendBroadcast(it2);
			Intent it = new Intent(MarryPrepareWeddingActivity.this,
					MarryWeddingSiteActivity.class);
			it.putExtra("marryInfo", marryInfo);
			it.putExtra("self", true);
			startActivity(it);
			finish();
		}
	};
	
	@Override
	public void onReceive(Intent intent) {
		// When the partner has started the wedding, a prompt shows the partner's name, and
		// confirming it leaves through onClickListener.
		if (intent.getAction().equals("com.xiehou.marry.wedding_begin")) {
			if (commDialog == null)
				commDialog = new CommDialog(this);
			commDialog.showDialogComm(onClickListener, 51,marryInfo.getNameOther() + "已经开始了婚礼接受祝福，赶快开始结婚吧！", null);
		} 
	}

}
