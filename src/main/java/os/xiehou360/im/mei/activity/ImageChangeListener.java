/*
 * Runs on the main thread for the publish screen's image bar. It keeps that screen's imageUrls as
 * one comma-joined string and keeps the count view in step with it. A success appends one address,
 * a failure only shows a toast, and a removal splits the string, drops the matching address and
 * joins it again.
 */
package os.xiehou360.im.mei.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 发表页图片栏（TalkPublishImgLL）的上传结果：52101 成功（obj 为图片地址）记入发表页的 imageUrls 并显示张数，52102 失败提示 obj，52103 去掉一张（obj 为其地址）。
 */
public class ImageChangeListener extends Handler {

	private TalkPublishActivity activity;

	public ImageChangeListener(Activity activity) {
		// Any activity other than TalkPublishActivity makes this cast throw ClassCastException at
		// construction.
		this.activity = (TalkPublishActivity) activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 52101:
			if (msg.obj instanceof String) {
				String url = (String) msg.obj;
				// A null or empty string starts with the address alone, so the string never begins
				// with a comma. For example, "a" followed by "b" gives "a,b" and a count of 2.
				activity.imageUrls = activity.imageUrls == null || activity.imageUrls.length() == 0 ? url
						: activity.imageUrls + "," + url;
				activity.imgNumView.setText(String.valueOf(activity.imageUrls.split(",").length));
				activity.imgNumLayout.setVisibility(View.VISIBLE);
			}
			break;
		case 52102:
			activity.showToast(msg.obj == null ? "图片上传失败" : String.valueOf(msg.obj));
			break;
		case 52103:
			if (activity.imageUrls != null) {
				List<String> urls = new ArrayList<String>(Arrays.asList(activity.imageUrls.split(",")));
				// remove(Object) drops only the first equal entry; an address that matches none
				// leaves the string and the count as they were.
				urls.remove(msg.obj);
				activity.imageUrls = TextUtils.join(",", urls);
				activity.imgNumView.setText(String.valueOf(urls.size()));
				// The count row is hidden once the last address is gone.
				activity.imgNumLayout.setVisibility(urls.isEmpty() ? View.GONE : View.VISIBLE);
			}
			break;
		}
	}
}
