/*
 * Reuses ContactListAdapter rows, passing the members to setData, which turns null into an empty
 * list.
 */
package os.xiehou360.im.mei.adapter;

import java.util.List;

import android.app.Activity;

/**
 * 话题成员列表：与联系人列表 ContactListAdapter 同样的用户行
 */
public class MemberAdapter extends ContactListAdapter {

	public MemberAdapter(Activity activity, List members) {
		super(activity);
		setData(members);
	}
}
