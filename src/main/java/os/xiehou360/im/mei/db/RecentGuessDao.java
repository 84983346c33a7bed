/*
 * Same pattern as the recent contacts store, but on a guess table with name and head columns.
 * insertData removes any row with the user's uid and then inserts, and getContactsList returns the
 * rows reversed.
 */
package os.xiehou360.im.mei.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentGuessDao {
	private SQLiteDatabase db;

	public RecentGuessDao(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	public List<UserInfo> getContactsList() {
		List<UserInfo> userInfos = new ArrayList<UserInfo>();
		String table_name = "guess";
		Cursor cursor = null;
		try {
			cursor = db.query(table_name, null, null, null, null, null, null);
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				UserInfo userInfo = new UserInfo();
				userInfo.setName(cursor.getString(cursor
						.getColumnIndex("name")));
				userInfo.setHead(cursor
						.getString(cursor.getColumnIndex("head")));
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
		// Reversing lists the last inserted users first when rows come back in insertion order.
		// Query errors are swallowed and yield an empty or partial list.
		if (userInfos.size() > 1) {
			Collections.reverse(userInfos);
		}
		return userInfos;
	}

	public int deleteOneUser(UserInfo userinfo) {
		int delect_id = 0;
		String table_name = "guess";
		String where = "uid=?";
		String[] whereargs = { userinfo.getUid() };

		delect_id = db.delete(table_name, where, whereargs);

		return delect_id;
	}

	/**
	 * The delete before insert keeps each uid at most once. Neither call is wrapped in a try, so a
	 * database error reaches the caller.
	 */
	public long insertData(UserInfo userInfo) {
		deleteOneUser(userInfo);
		long insert_id = 0;
		String table_name = "guess";
		ContentValues values = new ContentValues();
		values.put("uid", userInfo.getUid());
		values.put("name", userInfo.getName());
		values.put("head", userInfo.getHead());

		insert_id = db.insert(table_name, null, values);

		return insert_id;
	}
}
