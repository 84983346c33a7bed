/*
 * Stores and reads a local block list in the SQLite table blacklist, with one row per uid holding
 * image, username and addtime. Every method uses the database handle passed to the constructor, so
 * the caller opens and closes it. Both insert paths call checkIsExist first, so a uid is written
 * at most once through this class. A missing addtime is filled with Commtool.getCurrentdate().
 * Failures are caught and turned into return values such as -1, 0, false or a shorter list.
 */
package os.xiehou360.im.mei.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.nortenex.andengine.model.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import os.xiehou360.im.mei.utils.Commtool;

public class BlackListDao {
	private SQLiteDatabase db;

	public BlackListDao(SQLiteDatabase db) {
		super();
		this.db = db;
	}

	/**
	 * 获取所有记录
	 */
	public List<UserInfo> getBlackList() {
		Cursor cursor = null;
		List<UserInfo> userInfos = new ArrayList<UserInfo>();
		try {
			cursor = db.query("blacklist", null, null, null, null, null, null);
			// 获得记录数量
			int recordCount = cursor.getCount();
			cursor.moveToFirst();
			// The loop runs exactly getCount() times, so an empty table skips it even though
			// moveToFirst returned false.
			for (int i = 0; i < recordCount; i++, cursor.moveToNext()) {
				UserInfo info = new UserInfo();
				info.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				info.setHead(cursor.getString(cursor.getColumnIndex("image")));
				info.setName(cursor.getString(cursor
						.getColumnIndex("username")));
				info.setAddtime(cursor.getString(cursor
						.getColumnIndex("addtime")));
				userInfos.add(info);
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// The list is reversed from the order the cursor returned. If a read throws partway
		// through, the rows read so far are still returned, reversed.
		Collections.reverse(userInfos);
		return userInfos;
	}
	
	public long insertBlack(UserInfo userInfo){
		long result = -1;
		try {
			// A uid that is already present makes the method return -1 without writing anything,
			// so -1 covers both a duplicate and a failed insert.
			if (!checkIsExist(userInfo.getUid())){
				ContentValues recValues = new ContentValues();
				recValues.put("uid", userInfo.getUid());
				recValues.put("image", userInfo.getHead());
				recValues.put("username",userInfo.getName());
				recValues.put("addtime",userInfo.getAddtime()==null ? Commtool.getCurrentdate() : userInfo.getAddtime());
				result = db.insert("blacklist", null, recValues);
			}
		} catch (Exception e) {
			result = -1;
		}
		return result;
	}
	/**
	 * 删除所有记录
	 * */
	public int deleteBlacks() {
		int result = 0;
		try {
			// A null where clause deletes every row. The count removed is returned, or 0 if the
			// delete throws.
			result = db.delete("blacklist", null, null);
		} catch (Exception e) {
			result = 0;
		}
		return result;
	}
	
	/**
	 * 判断黑名单是否存在
	 */
	public boolean checkIsExist(String uid){
		Cursor cursor = null;
		boolean result = false;
		String whereClause = "uid" + "=?";
		String whereArgs[] = { uid };
		try {
			cursor = db.query("blacklist", null, whereClause, whereArgs, null,
					null, null);
			int count = cursor.getCount();
			if (count > 0) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
		
	}
	/**
	 * 删除单个记录
	 */
	
	public int deleteOneBlack(UserInfo userinfo){
		int result = 0;
			String whereClause = "uid" + "=?";
			String whereArgs[] = { userinfo.getUid() };
			try {
				// Returns how many rows with this uid were removed; an exception leaves the result
				// at 0.
				result = db.delete("blacklist",whereClause,whereArgs);
			} catch (Exception e) {
			}
			return result;		
	}
	/***
	 * 插入黑名单列表
	 * @param userInfos
	 */
	public synchronized void insertBlackList(List<UserInfo> userInfos,boolean deleteExist) {
		if (userInfos != null && userInfos.size() > 0) {
			// 如果要删除已经存在的
			if (deleteExist) {
				// The table is cleared before and outside the transaction below, so the clearing
				// is committed on its own rather than together with the inserts.
				if (IshaveData())
					deleteBlacks();
			}
			db.beginTransaction();  //手动设置开始事务
			for (UserInfo info : userInfos) {
				// Each item has its own try block, so one bad entry is skipped while the rest are
				// still inserted and committed.
				try {
					// The existence check runs inside the same transaction, so rows inserted
					// earlier in this loop are seen and repeated uids within the list are skipped
					// too.
					if (!checkIsExist(info.getUid())){
						ContentValues recValues = new ContentValues();
						recValues.put("uid", info.getUid());
						recValues.put("image", info.getHead());
						recValues.put("username", info.getName());
						recValues.put("addtime", info.getAddtime()==null ? Commtool.getCurrentdate() : info.getAddtime());
						db.insert("blacklist", null, recValues);
					}
				} catch (Exception e) {
				}
			}
			// The transaction is marked successful unconditionally, so endTransaction commits
			// every insert that did not throw.
			db.setTransactionSuccessful();
			db.endTransaction();   //处理完成
		}
	}

	/**
	 * 是否有数据
	 */
	public boolean IshaveData() {

		Cursor cursor = null;
		boolean ishave = false;
		try {

			cursor = db.query("blacklist", null, null, null, null, null, null);
			// All rows are counted only to test whether any exist; a query error reports false.
			int count = cursor.getCount();
			if (count > 0) {
				ishave = true;

			}
		} catch (Exception e) {
			ishave = false;

		} finally {

			if (cursor != null) {
				cursor.close();
			}

		}

		return ishave;

	}
}
