/*
 * Manages chat room rows in the messages table and sends push messages. saveRoomNotice deletes all
 * type-10000 rows before inserting the notice. Writes are skipped when no database was given.
 */
package os.xiehou360.im.mei.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 聊吧在消息表（messages）里的几行：聊吧提示（类型 10000）的存与清，以及聊吧里收到礼物存成的私聊一条
 */
public class MessageSender {

	private SQLiteDatabase db;
	private Context context;

	public MessageSender(SQLiteDatabase db, Context context) {
		this.db = db;
		this.context = context;
	}

	/** 清掉消息表里聊吧的行 */
	public void clearChatRoom() {
		if (db != null) {
			db.delete("messages", "type=?", new String[] { "10000" });
		}
	}

	/** 聊吧提示存一行（先清掉旧的，列表里只留最新的一条） */
	public void saveRoomNotice(cn.elderen.client.PushMessage notice) {
		clearChatRoom();
		saveMessage(notice);
	}

	public void saveMessage(cn.elderen.client.PushMessage notice) {
		if (db != null) {
			new MessageDao(db).insertTime(notice.toNotificationIQ());
		}
	}

	/** 经推送连接（NotificationService 的 XmppManager）发给消息的 toUid；连接未起时不发 */
	public void send(cn.elderen.client.PushMessage message) {
		// With no running push connection, the message is silently dropped.
		cn.elderen.client.XmppManager xmpp = cn.elderen.client.NotificationService.getXmpp();
		if (xmpp != null) {
			xmpp.send(message.toNotificationIQ());
		}
	}
}
