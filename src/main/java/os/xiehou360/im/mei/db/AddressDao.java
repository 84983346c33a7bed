/*
 * Seeds an SQLite table named "address" with region records parsed from two embedded strings, then
 * answers lookups by parent name and by name. The constructor first checks whether the table has
 * any row, and only if it is empty does it parse the strings into the shared addressModels list
 * and insert them; decodeJson must run before insertData, which iterates that list. Query failures
 * are swallowed, so callers get an empty array or an empty string instead of an exception.
 */
package os.xiehou360.im.mei.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class AddressDao {
	/**
	 * Supplied by the caller and never closed here; the caller keeps ownership of it.
	 */
	private SQLiteDatabase db;

	private String table_name;

	private List<AddressModel> addressModels = null;

	// 地区数据 (省、市、区三级，记录格式见 decodeJson)：the full list is not in the tree; these few
	// records keep the province -> city -> district pick working.
	private static final String addressInfo = "北京,,北京市1北京市,北京,东城区1东城区,北京市1西城区,北京市1";

	private static final String addressInfoTwo = "上海,,上海市1上海市,上海,黄浦区1黄浦区,上海市1徐汇区,上海市1";

	public AddressDao(SQLiteDatabase db) {
		this.db = db;
		this.table_name = "address";
		// A query failure also counts as empty, so seeding is attempted, while a table that
		// already has rows is left alone and no duplicates are added.
		if (!IshaveData()) {
			decodeJson();
			insertData();
		}
	}

	// 记录以 "1" 分隔，字段以 "," 分隔：名称,上级名称,下级名称
	@SuppressWarnings("unused")
	private void decodeJson() {
		addressModels = new ArrayList<AddressModel>();
		int i = 0;
		// Trailing empty pieces are dropped, so the final "1" adds no record; "北京,,北京市" gives name
		// 北京, fatherName "", childName 北京市, and "东城区,北京市" gives childName "".
		String[] items = addressInfo.split("1");
		for (i = 0; i < items.length; i++) {
			AddressModel model = new AddressModel();
			String[] sp = items[i].split(",");
			model.name = sp[0];
			model.fatherName = (sp.length > 1 ? sp[1] : "");
			model.childName = (sp.length > 2 ? sp[2] : "");
			addressModels.add(model);
		}

		String[] itemTwos = addressInfoTwo.split("1");
		for (int j = 0; j < itemTwos.length; j++) {
			AddressModel modelTwo = new AddressModel();
			String[] sp = itemTwos[j].split(",");
			modelTwo.name = sp[0];
			modelTwo.fatherName = (sp.length > 1 ? sp[1] : "");
			modelTwo.childName = (sp.length > 2 ? sp[2] : "");
			addressModels.add(modelTwo);
		}
	}

	private void insertData() {
		db.beginTransaction(); // 手动设置开始事务
		try {
			int i = 0;
			for (AddressModel info : addressModels) {
				i = i + 1;
				ContentValues values = new ContentValues();
				// Ids run from 1 in list order.
				values.put("id", i);
				values.put("name", info.name);
				values.put("fatherName", info.fatherName);
				values.put("childName", info.childName);
				db.insert(table_name, null, values);
			}

			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			if(e!=null){
				e.printStackTrace();
			}
		} finally {
			// If any step threw, setTransactionSuccessful was skipped, so the whole batch rolls
			// back.
			db.endTransaction(); // 处理完成
		}
	}

	/**
	 * 获取省份、城市、县一次调用
	 * 
	 * @param fatherName
	 *            上级地区名称
	 */
	public String[] getList(String fatherName) {
		// For example, "" yields the provinces 北京 and 上海, and "北京市" yields 东城区 and 西城区.
		List<String> rt = new ArrayList<String>();
		Cursor cursor = null;
		String whereClause = "fatherName=?";
		String[] whereArgs = { fatherName };

		try {
			cursor = db.query(table_name, null, whereClause, whereArgs, null,
					null, null);
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				rt.add(cursor
						.getString(cursor.getColumnIndex("name")));
				cursor.moveToNext();
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		String[] rtData = new String[rt.size()];
		rt.toArray(rtData);
		return rtData;
	}

	/**
	 * 获取下级地区名称，用于默认选中二级地区之类的
	 * 
	 * @param name
	 *            地区名称
	 */
	public String getChild(String name) {
		List<String> rt = new ArrayList<String>();
		Cursor cursor = null;
		String whereClause = "name=?";
		String[] whereArgs = { name };

		try {
			cursor = db.query(table_name, null, whereClause, whereArgs, null,
					null, null);
			int count = cursor.getCount();
			cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				rt.add(cursor
						.getString(cursor.getColumnIndex("childName")));
				cursor.moveToNext();
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Only the first match counts; getChild("北京") returns 北京市, and an unknown name returns "".
		return rt.size() > 0 ? rt.get(0) : "";
	}

	/**
	 * 判断表格是否有数据
	 */
	public boolean IshaveData() {
		Cursor cursor = null;
		try {
			cursor = db.query(table_name, null, null, null, null, null, null);
			int count = cursor.getCount();
			if (count > 0) {
				// The finally block still closes the cursor after either return.
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	class AddressModel {
		String name;
		String fatherName;
		String childName;
	}
}
