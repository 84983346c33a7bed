/*
 * Handler for the PK info page's answers. On 6047 it parses the info object into a PkInfo with
 * Gson and shows the scores. On 6051 it reports the deletion, broadcasts delete_pk_success with
 * the photo's id so My PK can drop the row, and finishes the page. On 100000 it shows the error.
 */
package os.xiehou360.im.mei.activity.pk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cn.nortenex.andengine.model.PkInfo;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * PK 信息页的回答：6047 的 "info" 是这张照片的 PkInfo，存下并显示分数；6051（删除）成功后提示，告诉我的 PK 列表
 * 去掉这张（delete_pk_success，照片 id 在键 "" 下，PKMineFragment 这样读），关页；
 * what 100000 为失败，提示错误。
 */
public class PkMessageHandler extends Handler {
	private PKToastInfoActivity activity;

	public PkMessageHandler(Activity activity) {
		this.activity = (PKToastInfoActivity) activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 6047) {
			try {
				// getJSONObject throws if info is missing, so a bad answer ends up in the catch
				// block.
				JSONObject info = new JSONObject(String.valueOf(msg.obj)).getJSONObject("info");
				activity.pkInfo = new Gson().fromJson(info.toString(), PkInfo.class);
			} catch (Exception e) {
				// On a parse failure nothing is shown, and showScores is not called with missing
				// data.
				return;
			}
			activity.showScores();
		} else if (msg.what == 6051) {
			Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
			// The id comes from the PkInfo stored when the 6047 answer was handled.
			activity.sendBroadcast(new Intent("delete_pk_success").putExtra("", activity.pkInfo.getId()));
			activity.finish();
		} else if (msg.what == 100000) {
			Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
		}
	}
}
