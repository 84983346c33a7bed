/*
 * Reads, marks read, updates and deletes the morra messages held in the messages table as types 33
 * and 34. Reads go straight to the database with a raw query, and MessageDao turns the rows into
 * NotificationIQ objects. State updates and deletes are handed to MessageDao.
 */
package os.xiehou360.im.mei.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elderen.client.NotificationIQ;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.db.MessageDao;

/** The stored morra (猜拳) messages, types 33 and 34 of MessageDao's table: read newest first, state, delete. */
public class MoraStore {
	private final SQLiteDatabase db;
	private final MessageDao messageDao;

	public MoraStore(SQLiteDatabase db, Context context) {
		this.db = db;
		this.messageDao = new MessageDao(db);
	}

	public List<NotificationIQ> getMessages() {
		List<NotificationIQ> list = new ArrayList<NotificationIQ>();
		Cursor cursor = null;
		try {
			// Newest first by k_id. Any exception leaves an empty list, and an empty cursor skips
			// the conversion.
			cursor = db.rawQuery("select * from messages where type in(?,?) order by k_id DESC", new String[] { "33", "34" });
			if (cursor != null && cursor.getCount() != 0) {
				list = messageDao.cursorToMessage(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/** Marks every morra message read. */
	public void markRead() {
		// Sets my_read to 1 on all rows of both types at once.
		db.execSQL("update messages set my_read=? where type in(?,?)", new Object[] { "1", "33", "34" });
	}

	public void updateState(String messageId, int state) {
		// The state is stored as its decimal string; for example, 2 becomes "2".
		messageDao.updateMoraMessageState(messageId, String.valueOf(state));
	}

	public void delete(NotificationIQ message) {
		messageDao.deleteOneMessage(message.getId(), message.getM_id(), null);
	}
}
