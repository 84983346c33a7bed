/*
 * The friend table of FriendDao under another name; adds nothing.
 */
package os.xiehou360.im.mei.data;

import android.database.sqlite.SQLiteDatabase;

import os.xiehou360.im.mei.db.FriendDao;

/**
 * 游戏分享页的本地好友：即 FriendDao 的好友表（读出、整表换新）
 */
public class ShareMessageStore extends FriendDao {

	public ShareMessageStore(SQLiteDatabase db) {
		super(db);
	}
}
