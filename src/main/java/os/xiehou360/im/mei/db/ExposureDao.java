/*
 * Maps UserInfo objects to rows of the exposure table and back, using a SQLiteDatabase supplied by
 * the caller. Reads return rows with the highest id first. Writes store both kinds of level in one
 * level column: the rich level when sex is 1, the glamour level otherwise. Reading routes that
 * column back by the same rule. The batch insert never clears old rows, so rows accumulate unless
 * deleteExposure is called.
 */
package os.xiehou360.im.mei.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class ExposureDao {
	private SQLiteDatabase db;

	public ExposureDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 查询出曝光列表
	 */
	public List<UserInfo> getExposeList() {
		List<UserInfo> list = new ArrayList<UserInfo>();
		Cursor cursor = null;
		try {
			String sql = "select * from exposure order by id DESC";// 从最新的一条数据开始读取
			cursor = db.rawQuery(sql, null);
			// The row count is read up front and bounds the loop while moveToFirst and moveToNext
			// step the cursor, so an empty table gives zero passes and an empty list.
			int counts = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < counts; i++) {
				UserInfo uInfo = new UserInfo();
				uInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				uInfo.setImageUrl(cursor.getString(cursor.getColumnIndex("image")));
				uInfo.setUserName(cursor.getString(cursor.getColumnIndex("username")));
				uInfo.setAge(cursor.getInt(cursor.getColumnIndex("age")));
				uInfo.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
				uInfo.setDis(cursor.getString(cursor.getColumnIndex("dis")));
				uInfo.setHot(cursor.getString(cursor.getColumnIndex("hot")));
				uInfo.setLasttime(cursor.getString(cursor.getColumnIndex("lasttime")));
				uInfo.setDeclaration(cursor.getString(cursor.getColumnIndex("declaration")));
				uInfo.setIsAuth(cursor.getInt(cursor.getColumnIndex("isAuth")));
				// Mirrors insertExposure: sex 1 puts level into the rich level, and any other sex
				// puts it into the glamour level.
				if (uInfo.getSex() == 1) {
					uInfo.setRichLevel(cursor.getInt(cursor.getColumnIndex("level")));
				} else {
					uInfo.setGlamourLevel(cursor.getInt(cursor.getColumnIndex("level")));
				}
				list.add(uInfo);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 写入曝光列表信息
	 */
	public long insertExposure(UserInfo userInfo) {
		ContentValues values = new ContentValues();
		values.put("uid", userInfo.getUid());
		values.put("image", userInfo.getImageUrl());
		values.put("username", userInfo.getUserName());
		values.put("age", userInfo.getAge());
		values.put("sex", userInfo.getSex());
		values.put("dis", userInfo.getDis());
		values.put("hot", userInfo.getHot());
		values.put("lasttime", userInfo.getLasttime());
		values.put("declaration", userInfo.getDeclaration());
		values.put("isAuth", userInfo.getIsAuth());
		// For example, a user with sex 2 and glamour level 5 is stored with level 5, and their
		// rich level is not kept.
		values.put("level",
				userInfo.getSex() == 1 ? userInfo.getRichLevel() : userInfo.getGlamourLevel());
		// SQLiteDatabase.insert returns the new row id, or -1 when the row could not be inserted.
		return db.insert("exposure", null, values);
	}

	/**
	 * 删除曝光列表信息
	 */
	public int deleteExposure() {
		// A null where clause removes every row; the result is the number of rows deleted.
		return db.delete("exposure", null, null);
	}

	/**
	 * 批量添加用户曝光列表数据，空列表或写入失败时返回 -1
	 */
	public long insertExposureList(List<UserInfo> userInfoList) {
		// Inserts run one by one outside a transaction, so a failure midway returns -1 but leaves
		// the earlier rows stored.
		if (userInfoList != null && userInfoList.size() > 0) {
			for (UserInfo userInfo : userInfoList) {
				if (insertExposure(userInfo) == -1) {
					return -1;
				}
			}
			return 0;
		}

		return -1;
	}
}
