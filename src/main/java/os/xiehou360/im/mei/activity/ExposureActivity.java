/*
 * An Android screen that lets the user buy one of three paid "exposure" tiers with their bean
 * balance and share a promotion message to Sina Weibo, QQ Zone or Renren. onCreate starts two
 * requests: a tier query through ExposureOperation and a balance lookup through RealInfo. Network
 * callbacks (despatch, handleErrorInfo, despatchBeanIntegral and the share-result listeners) only
 * post Messages to mHandler, which updates views and the stored balance. The shared `step` field
 * decides which handler case a despatch result reaches, so it must be set before each request.
 * Share clicks without a saved token start a partner login whose result comes back through
 * callbackActivity.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.ExposureOperation;
import com.cn.nortenex.andengine.entity.RealInfo;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.HttpMsg_Bean;
import com.cn.nortenex.andengine.model.ExposureInfo;
import com.renren.api.connect.android.Renren;
import com.tencent.weibo.oauthv1.OAuthV1;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import os.android.moauth.IonResult;
import os.android.moauth.PartnerInfo;
import os.android.moauth.PartnerTools;
import os.android.moauth.TposshareEditor;
import os.android.tpos.moauth.qovd.Renrennet;
import os.android.tpos.moauth.sina.Sinaweibo;
import os.android.tpos.moauth.sina.WeiboResult;
import os.android.tpos.moauth.tencent.qzone.Tencentqzone;
import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.LoginShareInfo;

public class ExposureActivity extends Activity implements OnClickListener,HttpMsg,IonResult,HttpMsg_Bean {

	// 分享页面
	private RelativeLayout sina_rl;
	private RelativeLayout qq_rl;
	private RelativeLayout renren_rl;
	// 20魔豆段
	private RelativeLayout twenty_rl;
	private TextView twenty_tv;
	private TextView twenty_value_tv;
	// 50魔豆段
	private RelativeLayout fifty_rl;
	private TextView fifty_tv;
	private TextView fifty_value_tv;
	// 100魔豆段
	private RelativeLayout hundred_rl;
	private TextView hundred_tv;
	private TextView hundred_value_tv;

	private String shareContent;
	private ImageButton title_left_imgbtn;
	private TextView title_text;
	private Button title_right_btn;
	private TextView my_gold;
	
	
	private UserconfigShareprefence userconfigShareprefence;
	// 消息类型：错误、查询、购买、魔豆余额
	int step;
	private final int ERROR=1;
	private final int QUERTY=2;
	private final int BUY=3;
	private final int BEAN=4;
	private Handler mHandler;
	/**
	 * True while a request is in flight; the handler clears it on every message it handles, and
	 * the tier rows ignore taps while it is set.
	 */
	private boolean loading;
	ExposureOperation exposureOperation;
	//以下是请求得到的结果
	private List<ExposureInfo> exposureInfos;
	
	/**
	 * Set only when a Tencentqzone login is started, so onDestroy knows qzone exists and has
	 * receivers to unregister.
	 */
	private boolean isDestroy=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exposure);
		MobclickAgent.updateOnlineConfig(this);
		userconfigShareprefence=new UserconfigShareprefence(this);
		// The message embeds the current user's Uid read from SharedPreEditor at creation time.
		shareContent = "@示例官方  我在[魅]，我的魅ID是："
				+ SharedPreEditor.getUserInfo(ExposureActivity.this, "Uid")
				+ "。这里美女如云，好玩多多，更能兑换iphone5等时尚礼品！我刚刚上传了相片，大家支持下我吧！[安卓手机下载：http://download.example/app]";
		initFind();
		title_text.setText("曝光");
		title_left_imgbtn.setVisibility(View.VISIBLE);
		title_right_btn.setVisibility(View.GONE);
		
		title_left_imgbtn.setOnClickListener(this);
		sina_rl.setOnClickListener(this);
		qq_rl.setOnClickListener(this);
		renren_rl.setOnClickListener(this);
		twenty_rl.setOnClickListener(this);
		fifty_rl.setOnClickListener(this);
		hundred_rl.setOnClickListener(this);
		
		
		// The handler must exist before either request below is started, because their callbacks
		// post to it.
		initHandler();
		// despatch tags its result with `step`, so setting QUERTY here routes the tier list to the
		// QUERTY case.
		step=QUERTY;
		loading=true;
		CommLoadingDialog.showDialog(this, "正在加载数据", R.string.about);
		exposureOperation=new ExposureOperation(this, this, QUERTY);
		exposureOperation.showSelfList(SharedPreEditor.getUserInfo(this, "Uid"));
		// Shows the cached balance at once; the BEAN message from the RealInfo lookup replaces it
		// when it arrives.
		my_gold.setText("魔豆余额:  "+String.valueOf(userconfigShareprefence.getIntValue("balance", 0)));
		RealInfo realInfo=new RealInfo(this, this);
		realInfo.getDynamicNun(SharedPreEditor.getUserInfo(this, "Uid"));
		
		
	}

	/**
	 * Paired with onPause so the analytics agent records this screen's session.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	};

	/**
	 * findTextview runs first so the tier labels are bound before any handler message can call
	 * initTextview.
	 */
	private void initFind() {
		findTextview();
		title_left_imgbtn = (ImageButton) findViewById(R.id.title_left_imgbtn);
		title_text = (TextView) findViewById(R.id.title_text);
		title_right_btn = (Button) findViewById(R.id.title_right_btn);
		my_gold=(TextView) findViewById(R.id.my_gold);
		sina_rl = (RelativeLayout) findViewById(R.id.sina_rl);
		qq_rl = (RelativeLayout) findViewById(R.id.qq_rl);
		renren_rl = (RelativeLayout) findViewById(R.id.renren_rl);
		twenty_rl = (RelativeLayout) findViewById(R.id.twenty_rl);
		fifty_rl = (RelativeLayout) findViewById(R.id.fifty_rl);
		hundred_rl = (RelativeLayout) findViewById(R.id.hundred_rl);
	}
	
	/**
	 * Assumes exactly three entries, which the QUERTY case checks before calling; each label gets
	 * the tier name plus "花费" and each value view the tier's price string.
	 */
	private void initTextview(){
		//20魔豆段
		twenty_tv.setText(exposureInfos.get(0).getName()+"花费");
		twenty_value_tv.setText(exposureInfos.get(0).getUnitPrice());
		//50魔豆段
		fifty_tv.setText(exposureInfos.get(1).getName()+"花费");
		fifty_value_tv.setText(exposureInfos.get(1).getUnitPrice());
		//100魔豆段
		hundred_tv.setText(exposureInfos.get(2).getName()+"花费");
		hundred_value_tv.setText(exposureInfos.get(2).getUnitPrice());
		
	}
	
	private void findTextview(){
		twenty_tv=(TextView) findViewById(R.id.twenty_tv);
		fifty_tv=(TextView) findViewById(R.id.fifty_tv);
		hundred_tv=(TextView) findViewById(R.id.hundred_tv);
		
		twenty_value_tv=(TextView) findViewById(R.id.twenty_value_tv);
		fifty_value_tv=(TextView) findViewById(R.id.fifty_value_tv);
		hundred_value_tv=(TextView) findViewById(R.id.hundred_value_tv);
		
		
	}
	
	/**
	 * The Handler is created on the thread running onCreate, so every view and preference update
	 * below runs there even though the callbacks that post these messages may not.
	 */
	private void initHandler(){
		mHandler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message, including share results and balance updates, closes the loading
				// dialog and re-enables the tier rows.
				CommLoadingDialog.closeDialog();
				loading=false;
				switch (msg.what) {
				
				case QQ_SHARE_RESULT: {
					Map<String, String> result = new HashMap<String, String>();
					result.put("share_type", "qq空间");
					MobclickAgent.onEvent(ExposureActivity.this, "share", result);
					Commtool.messageBox(ExposureActivity.this, msg.getData().getString("result"));
					break;
				}
				case ERROR:
					// One exact server text, not enough coins, gets a dedicated notification; any
					// other error text is shown as is.
					if (String.valueOf(msg.obj).equals("没有足够金币")) {
						Commtool.ShowNotification(ExposureActivity.this, ExposureActivity.this);
					}else {
						Commtool.messageBox(ExposureActivity.this, String.valueOf(msg.obj));
					}
					
					break;
				case QUERTY:
					exposureInfos=(List<ExposureInfo>) msg.obj;
					// Any count other than three hides all three tier rows, so no tier can be
					// tapped until a later query succeeds.
					if (exposureInfos.size()==3) {
						initTextview();
					}else {
						twenty_rl.setVisibility(View.GONE);
						fifty_rl.setVisibility(View.GONE);
						hundred_rl.setVisibility(View.GONE);
					}
					break;
				case BUY:
					Commtool.messageBox(ExposureActivity.this, "曝光成功！");
					// Deducts the bought tier's price locally, clamped at zero, using the index
					// saved when the purchase was confirmed. Example: balance 120 and price 50
					// leave 70; balance 30 and price 50 leave 0.
					if (userconfigShareprefence.getIntValue("balance", 0)<Integer.valueOf(exposureInfos.get(index).getUnitPrice())) {
						userconfigShareprefence.setValue_int("balance", 0);
					}else {
						userconfigShareprefence.setValue_int("balance", userconfigShareprefence.getIntValue("balance", 0)-Integer.valueOf(exposureInfos.get(index).getUnitPrice()));
					}
					my_gold.setText("魔豆余额:  "+String.valueOf(userconfigShareprefence.getIntValue("balance", 0)));
					break;
				case BEAN:
					// Any exception while storing the values is swallowed, leaving the previous
					// balance on screen.
					try {
						userconfigShareprefence.setValue_int("balance", msg.getData().getInt("balance"));
						userconfigShareprefence.setValue_int("integral", msg.getData().getInt("integral"));
						my_gold.setText("魔豆余额:  "+String.valueOf(userconfigShareprefence.getIntValue("balance", 0)));
					} catch (Exception e) {
					}
					
					break;

				default:
					break;
				}
			}
			
		};	
	}
	
	/**
	 * The tier chosen in the last confirmed purchase, read by the BUY case to find its price.
	 */
	int index;
	Tencentqzone qzone;
	/**
	 * Share rows reuse a saved token when both token and openid are non-empty and otherwise start
	 * the partner login; tier rows open the confirmation dialog.
	 */
	public void onClick(View v) {
		String token_kept, openid_kept;
		switch (v.getId()) {
		case R.id.title_left_imgbtn:
			finish();
			break;
		case R.id.sina_rl:
			token_kept = TposshareEditor.getUserInfo(this, "sina_token");
			openid_kept = TposshareEditor.getUserInfo(this, "sina_openid");
			if (this.isValid(openid_kept, token_kept)) {
				String comment = "@示例账号 我的秀秀ID是："
						+ SharedPreEditor.getUserInfo(ExposureActivity.this,
								"Uid") + "我刚刚上传了相片，大家支持下我吧！安卓手机下载：http://download.example/app";
				Intent intent = new Intent(this, SharePageActivity.class);
				intent.putExtra("type", 1);// 1:新浪 ,2:腾讯, 3腾讯 , 4 人人
				intent.putExtra("comment", comment);
				intent.putExtra("token", token_kept);
				// The stored openid travels under the "expires_in" key, the same key
				// callbackActivity uses for the value it takes from getExpires_in.
				intent.putExtra("expires_in", openid_kept);
				startActivity(intent);
			} else {
				Sinaweibo sina = new Sinaweibo(this, this);
				// Sina login results return through callbackActivity.
				sina.start();
			}
			break;
		case R.id.qq_rl:
			token_kept = TposshareEditor.getUserInfo(this, "tencent_token");
			openid_kept = TposshareEditor.getUserInfo(this,
					"tencent_openid");
			if (this.isValid(openid_kept, token_kept)) {
				String comment = "@示例账号 我的秀秀ID是："
						+ SharedPreEditor.getUserInfo(ExposureActivity.this,
								"Uid") + "我刚刚上传了相片，大家支持下我吧！安卓手机下载：http://download.example/app";
				// With a saved token the QQ Zone share runs directly; its listener posts
				// QQ_SHARE_RESULT so the message box is shown from the handler.
				LoginShareInfo.tencentqzone_share(ExposureActivity.this,
						comment, "", token_kept, openid_kept,
						new WeiboResult() {
							@Override
							public void shareResult(String result) {
								Message msg = new Message();
								msg.what = QQ_SHARE_RESULT;
								if (result.equals("1")) {
									msg.getData().putString("result", "QQ空间分享成功");
								} else {
									msg.getData().putString("result", "QQ空间分享失败");
								}
								mHandler.sendMessage(msg);
							}
						});
			} else {
				qzone = new Tencentqzone(this, this);
				qzone.onStart();
				// Marks that qzone now holds receivers that onDestroy must unregister.
				isDestroy=true;
			}
			break;
		case R.id.renren_rl:
			Renrennet renrennet = new Renrennet(this, this);
			// Renren always goes through its login; no saved token is checked here.
			renrennet.start();
			break;
			
		case R.id.twenty_rl:
			//点击20魔豆段
			if (!loading) {
				ShowNotification(0);
			}
			break;
		case R.id.fifty_rl:
			//点击50魔豆段
			if (!loading) {
				ShowNotification(1);
			}
			break;
		case R.id.hundred_rl:
			//点击100魔豆段
			if (!loading) {
				ShowNotification(2);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 曝光确认提示
	 */
	public void ShowNotification(final int index) {
		// Nothing to confirm before the tier query has answered.
		if (exposureInfos==null) {
			return;
		}
		final AlertDialog zidongbofangDialog = new AlertDialog.Builder(this)
				.create();
		final ExposureInfo exposureInfo=exposureInfos.get(index);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.upgrade_alert, null);
		TextView lever_tip_text = (TextView) v
				.findViewById(R.id.lever_tip_text);
		TextView lever_text = (TextView) v.findViewById(R.id.lever_text);
		ImageView imageView1 = (ImageView) v.findViewById(R.id.imageView1);
		Button ok_btn = (Button) v.findViewById(R.id.ok_btn);
		Button cancel_btn = (Button) v.findViewById(R.id.cancel_btn);
		TextView tip_tv = (TextView) v.findViewById(R.id.tip_tv);
		cancel_btn.setText("取消");
		ok_btn.setText("确定");
		cancel_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				zidongbofangDialog.dismiss();
			}
		});
		ok_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				zidongbofangDialog.dismiss();
				// Order matters: index, loading and step are set before buyShowSelf so the reply
				// is routed to BUY and the right tier price is deducted.
				CommLoadingDialog.showDialog(ExposureActivity.this, "正在执行操作", R.string.about);
				ExposureActivity.this.index=index;
				loading=true;
				step=BUY;
				// Unlike the query in onCreate, the purchase operation is built with 1 as its
				// third argument.
				exposureOperation=new ExposureOperation(ExposureActivity.this, ExposureActivity.this, 1);
				SharedPreEditor.getUserInfo(ExposureActivity.this,
						"loginCode");
				exposureOperation.buyShowSelf(SharedPreEditor.getUserInfo(ExposureActivity.this,
						"Uid"), SharedPreEditor.getUserInfo(ExposureActivity.this,
								"loginCode"), exposureInfo.getTradeKey(), exposureInfo.getCode(),userconfigShareprefence.getIntValue("sex", 0));
			}

		});
		StringBuffer sBuffer=new StringBuffer();
		// A missing name or price becomes an empty string instead of the text "null".
		sBuffer.append((exposureInfo.getName()==null?"":exposureInfo.getName()));
		sBuffer.append("将花费你");
		sBuffer.append((exposureInfo.getUnitPrice()==null?"":exposureInfo.getUnitPrice()));
		sBuffer.append("魔豆\n确定要曝光吗？");
		tip_tv.setText(sBuffer.toString());
		lever_text.setVisibility(View.GONE);
		lever_tip_text.setVisibility(View.GONE);
		imageView1.setVisibility(View.GONE);
		// The dialog is shown before its window is resized and its content replaced with the
		// inflated view.
		zidongbofangDialog.show();

		// Integer division runs first, so a 720-pixel screen gives 720 / 12 * 11 = 660 and a
		// 1080-pixel screen gives 990.
		zidongbofangDialog.getWindow().setLayout(
				Commtool.getScreenWidth(this) / 12 * 11,
				LayoutParams.WRAP_CONTENT);
		zidongbofangDialog.getWindow().setContentView(v);
	}
	
	
	
	// QQ share result
	private static final int QQ_SHARE_RESULT = -8;

	@Override
	public void despatch(Object o) {
		Message msg=new Message();
		msg.obj=o;
		msg.what=step;
		mHandler.sendMessage(msg);
		
		
	}

	@Override
	public void handleErrorInfo(String err) {
		Message msg=new Message();
		msg.obj=err;
		msg.what=ERROR;
		mHandler.sendMessage(msg);
		
		
	}

	/**
	 * Both values must be non-null and non-empty.
	 */
	private boolean isValid(String openid, String token) {
		return (openid != null && !openid.equals("") && token != null && !token.equals("")) ? true
				: false;
	}

	@Override
	public void callbackActivity(Object obj, Object ob, int type) {

		PartnerInfo info;
		String token, openid, comment;
		switch (type) {
		case 24:
			OAuthV1 oAuth = (OAuthV1) obj;
			// Type 24 saves the OAuth object and opens the share page as type 3 with it attached.
			PartnerTools.setFiles(oAuth, "tencentweibo");
			comment = "@示例账号 我的秀秀ID是："
					+ SharedPreEditor.getUserInfo(this, "Uid")
					+ "我刚刚上传了相片，大家支持下我吧！安卓手机下载：http://download.example/app";
			Intent intent = new Intent(this, SharePageActivity.class);
			intent.putExtra("type", 3);// 1:新浪 ,2:腾讯, 3腾讯 , 4 人人
			intent.putExtra("auth", oAuth);
			intent.putExtra("comment", comment);
			startActivity(intent);
			break;
		case 25:
			// the tencent u qzone info
			info = (PartnerInfo) obj;
			token = info.getToken();
			openid = info.getExpires_in();
			// Type 25 saves the QQ Zone credentials, then shares directly just as the qq_rl path
			// does with a saved token.
			TposshareEditor.shareEditor(this, token, openid, "7");
			comment = "@示例账号 我的秀秀ID是："
					+ SharedPreEditor.getUserInfo(this, "Uid")
					+ "我刚刚上传了相片，大家支持下我吧！安卓手机下载：http://download.example/app";
			LoginShareInfo.tencentqzone_share(this, comment, "", token,
					openid, new WeiboResult() {
						@Override
						public void shareResult(String result) {
							Message msg = new Message();
							msg.what = QQ_SHARE_RESULT;
							if (result.equals("1")) {
								msg.getData().putString("result", "QQ空间分享成功");
							} else {
								msg.getData().putString("result", "QQ空间分享失败");
							}
							mHandler.sendMessage(msg);
						}
					});
			break;
		case 26:
			info = (PartnerInfo) obj;
			token = info.getToken();
			openid = info.getExpires_in();
			// Type 26 opens the share page as type 1, the same page and extras the sina_rl path
			// uses with a saved token.
			TposshareEditor.shareEditor(this, token, openid, "11");
			comment = "@示例账号 我的秀秀ID是："
					+ SharedPreEditor.getUserInfo(this, "Uid")
					+ "我刚刚上传了相片，大家支持下我吧！安卓手机下载：http://download.example/app";
			intent = new Intent(this, SharePageActivity.class);
			intent.putExtra("type", 1);// 1:新浪 ,2:腾讯, 3腾讯 , 4 人人
			intent.putExtra("comment", comment);
			intent.putExtra("token", token);
			intent.putExtra("expires_in", openid);
			startActivity(intent);
			break;
		case 27:
			// Type 27 also passes the Renren object from the second argument to the share page.
			Renren partnerRenren = (Renren) ob;
			info = (PartnerInfo) obj;
			token = info.getToken();
			openid = info.getExpires_in();
			// A null token is not saved; the stored renren_token is read instead, but its value is
			// not used.
			if (token != null) {
				TposshareEditor.shareEditor(this, token, openid, "12");
			} else {
				TposshareEditor.getUserInfo(this, "renren_token");
			}
			comment = "@示例账号 我的秀秀ID是："
					+ SharedPreEditor.getUserInfo(this, "Uid")
					+ "我刚刚上传了相片，大家支持下我吧！安卓手机下载：http://download.example/app";
			intent = new Intent(this, SharePageActivity.class);
			intent.putExtra("type", 4);// 1:新浪 ,2:腾讯, 3腾讯 , 4 人人
			intent.putExtra("comment", comment);
			intent.putExtra("renren", partnerRenren);
			startActivity(intent);
			break;
		default:
			break;
		}
	
		
	}

	protected void onDestroy() {
		
		// Closing the dialog here keeps it from outliving the activity if a request is still
		// pending.
		CommLoadingDialog.closeDialog();
		if (isDestroy){
			qzone.unregisterIntentReceivers();
		}
		super.onDestroy();
	};

	
	@Override
	public void despatchBeanIntegral(int balance, int integral) {
		Message msg=new Message();
		msg.what=BEAN;
		msg.getData().putInt("balance", balance);
		msg.getData().putInt("integral", integral);
		mHandler.sendMessage(msg);
		
	}

	@Override
	public void despatchBeanIntegralError(String error) {
		
	}
	
}
