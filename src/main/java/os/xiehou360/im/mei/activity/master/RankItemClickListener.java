/*
 * Maps a tapped row's id to the activity's rankList. It opens the self profile when the user's uid
 * equals the stored Uid, and otherwise opens the other-user profile with the UserInfo passed as
 * "userInfo".
 */
package os.xiehou360.im.mei.activity.master;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.UserInfo;

import os.xiehou360.im.mei.activity.userinfo.UserInfoOtherActivity;
import os.xiehou360.im.mei.activity.userinfo.UserInfoSelfActivity;

/** A master tapped in the rank opens his profile (one's own opens one's own profile). */
public class RankItemClickListener implements AdapterView.OnItemClickListener {

	private MasterRankListActivity activity;

	public RankItemClickListener(MasterRankListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header and footer rows report a negative id.
		if (id < 0 || id >= activity.rankList.size())
			return;
		// Indexed by id, which the check above has kept within the bounds of rankList.
		UserInfo userInfo = (UserInfo) activity.rankList.get((int) id);
		Intent it;
		// A null uid skips the comparison and opens the other-user screen.
		if (userInfo.getUid() != null
				&& userInfo.getUid().equals(SharedPreEditor.getUserInfo(activity.getApplicationContext(), "Uid"))) {
			// The own profile is started without any extra.
			it = new Intent(activity, UserInfoSelfActivity.class);
		} else {
			it = new Intent(activity, UserInfoOtherActivity.class);
			it.putExtra("userInfo", userInfo);
		}
		activity.startActivity(it);
	}
}
