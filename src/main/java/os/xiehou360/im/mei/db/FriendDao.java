/*
 * Keeps a local SQLite cache of related users in the friend table: one row per uid, holding a
 * profile and an integer relation code. The list readers select rows by relation: 2 alone for
 * friends, 1 or 2 for concerns, and 3 or 2 for fans. Each matching row is copied column by column
 * into a UserInfo, with field1 and field2 carrying head decoration and abox. Writers replace a
 * user by deleting its uid and then inserting, and insertFriendList runs those pairs for a whole
 * list inside one transaction. Most methods catch every exception and return a fixed fallback (-1,
 * 0, false, true or the rows read so far), so a failure looks like an empty or missing result.
 */
package os.xiehou360.im.mei.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 表的结构：uid,head,name, constellation,age,gender,birday,title, job,level,vipLevel,
 * glamourLevel,about,onlineTime, distance,teacherLevel,marryLevel,valid,closeValue,isAuth,
 * relation , field1,field2
 */
public class FriendDao {
	/**
	 * Database handle supplied by the caller; nothing in this class opens or closes it.
	 */
	private SQLiteDatabase db;
	/**
	 * Used by the query, insert and delete helpers, while getRelation and the update methods name
	 * the friend table directly in SQL, so a rename must touch both.
	 */
	private String table_name;

	public FriendDao(SQLiteDatabase db) {
		this.db = db;
		table_name = "friend";
	}

	/**
	 * 查询本地某个用户的关系，不存在时返回 -1
	 */
	public int getRelation(String uid){
		// Stays -1 when no row matches or the query throws; otherwise the first matching row's
		// relation is returned, e.g. 1 for a one-way concern.
		int relation = -1;
		try{
			String sql = "select  relation from friend where uid=?";
			Cursor cursor = db.rawQuery(sql, new String[]{uid});
			if(cursor != null && cursor.getCount()>0){
				cursor.moveToFirst();
				relation = cursor.getInt(cursor.getColumnIndex("relation"));
			}
			if(cursor != null){
				cursor.close();
			}
		}catch(Exception e){
			
		}
		return relation;
	}
	/**
	 * Writes the given code into relation for every row with this uid; an unknown uid updates
	 * nothing and errors are ignored.
	 */
	public void updateFriendStatus(String uid, String realtion) {
		try {
			db.execSQL("update friend set relation=? where uid=?",
					new Object[] { realtion, uid });
		} catch (Exception e) {
		}
	}
	public boolean isMutualFriend(String id) {
		// Remains false on an exception, so a failed query reads the same as "not mutual".
		boolean b = false;
		Cursor cursor = null;
		String vo = "uid=? and relation=?";
		// Only a row whose relation is 2 makes the result true.
		String[] info = { id, "2" };
		try {
			cursor = db.query(table_name, null, vo, info, null, null, null);
			int num = cursor.getCount();
			if (num > 0) {
				b = true;
				return b;
			} else {
				b = false;
				return b;
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return b;
	}
	/**
	 * 获取好友列表
	 *
	 * **/
	public List<UserInfo> getfriendList() {
		// Returned even on failure, holding whichever rows were mapped before an exception
		// interrupted the loop.
		List<UserInfo> infos = new ArrayList<UserInfo>();
		Cursor cursor = null;
		String vo = "relation=?";
		String[] info = { "2" };
		try {
			cursor = db.query(table_name, null, vo, info, null, null, null);
			int num = cursor.getCount();
			// With zero rows, moveToFirst fails but the loop runs zero times, so no row is read.
			cursor.moveToFirst();
			UserInfo userInfo ;
			// Each pass maps the current row by column name and then advances; a read that throws
			// ends the loop, and the list keeps the rows gathered so far.
			for (int i = 0; i < num; i++) {
				userInfo = new UserInfo();
				userInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				userInfo.setHead(cursor.getString(cursor.getColumnIndex("head")));
				userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
				userInfo.setConstellation(cursor.getInt(cursor
						.getColumnIndex("constellation")));
				userInfo.setAge(cursor.getInt(cursor.getColumnIndex("age")));
				userInfo.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
				userInfo.setBirday(cursor.getString(cursor.getColumnIndex("birday")));
				userInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				userInfo.setJob(cursor.getInt(cursor.getColumnIndex("job")));
				userInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
				userInfo.setVipLevel(cursor.getInt(cursor.getColumnIndex("vipLevel")));
				userInfo.setGlamourLevel(cursor.getInt(cursor
						.getColumnIndex("glamourLevel")));
				userInfo.setAbout(cursor.getString(cursor.getColumnIndex("about")));
				userInfo.setOnlineTime(cursor
						.getString(cursor.getColumnIndex("onlineTime")));
				userInfo.setDistance(cursor
						.getString(cursor.getColumnIndex("distance")));
				userInfo.setTeacherLevel(cursor.getInt(cursor.getColumnIndex("teacherLevel")));
				userInfo.setMarryLevel(cursor.getInt(cursor.getColumnIndex("marryLevel")));
				userInfo.setValid(cursor
						.getInt(cursor.getColumnIndex("valid")));
				userInfo.setCloseValue(cursor.getInt(cursor.getColumnIndex("closeValue")));
				userInfo.setIsAuth(cursor.getInt(cursor
						.getColumnIndex("isAuth")));
				userInfo.setRelation(cursor.getInt(cursor.getColumnIndex("relation")));
				// field1 and field2 hold head decoration and abox, the same columns insertFriend
				// writes them to.
				userInfo.setHeadDecoration(cursor.getInt(cursor
						.getColumnIndex("field1")));
				userInfo.setAbox(cursor.getInt(cursor
						.getColumnIndex("field2")));
				infos.add(userInfo);
				cursor.moveToNext();
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return infos;
	}

	/**
	 * 获取关注列表
	 *
	 * **/
	public List<UserInfo> getConcernList() {
		List<UserInfo> infos = new ArrayList<UserInfo>();
		Cursor cursor = null;
		// Mutual rows (2) are included with one-way concerns (1), so a mutual user appears both
		// here and in getFansList.
		String vo = "relation=? or relation=?";
		String[] info = { "2","1" };
		try {
			cursor = db.query(table_name, null, vo, info, null, null, null);
			int num = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < num; i++) {
				UserInfo userInfo = new UserInfo();
				userInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				userInfo.setHead(cursor.getString(cursor.getColumnIndex("head")));
				userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
				userInfo.setConstellation(cursor.getInt(cursor
						.getColumnIndex("constellation")));
				userInfo.setAge(cursor.getInt(cursor.getColumnIndex("age")));
				userInfo.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
				userInfo.setBirday(cursor.getString(cursor.getColumnIndex("birday")));
				userInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				userInfo.setJob(cursor.getInt(cursor.getColumnIndex("job")));
				userInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
				userInfo.setVipLevel(cursor.getInt(cursor.getColumnIndex("vipLevel")));
				userInfo.setGlamourLevel(cursor.getInt(cursor
						.getColumnIndex("glamourLevel")));
				userInfo.setAbout(cursor.getString(cursor.getColumnIndex("about")));
				userInfo.setOnlineTime(cursor
						.getString(cursor.getColumnIndex("onlineTime")));
				userInfo.setDistance(cursor
						.getString(cursor.getColumnIndex("distance")));
				userInfo.setTeacherLevel(cursor.getInt(cursor.getColumnIndex("teacherLevel")));
				userInfo.setMarryLevel(cursor.getInt(cursor.getColumnIndex("marryLevel")));
				userInfo.setValid(cursor
						.getInt(cursor.getColumnIndex("valid")));
				userInfo.setCloseValue(cursor.getInt(cursor.getColumnIndex("closeValue")));
				userInfo.setHeadDecoration(cursor.getInt(cursor
						.getColumnIndex("field1")));
				userInfo.setAbox(cursor.getInt(cursor
						.getColumnIndex("field2")));
				
				userInfo.setIsAuth(cursor.getInt(cursor
						.getColumnIndex("isAuth")));
				userInfo.setRelation(cursor.getInt(cursor.getColumnIndex("relation")));
				infos.add(userInfo);
				cursor.moveToNext();
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return infos;
	}

	/**
	 * 获取粉丝列表
	 *
	 * **/
	public List<UserInfo> getFansList() {
		List<UserInfo> infos = new ArrayList<UserInfo>();
		Cursor cursor = null;
		String vo = "relation=? or relation=?";
		// Mutual rows (2) count as fans too, alongside one-way fans (3).
		String[] info = { "3" ,"2"};
		try {
			cursor = db.query(table_name, null, vo, info, null, null, null);
			int num = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < num; i++) {
				UserInfo userInfo = new UserInfo();
				userInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				userInfo.setHead(cursor.getString(cursor.getColumnIndex("head")));
				userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
				userInfo.setConstellation(cursor.getInt(cursor
						.getColumnIndex("constellation")));
				userInfo.setAge(cursor.getInt(cursor.getColumnIndex("age")));
				userInfo.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
				userInfo.setBirday(cursor.getString(cursor.getColumnIndex("birday")));
				userInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				userInfo.setJob(cursor.getInt(cursor.getColumnIndex("job")));
				userInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
				userInfo.setVipLevel(cursor.getInt(cursor.getColumnIndex("vipLevel")));
				userInfo.setGlamourLevel(cursor.getInt(cursor
						.getColumnIndex("glamourLevel")));
				userInfo.setAbout(cursor.getString(cursor.getColumnIndex("about")));
				userInfo.setOnlineTime(cursor
						.getString(cursor.getColumnIndex("onlineTime")));
				userInfo.setDistance(cursor
						.getString(cursor.getColumnIndex("distance")));
				userInfo.setTeacherLevel(cursor.getInt(cursor.getColumnIndex("teacherLevel")));
				userInfo.setMarryLevel(cursor.getInt(cursor.getColumnIndex("marryLevel")));
				userInfo.setValid(cursor
						.getInt(cursor.getColumnIndex("valid")));
				userInfo.setCloseValue(cursor.getInt(cursor.getColumnIndex("closeValue")));
				userInfo.setHeadDecoration(cursor.getInt(cursor
						.getColumnIndex("field1")));
				userInfo.setAbox(cursor.getInt(cursor
						.getColumnIndex("field2")));
				
				userInfo.setIsAuth(cursor.getInt(cursor
						.getColumnIndex("isAuth")));
				userInfo.setRelation(cursor.getInt(cursor.getColumnIndex("relation")));
				infos.add(userInfo);
				cursor.moveToNext();
			}

		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return infos;
	}

	/**
	 * 插入一条
	 * */
	public long insertFriend(UserInfo info) {
		//先删除一条
		deleteOneFriend(info);
		// Stays 0 if building the values throws; otherwise it takes the insert result, the new row
		// id or -1 on failure. The delete above means repeated inserts of a user replace the row
		// rather than add one.
		long num=0;
		try {
			ContentValues values = new ContentValues();
			values.put("uid", info.getUid());
			values.put("head", info.getHead());
			values.put("name", info.getName());
			values.put("constellation", info.getConstellation());
			values.put("age", info.getAge());
			values.put("gender", info.getGender());
			values.put("birday", info.getBirday());
			values.put("title", info.getTitle());
			values.put("job", info.getJob());
			values.put("level", info.getLevel());
			values.put("vipLevel", info.getVipLevel());
			values.put("glamourLevel", info.getGlamourLevel());
			values.put("about", info.getAbout());
			values.put("onlineTime", info.getOnlineTime());
			values.put("teacherLevel", info.getTeacherLevel());
			values.put("marryLevel", info.getMarryLevel());
			values.put("valid", info.getValid());
			values.put("closeValue", info.getCloseValue());
			values.put("isAuth", info.getIsAuth());
			values.put("relation", info.getRelation());
			values.put("distance", info.getDistance());
			values.put("field1", info.getHeadDecoration());
			values.put("field2", info.getAbox());
			num = db.insert(table_name, null, values);
		} catch (Exception e) {
		}

		return num;
	}

	/**
	 * 删除好友列表 所有
	 * */
	public int deleteFriends() {
		int num = 0;
		try {
			// A null where clause removes every row whatever its relation; the deleted row count
			// is returned, or 0 on error.
			num = db.delete(table_name, null, null);
		} catch (Exception e) {
		}
		return num;
	}

	/**
	 * 删除我的好友列表
	 * */
	public int deleteMyFriends() {
		int num = 0;
		String vo = "relation=?";
		String[] info = { "2" };
		try {
			// Removes mutual rows only, leaving one-way concerns (1) and fans (3).
			num = db.delete(table_name, vo, info);
		} catch (Exception e) {
		}
		return num;

	}

	/**
	 * 删除我的关注列表
	 * */
	public int deleteConcerns() {
		int num = 0;
		String vo = "relation=?";
		String[] info = { "1" };
		try {
			// Only relation 1 rows go; mutual rows, which getConcernList also returns, are kept.
			num = db.delete(table_name, vo, info);
		} catch (Exception e) {
		}
		return num;
	}

	/**
	 * 删除我的粉丝列表
	 * */
	public int deleteFans() {
		int num = 0;
		String vo = "relation=?";
		String[] info = { "3" };
		try {
			// Only relation 3 rows go; mutual rows, which getFansList also returns, are kept.
			num = db.delete(table_name, vo, info);

		} catch (Exception e) {
		}
		return num;
	}

	/**
	 * 删除一个用户
	 * */
	public int deleteOneFriend(UserInfo userinfo) {
		int num = 0;
		String vo = "uid=?";
		// getUid is called outside the try, so a null userinfo throws to the caller instead of
		// returning 0.
		String[] info = { userinfo.getUid() };
		try {
			num = db.delete(table_name, vo, info);
		} catch (Exception e) {
		}
		return num;

	}

	/**
	 * 插入
	 *
	 **/
	public synchronized long insertFriendList(List<UserInfo> list) {
		// -1 for a null or empty list; 0 after any non-empty batch, whatever each insertFriend
		// returned.
		long num = -1;
		if (list != null && list.size() > 0) {
			// One transaction covers all delete-and-insert pairs so they commit together;
			// synchronized keeps two batches on this same instance from interleaving.
			db.beginTransaction();
			for (UserInfo info : list) {
				insertFriend(info);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			num = 0;
		}
		return num;
	}
	/**
	 * 获取本地好友表的记录数
	 *
	 * **/
	public int IshaveData() {
		int num = 0;
		Cursor cursor = null;
		try {
			cursor = db.query(table_name, null, null, null, null, null, null);
			num = cursor.getCount();
			// The cursor is closed and nulled here, so the finally block only closes it when
			// getCount threw.
			cursor.close();
			cursor = null;
			if (cursor == null) {
				return num;
			}

		} catch (Exception e) {
			num = 0;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return num;
	}

	/**
	 * 判断本地是否存在某个好友 存在true 否则false uid=?
	 *
	 * **/
	public boolean isExist(UserInfo info) {
		boolean b = false;
		Cursor cursor = null;
		try {
			String vo = "uid=?";
			String[] infos = { info.getUid() };
			cursor = db.query(table_name, null, vo, infos, null, null, null);
			int num = cursor.getCount();
			if (num > 0) {
				b = true;
				return b;
			} else {
				b = false;
				return b;
			}
		} catch (Exception e) {
			// Any exception, including one from a null info, answers true, so a failed lookup
			// reads as an existing user.
			b = true;
			return b;
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
	}

	/**
	 * The older screens keep concerns and fans apart by a name ("concerns", "fans"); this table holds every
	 * kind, told apart by relation (1 concern, 2 mutual, 3 fan), so the name changes nothing.
	 */
	public FriendDao(SQLiteDatabase db, String kind) {
		this(db);
	}

	/** As insertFriendList(list); the older screens clear the table themselves before a full reload. */
	public synchronized long insertFriendList(List<UserInfo> list, boolean refresh) {
		return insertFriendList(list);
	}

	/** A fan followed back ("1") becomes mutual; a mutual one dropped ("0") stays a fan. */
	public void updateFansStatus(String uid, String status) {
		// Any status other than "1" writes 3, whatever relation the row had before; e.g. a one-way
		// concern (1) given "0" becomes a fan (3).
		updateFriendStatus(uid, "1".equals(status) ? "2" : "3");
	}

	/** A concern followed back ("1") becomes mutual; "0": no longer mutual, they remain a fan. */
	public void updateConcernStatus(String uid, String status) {
		try {
			if ("1".equals(status)) {
				db.execSQL("update friend set relation=? where uid=?", new Object[] { "2", uid });
			} else {
				// The extra relation=2 condition means any status other than "1" only turns mutual
				// rows into 3; a row holding 1 or 3 is left unchanged.
				db.execSQL("update friend set relation=? where uid=? and relation=?", new Object[] { "3", uid, "2" });
			}
		} catch (Exception e) {
		}
	}
}
