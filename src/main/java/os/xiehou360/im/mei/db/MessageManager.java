package os.xiehou360.im.mei.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elderen.client.NotificationIQ;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored notices of one kind for the older message screens (炼爱说 messages, photo comments, morra):
 * reads them newest first, in pages, marks them read and deletes one; rows are those of MessageDao.
 */
public class MessageManager {
	public static final int PAGE = 20;
	private final SQLiteDatabase db;
	private final MessageDao messageDao;

	public MessageManager(SQLiteDatabase db, Context context) {
		this.db = db;
		this.messageDao = new MessageDao(db);
	}

	/** The first count notices of the type, newest first. */
	public List<NotificationIQ> getMessages(String type, int count) {
		List<NotificationIQ> list = new ArrayList<NotificationIQ>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from messages where type=? order by k_id DESC limit ?",
					new String[] { type, String.valueOf(count) });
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

	public void markRead(String type) {
		messageDao.updateMessageNew(type);
	}

	public void delete(NotificationIQ message) {
		messageDao.deleteOneMessage(message.getId(), message.getM_id(), null);
	}
}
