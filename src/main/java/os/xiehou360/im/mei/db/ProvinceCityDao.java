/*
 * Builds and reads one province_city table that holds a two-level hierarchy. Top-level rows have
 * father_code 0, and child rows carry their parent's code. The constructor rebuilds the table when
 * it is empty or when the "city_update" flag is set. It first inserts the top-level entries parsed
 * from the province string, then the children read from paired resource arrays. getProvinceList
 * and getCityList read the table back by father_code.
 */
package os.xiehou360.im.mei.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.domain.ProvinceCityInfo;

public class ProvinceCityDao {

	private SQLiteDatabase db;
	private String table_name;
	/**
	 * Comma-separated "name;code" pairs; for example "河北;25" becomes a row named 河北 with code 25
	 * and father_code 0. Each entry needs a semicolon followed by an integer, or decodeProvince
	 * throws.
	 */
	private String province = "北京;131,河北;25,山东;8,上海;289,广东;7,安徽;23,福建;16,甘肃;6,广西;17,贵州;24,海南;21,河南;30,黑龙江;2,湖北;15,湖南;26,吉林;55,江苏;18,江西;31,辽宁;19,内蒙古;22,宁夏;20,青海;11,山西;10,陕西;27,四川;32,天津;332,西藏;13,新疆;12,云南;28,浙江;29,重庆;132,台湾;9000,香港;2912,澳门;2911,海外;0";

	public ProvinceCityDao(SQLiteDatabase db,Context context) {
		super();
		this.db = db;

		table_name = "province_city";
		UserconfigShareprefence userconfigShareprefence = new UserconfigShareprefence(context);
		// The flag defaults to true when never written, so the first construction rebuilds even if
		// rows exist. It is cleared here, so later constructions rebuild only when the table is
		// empty.
		if(!IshaveData() || userconfigShareprefence.getBooleanConfig("city_update", true)){
			userconfigShareprefence.setBooleanConfig("city_update", false);
			
			// Clearing first stops a rebuild from duplicating rows, since insertData adds rows
			// without checking for existing ones.
			deleteData();
			decodeProvince();
			List<ProvinceCityInfo> provinceCityInfos = new ArrayList<ProvinceCityInfo>();
			
			// These three arrays are matched by index: entry i of city_names and city_codes holds
			// the children of province_code[i]. Top-level codes missing from province_code, such
			// as 131, get no child rows.
			final int [] city_names = {R.array.hebei_province_item,R.array.shandong_province_item,R.array.guangdong_province_item,R.array.anhui_province_item,R.array.fujian_province_item,R.array.gansu_province_item,R.array.guangxi_province_item,R.array.guizhou_province_item,R.array.hainan_province_item,R.array.henan_province_item,R.array.heilongjiang_province_item,R.array.hubei_province_item,R.array.hunan_province_item,R.array.jilin_province_item,R.array.jiangsu_province_item,R.array.jiangxi_province_item,R.array.liaoning_province_item,R.array.neimenggu_province_item,R.array.ningxia_province_item,R.array.qinghai_province_item,R.array.shanxi1_province_item,R.array.shanxi2_province_item,R.array.sichuan_province_item,R.array.xizang_province_item,R.array.xinjiang_province_item,R.array.yunnan_province_item,R.array.zhejiang_province_item};
			final int [] city_codes = {R.array.hebei_province_item_int,R.array.shandong_province_item_int,R.array.guangdong_province_item_int,R.array.anhui_province_item_int,R.array.fujian_province_item_int,R.array.gansu_province_item_int,R.array.guangxi_province_item_int,R.array.guizhou_province_item_int,R.array.hainan_province_item_int,R.array.henan_province_item_int,R.array.heilongjiang_province_item_int,R.array.hubei_province_item_int,R.array.hunan_province_item_int,R.array.jilin_province_item_int,R.array.jiangsu_province_item_int,R.array.jiangxi_province_item_int,R.array.liaoning_province_item_int,R.array.neimenggu_province_item_int,R.array.ningxia_province_item_int,R.array.qinghai_province_item_int,R.array.shanxi1_province_item_int,R.array.shanxi2_province_item_int,R.array.sichuan_province_item_int,R.array.xizang_province_item_int,R.array.xinjiang_province_item_int,R.array.yunnan_province_item_int,R.array.zhejiang_province_item_int};
			final int [] province_code = {25,8,7,23,16,6,17,24,21,30,2,15,26,55,18,31,19,22,20,11,10,27,32,13,12,28,29};
			Resources resources = context.getResources();
			
			for(int i = 0;i<city_codes.length;i++){
				int provincecode = province_code[i];
				int [] codes = resources.getIntArray(city_codes[i]);
				// Names are read at each position of codes, so every name array must be at least
				// as long as its code array. Otherwise an ArrayIndexOutOfBoundsException escapes
				// the constructor.
				String [] name = resources.getStringArray(city_names[i]);
				for (int y = 0; y < codes.length; y++) {
					ProvinceCityInfo model = new ProvinceCityInfo();
					model.setName(name[y]);
					model.setCode(codes[y]);
					model.setProvinceCode(provincecode);
					provinceCityInfos.add(model);
				}
			}
			
			// 添加所有省市
			insertData(provinceCityInfos);
		}

	}

	/**
	 * Parses the province string into top-level rows and inserts them as their own batch, before
	 * the child rows are built.
	 */
	private void decodeProvince() {
		List<ProvinceCityInfo> provinceCityInfos = new ArrayList<ProvinceCityInfo>();
		String[] province_item = province.split(",");
		for (int i = 0; i < province_item.length; i++) {
			ProvinceCityInfo model = new ProvinceCityInfo();
			String[] sp = province_item[i].split(";");
			model.setName(sp[0]);
			model.setCode(Integer.valueOf(sp[1]));
			model.setProvinceCode(0);
			provinceCityInfos.add(model);
		}
		// 添加所有省市
		insertData(provinceCityInfos);
	}
	
	/**
	 * Inserts all entries as name, code, father_code rows in one transaction, so an exception
	 * partway rolls back the whole batch.
	 */
	private void insertData(List<ProvinceCityInfo> provinceCityInfos) {
		db.beginTransaction(); // 手动设置开始事务
		try {
			for (ProvinceCityInfo provinceCityInfo : provinceCityInfos) {
				ContentValues values = new ContentValues();
				values.put("name", provinceCityInfo.getName());
				values.put("code", provinceCityInfo.getCode());
				values.put("father_code", provinceCityInfo.getProvinceCode());

				db.insert(table_name, null, values);
			}
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		} finally {
			db.endTransaction(); // 处理完成
		}
	}

	/**
	 * Returns the children of one code. Swallowed exceptions leave an empty or partial list.
	 * Passing 0 returns the top-level rows.
	 */
	public List<ProvinceCityInfo> getCityList(int province_code) {
		List<ProvinceCityInfo> provinceCityInfos = new ArrayList<ProvinceCityInfo>();
		Cursor cursor = null;
		String where="father_code=?";
		String[] selectionArgs=new String[]{province_code+""};
		try {
			cursor = db.query(table_name, null, where,selectionArgs, null, null, null);
			int count = cursor.getCount();
			cursor.moveToFirst();

			for (int i = 0; i < count; i++) {
				ProvinceCityInfo provinceCityInfo = new ProvinceCityInfo();
				provinceCityInfo.setCode(cursor.getInt(cursor.getColumnIndex("code")));
				provinceCityInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
				// The parent code is taken from the argument rather than the row; they match
				// because the query filters on it.
				provinceCityInfo.setProvinceCode(province_code);

				provinceCityInfos.add(provinceCityInfo);

				cursor.moveToNext();
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return provinceCityInfos;
	}
	
	public List<ProvinceCityInfo> getProvinceList() {
		List<ProvinceCityInfo> provinceCityInfos = new ArrayList<ProvinceCityInfo>();
		Cursor cursor = null;
		String where="father_code=?";
		String[] selectionArgs=new String[]{0+""};
		try {
			cursor = db.query(table_name, null, where,selectionArgs, null, null, null);
			int count = cursor.getCount();
			cursor.moveToFirst();

			for (int i = 0; i < count; i++) {
				ProvinceCityInfo provinceCityInfo = new ProvinceCityInfo();
				provinceCityInfo.setCode(cursor.getInt(cursor.getColumnIndex("code")));
				provinceCityInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
				provinceCityInfo.setProvinceCode(0);

				provinceCityInfos.add(provinceCityInfo);

				cursor.moveToNext();
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return provinceCityInfos;
	}
	
	/**
	 * True when the table has any row; a failing query gives false, which makes the constructor
	 * rebuild.
	 */
	public boolean IshaveData(){
		boolean ishavedata = false;
		Cursor cursor = null;
		try {
			cursor = db.query(table_name, null, null, null, null, null, null);
			int count = cursor.getCount();
			if (count > 0) {
				ishavedata = true;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ishavedata;
	}
	
	/**
	 * Deletes every row and returns the count, or 0 if the delete throws.
	 */
	public int deleteData(){
		int result = 0;
		try {
			result = db.delete(table_name, null, null);
		} catch (Exception e) {
		}
		return result;
	}
	
}
