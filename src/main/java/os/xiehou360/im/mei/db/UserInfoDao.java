/*
 * Stores user profiles and their photo lists in the local SQLite tables userinfo and picture, with
 * rows keyed by uid. A caller supplies an already open SQLiteDatabase, and the methods run against
 * it directly. Profile rows are read back into UserInfo by getUserinfo. They are written whole by
 * insertUserinof, which first deletes any row for the same uid, or in part by the basic and
 * dynamic update methods, which each write a different column set. Photo lists are replaced as a
 * whole: insertPictureList clears the uid's rows and re-inserts them with sort set to their list
 * position, and getUserPhotosByUid orders by that value.
 */
package os.xiehou360.im.mei.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.nortenex.andengine.model.UserInfo;
import com.cn.nortenex.andengine.model.UserPhoto;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.utils.Commtool;

/**
 * 用户Dao
 */
public class UserInfoDao {
	/**
	 * Database handle shared by every method; nothing here opens or closes it, so its lifetime
	 * belongs to whoever passed it in.
	 */
	private SQLiteDatabase db;

	public UserInfoDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * 查询资料
	 */
	public UserInfo getUserinfo(String uid) {
		UserInfo userInfo = null;
		Cursor cursor = null;
		try {
			String whereClause = "uid=?";// 查询条件
			String[] whereArgs = { uid };// 查询条件的参数
			// Passing null for the columns selects every column, so each getColumnIndex lookup
			// below can find its name; if several rows share the uid, only the first is read.
			cursor = db.query("userinfo", null, whereClause, whereArgs, null, null, null);
			// null 则返回所有
			int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToFirst();
				// The object is created before any column is read, so if a read throws, the empty
				// catch lets the method return a partly filled UserInfo instead of null.
				userInfo = new UserInfo();
				userInfo.setUid(cursor.getString(cursor.getColumnIndex("uid")));
				userInfo.setHead(cursor.getString(cursor.getColumnIndex("head")));
				userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
				userInfo.setGender(cursor.getInt(cursor.getColumnIndex("gender")));
				userInfo.setAge(cursor.getInt(cursor.getColumnIndex("age")));
				userInfo.setConstellation(cursor.getInt(cursor.getColumnIndex("constellation")));
				userInfo.setBirday(cursor.getString(cursor.getColumnIndex("birday")));
				userInfo.setHope(cursor.getInt(cursor.getColumnIndex("hope")));
				userInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				userInfo.setJob(cursor.getInt(cursor.getColumnIndex("job")));
				userInfo.setAbout(cursor.getString(cursor.getColumnIndex("about")));
				userInfo.setVoice(cursor.getString(cursor.getColumnIndex("voice")));
				userInfo.setEffects(cursor.getString(cursor.getColumnIndex("effects")));
				userInfo.setBackground(cursor.getString(cursor.getColumnIndex("background")));
				userInfo.setRegTime(cursor.getString(cursor.getColumnIndex("regtime")));

				userInfo.setValueCurrent(cursor.getInt(cursor.getColumnIndex("valueCurrent")));
				userInfo.setValueAll(cursor.getInt(cursor.getColumnIndex("valueAll")));
				userInfo.setValueNext(cursor.getInt(cursor.getColumnIndex("valueNext")));
				userInfo.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
				userInfo.setVipValueNext(cursor.getInt(cursor.getColumnIndex("vipValueNext")));
				userInfo.setVipLevel(cursor.getInt(cursor.getColumnIndex("vipLevel")));
				userInfo.setGlamourValueCurrent(cursor.getInt(cursor.getColumnIndex("glamourValueCurrent")));
				userInfo.setGlamourValueAll(cursor.getInt(cursor.getColumnIndex("glamourValueAll")));
				userInfo.setGlamourValueNext(cursor.getInt(cursor.getColumnIndex("glamourValueNext")));
				userInfo.setGlamourLevel(cursor.getInt(cursor.getColumnIndex("glamourLevel")));
				userInfo.setOnlineTime(cursor.getString(cursor.getColumnIndex("onlineTime")));
				userInfo.setDistance(cursor.getString(cursor.getColumnIndex("distance")));
				userInfo.setTeacherLevel(cursor.getInt(cursor.getColumnIndex("teacherLevel")));
				userInfo.setMarryLevel(cursor.getInt(cursor.getColumnIndex("marryLevel")));
				userInfo.setGiftNum(cursor.getInt(cursor.getColumnIndex("giftNum")));
				userInfo.setStudentNum(cursor.getInt(cursor.getColumnIndex("studentNum")));
				userInfo.setValid(cursor.getInt(cursor.getColumnIndex("valid")));
				userInfo.setCloseValue(cursor.getInt(cursor.getColumnIndex("closeValue")));
				userInfo.setIsAuth(cursor.getInt(cursor.getColumnIndex("isAuth")));
				userInfo.setRelation(cursor.getInt(cursor.getColumnIndex("relation")));
				userInfo.setLastRequestTime(cursor.getString(cursor.getColumnIndex("lastrequesttime")));
				userInfo.setLastUpdateTime(cursor.getString(cursor.getColumnIndex("lastupdatetime")));
				userInfo.setTitleNum(cursor.getInt(cursor.getColumnIndex("title_count")));
				userInfo.setTalkInfo(cursor.getString(cursor.getColumnIndex("talkInfo")));
				userInfo.setMarryInfo(cursor.getString(cursor.getColumnIndex("marryInfo")));

				// Profile properties are stored in numbered columns (field1 rich level, field2
				// title type, field3 fan count, field4 label, field15 city and so on), and this
				// mapping must stay the same as in insertUserinof and both update methods or
				// values land in the wrong property.
				userInfo.setRichLevel(cursor.getInt(cursor.getColumnIndex("field1")));
				userInfo.setTitleType(cursor.getInt(cursor.getColumnIndex("field2")));
				userInfo.setLable(cursor.getInt(cursor.getColumnIndex("field4")));
				userInfo.setFanCount(cursor.getInt(cursor.getColumnIndex("field3")));
				userInfo.setCity(cursor.getString(cursor.getColumnIndex("field15")));
				userInfo.setLike(cursor.getString(cursor.getColumnIndex("field6")));
				userInfo.setUnlike(cursor.getString(cursor.getColumnIndex("field7")));
				userInfo.setExplanation(cursor.getString(cursor.getColumnIndex("field8")));

				userInfo.setStarIcons(cursor.getString(cursor.getColumnIndex("field11")));
				userInfo.setProvince(cursor.getString(cursor.getColumnIndex("field12")));
				userInfo.setGodIcon(cursor.getInt(cursor.getColumnIndex("field5")));
				userInfo.setCoinContributors(cursor.getString(cursor.getColumnIndex("coinContributors")));
			}
			// Closing and nulling the cursor here lets finally skip a second close; finally closes
			// it only when an exception came before this point.
			cursor.close();
			cursor = null;
			// SQLite列题符（列字段）则获取的时候 注意大小写。最好小写 sql语句 则不区分大小写
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Null when no row has this uid or the query itself failed.
		return userInfo;
	}

	/**
	 * 修改资料：静态数据
	 */
	public void updateUserinfoBasic(UserInfo uInfo) {
		ContentValues cv = null;
		try {
			// Only profile text and choice columns are set; uid and the counters written by
			// updateUserinfoDynamic are left untouched, while field2 and coinContributors are
			// written by both update methods.
			cv = new ContentValues();
			cv.put("name", uInfo.getName());
			cv.put("head", uInfo.getHead());
			cv.put("gender", uInfo.getGender());
			cv.put("age", uInfo.getAge());
			cv.put("constellation", uInfo.getConstellation());
			cv.put("birday", uInfo.getBirday());
			cv.put("hope", uInfo.getHope());
			cv.put("title", uInfo.getTitle());
			cv.put("about", uInfo.getAbout());
			cv.put("job", uInfo.getJob());
			cv.put("voice", uInfo.getVoice());
			cv.put("effects", uInfo.getEffects());
			cv.put("background", uInfo.getBackground());
			cv.put("regtime", uInfo.getRegTime());
			// lastrequesttime is set to the current time from Commtool, not taken from uInfo, so
			// every basic update records the moment of this write.
			cv.put("lastrequesttime", Commtool.getCurrentdate());

			cv.put("field2", uInfo.getTitleType());
			cv.put("field4", uInfo.getLable());
			cv.put("field3", uInfo.getFanCount());
			cv.put("field15", uInfo.getCity());
			cv.put("field6", uInfo.getLike());
			cv.put("field7", uInfo.getUnlike());
			cv.put("field8", uInfo.getExplanation());
			cv.put("field12", uInfo.getProvince());
			cv.put("coinContributors", uInfo.getCoinContributors());

			String uid = uInfo.getUid();
			String[] whereArgs = { String.valueOf(uid) };

			// Changes only an existing row: if no row has this uid, nothing is written and no row
			// is created, so a first save must go through insertUserinof.
			db.update("userinfo", cv, "uid=?", whereArgs);
		} catch (Exception e) {
			// Errors are printed and swallowed, so the caller cannot tell whether the update
			// happened.
			System.out.println(Commtool.getErrorStack(e, -1));
		}
	}

	/**
	 * 修改资料：动态数据
	 */
	public void updateUserinfoDynamic(UserInfo uInfo) {
		ContentValues cv = null;
		try {
			cv = new ContentValues();
			cv.put("valueAll", uInfo.getValueAll());
			cv.put("valueCurrent", uInfo.getValueCurrent());
			cv.put("valueNext", uInfo.getValueNext());
			cv.put("level", uInfo.getLevel());
			cv.put("vipValueNext", uInfo.getVipValueNext());
			cv.put("vipLevel", uInfo.getVipLevel());
			cv.put("glamourValueCurrent", uInfo.getGlamourValueCurrent());
			cv.put("glamourValueAll", uInfo.getGlamourValueAll());
			cv.put("glamourValueNext", uInfo.getGlamourValueNext());
			cv.put("glamourLevel", uInfo.getGlamourLevel());
			cv.put("onlineTime", uInfo.getOnlineTime());
			cv.put("distance", uInfo.getDistance());
			cv.put("teacherLevel", uInfo.getTeacherLevel());
			cv.put("marryLevel", uInfo.getMarryLevel());
			cv.put("giftNum", uInfo.getGiftNum());
			cv.put("studentNum", uInfo.getStudentNum());
			cv.put("valid", uInfo.getValid());
			cv.put("closeValue", uInfo.getCloseValue());
			cv.put("isAuth", uInfo.getIsAuth());
			cv.put("relation", uInfo.getRelation());
			// Here lastupdatetime is copied from uInfo, whereas the basic update stamps
			// lastrequesttime itself.
			cv.put("lastupdatetime", uInfo.getLastUpdateTime());
			cv.put("title_count", uInfo.getTitleNum());
			cv.put("talkInfo", uInfo.getTalkInfo());
			cv.put("marryInfo", uInfo.getMarryInfo());

			cv.put("field1", uInfo.getRichLevel());
			cv.put("field2", uInfo.getTitleType());
			cv.put("field11", uInfo.getStarIcons());
			cv.put("field5", uInfo.getGodIcon());
			cv.put("coinContributors", uInfo.getCoinContributors());
			String uid = uInfo.getUid();
			String[] whereArgs = { String.valueOf(uid) };
			db.update("userinfo", cv, "uid=?", whereArgs);
		} catch (Exception e) {
			System.out.println(Commtool.getErrorStack(e, -1));
		}
	}

	/**
	 * 增加 数据<br />
	 * 第一:删除某相同用户从入<br />
	 * 第二:添加
	 */
	public long insertUserinof(UserInfo uInfo) {
		// Deleting by uid before the insert leaves at most one row for the user after this call;
		// the delete and the insert are separate statements, not one transaction.
		deleteUserByuid(uInfo.getUid());
		ContentValues cv = new ContentValues();
		cv.put("uid", uInfo.getUid());
		cv.put("name", uInfo.getName());
		cv.put("head", uInfo.getHead());
		cv.put("gender", uInfo.getGender());
		cv.put("age", uInfo.getAge());
		cv.put("constellation", uInfo.getConstellation());
		cv.put("birday", uInfo.getBirday());
		cv.put("hope", uInfo.getHope());
		cv.put("title", uInfo.getTitle());
		cv.put("about", uInfo.getAbout());
		cv.put("job", uInfo.getJob());
		cv.put("voice", uInfo.getVoice());
		cv.put("effects", uInfo.getEffects());
		cv.put("background", uInfo.getBackground());
		cv.put("regtime", uInfo.getRegTime());
		cv.put("lastupdatetime", uInfo.getLastUpdateTime());
		cv.put("lastrequesttime", Commtool.getCurrentdate());

		cv.put("valueAll", uInfo.getValueAll());
		cv.put("valueCurrent", uInfo.getValueCurrent());
		cv.put("valueNext", uInfo.getValueNext());
		cv.put("level", uInfo.getLevel());
		cv.put("vipValueNext", uInfo.getVipValueNext());
		cv.put("vipLevel", uInfo.getVipLevel());
		cv.put("glamourValueAll", uInfo.getGlamourValueAll());
		cv.put("glamourValueCurrent", uInfo.getGlamourValueCurrent());
		cv.put("glamourValueNext", uInfo.getGlamourValueNext());
		cv.put("glamourLevel", uInfo.getGlamourLevel());
		cv.put("onlineTime", uInfo.getOnlineTime());
		cv.put("distance", uInfo.getDistance());
		cv.put("teacherLevel", uInfo.getTeacherLevel());
		cv.put("marryLevel", uInfo.getMarryLevel());
		cv.put("giftNum", uInfo.getGiftNum());
		cv.put("studentNum", uInfo.getStudentNum());
		cv.put("valid", uInfo.getValid());
		cv.put("closeValue", uInfo.getCloseValue());
		cv.put("isAuth", uInfo.getIsAuth());
		cv.put("relation", uInfo.getRelation());
		cv.put("title_count", uInfo.getTitleNum());
		cv.put("talkInfo", uInfo.getTalkInfo());
		cv.put("marryInfo", uInfo.getMarryInfo());

		cv.put("field1", uInfo.getRichLevel());
		cv.put("field2", uInfo.getTitleType());
		cv.put("field4", uInfo.getLable());
		cv.put("field3", uInfo.getFanCount());
		String city = uInfo.getCity();
		// A city that Commtool.stringValid rejects is stored as an empty string.
		if (!Commtool.stringValid(city)) {
			city = "";
		}
		cv.put("field15", city);
		cv.put("field6", uInfo.getLike());
		cv.put("field7", uInfo.getUnlike());
		cv.put("field8", uInfo.getExplanation());

		cv.put("field11", uInfo.getStarIcons());
		cv.put("field12", uInfo.getProvince());
		cv.put("field5", uInfo.getGodIcon());
		// A contributor string longer than 1000 characters is dropped rather than cut: for
		// example, 1001 characters are stored as "", while exactly 1000 are kept.
		if (uInfo.getCoinContributors().length() > 1000) {
			cv.put("coinContributors", "");
		} else {
			cv.put("coinContributors", uInfo.getCoinContributors());
		}
		// SQLiteDatabase.insert returns the new row id, or -1 if the row could not be inserted.
		return db.insert("userinfo", null, cv);
	}

	/**
	 * 更新访问人数
	 */
	public void updateVisit(int visit, String uid) {
		// Bound arguments fill the placeholders in order; an unknown uid changes no row, and no
		// count is returned.
		db.execSQL("update userinfo set visistCount=? where uid=?", new Object[] { visit, uid });
	}

	/**
	 * 修改头像
	 */
	public void updateHead(String head, String uid) {
		db.execSQL("update userinfo set head=? where uid=?", new Object[] { head, uid });
	}

	/**
	 * 修改好友关系
	 */
	public void updateRelation(int relation, String uid) {
		db.execSQL("update userinfo set relation=? where uid=?", new Object[] { relation, uid });
	}

	/**
	 * 删除某个用户的资料
	 */
	public int deleteUserByuid(String uid) {
		String whereClause = "uid=?";
		String[] whereArgs = { uid };
		// Returns the number of rows removed, 0 when the uid had none.
		return db.delete("userinfo", whereClause, whereArgs);
		// 执行删除
	}

	/**
	 * 是否含有该用户的数据
	 * 
	 * @param uid
	 */
	public boolean IshaveData(String uid) {
		boolean flag = false;
		Cursor cursor = null;
		try {
			String whereClause = "uid=?";
			// 查询条件
			String[] whereArgs = { uid };
			// 查询条件的参数
			cursor = db.query("userinfo", null, whereClause, whereArgs, null, null, null);
			// null 则返回所有
			int count = cursor.getCount();
			// Any matching row counts; the column values are never read.
			if (count > 0) {
				flag = true;
			}
			// SQLite列题符（列字段）则获取的时候 注意大小写。最好小写
			// sql语句 则不区分大小写
			if (cursor != null) {
				// Closing and nulling here keeps finally from closing the cursor a second time.
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			// If the query throws, the method reports true, so callers treat the user's data as
			// already present.
			flag=true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return flag;
	}

	/**
	 * 删除某个用户的全部图片
	 * 
	 * @param uid
	 *            用户ID
	 */
	public int deleteUserPhotosByuid(String uid) {
		String whereClause = "uid=?";
		String[] whereArgs = { uid };
		return db.delete("picture", whereClause, whereArgs);
		// 执行删除
	}

	/**
	 * 根据用户ID获取图片
	 * @param uid
	 */
	public List<UserPhoto> getUserPhotosByUid(String uid) {
		List<UserPhoto> userPhotos = new ArrayList<UserPhoto>();
		Cursor cursor = null;
		String[] whereArgs = { uid };
		try {
			// Ascending sort matches the 0-based positions insertPictureList writes, so photos
			// come back in the order they were saved.
			String sql = "select * from picture where uid=? order by sort";
			cursor = db.rawQuery(sql, whereArgs);
			int count = cursor.getCount();
			// On an empty result moveToFirst fails, but count is 0, so the loop never runs and an
			// empty list is returned.
			cursor.moveToFirst();
			// The loop is bounded by count rather than by the result of moveToNext, so it reads
			// exactly count rows.
			for (int i = 0; i < count; i++) {
				UserPhoto photo = new UserPhoto();
				photo.setImageLarge(cursor.getString(cursor.getColumnIndex("imagelarge")));
				photo.setImageSmall(cursor.getString(cursor.getColumnIndex("imagesmall")));
				photo.setSort(cursor.getInt(cursor.getColumnIndex("sort")));
				photo.setImageID(cursor.getInt(cursor.getColumnIndex("pid")));
				photo.setCommentCount(cursor.getInt(cursor.getColumnIndex("commentNum")));
				photo.setLike(cursor.getInt(cursor.getColumnIndex("praiseState")));
				photo.setLikeCount(cursor.getInt(cursor.getColumnIndex("praiseNum")));
				userPhotos.add(photo);
				cursor.moveToNext();
			}
			// SQLite列题符（列字段）则获取的时候 注意大小写。最好小写
			// sql语句 则不区分大小写
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Never null: an exception part way through returns the photos read before it.
		return userPhotos;
	}	

	/**
	 * 保存 个人图片资料
	 */
	public void insertPictureList(List<UserPhoto> userPhotos, String uid) {
		// The old album is removed first even when the new list is empty, so passing an empty list
		// clears the user's photos.
		deleteUserPhotosByuid(uid);
		int count = userPhotos.size();
		if(count>0){
			// The inserts are grouped in one transaction; the delete above runs before it and is
			// not part of it.
			db.beginTransaction();
			for (int i = 0; i < count; i++) {
				ContentValues cv = new ContentValues();
				UserPhoto uPhoto = userPhotos.get(i);
				cv.put("uid", uid);
				cv.put("pid", uPhoto.getImageID());
				cv.put("imagelarge", uPhoto.getImageLarge());
				cv.put("imagesmall", uPhoto.getImageSmall());
				cv.put("commentNum", uPhoto.getCommentCount());
				cv.put("praiseNum", uPhoto.getLikeCount());
				// A Boolean goes into SQLite as 1 or 0, which getUserPhotosByUid reads back with
				// getInt.
				cv.put("praiseState", uPhoto.isLike());
				// sort is the list index, so the third photo in the list is stored with sort 2.
				cv.put("sort", i);// 从0开始排序
				db.insert("picture", null, cv);
			}
			// endTransaction commits only because this flag was set first; if the flag is missing,
			// the inserts are rolled back.
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
			db.endTransaction();
		}
	}

	/**
	 * 删除个人相册其中一张
	 * 
	 * @param pictureID
	 *            图片ID
	 * @param uid
	 *            ID
	 */
	public int deletePicture(int pictureID, String uid) {
		int flag = 0;
		String whereClause = "pid=? and uid=?";
		// Both pid and uid must match, so a photo id stored under another user is left alone.
		String[] whereArgs = { String.valueOf(pictureID), uid };
		try {
			flag = db.delete("picture", whereClause, whereArgs);
			// 执行删除
		} catch (Exception e) {
			System.out.println(Commtool.getErrorStack(e, -1));
		}
		// 0 when no row matched or the delete threw.
		return flag;
	}

	/** 同 getUserinfo（旧界面的名字） */
	public UserInfo geUserinfo(String uid) {
		// Same lookup and the same null or partial results as getUserinfo.
		return getUserinfo(uid);
	}

	/** 收到礼物后更新礼物数 */
	public void updateGift(String uid, int giftCount, long mobileGlamour, long mobileRich) {
		// Only the giftNum column is written for this uid; all other columns keep their stored
		// values.
		db.execSQL("update userinfo set giftNum=? where uid=?", new Object[] { giftCount, uid });
	}

	/** 魅力、财富变化后更新动态资料 */
	public void updateRichCharm(UserInfo uInfo) {
		// Writes the same column set as updateUserinfoDynamic, which includes the glamour columns
		// and field1 for rich level.
		updateUserinfoDynamic(uInfo);
	}
}
