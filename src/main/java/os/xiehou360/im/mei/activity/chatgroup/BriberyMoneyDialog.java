/*
 * Shows a red-packet popup for one BriberyMoneyInfo and lets the user claim it. showDialog fills
 * the views from the info and a state code. The open button calls receiceMoney, which posts a
 * claim request. The network callbacks despatch and handleErrorInfo forward results as Messages to
 * a lazily created Handler. That handler closes the loading dialog and the popup, then either
 * opens BriberyMoneyMainActivity with the same info or shows a toast.
 */
package os.xiehou360.im.mei.activity.chatgroup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.ChatGroupOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.BriberyMoneyInfo;
import com.branevia.imageview.loader.ImageLoader;

import java.util.HashMap;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.utils.ClickAnalysisConfigs;
import os.xiehou360.im.mei.utils.CommLoadingDialog;
import os.xiehou360.im.mei.utils.Commtool;

/**
 * 红包Dialog
 */
public class BriberyMoneyDialog extends Dialog implements View.OnClickListener,HttpMsg{
	private BaseActivity context;
	private ViewGroup mViewGroup = null;
	private ImageLoader imageLoader;
	private RelativeLayout parent_rl;
	private ImageButton close_btn;
	private ImageView head_img,open_img;
	private TextView name_tv,content_tv,money_detail_tv;
	private BriberyMoneyInfo briberyMoneyInfo;
	private Handler handler;
	private UserconfigShareprefence userconfigShareprefence;

	/**
	 * windowType 0 selects MyDialogStyle and any other value selects MyDialogStyle1. The content
	 * view is inflated once here and reused for every showDialog call.
	 */
	public BriberyMoneyDialog(BaseActivity context, int windowType) {
		super(context,windowType == 0 ? R.style.MyDialogStyle : R.style.MyDialogStyle1);
		this.context = context;
		userconfigShareprefence = new UserconfigShareprefence(context);
		imageLoader = ImageLoader.getInstance(context);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewGroup = (ViewGroup)layoutInflater.inflate(R.layout.include_hongbao_dialog, null);

		close_btn = (ImageButton)mViewGroup.findViewById(R.id.close_btn);
		head_img = (ImageView) mViewGroup.findViewById(R.id.head_img);
		name_tv = (TextView) mViewGroup.findViewById(R.id.name_tv);
		content_tv = (TextView) mViewGroup.findViewById(R.id.content_tv);
		open_img = (ImageView) mViewGroup.findViewById(R.id.open_img);
		money_detail_tv = (TextView) mViewGroup.findViewById(R.id.money_detail_tv);
		parent_rl = (RelativeLayout) mViewGroup.findViewById(R.id.parent_rl);
		close_btn.setOnClickListener(this);
		open_img.setOnClickListener(this);
		money_detail_tv.setOnClickListener(this);

		int screen_width = this.context.screenWidth;
		// The panel spans the screen minus 30dp margins on each side, and its height is 18/13 of
		// that width. For example, if screenWidth minus 60dp comes to 780px, the height is
		// 780*18/13 = 1080px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(screen_width - Commtool.dip2px(context, 60))*18/13);
		layoutParams.setMargins(Commtool.dip2px(context, 30),0,Commtool.dip2px(context, 30),0);
		parent_rl.setLayoutParams(layoutParams);

		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The open button's top margin uses 18/26 of the same width, which is half the panel
		// height. For 780px that is 780*18/26 = 540px, so the button's top edge sits at the
		// panel's vertical middle, within integer rounding.
		lParams.setMargins(0,(screen_width - Commtool.dip2px(context, 60))*18/26,0,0);
		lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		open_img.setLayoutParams(lParams);
	}

	/**
	 * State 2 means all packets are taken and state 3 means expired. Both hide the open button,
	 * and only state 2 still offers the detail link. Any other state shows the sender's message
	 * with both the open button and the detail link. briberyMoneyInfo must be non-null; it is kept
	 * for the claim request and the detail screen.
	 */
	public void showDialog(BriberyMoneyInfo briberyMoneyInfo,int state){
		this.briberyMoneyInfo = briberyMoneyInfo;
		imageLoader.download(briberyMoneyInfo.getHead(),head_img);
		name_tv.setText(briberyMoneyInfo.getUserName() == null ? "" : briberyMoneyInfo.getUserName());
		if(state == 2){
			open_img.setVisibility(View.GONE);
			content_tv.setText("手慢了，红包派完了");
			money_detail_tv.setVisibility(View.VISIBLE);
		}else if(state == 3){
			open_img.setVisibility(View.GONE);
			content_tv.setText("超过1天未领取，红包已过期");
			money_detail_tv.setVisibility(View.GONE);
		}else{
			open_img.setVisibility(View.VISIBLE);
			content_tv.setText(briberyMoneyInfo.getContent() == null ? "" : briberyMoneyInfo.getContent());
			money_detail_tv.setVisibility(View.VISIBLE);
		}
		getWindow().setContentView(this.mViewGroup);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		this.show();
	}

	/**
	 * Every message first closes the loading dialog and this popup, whatever the result. 6007
	 * matches the request type given to ChatGroupOperation in receiceMoney, and 100000 is the code
	 * handleErrorInfo uses.
	 */
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				CommLoadingDialog.closeDialog();
				dismiss();
				switch (msg.what) {

					case 6007:
						dismiss();
						Intent it = new Intent(context,BriberyMoneyMainActivity.class);
						it.putExtra("briberyMoneyInfo",briberyMoneyInfo);
						context.startActivity(it);
						break;
					case 100000:
						XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
						break;
				}
			};
		};
	}

	/**
	 * 领取红包
	 */
	private void receiceMoney(){
		// The handler is created before the first request so that despatch and handleErrorInfo
		// have somewhere to post the reply.
		if(handler==null){
			initHandler();
		}
		CommLoadingDialog.showDialog(context, null, R.string.loading_data);
		ChatGroupOperation chatGroupOperation = new ChatGroupOperation(context,this, "http://mob3.service.example/call.do?cmd=mobileGroup.packet",6007);
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Type 2 is sent for a claim; the list screen uses type 3 on the same endpoint.
		map.put("type", 2);
		map.put("loginKey", SharedPreEditor.getUserInfo(context, "loginCode"));
		map.put("uid", SharedPreEditor.getUserInfo(context, "Uid"));
		map.put("packetId", briberyMoneyInfo.getBriberyMoneyId());
		map.put("groupId", briberyMoneyInfo.getGroupId());
		chatGroupOperation.requestActions(map, 0, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_btn:
				dismiss();
				break;
			case R.id.open_img:
				// Records the click for analytics before claiming.
				userconfigShareprefence.addOneClick(ClickAnalysisConfigs.CHATGROUP_ALA_4,0);
				receiceMoney();
				break;
			case R.id.money_detail_tv:
				dismiss();
				// Opens the detail list directly, without a claim request.
				Intent it = new Intent(context,BriberyMoneyMainActivity.class);
				it.putExtra("briberyMoneyInfo",briberyMoneyInfo);
				context.startActivity(it);
				break;
		}
	}

	@Override
	public void despatch(Object obj, Object call_back_data1, Object call_back_data2, int requestType, int button_viewID, int position) {
		// Only the request type and result object are forwarded; the callback data and position
		// arguments are not used here.
		Message m = new Message();
		m.what = requestType;
		m.obj = obj;
		handler.sendMessage(m);
	}

	@Override
	public void handleErrorInfo(String errorMsg, int errorCode, int requestType) {
		Message m = new Message();
		m.what = 100000;
		m.obj = errorMsg;
		m.arg1 = errorCode;
		m.arg2 = requestType;
		handler.sendMessage(m);
	}
}
