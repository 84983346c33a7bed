/*
 * Tracks per-group message ids in two SQLite tables, chat_group_message and
 * chat_group_message_recive, each with groupid and messageid columns. insertReadMessage writes to
 * both tables, while insertReciveMessage writes only to the second. getMaxId reads from the first
 * table, and getList serializes every row of the second into one string. deleteRecord removes a
 * group from both tables. Errors are printed with Commtool.getErrorStack rather than thrown.
 */
package os.xiehou360.im.mei.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import os.xiehou360.im.mei.utils.Commtool;

public class ChatGroupDao {
	private SQLiteDatabase db;

	public ChatGroupDao(SQLiteDatabase db) {
		this.db = db;
	}

	public String getMaxId(String groupId) {
		Cursor cursor = null;
		String sql = "select * from chat_group_message where groupid=?";
		String maxid = "0";
		try {
			cursor = db.rawQuery(sql, new String[] { groupId });
			// Only the first matching row is read. With no row, or a value that
			// Commtool.stringValid rejects, the result falls back to "0".
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				maxid = cursor.getString(cursor.getColumnIndex("messageid"));
			}
		} catch (Exception e) {
			System.out.println("error1" + Commtool.getErrorStack(e, -1));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (!Commtool.stringValid(maxid))
			maxid = "0";
		return maxid;
	}

	public synchronized void insertReadMessage(String groupId, String maxid) {
		try {
			// REPLACE deletes any row that conflicts on a unique key before inserting, so where
			// such a key exists the stored id is overwritten rather than duplicated.
			String sql = "replace into chat_group_message (groupid, messageid) values (?,?)";
			db.execSQL(sql, new Object[] { groupId, maxid });
			// The same id is also recorded in the receive table, so marking a message as read also
			// marks it as received.
			insertReciveMessage(groupId, maxid);
		} catch (Exception e) {
			System.out.println("error2" + Commtool.getErrorStack(e, -1));
		}
	}

	public synchronized void insertReciveMessage(String groupId, String maxid) {
		try {
			String sql = "replace into chat_group_message_recive (groupid, messageid) values (?,?)";
			db.execSQL(sql, new Object[] { groupId, maxid });
		} catch (Exception e) {
			System.out.println("error3" + Commtool.getErrorStack(e, -1));
		}
	}

	/***
	 * 获得列表
	 */
	public String getList() {
		String result = "";
		Cursor cursor = null;
		StringBuffer msb = null;
		int count = 0;
		try {
			cursor = db.query("chat_group_message_recive", null, null, null, null, null, null);
			count = cursor.getCount();
			if (count > 0) {
				msb = new StringBuffer();
				cursor.moveToFirst();
				// Appends count-1 pairs, each followed by "@#", then the last pair without it. For
				// example, rows (g1,5) and (g2,9) give "g1#@5@#g2#@9".
				for (int i = 0; i < count - 1; i++) {
					msb.append(cursor.getString(cursor.getColumnIndex("groupid")));
					msb.append("#@");
					msb.append(cursor.getString(cursor.getColumnIndex("messageid")));
					msb.append("@#");
					cursor.moveToNext();
				}
				msb.append(cursor.getString(cursor.getColumnIndex("groupid")));
				msb.append("#@");
				msb.append(cursor.getString(cursor.getColumnIndex("messageid")));
				// result is set only after the whole string is built, so an exception during the
				// loop returns "".
				result = msb.toString();
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	public void insertList() {
		
	}

	/***
	 * 删除记录
	 * 
	 */
	public void deleteRecord(String groupId) {
		try {
			String whereClause = "groupid" + "=?";
			String whereArgs[] = { groupId };
			// If the first delete throws, the second table is left untouched.
			db.delete("chat_group_message", whereClause, whereArgs);
			db.delete("chat_group_message_recive", whereClause, whereArgs);
		} catch (Exception e) {
			System.out.println(Commtool.getErrorStack(e, -1));
		}

	}

}
