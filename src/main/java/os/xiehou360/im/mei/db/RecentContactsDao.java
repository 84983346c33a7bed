/*
 * Keeps a recent_contacts table with one row per uid and reads it back in reversed row order.
 * Every save path ends in insertData. insertData deletes any row with the same uid before
 * inserting, so saving a contact again moves it to the end of the table.
 */
package os.xiehou360.im.mei.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.nortenex.andengine.model.MentionUser;
import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentContactsDao {
	private SQLiteDatabase db;

	public RecentContactsDao(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	public List<UserInfo> getContactsList() {
		List<UserInfo> userInfos = new ArrayList<UserInfo>();
		String table_name = "recent_contacts";
		Cursor cursor = null;
		try {
			cursor = db.query(table_name, null, null, null, null, null, null);
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				UserInfo userInfo = new UserInfo();
				userInfo.setName(cursor.getString(cursor
						.getColumnIndex("username")));
				userInfo.setHead(cursor
						.getString(cursor.getColumnIndex("image")));
				userInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				userInfos.add(userInfo);
				cursor.moveToNext();
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reversing lists the last inserted contacts first when rows come back in insertion order.
		// Read errors are swallowed and leave an empty or partial list.
		if (userInfos.size() > 1) {
			Collections.reverse(userInfos);
		}
		return userInfos;
	}

	/**
	 * Returns the number of rows removed; unlike getContactsList, a database error here reaches
	 * the caller.
	 */
	public int deleteOneUser(UserInfo userinfo) {
		int delect_id = 0;
		String table_name = "recent_contacts";
		String where = "uid=?";
		String[] whereargs = { userinfo.getUid() };

		delect_id = db.delete(table_name, where, whereargs);

		return delect_id;
	}

	/**
	 * Deleting first keeps one row per uid. Returns the new row id, which SQLiteDatabase.insert
	 * gives as -1 on failure.
	 */
	public long insertData(UserInfo userInfo) {
		deleteOneUser(userInfo);
		long insert_id = 0;
		String table_name = "recent_contacts";
		ContentValues values = new ContentValues();
		values.put("uid", userInfo.getUid());
		values.put("username", userInfo.getName());
		values.put("image", userInfo.getHead());

		insert_id = db.insert(table_name, null, values);

		return insert_id;
	}

	/** 记一个最近联系人（@ 过的人），同 insertData */
	public long saveContact(UserInfo userInfo) {
		return insertData(userInfo);
	}

	public long save(UserInfo userInfo) {
		return insertData(userInfo);
	}

	/** @ 过的人记成最近联系人 */
	public long saveAtUser(MentionUser mentionUser) {
		// Only uid and name are copied, so the image column is stored from a head value that was
		// never set.
		UserInfo userInfo = new UserInfo();
		userInfo.setUid(mentionUser.getUid());
		userInfo.setName(mentionUser.getName());
		return insertData(userInfo);
	}
}
