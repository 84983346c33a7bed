package os.xiehou360.im.mei.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Message;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import java.net.URL;
import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 分享网页到微信（好友或朋友圈）：execute(true) 发到朋友圈，execute(false) 发给好友；没有微信客户端或版本不支持朋友圈时经
 * 分享界面的 handler 提示。由 WXEntryActivity 及其子类使用。
 */
public class WechatShareTask extends AsyncTask<Boolean, Void, Void> {

	private final WXEntryActivity activity;
	
	String titel;
	private String description;
	private String img_url;

	/**
	 * Stores the URL on the activity and the application as well, so onResp can log it in the
	 * WXEntryActivity that WeChat starts with its answer.
	 */
	public WechatShareTask(WXEntryActivity activity, String titel,
			String webpageUrl, String description, String img_url) {
		this.activity = activity;
		this.titel = titel;
		activity.webpageUrl = webpageUrl;
		XiehouApplication.getInstance().setWebpageUrl(webpageUrl);
		this.description = description;
		this.img_url = img_url;
	}

	@Override
	protected Void doInBackground(Boolean... params) {
		if (!activity.api.isWXAppInstalled()) {
			final Message message = new Message();
			message.what = 300;
			message.obj = "\u4f60\u8fd8\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1\u5ba2\u6237\u7aef\uff0c\u8bf7\u5b89\u88c5\u5fae\u4fe1\u540e\u518d\u5206\u4eab\u3002";
			// The handler was created on the UI thread in onCreate, so the toast and finish
			// run there, not on this background thread.
			activity.wechatHandler.sendMessage(message);
		} else {
			boolean share_friend = params[0];
			// Sharing to the timeline needs a client API level of at least
			// WXEntryActivity.TIMELINE_SUPPORTED_VERSION. Chat sharing has no such check.
			if (share_friend && activity.api.getWXAppSupportAPI() < WXEntryActivity.TIMELINE_SUPPORTED_VERSION) {
				 final Message message = new Message();
				 message.what = 300;
				 message.obj = "\u5f53\u524d\u5fae\u4fe1\u7248\u672c\u4e0d\u652f\u6301\u5206\u4eab\u5230\u597d\u53cb\u5708";
				 activity.wechatHandler.sendMessage(message);
			} else {
				final WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = activity.webpageUrl;
				final WXMediaMessage msg = new WXMediaMessage(webpage);
				// A timeline share uses the description as its title too. A chat share uses
				// the given title.
				if(share_friend){
					msg.title = description;
					msg.description = description;
				}else{
					msg.title = titel;
					msg.description = description;
				}
				
				// A failed download or decode skips the thumbnail and the share is still sent
				// without one.
				if(img_url != null){
					try {
						final Bitmap bmp = BitmapFactory
						.decodeStream(new URL(img_url).openStream());

						// The thumbnail is always scaled to WXEntryActivity.THUMB_SIZE x WXEntryActivity.THUMB_SIZE (150 x
						// 150), whatever the source aspect ratio.
						final Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
								WXEntryActivity.THUMB_SIZE, WXEntryActivity.THUMB_SIZE, true);
						bmp.recycle();

						msg.thumbData = activity.bmpToByteArray(thumbBmp, true, img_url);
					}catch (Exception e1){
					}
				}
				

				final SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = activity.buildTransaction("webpage");
				req.message = msg;
				req.scene = share_friend ? SendMessageToWX.Req.WXSceneTimeline
						: SendMessageToWX.Req.WXSceneSession;
				activity.api.sendReq(req);
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

}
