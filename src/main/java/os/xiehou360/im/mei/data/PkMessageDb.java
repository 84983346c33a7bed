/*
 * Stores PK reminder messages in the local table pk_message and reads them back as PushMessage
 * objects, newest first. The constructor creates the table if it is absent, so a new instance can
 * be used at once. Inserts add rows, and deletes remove rows by id or clear the whole table.
 */
package os.xiehou360.im.mei.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import cn.elderen.client.PushMessage;

/**
 * PK 提醒消息的本地表 pk_message（id、content、time），在应用的库（DBOpenHandler）里；新的在前。推送来的 PK 提醒由
 * Notifier 存入。
 */
public class PkMessageDb {
	public static final String TABLE = "pk_message";
	private SQLiteDatabase db;

	public PkMessageDb(SQLiteDatabase db) {
		this.db = db;
		// _id is an autoincrement key used for ordering. The id column has no unique constraint,
		// so the same id can be stored more than once.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, content TEXT, time TEXT)");
	}

	public List<PushMessage> queryAll() {
		List<PushMessage> list = new ArrayList<PushMessage>();
		// Ordering by _id descending puts the last inserted row first.
		Cursor c = db.query(TABLE, new String[] { "id", "content", "time" }, null, null, null, null, "_id desc");
		try {
			while (c.moveToNext()) {
				PushMessage message = new PushMessage();
				message.setId(c.getString(0));
				message.setContent(c.getString(1));
				message.setTime(c.getString(2));
				list.add(message);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void insert(String id, String content, String time) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("content", content);
		values.put("time", time);
		db.insert(TABLE, null, values);
	}

	public void deleteById(String id) {
		// Removes every row with this id, not just one.
		db.delete(TABLE, "id=?", new String[] { id });
	}

	public void deleteAll() {
		db.delete(TABLE, null, null);
	}
}
