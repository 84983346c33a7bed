/*
 * Keeps one chat_type integer per uid in the SQLite table chat_type, and the lookups use -1 to
 * mean there is no row. receiveInsertOrUpdate handles incoming notifications: for certain message
 * types it looks up the sender with isExist, then inserts or updates through insertRecord and
 * updateRecord. getChatType and isExist run the same query and return the same values.
 */
package os.xiehou360.im.mei.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elderen.client.NotificationIQ;

public class ChatTypeDao {
    private SQLiteDatabase db;

    public ChatTypeDao(SQLiteDatabase db) {
        this.db = db;
    }

    /***
     * 获得聊天类型, 不存在返回-1
     */
    public int getChatType(String uid) {
        Cursor cursor = null;
        String sql = "select * from chat_type where uid=?";
        int chat_type = -1;
        try {
            cursor = db.rawQuery(sql, new String[]{uid});
            // Takes the first matching row; no row and a query error both return -1.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                chat_type = cursor.getInt(cursor.getColumnIndex("chat_type"));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chat_type;
    }

    public void updateRecord(String uid, int type) {
        try {
            String sql = "update chat_type set chat_type=? where uid=?";
            // UPDATE changes nothing when the uid has no row, and errors are ignored, so the
            // caller learns of neither case.
            db.execSQL(sql, new Object[]{type, uid});
        } catch (Exception e) {
        }
    }

    public long insertRecord(String uid, int type) {
        long result = 0;
        try {
            ContentValues recValues = new ContentValues();
            recValues.put("uid", uid);
            recValues.put("chat_type", type);
            // Returns the new row id, -1 if insert fails, or 0 if building or running the insert
            // throws.
            result = db.insert("chat_type", null, recValues);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * 按消息类型记录发送者的聊天类型: 不存在则插入2, 为0则更新为1
     *
     * @param notificationIQ
     */
    public void receiveInsertOrUpdate(NotificationIQ notificationIQ) {
        try {
            String msg_type = notificationIQ.getMsgType();
            // Only message types 1, 2, 3, 4, 9, 50, 51, 52, 53 and 54 are recorded. A null type
            // throws inside the try, is caught, and leaves the table unchanged.
            if (msg_type.equals("1") || msg_type.equals("2") || msg_type.equals("3") || msg_type.equals("4") ||
                    msg_type.equals("51") || msg_type.equals("52") || msg_type.equals("53") || msg_type.equals("54") ||
                    msg_type.equals("9") || msg_type.equals("50")) {
                final int result = isExist(notificationIQ.getFromUid());
                // A stored 0 becomes 1, a sender with no row gets 2, and any other stored value is
                // kept. For example, a sender stored as 2 keeps 2, and a sender stored as 0
                // becomes 1.
                switch (result) {
                    case 0:
                        //存在 1
                        updateRecord(notificationIQ.getFromUid(), 1);
                        break;
                    case -1:
                        //不存在
                        insertRecord(notificationIQ.getFromUid(), 2);
                        break;

                    default:
                        break;
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * -1:不存在, 否则返回chat_type
     *
     * @param uid
     * @return
     */
    public int isExist(String uid) {
        Cursor cursor = null;
        String sql = "select * from chat_type where uid=?";
        int chat_type = -1;
        try {
            // A query exception is swallowed, so an error returns -1 and looks the same as a
            // missing uid.
            cursor = db.rawQuery(sql, new String[]{uid});
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                chat_type = cursor.getInt(cursor.getColumnIndex("chat_type"));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chat_type;
    }
}
