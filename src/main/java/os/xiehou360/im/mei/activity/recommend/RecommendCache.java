/*
 * Holds the SQLiteDatabase handle it is given and exposes it to the package as db.
 */
package os.xiehou360.im.mei.activity.recommend;

import android.database.sqlite.SQLiteDatabase;

/**
 * 推荐应用的缓存：所用的数据库。
 */
class RecommendCache {
	final SQLiteDatabase db;

	RecommendCache(SQLiteDatabase db) {
		this.db = db;
	}
}
