/*
 * Caches broadcast type entries in the SQLite table broadcast, with one row per code. insertData
 * removes any row with the same code before inserting, so calling it again with that code replaces
 * the entry instead of adding a second one. insertDataList applies the same replace to each item
 * of a list. getBroadcastTypeList maps every stored column back onto a BroadcastTypeInfo, and
 * deleteBlacks empties the table. Errors are caught and reported only through return values.
 */
package os.xiehou360.im.mei.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cn.nortenex.andengine.model.BroadcastTypeInfo;

import java.util.ArrayList;
import java.util.List;

public class BroadcastTypeDao {
    private SQLiteDatabase db;

    public BroadcastTypeDao(SQLiteDatabase db) {
        this.db = db;
    }

    public List<BroadcastTypeInfo> getBroadcastTypeList() {
        Cursor cursor = null;
        List<BroadcastTypeInfo> userInfos = new ArrayList<BroadcastTypeInfo>();
        try {
            cursor = db.query("broadcast", null, null, null, null, null, null);
            // 获得记录数量
            int recordCount = cursor.getCount();
            cursor.moveToFirst();
            // The loop runs getCount() times after moveToFirst, so an empty table yields an empty
            // list. An exception partway through returns the entries read so far.
            for (int i = 0; i < recordCount; i++ , cursor.moveToNext()) {
                BroadcastTypeInfo info = new BroadcastTypeInfo();
                info.setCode(cursor.getInt(cursor.getColumnIndex("code")));
                info.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
                info.setName(cursor.getString(cursor.getColumnIndex("name")));
                info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                info.setCostType(cursor.getInt(cursor.getColumnIndex("costType")));
                info.setValue(cursor.getInt(cursor.getColumnIndex("value")));
                info.setMarryAt(cursor.getInt(cursor.getColumnIndex("marryAt")));
                info.setGlamourAt(cursor.getInt(cursor.getColumnIndex("glamourAt")));
                info.setIsSuper(cursor.getInt(cursor.getColumnIndex("isSuper")));
                info.setMyType(cursor.getInt(cursor.getColumnIndex("my_type")));
                userInfos.add(info);
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userInfos;
    }

    public long insertData(BroadcastTypeInfo broadcastTypeInfo) {
        long result = 0;
        try {
            // Deleting by code first turns the insert into a replace: inserting code 7 twice
            // leaves a single row holding the second set of values.
            deleteOneData(broadcastTypeInfo.getCode());
            ContentValues recValues = new ContentValues();
            recValues.put("code", broadcastTypeInfo.getCode());
            recValues.put("price", broadcastTypeInfo.getPrice());
            recValues.put("costType", broadcastTypeInfo.getCostType());
            recValues.put("name", broadcastTypeInfo.getName());
            recValues.put("value", broadcastTypeInfo.getValue());
            recValues.put("marryAt", broadcastTypeInfo.getMarryAt());
            recValues.put("glamourAt", broadcastTypeInfo.getGlamourAt());
            recValues.put("isSuper", broadcastTypeInfo.getIsSuper());
            recValues.put("type", broadcastTypeInfo.getType());
            recValues.put("my_type", broadcastTypeInfo.getMyType());
            // Returns the new row id, -1 if insert fails, or 0 if any earlier step throws.
            result = db.insert("broadcast", null, recValues);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * 删除所有记录
     * */
    public int deleteBlacks() {
        int result = 0;
        try {
            // Deletes every row of the broadcast table and returns how many were removed, or 0 on
            // error.
            result = db.delete("broadcast", null, null);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    /**
     * 删除单个记录
     */

    private void deleteOneData(int code) {
        String whereClause = "code" + "=?";
        // The int code is bound as text, so 7 becomes "7". Any failure is ignored.
        String whereArgs[] = {code + ""};
        try {
            db.delete("broadcast", whereClause, whereArgs);
        } catch (Exception e) {
        }
    }

    public long insertDataList(List<BroadcastTypeInfo> broadcastTypeInfo) {
        long result = -1;
        if (broadcastTypeInfo != null && broadcastTypeInfo.size() > 0) {
            for (BroadcastTypeInfo info : broadcastTypeInfo) {
                insertData(info);
            }
            // Returns 0 for any non-empty list even when individual inserts failed, and -1 for
            // null or empty input. No transaction wraps the loop, so each insertData commits on
            // its own.
            result = 0;
        }
        return result;
    }
}
