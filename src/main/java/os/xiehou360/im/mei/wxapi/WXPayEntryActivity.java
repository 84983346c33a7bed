/*
 * Takes the payment result that opens this screen: the intent goes to the WeChat API, which calls
 * back onResp. A success is broadcast to the screens that started the payment, and any other
 * result shows a toast. The screen finishes in both cases, and also at once when the API does not
 * handle the intent.
 */
package os.xiehou360.im.mei.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.broadcast.BroadcastActionConfig;

/**
 * 微信支付的结果（微信按包名打开本页）：支付成功时发出 com.xiehou.buyprop.wechat_success，
 * 付款的页面（发红包、购买道具）收到后关闭；未成功时提示。处理完即关闭。
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
			sendBroadcast(new Intent(BroadcastActionConfig.ACTION_BUY_PROP_WECHAT_SUCCESS));
		} else {
			// Only the user-cancel code shows 已取消支付; every other non-OK code shows 支付失败.
			XiehouApplication.getInstance().showToast(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "已取消支付" : "支付失败");
		}
		finish();
	}
}
