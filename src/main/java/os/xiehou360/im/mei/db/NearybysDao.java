/*
 * Keeps a cached list of UserInfo in the nearybys table of a caller-supplied SQLiteDatabase.
 * Reading walks every row in the order SQLite returns them, since the query has no ordering.
 * Writing puts the rich or glamour level in the shared level column depending on the user's sex,
 * and reading splits it back the same way. insertNearyList first asks IshaveData and wipes the
 * table, so each batch replaces the previous one rather than adding to it.
 */
package os.xiehou360.im.mei.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class NearybysDao {
	private SQLiteDatabase db;

	public NearybysDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 查询出附近列表
	 */
	public List<UserInfo> getNearList() {
		List<UserInfo> list = new ArrayList<UserInfo>();
		Cursor cursor = null;
		try {
			
			// Selects all columns with no filter and no ORDER BY, so rows come back in SQLite's
			// own order.
			cursor= db.query("nearybys", null, null, null, null, null, null);
	        
			// The count fixed here bounds the loop; an empty table yields an empty list.
			int counts = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < counts; i++) {
				UserInfo uInfo = new UserInfo();
				uInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				uInfo.setImageUrl(cursor.getString(cursor.getColumnIndex("image")));
				uInfo.setUserName(cursor.getString(cursor.getColumnIndex("username")));
				uInfo.setType(cursor.getInt(cursor.getColumnIndex("type")));
				uInfo.setAge(cursor.getInt(cursor.getColumnIndex("age")));
				uInfo.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
				uInfo.setDis(cursor.getString(cursor.getColumnIndex("dis")));
				uInfo.setHot(cursor.getString(cursor.getColumnIndex("hot")));
				uInfo.setIsAuth(cursor.getInt(cursor.getColumnIndex("isAuth")));
				// Uses the same sex rule as insertNeary: 1 means rich level, anything else means
				// glamour level.
				if (uInfo.getSex() == 1) {
					uInfo.setRichLevel(cursor.getInt(cursor.getColumnIndex("level")));
				} else {
					uInfo.setGlamourLevel(cursor.getInt(cursor.getColumnIndex("level")));
				}
				uInfo.setLasttime(cursor.getString(cursor.getColumnIndex("lasttime")));
				uInfo.setDeclaration(cursor.getString(cursor.getColumnIndex("declaration")));
             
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
	 * 写入附近列表信息
	 */
	public long insertNeary(UserInfo userInfo) {

		ContentValues values = new ContentValues();
		values.put("uid", userInfo.getUid());
		values.put("image", userInfo.getImageUrl());
		values.put("username", userInfo.getUserName());
		values.put("type", userInfo.getType());
		values.put("age", userInfo.getAge());
		values.put("sex", userInfo.getSex());
		values.put("dis", userInfo.getDis());
		values.put("hot", userInfo.getHot());
		values.put("lasttime", userInfo.getLasttime());
		values.put("declaration", userInfo.getDeclaration());
		values.put("isAuth", userInfo.getIsAuth());
		// One column serves both levels; for example, sex 1 with rich level 3 stores 3.
		values.put("level",
				userInfo.getSex() == 1 ? userInfo.getRichLevel() : userInfo.getGlamourLevel());
		return db.insert("nearybys", null, values);
	}

	/**
	 * 删除附近列表信息
	 */
	public int deleteNeary() {
		return db.delete("nearybys", null, null);
	}

	/**
	 * 清空旧数据后批量添加附近列表数据，空列表或写入失败时返回 -1
	 */
	public long insertNearyList(List<UserInfo> userInfoList) {
		// A null or empty list returns -1 before anything is deleted, so the old cached rows
		// survive.
		if (userInfoList != null && userInfoList.size() > 0) {
			
			// The table is cleared only when rows exist, which makes the batch a full replacement.
			if(IshaveData()){
				
				deleteNeary();
			}
			// Inserts are not wrapped in a transaction: if the third of five fails, the table
			// holds two new rows and -1 is returned.
			for (UserInfo userInfo : userInfoList) {
				if (insertNeary(userInfo) == -1) {
					return -1;
				}
			}
			return 0;
		}

		return -1;
	}

	public boolean IshaveData() {
		Cursor cursor = null;
		try {
			// Loads every row just to count them; any positive count gives true, and a query error
			// falls through to false.
			cursor = db.query("nearybys", null, null, null, null, null, null);
			int counts = cursor.getCount();
			if (counts > 0) {
				return true;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
}
