/*
 * Applies replies for the older love-love detail screen on the main thread. Each message first
 * clears the loading dialog and the requesting flag. Code 52102 shows the error; otherwise arg1
 * selects the action: 5007 fills or extends the detail, 5008 broadcasts the deletion and closes
 * with RESULT_OK, and 5012 only shows the text. Paging state lives in the activity's pageEndId,
 * where "0" marks the first page.
 */
package os.xiehou360.im.mei.activity.lovelove;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.branevia.imageview.loader.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;

/**
 * 恋恋详情（旧版）的结果：5007 详情载到（info：time、answerCount、imageUrl、bigImageUrl、questions、answers、
 * pageEndId），5008 已删除（通知列表并关掉），5012 分享已上报；52102 失败提示。
 */
class AllInfoHandler extends Handler {
	private final LoveLoveAllInfoActivity activity;

	AllInfoHandler(LoveLoveAllInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Replies that arrive after finish are ignored, so the views of a closing screen are not
		// touched.
		if (activity.isFinishing()) {
			return;
		}
		activity.dismissLoadingDialog();
		activity.isRequesting = false;
		if (msg.what == 52102) {
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			return;
		}
		switch (msg.arg1) {
		case 5007:
			JSONObject info;
			try {
				// An unparsable body and a body without an info object both end in the failure
				// toast.
				info = new JSONObject(String.valueOf(msg.obj)).optJSONObject("info");
			} catch (Exception e) {
				info = null;
			}
			if (info == null) {
				XiehouApplication.getInstance().showToast("请求失败，请稍后再试...");
				break;
			}
			activity.timeText.setText(info.optString("time"));
			activity.answerCountText.setText(String.valueOf(info.optInt("answerCount")));
			// Only the first page (pageEndId "0") resets the image, the questions and the answer
			// list; later pages just append answers.
			if ("0".equals(activity.pageEndId)) {
				activity.imageUrl = info.optString("imageUrl", activity.imageUrl);
				// Falls back to the small image, already updated on the line above, when no big
				// image is given.
				activity.bigImageUrl = info.optString("bigImageUrl", activity.imageUrl);
				ImageLoader.getInstance(activity).displayImage(activity.imageUrl, activity.imageView, R.drawable.img_default);
				activity.questionAdapter.setData(info.optJSONArray("questions"));
				activity.answerAdapter.clear();
			}
			JSONArray answers = info.optJSONArray("answers");
			activity.answerAdapter.addData(answers);
			// The cursor moves only when answers arrived, so an empty page leaves pageEndId
			// unchanged.
			activity.pageEndId = answers != null && answers.length() > 0 ? info.optString("pageEndId", activity.pageEndId)
					: activity.pageEndId;
			break;
		case 5008:
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			// Receivers of love_love_had_delete get the deleted item's answerId under the extra
			// love_love_id.
			Intent intent = new Intent("love_love_had_delete");
			intent.putExtra("love_love_id", activity.answerId);
			activity.sendBroadcast(intent);
			activity.setResult(LoveLoveAllInfoActivity.RESULT_OK);
			activity.finish();
			break;
		case 5012:
			XiehouApplication.getInstance().showToast(String.valueOf(msg.obj));
			break;
		}
	}
}
