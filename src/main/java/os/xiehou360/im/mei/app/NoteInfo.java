/*
 * Keeps friend remarks in memory keyed by uid, loaded once from the note table of the current
 * user's database. The update and delete methods keep the map in step with that table. Callers use
 * the single shared instance, and clearMap drops the cache so the next lookup reloads from
 * whichever database getSqliteInstance then returns.
 */
package os.xiehou360.im.mei.app;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.HashMap;

import os.xiehou360.im.mei.db.NoteDao;

/**
 * 好友备注：note 表在内存里的一份，按 uid
 */
public class NoteInfo {

	private static NoteInfo noteInfo;
	private HashMap<String, UserInfo> map;

	private NoteInfo() {
	}

	public static synchronized NoteInfo getNoteInfo() {
		if (noteInfo == null) {
			noteInfo = new NoteInfo();
		}
		return noteInfo;
	}

	/**
	 * Loads lazily. Any failure reading the table leaves an empty map, so lookups simply find no
	 * remark.
	 */
	private synchronized HashMap<String, UserInfo> getMap() {
		if (map == null) {
			try {
				map = new NoteDao(XiehouApplication.getInstance().getSqliteInstance()).getNoteList();
			} catch (Exception e) {
				map = new HashMap<String, UserInfo>();
			}
		}
		return map;
	}

	/** 有备注返回备注，否则返回 name */
	public String getNote(String uid, String name) {
		// For example, a stored remark "A" for uid 10 gives "A". No remark, an empty one, or a
		// null uid gives back the name passed in.
		String note = isHasNote(uid, name);
		return note != null ? note : name;
	}

	/** 有备注返回备注，否则返回 null */
	public String isHasNote(String uid, String name) {
		if (uid == null) {
			return null;
		}
		UserInfo userInfo = getMap().get(uid);
		if (userInfo == null || userInfo.getName() == null || userInfo.getName().length() == 0) {
			return null;
		}
		return userInfo.getName();
	}

	/** 只改内存 */
	public synchronized void setNote(String uid, String note) {
		UserInfo userInfo = new UserInfo();
		userInfo.setUid(uid);
		userInfo.setName(note);
		getMap().put(uid, userInfo);
	}

	/** 改库和内存 */
	public void updateRemark(String uid, String note) {
		// Writes the database first and then the cached map, so the two agree after the call
		// returns.
		new NoteDao(XiehouApplication.getInstance().getSqliteInstance()).insertData(uid, note);
		setNote(uid, note);
	}

	public void deleteRemark(String uid) {
		new NoteDao(XiehouApplication.getInstance().getSqliteInstance()).deleteRemark(uid);
		synchronized (this) {
			getMap().remove(uid);
		}
	}

	/** 换账号时清掉，下次从新账号的库里读 */
	public synchronized void clearMap() {
		map = null;
	}
}
