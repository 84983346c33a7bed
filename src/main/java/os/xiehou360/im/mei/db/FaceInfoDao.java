/*
 * Reads and writes face packages and their individual faces in the face_package_info and face_info
 * tables of a database that the caller opens and passes in; the DAO never opens or closes it.
 * Packages and faces are linked only by package_id. Writes replace by deleting first: a package
 * row is deleted by package_id before insert, and all of a package's faces are deleted before a
 * new list is inserted. Each method catches its own failures and reports them through its return
 * value (an empty list, a boolean or 0) or not at all.
 */
package os.xiehou360.im.mei.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.nortenex.andengine.model.FaceInfo;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.utils.Commtool;

public class FaceInfoDao {
	private SQLiteDatabase db;

	public FaceInfoDao(SQLiteDatabase db) {
		this.db = db;
	}

	/**
	 * Returns the newest-inserted package first, since k_id grows with each insert. See
	 * insertFacePackageList for how that restores the original list order.
	 */
	public List<FaceInfo> getFacePackage() {
		String sql = "select * from " + DBOpenHandler.TABLE_NAME_FACE_PACKAGE
				+" order by k_id DESC";
		List<FaceInfo> faceInfos = new ArrayList<FaceInfo>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() != 0) {
				faceInfos = cursorToFacePackage(cursor);
			}

		} catch (Exception e) {
			System.out.println(Commtool.getErrorStack(e, -1));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faceInfos;
	}

	/**
	 * Expects a cursor over face_package_info with at least one row, which getFacePackage checks
	 * first. It walks getCount rows from the first and fills only the package fields of each
	 * FaceInfo. The cursor stays open for the caller to close.
	 */
	public List<FaceInfo> cursorToFacePackage(Cursor cursor) {
		int length = cursor.getCount();
		cursor.moveToFirst();
		List<FaceInfo> faceInfos = new ArrayList<FaceInfo>();
		for (int i = 0; i < length; i++) {
			FaceInfo faceInfo= new FaceInfo();
			faceInfo.setFacePackageId(cursor.getInt(cursor
					.getColumnIndex("package_id")));
			faceInfo.setFacePackageIcon(cursor.getString(cursor
					.getColumnIndex("icon")));
			faceInfo.setFacePackageName(cursor.getString(cursor
					.getColumnIndex("name")));
			faceInfo.setFacePackageIconGrey(cursor.getString(cursor
					.getColumnIndex("icon_grey")));
			faceInfos.add(faceInfo);
			cursor.moveToNext();
		}
		return faceInfos;
	}
	
	public void deleteFacePackage(int packageId) {
		String whereClause = "package_id=?";
		String[] whereArgs = { packageId + "" };
		try {
			db.delete(DBOpenHandler.TABLE_NAME_FACE_PACKAGE, whereClause, whereArgs);
		} catch (Exception e) {
			System.out.println("delete" + Commtool.getErrorStack(e, -1));
		}
	}
	
	/**
	 * Returns true when the query itself fails, so on error insertFacePackage still runs its
	 * delete before inserting.
	 */
	public boolean isHasFacekage(FaceInfo faceInfo){
		Cursor cursor = null;
		try {
			String whereClause = "package_id=?";
			String[] whereArgs = { faceInfo.getFacePackageId()+ "" };
			cursor = db.query(DBOpenHandler.TABLE_NAME_FACE_PACKAGE, null,
					whereClause, whereArgs, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
						return true;
			}
		} catch (Exception e) {
			return true;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * package_id is not unique in the table, so deleting first keeps one row per package. A null
	 * name is stored as an empty string.
	 */
	public void insertFacePackage(FaceInfo faceInfo) {
		if(isHasFacekage(faceInfo)){
			deleteFacePackage(faceInfo.getFacePackageId());
		}
		try {
			ContentValues values = new ContentValues();
			values.put("package_id", faceInfo.getFacePackageId());
			values.put("icon", faceInfo.getFacePackageIcon());
			values.put("icon_grey", faceInfo.getFacePackageIconGrey());
			values.put("name", faceInfo.getFacePackageName()==null?"":faceInfo.getFacePackageName());
			db.insert(DBOpenHandler.TABLE_NAME_FACE_PACKAGE, null, values);
		} catch (Exception e) {
			System.out.println(Commtool.getErrorStack(e, -1));
		}
	}
	/**
	 * Deletes without checking first and stores a null name as null. Insert errors are ignored
	 * silently.
	 */
	public void insertOneFacePackage(FaceInfo faceInfo) {
		deleteFacePackage(faceInfo.getFacePackageId());
		try {
			ContentValues values = new ContentValues();
			values.put("package_id", faceInfo.getFacePackageId());
			values.put("name", faceInfo.getFacePackageName());
			values.put("icon", faceInfo.getFacePackageIcon());
			values.put("icon_grey", faceInfo.getFacePackageIconGrey());
			db.insert(DBOpenHandler.TABLE_NAME_FACE_PACKAGE, null, values);
		} catch (Exception e) {
		}
	}
	/**
	 * Unlike isHasFacekage, this returns false when the query fails.
	 */
	public boolean isExistFacePackage(int facePackageid) {
		String sql = "select * from " + DBOpenHandler.TABLE_NAME_FACE_PACKAGE
				+ "  where package_id=?";
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { facePackageid + "" });
			if (cursor != null && cursor.getCount()>0) {
				return true;
			}
		} catch (Exception e) {
			System.out.println(Commtool.getErrorStack(e, -1));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	/**
	 * Returns an empty list when the package has no faces or the query fails.
	 */
	public List<FaceInfo> getFaceInfos(int package_id) {
		String sql = "select * from " + DBOpenHandler.TABLE_NAME_FACE
				+ "  where package_id=?";
		List<FaceInfo> faceInfos = new ArrayList<FaceInfo>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, new String[] { package_id + "" });
			if (cursor != null && cursor.getCount() != 0) {
				faceInfos = cursorToMessage(cursor);
			}

		} catch (Exception e) {
			System.out.println(Commtool.getErrorStack(e, -1));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return faceInfos;
	}

	public List<FaceInfo> cursorToMessage(Cursor cursor) {
		int length = cursor.getCount();
		cursor.moveToFirst();
		List<FaceInfo> faceInfos = new ArrayList<FaceInfo>();
		for (int i = 0; i < length; i++) {
			FaceInfo faceInfo= new FaceInfo();
			faceInfo.setFacePackageId(cursor.getInt(cursor
					.getColumnIndex("package_id")));
			faceInfo.setFaceName(cursor.getString(cursor.getColumnIndex("name")));
			faceInfo.setFaceImageUrl(cursor.getString(cursor
					.getColumnIndex("pic")));
			faceInfo.setFaceImageUrlSmall(cursor.getString(cursor
					.getColumnIndex("pic_small")));
			faceInfos.add(faceInfo);
			cursor.moveToNext();
		}
		return faceInfos;
	}

	/**
	 * Synchronized on this DAO, so concurrent calls through the same instance insert one at a
	 * time. Returns the new row id, -1 if SQLite rejects the row, or 0 if an exception is thrown.
	 */
	public synchronized long inserInfo(FaceInfo faceInfo) {
		Long kId = 0l;
		try {
			ContentValues values = new ContentValues();
			values.put("package_id", faceInfo.getFacePackageId());
			values.put("name", faceInfo.getFaceName());
			values.put("pic", faceInfo.getFaceImageUrl());
			values.put("pic_small", faceInfo.getFaceImageUrlSmall());
			kId = db.insert(DBOpenHandler.TABLE_NAME_FACE, null, values);
		} catch (Exception e) {
			System.out.println("insert" + Commtool.getErrorStack(e, -1));
		}
		return kId;
	}

	public void deleteFaceByid(int package_id) {
		String whereClause = "package_id=?";
		String[] whereArgs = { package_id + "" };
		try {
			db.delete(DBOpenHandler.TABLE_NAME_FACE, whereClause, whereArgs);
		} catch (Exception e) {
			System.out.println(Commtool.getErrorStack(e, -1));
		}
	}
	/**
	 * Inserts from the last entry to the first, so the first entry gets the highest k_id. With [A,
	 * B, C], the rows go in as C, B, A, and getFacePackage, sorting by k_id descending, returns A,
	 * B, C again.
	 */
	public void insertFacePackageList(List<FaceInfo> faceInfos){
		int length = faceInfos.size();
		if(length>0){
			for (int i = length-1; i>-1; i--) {
				insertOneFacePackage(faceInfos.get(i));
			}
		}
	}
	/**
	 * An empty list leaves the stored faces untouched. Otherwise all faces of package_id are
	 * removed first. Each new row takes its package id from its own FaceInfo, not from the
	 * argument.
	 */
	public void insertList(List<FaceInfo> faceInfos,int package_id) {
		int length = faceInfos.size();
		if (length > 0) {
			deleteFaceByid(package_id);
			for (int i = 0; i < length; i++) {
				inserInfo(faceInfos.get(i));
			}
		}
	}

}
