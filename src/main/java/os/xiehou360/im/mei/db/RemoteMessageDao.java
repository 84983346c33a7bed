package os.xiehou360.im.mei.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elderen.client.NotificationIQ;

import com.cn.nortenex.andengine.db.SharedPreEditor;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.utils.Commtool;

public class RemoteMessageDao {

	private SQLiteDatabase db;
	private Context context;

	public RemoteMessageDao(SQLiteDatabase db, Context context) {
		this.db = db;
		this.context = context;
	}

	public synchronized List<NotificationIQ> getMessages() {
		List<NotificationIQ> messageList = new ArrayList<NotificationIQ>();
		Cursor cursor = null;
		try {
			String sql = "select * from messages_remote  where type"
					+ " in(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) order by sendtime DESC";
			cursor = db.rawQuery(
					sql,
					new String[] { "1", "2", "3", "4", "16", "28", "51", "52",
							"53", "54", "55", "9", "31", "33", "5", "8", "7",
							"155", "34", "33", "80", "43", "38", "50" });
			if (cursor == null || cursor.getCount() == 0) {
				return messageList;
			}
			messageList = cursorToMessage(cursor);
			return messageList;

		} catch (Exception ex) {
			System.out.println(Commtool.getErrorStack(ex, -1));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messageList;
	}

	public NotificationIQ currorToOneMessage(Cursor cursor) {
		NotificationIQ message = new NotificationIQ();
		message.setId(cursor.getString(cursor.getColumnIndex("id")));
		message.setBody(cursor.getString(cursor.getColumnIndex("body")));
		message.setDection(cursor.getInt(cursor.getColumnIndex("dection")));
		message.setDis(cursor.getString(cursor.getColumnIndex("dis")));
		message.setMsgType(cursor.getString(cursor.getColumnIndex("type")));
		message.setSendTime(Commtool.dateLongtoS(cursor.getLong(cursor
				.getColumnIndex("sendtime"))));
		message.setHead(cursor.getString(cursor.getColumnIndex("head")));
		message.setState(cursor.getString(cursor.getColumnIndex("state")));

		message.setUnreadCount(cursor.getInt(cursor
				.getColumnIndex("unreadcount")));
		message.setM_id(cursor.getString(cursor.getColumnIndex("m_id")));

		if (message.getDection() == 0) {
			message.setFromUid(cursor.getString(cursor.getColumnIndex("uid")));
			message.setFromUsername(cursor.getString(cursor
					.getColumnIndex("username")));
			message.setToUid(SharedPreEditor.getUserInfo(context, "Uid"));
		} else {
			message.setToUid(cursor.getString(cursor.getColumnIndex("uid")));
			message.setToUsername(cursor.getString(cursor
					.getColumnIndex("username")));
			message.setFromUid(SharedPreEditor.getUserInfo(context, "Uid"));
		}
		message.setVipCode(cursor.getInt(cursor.getColumnIndex("vipCode")));
		message.setHeadDecoration(cursor.getInt(cursor
				.getColumnIndex("head_decoration")));
		message.setIsAuth(cursor.getInt(cursor.getColumnIndex("isAuth")));
		message.setMsgModel(cursor.getInt(cursor.getColumnIndex("msgModel")));
		return message;
	}

	public List<NotificationIQ> cursorToMessage(Cursor cursor) {
		int count = cursor.getCount();
		cursor.moveToFirst();
		List<NotificationIQ> messageList = new ArrayList<NotificationIQ>();
		for (int i = 0; i < count; i++) {
			NotificationIQ message = currorToOneMessage(cursor);
			messageList.add(message);
			cursor.moveToNext();
		}
		return messageList;
	}

	/**
	 * delete message based on user_id
	 * 
	 * @param uid
	 * @return
	 */
	public int DeleteMessageByUid(String uid) {
		int insertCount = 0;
		String whereClause = "uid=?";
		String[] whereArgs = new String[] { uid };
		try {
			insertCount = db.delete("messages_remote",
					whereClause, whereArgs);

		} catch (Exception ex) {
		}
		return insertCount;

	}

	/**
	 * delete master message
	 * 
	 * @return
	 */
	public int DeleteMasterMessage() {
		int insertCount = 0;
		String whereClause = "type=?";
		String[] whereArgs = new String[] { "30" };
		try {
			insertCount = db.delete("messages_remote",
					whereClause, whereArgs);

		} catch (Exception ex) {
		}
		return insertCount;

	}
	
	/**
	 * delete mora message
	 * 
	 * @return
	 */
	public int DeleteMoraMessage() {
		int insertCount = 0;
		String whereClause = "type=?";
		String[] whereArgs = new String[] { "33" };
		try {
			insertCount = db.delete("messages_remote",
					whereClause, whereArgs);

		} catch (Exception ex) {
		}
		return insertCount;

	}
	/**
	 * delete marry message
	 * 
	 * @return
	 */
	public int DeleteMarryMessage() {
		int insertCount = 0;
		String whereClause = "type=?";
		String[] whereArgs = new String[] { "31" };
		try {
			insertCount = db.delete("messages_remote",
					whereClause, whereArgs);

		} catch (Exception ex) {
		}
		return insertCount;

	}

	/**
	 * delete contacts-me message
	 * 
	 * @return
	 */
	public int DeleteContactsmeMessage() {
		int insertCount = 0;
		String whereClause = "type=?";
		String[] whereArgs = new String[] { "27" };
		try {
			insertCount = db.delete("messages_remote",
					whereClause, whereArgs);

		} catch (Exception ex) {
		}
		return insertCount;

	}

	/**
	 * 
	 * ignore all message unread count
	 */
	public void ignoreUnread() {
		try {
			db.execSQL(
					"update messages_remote set unreadcount=? where type"
							+ " in(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { 0, "1", "2", "4", "3", "16", "28", "51",
							"52", "54", "55", "53", "9", "31", "30", "33", "5",
							"34", "8", "7", "155", "33", "80", "43", "38", "50" });

		} catch (Exception ex) {
		}
	}

	/**
	 * check message type ,and insert or update
	 * 
	 * @param message
	 */
	public synchronized void checkInsertOrUpdate(NotificationIQ message) {
		String type = message.getMsgType();
		if (type.equals("1")
				|| type.equals("2")
				|| type.equals("3")
				|| type.equals("4")
				|| type.equals("16")
				|| type.equals("28")
				|| type.equals("9")
				|| type.equals("5")
				|| type.equals("8")
				|| type.equals("7")
				|| type.equals("155")
				|| type.equals("33")
				|| type.equals("80")
				|| type.equals("50")) {
			// common message
			checkChattingMessage_byuid(message, true);

		} else {
			if (type.equals("51")
					|| type.equals("52")
					|| type.equals("53")
					|| type.equals("54")
					|| type.equals("55")
					|| type.equals("34")) {
				// sayhi message,entrance in sayList

				checkSayhiMessage_byType(message, true);

			} else {

				// system message
				checkSystemMessage_byType(message);

			}
		}
	}


	/*
	 * check message belongs the same one,and inser or update chatGroupMessage
	 */
	public synchronized void checkInsertChatGroupMessage(NotificationIQ message,
			boolean addCount) {
		Cursor cursor = null;
		try {
			String sql = "select "
					+ " * from messages_remote where type =? and uid=?";
			cursor = db.rawQuery(sql,
					new String[] { "38",
							message.getFromUid() });
			if (cursor == null || cursor.getCount() <= 0) {
				// none,insert
				if (addCount) {
					if (message.getIsAuth() > 0) {
						message.setUnreadCount(0);
					} else {
						message.setUnreadCount(message.getUnreadCount() > 0 ? message
								.getUnreadCount() : 1);
					}
				} else {
					message.setUnreadCount(0);
				}
				insertMessage(message);
			} else {
				// exist only delete one,delete error,then none insert
				cursor.moveToFirst();
				int unreadcount = cursor.getInt(cursor
						.getColumnIndex("unreadcount")); // got the unread
															// count;

				if (addCount) {
					if (message.getIsAuth() > 0) {
						message.setUnreadCount(0);
					} else {
						message.setUnreadCount(message.getUnreadCount() > 0 ? (message
								.getUnreadCount() + unreadcount) : (unreadcount + 1));
					}
				} else {
					message.setUnreadCount(0);
				}
				DeleteChatGroupMessageByid(message.getFromUid());
				insertMessage(message);
			}

		} catch (Exception ex) {
			System.out.println("error1" + Commtool.getErrorStack(ex, -1));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * 
	 * @param uid
	 */
	public void DeleteChatGroupMessageByid(String uid) {
		try {
			String whereClause = "type=?" + " and "
					+ "uid=?";
			String[] whereArgs = new String[] { "38",
					uid };
			db.delete("messages_remote", whereClause, whereArgs);
		} catch (Exception ex) {
			System.out.println(Commtool.getErrorStack(ex, -1));
		}
	}

	/**
	 * check message belongs the same one,and inser or update sayhimessage
	 */
	private void checkSayhiMessage_byType(NotificationIQ message,
			boolean addCount) {
		Cursor cursor = null;
		try {
			String sql = "select "
					+ " * from messages_remote where type in(?,?,?,?,?,?)";
			cursor = db
					.rawQuery(
							sql,
							new String[] { "51",
									"52",
									"53",
									"54",
									"34",
									"55" });
			if (cursor == null || cursor.getCount() <= 0) {
				// none,insert
				message.setUnreadCount(1);
				insertMessage(message);
			} else {
				// exist only delete one,delete error,then none insert
				cursor.moveToFirst();

				String uid = cursor.getString(cursor
						.getColumnIndex("id"));
				String m_id = cursor.getString(cursor
						.getColumnIndex("m_id"));

				int unreadcount = cursor.getInt(cursor
						.getColumnIndex("unreadcount")); // got
															// the
															// unread
															// count;

				if (addCount) {
					message.setUnreadCount(unreadcount + 1);
				} else {
					message.setUnreadCount(unreadcount);
				}
				if (this.DeleteMessageByid(uid, m_id) == 1) {
					insertMessage(message);
				}
			}

		} catch (Exception ex) {

		}

	}

	public void checkSayhiMessage(NotificationIQ message) {
		Cursor cursor = null;
		try {
			String sql = "select "
					+ " * from messages_remote where type in(?,?,?,?,?,?)";
			cursor = db
					.rawQuery(
							sql,
							new String[] { "51",
									"52",
									"53", "54", 
									"34",
									"55" });
			if (cursor != null && cursor.getCount() > 0) {
				// exist only delete one,delete error,then none insert
				cursor.moveToFirst();
				String uid = cursor.getString(cursor
						.getColumnIndex("id"));
				int unreadcount = cursor.getInt(cursor
						.getColumnIndex("unreadcount")); // got
															// the
															// unread
															// count;
				message.setUnreadCount(unreadcount);
				deleteByid(uid);
				insertMessage(message);
			}

		} catch (Exception ex) {
			System.out.println(Commtool.getErrorStack(ex, -1));
		}

	}

	private void deleteByid(String id) {
		try {
			if (id == null || id.equals("") || id.equals("null")) {
				return;
			} else {
				String whereClause = "id=?";
				String[] whereArgs = new String[] { id };
				db.delete("messages_remote", whereClause, whereArgs);
			}
		} catch (Exception ex) {
		}

	}

	public void updateSayhiUnreadCount(int count) {
		try {
			Cursor cursor = null;
			String sql = "select "
					+ " unreadcount from messages_remote where type in(?,?,?,?,?,?)";
			cursor = db
					.rawQuery(
							sql,
							new String[] { "51",
									"52",
									"53",
									"54",
									"34",
									"55" });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				int curCount = cursor.getInt(cursor
						.getColumnIndex("unreadcount"));
				db.execSQL(
						"update messages_remote set unreadcount=? where type in(?,?,?,?,?,?)",
						new Object[] { curCount > count ? (curCount - count)
								: 0, "52",
								"54",
								"51",
								"55", "34",
								"53" });

			}

		} catch (Exception ex) {
		}
	}

	/**
	 * clear sayHiUnreadcount
	 */
	public void clearSayHiUnreadcount() {
		db.execSQL(
				"update messages_remote set unreadcount=? where type in(?,?,?,?,?,?)",
				new Object[] { 0, "52",
						"54", "34",
						"51", "53",
						"55" });
	}

	public void updateUnreadCount(int type) {
		try {
			db.execSQL(
					"update messages_remote set unreadcount=? where type=? ",
					new Object[] { 0, type });

		} catch (Exception ex) {
		}
	}

	/**
	 * check message belongs the same one
	 * 
	 * @param message
	 */
	private void checkSystemMessage_byType(NotificationIQ message) {
		String type = message.getMsgType();
		Cursor cursor = null;
		try {
			String sql = "select "
					+ " * from messages_remote where type=? ";
			cursor = db.rawQuery(sql, new String[] { type });
			if (cursor == null || cursor.getCount() <= 0) {
				message.setUnreadCount(1);
				insertMessage(message);
			} else {

				// exist only delete one,delete error,then none insert
				cursor.moveToFirst();
				String uid = cursor.getString(cursor
						.getColumnIndex("id"));
				String m_id = cursor.getString(cursor
						.getColumnIndex("m_id"));
				int unreadcount = cursor.getInt(cursor
						.getColumnIndex("unreadcount")); // got the unread
															// count;

				if ("43".equals(type)) {
					message.setUnreadCount(1);
				} else {
					message.setUnreadCount(unreadcount + 1);
				}
				if (this.DeleteMessageByid(uid, m_id) == 1) {
					insertMessage(message);
				}

			}

		} catch (Exception ex) {

		}
		finally{
		    if(cursor!=null){
		          cursor.close();
		    }
		}

	}

	/**
	 * reset the unread count of the chat messages with the given user
	 */
	public void UpdateMessageByuid(String uid) {
		try {
			db.execSQL(
					"update messages_remote set unreadcount=? where uid=? and type"
							+ " in(?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { 0, uid, "2", "4", "1", "3", "16", "9", "28",
							"33", "8", "7", "5", "33", "80" });

		} catch (Exception ex) {
		}
	}

	/**
	 * check message belongs the same one 1:1
	 * 
	 * @param message
	 */
	public void checkChattingMessageByuid(NotificationIQ message) {
		message.setUnreadCount(0);
		// check the isauth and image,vipCode from db;
		// if check ,then isauth from db else isauth from message;
		Cursor cursor = null;
		try {
			String sql = "select "
					+ " * from messages_remote where type in(?,?,?,?,?,?,?,?,?,?,?,?,?,?) and uid=?";
			cursor = db
					.rawQuery(
							sql,
							new String[] { "1", "2", "4", "3", "16", "28",
									"9", "5", "8", "7", "155", "33", "80", "50",
									message.getDection() == 0 ? message
											.getFromUid() : message.getToUid() });
			if (cursor == null || cursor.getCount() <= 0) {
				insertMessage(message);
			} else {
				// exist only delete one,delete error,then none insert
				cursor.moveToFirst();

				String uid = cursor.getString(cursor
						.getColumnIndex("id"));
				String m_id = cursor.getString(cursor
						.getColumnIndex("m_id"));
				if (message.getDection() == 1
						|| message.getDection() == 5) {
					message.setIsAuth(cursor.getInt(cursor
							.getColumnIndex("isAuth")));
					message.setMsgModel(cursor.getInt(cursor
							.getColumnIndex("msgModel")));
					if (message.getVipCode() == 0) {
						message.setVipCode(cursor.getInt(cursor
								.getColumnIndex("vipCode")));
					}

					if(message.getHeadDecoration() == 0){
						message.setHeadDecoration(cursor.getInt(cursor.getColumnIndex("head_decoration")));
					}
				}
				message.setUnreadCount(0);

				if (cursor.getCount() > 1) {
					this.deleteSurplusChatMessage(message.getDection() == 0 ? message
							.getFromUid() : message.getToUid());
					insertMessage(message);
				} else {
					if (uid == null) {
						uid = "";
					}

					if (m_id == null) {
						m_id = "";
					}
					this.DeleteMessageByid(uid, m_id);
					insertMessage(message);
				}
			}

		} catch (Exception ex) {

		}
		finally{
		    if(cursor!=null){
		          cursor.close();
		    }
		}
	}

	/**
	 * check message belongs the same one 1:1
	 * 
	 * @param message
	 */
	public void checkChattingMessage_byuid(NotificationIQ message,
			boolean addcount) {
		// check the isauth and image,vipCode from db;
		// if check ,then isauth from db else isauth from message;
		Cursor cursor = null;
		try {
			String sql = "select "
					+ " * from messages_remote where type in(?,?,?,?,?,?,?,?,?,?,?,?,?,?) and uid=?";
			cursor = db
					.rawQuery(
							sql,
							new String[] { "1", "2", "4", "3", "16", "28",
									"9", "5", "8", "7", "155", "33", "80", "50",
									message.getDection() == 0 ? message
											.getFromUid() : message.getToUid() });
			if (cursor == null || cursor.getCount() <= 0) {
				if (addcount) {
					// only a received message counts as unread
					message.setUnreadCount(message.getDection() != 0 ? 0 : 1);
				} else {
					message.setUnreadCount(0);
				}
				insertMessage(message);
			} else {
				// exist only delete one,delete error,then none insert
				cursor.moveToFirst();

				String uid = cursor.getString(cursor
						.getColumnIndex("id"));
				String m_id = cursor.getString(cursor
						.getColumnIndex("m_id"));
				if (message.getDection() == 1) {
					message.setVipCode(cursor.getInt(cursor
							.getColumnIndex("vipCode")));
					message.setIsAuth(cursor.getInt(cursor
							.getColumnIndex("isAuth")));
					message.setMsgModel(cursor.getInt(cursor
							.getColumnIndex("msgModel")));
					message.setHeadDecoration(cursor.getInt(cursor.getColumnIndex("head_decoration")));
				}

				int unreadcount = cursor.getInt(cursor
						.getColumnIndex("unreadcount")); // got
															// the
															// unread
															// count;
				if (addcount) {
					if (message.getDection() == 0) {// received message
						unreadcount = unreadcount + 1;
					}
					message.setUnreadCount(unreadcount);
				} else {
					message.setUnreadCount(0);
				}

				if (cursor.getCount() > 1) {
					this.deleteSurplusChatMessage(message.getDection() == 0 ? message
							.getFromUid() : message.getToUid());
					insertMessage(message);
				} else {
					if (uid == null) {
						uid = "";
					}

					if (m_id == null) {
						m_id = "";
					}
					this.DeleteMessageByid(uid, m_id);
					insertMessage(message);

				}
			}

		} catch (Exception ex) {
			System.out.println("error1" + Commtool.getErrorStack(ex, -1));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	public boolean checkIsExistByUid(String uid) {
		Cursor cursor = null;
		try {
			String sql = "select "
					+ " * from messages_remote where type in(?,?,?,?,?,?,?,?,?,?,?,?,?,?) and uid=?";
			cursor = db.rawQuery(sql, new String[] { "1", "2", "4", "3", "16",
					"28", "9", "5", "8", "7", "155", "33", "80", "50", uid });
			if (cursor == null)
				return false;
			if (cursor.getCount() > 0) {
				return true;
			}
		} catch (Exception ex) {
			System.out.println("error1" + Commtool.getErrorStack(ex, -1));
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return false;
	}

	/**
	 * delete surplus message
	 * 
	 * @param uid
	 */
	private void deleteSurplusChatMessage(String uid) {
		try {
			String whereClause = "type" + " in "
					+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?)" + " and " + "uid" + "=?";
			String[] whereArgs = new String[] { "1", "2", "4", "16", "28", "3",
					"9", "5", "8", "7", "155", "33", "80", "50", uid };
			db.delete("messages_remote", whereClause, whereArgs);
		} catch (Exception ex) {
			System.out.println(Commtool.getErrorStack(ex, -1));
		}
	}

	/**
	 * delete message based on m_id, or on id when m_id is empty
	 * 
	 * @param uid
	 *            ,m_id
	 * @return
	 */
	public int DeleteMessageByid(String uid, String m_id) {
		int count = 0;
		try {
			String whereClause = "m_id=? ";
			String[] whereArgs = new String[] { m_id };

			if (m_id == null || m_id.equals("") || m_id.equals("null")) {
				whereClause = "id=?";
				whereArgs = new String[] { uid };
				if (uid == null || uid.equals("") || uid.equals("null")) {
					return count;
				}
			}
			count = db.delete("messages_remote", whereClause, whereArgs);
		} catch (Exception ex) {
			System.out.println(Commtool.getErrorStack(ex, -1));
		}
		return count;
	}

	/**
	 * insert message in the db.
	 * 
	 * @param message
	 * @return insert_id/-1, 0 on exception
	 */
	public long insertMessage(NotificationIQ message) {
		try {
			ContentValues nvps = new ContentValues();
			nvps.put("id",
					message.getId() == null ? "" : message.getId());
			nvps.put("m_id",
					message.getM_id() == null ? "" : message.getM_id());
			nvps.put("body", message.getBody());
			nvps.put("dection", message.getDection());
			nvps.put("dis", message.getDis());
			nvps.put("type", message.getMsgType());
			nvps.put("sendtime",
					Commtool.dateStringtoLong((message.getSendTime() == null ? Commtool
							.getCurrentdate() : message.getSendTime())));
			nvps.put("head", message.getHead());
			nvps.put("state", message.getState());
			nvps.put("unreadcount", message.getUnreadCount());

			if (message.getDection() == 0) {

				nvps.put("uid", message.getFromUid());
				nvps.put("username", message.getFromUsername());
			} else {
				nvps.put("uid", message.getToUid());
				nvps.put("username", message.getToUsername());
			}
			nvps.put("msgModel", message.getMsgModel());
			nvps.put("vipCode", message.getVipCode());
			nvps.put("isAuth", message.getIsAuth());
			nvps.put("head_decoration", message.getHeadDecoration());
			return db.insert("messages_remote", null, nvps);

		} catch (Exception ex) {
			System.out.println("error2" + Commtool.getErrorStack(ex, -1));
		}
		return 0;
	}

	public void UpdateMessageState(String messageid) {
		try {
			db.execSQL("update messages_remote set unreadcount=? where id=? ",
					new Object[] { 0, messageid });

		} catch (Exception ex) {
		}
	}
	
	public void UpdateChatGroupMessageState(String groupId){
		try {
			db.execSQL("update messages_remote set unreadcount=?,isAuth=? where uid=? and type=?",
					new Object[] { 0,0, groupId,"38" });

		} catch (Exception ex) {
		}
	}
	
	public void UpdateMessageUnreadCountByType(int type) {
		try {
			db.execSQL(
					"update messages_remote set unreadcount=? where type=? ",
					new Object[] { 0, type });

		} catch (Exception ex) {
		}
	}

	public void UpdateMessageState(String state, String messageid, String m_id) {
		try {
			db.execSQL(
					"update messages_remote set state=? where id=? or m_id=?",
					new Object[] { state, messageid, m_id });

		} catch (Exception ex) {
		}
	}

	/**
	 * 
	 * @param state
	 * @param m_id
	 */

	public void UpdateMessageStateByMid(String state, String m_id) {
		if (Commtool.stringValid(m_id)) {
			try {
				db.execSQL("update messages_remote set state=? where m_id=?",
						new Object[] { state, m_id });
			} catch (Exception ex) {
				System.out.println(Commtool.getErrorStack(ex, -1));
			}
		}

	}

	/**
	 * 获取广播未读消息总数
	 * 
	 * @return
	 */
	public int getBroadcastUnreadCount() {

		Cursor unreadCursor = null;
		int unreadCount = 0;
		try {
			String sql = "select unreadcount from messages_remote where type =?";
			unreadCursor = db.rawQuery(sql, new String[] { "27" });
			if (unreadCursor != null && unreadCursor.getCount() > 0) {
				unreadCursor.moveToFirst();
				unreadCount = unreadCursor.getInt(0);
			}

		} catch (Exception e) {

		} finally {
			if (unreadCursor != null) {
				unreadCursor.close();
			}
		}
		return unreadCount;
	}

	/**
	 * 获取广播消息
	 * 
	 * @return
	 */
	public NotificationIQ getBroadcastMessage() {
		Cursor cursor = null;
		NotificationIQ messageIQ = null;
		try {
			String sql = "select "
					+ " * from messages_remote where type =?";
			cursor = db.rawQuery(sql, new String[] { "27" });
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();

				messageIQ = currorToOneMessage(cursor);
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messageIQ;
	}

	/**
	 * query unreadmessage count
	 * 
	 * @return
	 */
	public synchronized int getUnreadCount() {
		Cursor cu = null;
		int count = 0;
		String sql = "select sum(unreadcount) from messages_remote where type"
				+ " in(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		try {
			cu = db.rawQuery(
					sql,
					new String[] { "1", "2", "3", "4", "16", "28", "51", "52",
							"53", "54", "34", "55", "9", "31", "33", "5", "8",
							"7", "155", "80", "43", "38", "50" });
			if (cu != null && cu.getCount() > 0) {
				cu.moveToFirst();
				count = cu.getInt(0);
			}

		} catch (Exception e) {

		} finally {
			if (cu != null) {
				cu.close();
			}
		}
		return count;
	}

	/**
	 * delete sayhimessage
	 * 
	 * @return
	 */
	public int DeleteSayhiMessage() {
		int insertCount = 0;
		String whereClause = "type" + " in(?,?,?,?,?,?)";
		String[] whereArgs = new String[] { "51",
				"52", "53",
				"54",
				"55",
				"34" };
		try {
			insertCount = db.delete("messages_remote", whereClause,
					whereArgs);

		} catch (Exception ex) {
		}
		return insertCount;
	}

	/** 删除会话列表的全部记录 */
	public int DeleteAllMessage() {
		int num = 0;
		try {
			num = db.delete("messages_remote", null, null);
		} catch (Exception ex) {
		}
		return num;
	}

	/** 打招呼会话显示的内容改为这一条打招呼消息的内容 */
	public void updateSayhiMessageBody(NotificationIQ message) {
		try {
			db.execSQL("update messages_remote set body=? where type in(?,?,?,?,?,?)",
					new Object[] { message.getBody(), "51", "52", "53", "54", "55", "34" });
		} catch (Exception ex) {
		}
	}
}
