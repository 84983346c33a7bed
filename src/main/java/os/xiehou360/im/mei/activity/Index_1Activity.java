/*
 * Shows a daily ranking grid of users with two tabs, one list per gender. The first list is either
 * passed in through the "near_user" intent extra or fetched from the server. Fetch results come
 * back through the HttpMsg_Rank callbacks, which post messages to a Handler so that the grid is
 * only touched inside handleMessage. The loading flag and loading panel stop a second request from
 * starting while one is pending. A location callback updates the coordinates that are sent along
 * when a grid item opens a profile page. On first use the screen also shows a one-time login hint
 * and, if a given package is installed, a dialog offering to uninstall it.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.RankList;
import com.cn.nortenex.andengine.factory.HttpMsg_Rank;
import com.cn.nortenex.andengine.factory.IHttpUrl;
import com.cn.nortenex.andengine.model.RankInfo;
import com.cn.nortenex.andengine.model.UserInfo;
import com.dranezo.imageviewloader.ImageDownloader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.adapter.RankAdapter;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.location.BLocation;
import os.xiehou360.im.mei.location.IBLocationListener;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.widget.XiehouDialog;

/**
 * 加载排行榜信息
 */

public class Index_1Activity extends Activity implements View.OnClickListener,HttpMsg_Rank,IHttpUrl,IBLocationListener {

	private Button btn_mei_girl;
	private Button btn_money_boy;
	private Button btn_login_regist;
	private GridView myGridView;
	private RankAdapter perdayAdapter;
	/**
	 * girl_list is filled first, from the intent or the first fetch. boy_list stays null until the
	 * second tab's fetch returns, and the handler relies on that null check to decide which list a
	 * response belongs to.
	 */
	private List<RankInfo> girl_list,boy_list;
	private LinearLayout ll_loading;
	/**
	 * True while a rank request is outstanding. It is set before each fetch and cleared by the
	 * handler on success or error, so the second tab never starts a duplicate request.
	 */
	private boolean loading;
	
	XiehouDialog xiehouDialog;

	UserconfigShareprefence userconfigShareprefence;
	private LinearLayout login_tip,shadow_ll;

	/**
	 * Default coordinates, used if no location fix has arrived by the time a profile is opened;
	 * getLongLat overwrites both.
	 */
	double _longit = 113.38;
	double _latit = 23.127;
	ImageDownloader imageDownloader;

	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, because the platform rejects window
		// features requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_1);
		MobclickAgent.updateOnlineConfig(this);
		imageDownloader = new ImageDownloader(this);

		if (getIntent().getExtras()!=null&&getIntent().getExtras().get("near_user")!=null) {
			girl_list = (List<RankInfo>) getIntent().getExtras().get("near_user");
		}
		userconfigShareprefence = new UserconfigShareprefence(this);
		login_tip = (LinearLayout) findViewById(R.id.login_tip);
		shadow_ll = (LinearLayout) findViewById(R.id.shadow_ll);
		// The flag defaults to true and is written false as soon as the hint is shown, so the
		// overlay appears only once. Tapping either the hint or the shadow hides both.
		if (userconfigShareprefence.getAppInfo("login_tip", true)) {
			/*
			 * 提示新用户登陆
			 */
			login_tip.setVisibility(View.VISIBLE);
			shadow_ll.setVisibility(View.VISIBLE);
			shadow_ll.setOnClickListener(this);
			login_tip.setOnClickListener(this);
			userconfigShareprefence.setAppInfo_boolean("login_tip", false);
		}
		//loading正在加载
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		//网格
		myGridView = (GridView) findViewById(R.id.gridview);
		
		//美眉
		btn_mei_girl = (Button) findViewById(R.id.btn_mei_girl);
		btn_mei_girl.setOnClickListener(this);
		// The girl tab starts selected, matching the list that is loaded first.
		btn_mei_girl.setSelected(true);
		
		//富帅
		btn_money_boy = (Button) findViewById(R.id.btn_money_boy);
		btn_money_boy.setOnClickListener(this);
		
		//登陆注册按钮
		btn_login_regist = (Button) findViewById(R.id.btn_login_regist);
		btn_login_regist.setOnClickListener(this);
    	
		//定位功能
		baiDuLocation();
		
		//判断如果从美眉中加过来，直接显示该内容		
		if (girl_list!=null) {
			perdayAdapter = new RankAdapter(Index_1Activity.this, girl_list,true,Commtool.getScreenWidth(Index_1Activity.this));
			myGridView.setAdapter(perdayAdapter);
		}else {
			// No list was passed in, so the girl ranking is requested. Its result arrives through
			// despatch and the handler's case 2, which finds girl_list still null and builds the
			// adapter.
			loading = true;
			ll_loading.setVisibility(View.VISIBLE);
			// 女性排行榜信息
			RankList rankList = new RankList(Index_1Activity.this,Index_1Activity.this,"http://www.rankapp.example/call.do?cmd=mobile.perdayTopUser",2, 1);
			rankList.ranksInfoList(2, 1);
		}

		// The dialog appears only while "is_first_use" reads true and checkBrowser finds the
		// package; this screen never writes that flag.
		if(userconfigShareprefence.getAppInfo("is_first_use", true)&&checkBrowser("com.xiehou")) {
			//这段代码是卸载第三方应用
			View.OnClickListener OkClickListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					xiehouDialog.dismiss();
					Uri packageURI = Uri.parse("package:com.xiehou");
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
					startActivity(uninstallIntent);
				}
			};

			xiehouDialog = new XiehouDialog(Index_1Activity.this, true, OkClickListener, R.string.clear_mark_text,
					"您已经成功升级到魅，邂逅帮已不可用，为了节省您的空间请卸载邂逅帮！");
			xiehouDialog.show();
		}
		//点击头像功能
		myGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//跳转详细页面
				if (id>=-1) {
					// The item id is cast to an int and used as an index into the adapter's
					// current list, so the tapped entry comes from whichever tab is showing.
					int pos = (int)id;
					RankInfo rankInfo = perdayAdapter.getRankInfos().get(pos);
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(rankInfo.getUid());
					userInfo.setUserName(rankInfo.getUserName());
					userInfo.setImageUrl(rankInfo.getImageUrl());
					// Entries with no glamour value get sex 1, and all others get sex 2.
					if (rankInfo.getGalmourValue()==null) {
						userInfo.setSex(1);
					}else {
						userInfo.setSex(2);
					}
					
					// The profile page receives the current coordinates, which are still the
					// defaults if no fix has arrived.
					Intent intent = new Intent(Index_1Activity.this,IndexToPersonalInfoActivity.class);
					intent.putExtra("userVO", userInfo);
					intent.putExtra("lat", _latit);
					intent.putExtra("lon", _longit);
					startActivity(intent);
				}
			}
		});
	}
	
	
	/**
	 * 百度定位
	 * 成功定位后调入方法 {@link #getLongLat(BDLocation)}
	 */
	private void baiDuLocation(){
		//百度定位
		BLocation bLocation = new BLocation(XiehouApplication.getInstance(),Index_1Activity.this);
		bLocation.bLocation();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Returns true when the package manager finds application info for the name, including
	 * uninstalled-flagged packages because of GET_UNINSTALLED_PACKAGES. A NameNotFoundException
	 * leaves the result false.
	 */
	public boolean checkBrowser(String packageName) {
		boolean flag = false;
		try {
			PackageManager pm = getPackageManager();
			pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			flag = true;
		} catch (PackageManager.NameNotFoundException e) {
			// 未安装该应用
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//美眉，只是布局的改变
		case R.id.btn_mei_girl:
			// Switching back never fetches; it only swaps girl_list into the existing adapter.
			// Nothing happens until the adapter exists, which is after the first list has loaded.
			if (perdayAdapter!=null) {
				btn_mei_girl.setSelected(true);
				btn_money_boy.setSelected(false);
				
				perdayAdapter.setRankInfos(girl_list);
				perdayAdapter.notifyDataSetChanged();
			}
			break;
		//富帅，获取帅哥数据以及布局的转换
		case R.id.btn_money_boy:
			if (perdayAdapter!=null) {
				// A cached boy list is swapped in directly. Otherwise a fetch starts only if none
				// is pending, and its result lands in boy_list because girl_list is already set by
				// then.
				if (boy_list!=null) {
					btn_mei_girl.setSelected(false);
					btn_money_boy.setSelected(true);
					
					perdayAdapter.setRankInfos(boy_list);
					perdayAdapter.notifyDataSetChanged();
				}else if (!loading) {
					btn_mei_girl.setSelected(false);
					btn_money_boy.setSelected(true);
					
					ll_loading.setVisibility(View.VISIBLE);
					loading = true;
					
					// 帅哥排行榜信息
					RankList rankList = new RankList(Index_1Activity.this,Index_1Activity.this,"http://www.rankapp.example/call.do?cmd=mobile.perdayTopUser",1, 1);
					rankList.ranksInfoList(1, 1);
				}
			}
			break;
		//登陆注册按钮
		case R.id.btn_login_regist:

			Intent it = new Intent(this,LoginActivity.class);
			Commtool.addActivity(Index_1Activity.this);
			startActivity(it);

			break;
		case R.id.shadow_ll:
			shadow_ll.setVisibility(View.GONE);
			login_tip.setVisibility(View.GONE);
			break;
		case R.id.login_tip:
			shadow_ll.setVisibility(View.GONE);
			login_tip.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Both cases close the loading dialog, clear the loading flag and hide the loading panel.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			CommLoadingDialog.closeDialog();
			switch (msg.what) {
				//当访问服务器出错时，出现的提示，连接的错误提示消息
			case 1:
				loading = false;
				ll_loading.setVisibility(View.GONE);
				Commtool.messageBox(Index_1Activity.this, msg.obj.toString());
				break;
				//可以实例化美眉 以及富帅
			case 2:

				//正常获取数据获取            
				loading = false;
				ll_loading.setVisibility(View.GONE);
				List<RankInfo> rankInfos = (List<RankInfo>)msg.obj;
				// The first successful reply builds girl_list and the adapter, and any later reply
				// replaces boy_list. For example, launching without extras makes the first reply
				// the girl list, and tapping the second tab makes the next reply the boy list.
				if (girl_list==null) {
					girl_list = rankInfos;
					perdayAdapter = new RankAdapter(Index_1Activity.this, girl_list,true,Commtool.getScreenWidth(Index_1Activity.this));
					myGridView.setAdapter(perdayAdapter);
				}else {
					boy_list = rankInfos;
					perdayAdapter.setRankInfos(boy_list);
					perdayAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void handleErrorInfo(String err) {
		// Errors are forwarded as what=1 with the text in obj, so views are only changed inside
		// handleMessage.
		Message message = new Message();
		message.what = 1;
		message.obj = err;
		handler.sendMessage(message);
	}
	
	@Override
	public void despatch(Object o, Object follow_object, Object fans_object) {
		// Only the first argument is used; it is posted as what=2 and cast back to a RankInfo list
		// by the handler.
		Message message = new Message();
		message.what = 2;
		message.obj = o;
		handler.sendMessage(message);
	}
	@Override
	public void getLongLat(BDLocation location) {
		// A null location keeps the previous or default coordinates and shows a retry message. A
		// valid fix also stores its address string under "addr".
		if (location!=null) {
			_longit = location.getLongitude();
			_latit = location.getLatitude();
			
			SharedPreEditor.saveChangeUserInfo_comm(Index_1Activity.this, "addr", location.getAddrStr());
		}else {
			Commtool.messageBox(Index_1Activity.this, "无法获取您当前的位置，请重试！");
		}
	}
	/**
	 * Required by HttpMsg_Rank; this screen does not use the personal-rank result.
	 */
	@Override
	public void despatchMyrank(List<RankInfo> frontInfos,
			List<RankInfo> behindiInfos, RankInfo myrInfo) {
		
	}

}
