/*
 * Keeps remark names per uid in the note table, in columns uid and username. getNoteList loads the
 * whole table into a map keyed by uid, insertData replaces one uid by deleting and then inserting,
 * and insertNoteList rebuilds the table from a list. Only getNoteList, insertNoteList,
 * deleteRemark and IshaveData catch exceptions; the other methods let database errors reach the
 * caller.
 */
package os.xiehou360.im.mei.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.HashMap;
import java.util.List;

public class NoteDao {
	private SQLiteDatabase db;

	public NoteDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 获取备注列表
	 * 
	 * **/
	public HashMap<String, UserInfo> getNoteList() {
		HashMap<String, UserInfo> map = new HashMap<String, UserInfo>();
		Cursor cursor = null;
		try {
			cursor = db.query("note", null, null, null, null, null, null);
			int num = cursor.getCount();
			cursor.moveToFirst();
			UserInfo userInfo;
			for (int i = 0; i < num; i++) {
				userInfo = new UserInfo();
				userInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				userInfo.setName(cursor
						.getString(cursor.getColumnIndex("username")));
				// Rows with a null uid are skipped, and a repeated uid keeps the later row's name.
				if (userInfo.getUid() != null) {
					map.put(userInfo.getUid(), userInfo);
				}
				cursor.moveToNext();
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return map;
	}

	/**
	 * 插入 备注表
	 * 
	 * **/
	public long inserOneNote(String uid, String name) {
		// Adds a row without removing an existing one for the uid; insertData is the variant that
		// keeps one row per uid.
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		cv.put("username", name);
		long num = db.insert("note", null, cv);
		return num;
	}

	/**
	 * 删除备注列表
	 * 
	 * **/
	public int deleteNoteList() {
		int num = db.delete("note", null, null);
		return num;

	}

	/**
	 * 删除一个用户 uid=?
	 * 
	 * **/
	public int deleteOneUser(String uid) {
		String vo = "uid=?";
		String[] info = { uid };
		int num = db.delete("note", vo, info);
		return num;

	}

	/**
	 * 插入一个用户 uid=?
	 * 
	 * **/
	public long insertData(String uid, String name) {
		deleteOneUser(uid);
		ContentValues cv = new ContentValues();
		cv.put("uid", uid);
		cv.put("username", name);
		long num = db.insert("note", null, cv);
		return num;

	}

	/**
	 * 插入备注列表
	 * */
	public long insertNoteList(List<UserInfo> list) {
		try {
			if (list != null && list.size() > 0) {//有值
				// The table is cleared before the list is written, with no transaction, so an
				// exception part-way returns -1 and leaves the rows already inserted.
				boolean b = IshaveData();
				if (b) {// 存表了
					deleteNoteList();
				}
				for (UserInfo userInfo : list) {
					inserOneNote(userInfo.getUid(), userInfo.getName());
				}
				return 0;
				
			}
		} catch (Exception e) {
		}
		return -1;
	}

	/**
	 * 删除一个备注 uid=?
	 * 
	 * **/
	public void deleteRemark(String uid) {
		// Same delete as deleteOneUser, but errors are swallowed and no count is returned.
		String vo = "uid=?";
		String[] info = { uid };
		try {
			db.delete("note", vo, info);
		} catch (Exception e) {
		}
	}

	/**
	 * 备注表是否有数据
	 * 
	 * **/
	public boolean IshaveData() {
		// False both for an empty table and when the query throws.
		boolean b = false;
		Cursor cursor = null;
		try {
			cursor = db.query("note", null, null, null, null, null, null);
			int num = cursor.getCount();
			if (num > 0) {
				b = true;
			} else {
				b = false;
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return b;
	}
}
