/*
 * Defines the schema of a per-user SQLite database and keeps it current as DB_VERSION rises.
 * SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when the stored version is
 * lower. onUpgrade adds the columns that older files lack and then reruns onCreate, whose CREATE
 * TABLE IF NOT EXISTS statements add any missing tables while leaving existing tables and their
 * rows alone. The public table-name constants are shared with the DAO classes, such as
 * FaceInfoDao, that read and write these tables.
 */
package os.xiehou360.im.mei.db;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import os.xiehou360.im.mei.utils.Commtool;

public class DBOpenHandler extends SQLiteOpenHelper {

	/**
	 * Stored in the database file. Opening a file written with a lower number runs onUpgrade, so
	 * each schema change here needs a higher value and a matching step there.
	 */
	private static final int DB_VERSION = 13;
	/**
	 * These names appear both in the SQL below and in the DAOs, so changing one string changes
	 * which table every caller reaches.
	 */
	public static final String TABLE_NAME_BLACK = "blacklist";// 黑名单
	public static final String TABLE_NAME_PICTURE = "picture";// 相册
	public static final String TABLE_NAME_NOTE = "note";// 备注
	public static final String TABLE_NAME_MESSAGE = "messages";// 聊天消息缓存
	public static final String TABLE_NAME_MESSAGE_REMOTE = "messages_remote";//通话信息 记录信息表
	public static final String TABLE_NAME_CHAT_TYPE = "chat_type";// 保存对方的chat_type
	public static final String TABLE_NAME_ADDRESS = "address";// 地址
	public static final String TABLE_NAME_USER = "userinfo";//用户信息表
	public static final String TABLE_NAME_BROADCAST_TYPE = "broadcast";//广播类型表
	public static final String TABLE_NAME_RECENT_CONTACTS = "recent_contacts";//最近联系人
	public static final String TABLE_NAME_FRIEND = "friend";//好友
	public static final String TABLE_NAME_GUESS = "guess";//猜您喜欢及看过我
	public static final String TABLE_NAME_APPINFO = "appinfo";
	public static final String TABLE_NAME_FACE_PACKAGE = "face_package_info";//表情礼包
	public static final String TABLE_NAME_FACE = "face_info";//表情
	public static final String TABLE_NAME_PROVINCE_CITY = "province_city";//城市
	public static final String TABLE_NAME_CHATGROUP = "chat_group_message";//群消息
	public static final String TABLE_NAME_CHATGROUP_RECIVE = "chat_group_message_recive";//收到的群消息

	/**
	 * Lets the caller pick the version. A value other than DB_VERSION makes the helper call
	 * onUpgrade or onDowngrade against whatever version the file holds.
	 */
	public DBOpenHandler(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**创建一个新的DBOpenHandler
	 * @param context 上下文，不能为空，否则程序会奔溃
	 * @param userId 数据库名
	 * */
	public DBOpenHandler(Context context, String userId) {
		// The user id becomes the database file name, so each user gets a separate database. A
		// null factory means the platform's default cursors are used.
		super(context, userId, null, DB_VERSION);
	}

	/**
	 * Runs when the file has no schema yet, and again at the end of every onUpgrade. That is why
	 * each statement uses IF NOT EXISTS: on a second run it must skip tables that already exist
	 * rather than fail. SQLite does not enforce the n in VARCHAR(n), so longer strings are neither
	 * cut nor rejected.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建表
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_BLACK + 
				"(uid VARCHAR(10) primary key, username VARCHAR(50), addtime VARCHAR(50), image VARCHAR(200),"
				+ "field1 INTEGER," + "field2 VARCHAR(10),"
				+ "field3 VARCHAR(50)," + "field4 VARCHAR(200)"
				+ ")");
		// k_id is the autoincrement row key. onUpgrade also adds head_decoration, field4 and
		// field5 for files older than version 11, so a column added here must also be added there
		// to reach older files.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MESSAGE + // 创建聊天消息缓存
				"(k_id INTEGER primary key autoincrement,id VARCHAR(50) ,m_id VARCHAR(50),"
				+ " body VARCHAR(200), image VARCHAR(200),head VARCHAR(200),type VARCHAR(50),"
				+ " msgModel INTEGER,"
				+ " vipCode INTEGER,"
				+ " isAuth INTEGER," + "fromUid  VARCHAR(10),fromUsername VARCHAR(50), "
				+ "toUid"
				+ "  VARCHAR(10)," + "dis VARCHAR(10),"
				+ " my_read VARCHAR(10) ," + "sendtime BIGINT, lon real, lat real,sound VARCHAR(200) ,state VARCHAR(10), dection INTEGER, sound_time INTEGER,"
				+ "field1 VARCHAR(50)," + "field2 VARCHAR(50)," + "field3 VARCHAR(200)," + "field4 INTEGER," + "field5 VARCHAR(200)," + "head_decoration INTEGER)");
		// Has no primary key, so the schema does not stop two rows with the same id. onUpgrade
		// also adds msgModel, vipCode, isAuth, field3, field4 and head_decoration here.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_MESSAGE_REMOTE + // 创建嘉宾记录
				"(id VARCHAR(50) ,"
				+ "m_id VARCHAR(50),"
				+ "body VARCHAR(200),head VARCHAR(200),type VARCHAR(50),username VARCHAR(50), "
				+ "uid  VARCHAR(10)," + "dis VARCHAR(10), " 
				+ "sendtime BIGINT," 
				+ "state VARCHAR(10), dection INTEGER, msgModel INTEGER, vipCode INTEGER, isAuth INTEGER,"
				+ "unreadcount INTEGER,"
				+ "field1 VARCHAR(50)," + "field2 VARCHAR(50)," + "field3 INTEGER," + "field4 INTEGER," + "head_decoration INTEGER)"
				);
		

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CHAT_TYPE + // 创建"聊天类型缓存表"
				"(uid VARCHAR(10) primary key ,chat_type INTEGER)");
		
		// coinContributors is the newest column. The below-13 step in onUpgrade adds it to older
		// files.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_USER + // 创建用户信息表
				"(uid VARCHAR(15) primary key, name VARCHAR(50), head VARCHAR(200),gender INTEGER,age INTEGER,"
				+ "hide INTEGER,"
				+ "constellation INTEGER,"
				+ "birday VARCHAR(50),"
				+ "hope INTEGER,"
				+ "hobby VARCHAR(200),"
				+ "title VARCHAR(10),"
				+ "job INTEGER,"
				+ "about VARCHAR(200),"
				+ " voice VARCHAR(200),"
				+ "effects VARCHAR(200),"
				
				+ "background VARCHAR(200),"//背景图片
				+ "regtime VARCHAR(50),"
				+ " valueCurrent INTEGER,"
				+ "valueAll INTEGER, "
				+ "valueNext INTEGER,"
				+ " level INTEGER, "
				+ "vipValueCurrent INTEGER,"
				+ "vipValueAll INTEGER, "
				+ "vipValueNext INTEGER,"
				+ " vipLevel INTEGER, "
				+ "glamourValueCurrent INTEGER,"
				+ "glamourValueAll INTEGER,"
				+ "glamourValueNext INTEGER,"
				+ "glamourLevel INTEGER,"
				+ "onlineTime VARCHAR(50),"
				+ "distance VARCHAR(50),"
				+ "teacherLevel INTEGER,"
				
				+ "marryLevel INTEGER,"
				+ "talkNum INTEGER,"//|情感
				+ "loveBarNum INTEGER,"//|情感
				+ "giftNum INTEGER,"//|情感
				+ "studentNum INTEGER,"//|情感
				+ "valid INTEGER,"//|个人其他
				+ "closeValue INTEGER,"//|个人其他亲密度
				+ "isAuth INTEGER,"//|是否认证
				+ "hot INTEGER,"//|热门
				+ "relation INTEGER,"//|状态
				
				+ "lastupdatetime VARCHAR(50),"//记录最后更新时间
				+ "lastrequesttime VARCHAR(50),"//记录最后刷新时间
				
				+ "title_count INTEGER,"
				+ "student VARCHAR(200),"
				+ "gift VARCHAR(200), "
				+ "bar VARCHAR(200),"
				+ "titles VARCHAR(200),"
				+ "talkInfo VARCHAR(300),"
				+ "title_img VARCHAR(100)," 
				+ "marryInfo VARCHAR(300), " 
				
				+ "field1 INTEGER,"
				+ "field2 INTEGER,"
				+ "field3 INTEGER,"
				+ "field4 INTEGER,"
				+ "field5 INTEGER,"
				+ "field6 VARCHAR(200),"
				+ "field7 VARCHAR(200),"
				+ "field8 VARCHAR(200),"
				+ "field9 VARCHAR(200),"
				+ "field10 VARCHAR(200),"
				+ "field11 VARCHAR(50),"
				+ "field12 VARCHAR(50),"
				+ "field13 VARCHAR(50),"
				+ "field14 VARCHAR(50),"
				+ "field15 VARCHAR(50),"
				
				+ "coinContributors VARCHAR(1000)"
				+ ")");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FRIEND + // 好友（登陆用户），即自己的好友列表
				"(uid VARCHAR(15) primary key, name VARCHAR(50), head VARCHAR(200),gender INTEGER,age INTEGER,"
				+ "hide INTEGER,"
				+ "constellation INTEGER,"
				+ "birday VARCHAR(50),"		
				+ "title VARCHAR(10),"
				+ "job INTEGER,"
				+ "about VARCHAR(200),"
				+ " level INTEGER,"
				+ "vipLevel INTEGER,"
				+ "glamourLevel INTEGER,"
				+ "onlineTime VARCHAR(50),"
				+ "distance VARCHAR(50),"	
				+ "teacherLevel INTEGER,"		
				+ "marryLevel INTEGER,"//|情感
				+ "valid INTEGER,"//|个人其他
				+ "closeValue INTEGER,"//|个人其他亲密度
				+ "isAuth INTEGER,"//|是否认证
				+ "hot INTEGER,"//|热门
				+ "relation INTEGER,"//|状态		
				+ "field1 INTEGER,"
				+ "field2 INTEGER,"
				+ "field3 INTEGER,"
				+ "field4 INTEGER,"
				+ "field5 INTEGER,"
				+ "field6 VARCHAR(200),"
				+ "field7 VARCHAR(200),"
				+ "field8 VARCHAR(200),"
				+ "field9 VARCHAR(200),"
				+ "field10 VARCHAR(200),"
				+ "field11 VARCHAR(50),"
				+ "field12 VARCHAR(50),"
				+ "field13 VARCHAR(50),"
				+ "field14 VARCHAR(50),"
				+ "field15 VARCHAR(50)"
				+ ")");
		// The extra columns here are spelled filed1 to filed5, unlike the field columns elsewhere,
		// and queries must use that exact spelling.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_BROADCAST_TYPE + // 创建广播类型表
				"(code INTEGER primary key,price INTEGER,name VARCHAR(100),"
				+"my_type INTEGER,type INTEGER,costType INTEGER,"
				+"value INTEGER,marryAt INTEGER,glamourAt INTEGER,isSuper INTEGER,filed1 INTEGER,"
				+"filed2 INTEGER,filed3 VARCHAR(200)"
				+",filed4 VARCHAR(100),filed5 VARCHAR(100))");
		// Also uses the filed spelling. id autoincrements and uid is not unique, so the same
		// contact can appear in more than one row.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_RECENT_CONTACTS + // 创建"最近联系人表"
				"(id INTEGER primary key autoincrement,uid VARCHAR(10), username VARCHAR(50),"
				+"image VARCHAR(200),filed1 VARCHAR(100)"
				+",filed2 VARCHAR(100),filed3 VARCHAR(100),filed4 VARCHAR(100),filed5 VARCHAR(100))");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_NOTE + // 创建备注表
				"(uid VARCHAR(10) primary key, username VARCHAR(50),"
				+ "field1 INTEGER,"
				+ "field2 VARCHAR(10),"
				+ "field3 VARCHAR(50),"
				+ "field4 VARCHAR(200)"
				+")");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PICTURE + // 创建相册表
				"(pid INTEGER primary key,uid VARCHAR(15), imagelarge VARCHAR(200), imagesmall VARCHAR(200),"
				+ "sort INTEGER ,"
				+ "commentNum INTEGER,"//评论数
				+ "praiseNum INTEGER," //赞数
				+ "praiseState INTEGER," //赞状态
				+ "field1 INTEGER,"
				+ "field2 VARCHAR(10),"
				+ "field3 VARCHAR(50),"
				+ "field4 VARCHAR(200),"
				+ "field5 INTEGER,"
				+ "field6 VARCHAR(10),"
				+ "field7 VARCHAR(50),"
				+ "field8 VARCHAR(200)"
				+")");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_ADDRESS + // 创建地址映射表
				"(id INTEGER primary key,name VARCHAR(200), fatherName VARCHAR(200), childName VARCHAR(200))");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_GUESS + // 创建猜您喜欢及看过我
				"(uid VARCHAR(15) primary key,name VARCHAR(200), head VARCHAR(200))");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FACE_PACKAGE + // 表情礼包表
				"(k_id INTEGER primary key autoincrement,package_id INTEGER,name VARCHAR(50),"
				+ " icon VARCHAR(200), icon_grey VARCHAR(200),"
				+ "field1 INTEGER,"
				+ "field2 VARCHAR(200),"
				+ "field3 VARCHAR(50),"
				+ "field4 VARCHAR(200),"
				+ "field5 INTEGER"
				+")");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_FACE + //表情
				"(k_id INTEGER primary key autoincrement, package_id INTEGER,name VARCHAR(50),pic VARCHAR(200),pic_small VARCHAR(200),"
				+ "field1 INTEGER,"
				+ "field2 VARCHAR(200),"
				+ "field3 VARCHAR(50),"
				+ "field4 VARCHAR(200),"
				+ "field5 INTEGER"
				+")");
		
		// Has no primary key or unique code, so loading the list again without clearing it first
		// keeps the old rows beside the new ones.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PROVINCE_CITY + // 省市表
				"(name VARCHAR(200), code INTEGER, father_code INTEGER,"
				+ "field1 INTEGER,"
				+ "field2 VARCHAR(200),"
				+ "field3 VARCHAR(50),"
				+ "field4 VARCHAR(200),"
				+ "field5 INTEGER"
				+")");
		
		// Named with a literal string rather than a constant, like exposure and nearybys below, so
		// any code using it must repeat the name exactly.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + "apps_recommend" + 
				"(appid VARCHAR(200), packagename varchar(200),downloadfinish INTEGER, openedtime INTEGER,optflag INTEGER,insertTime INTEGER)");
		
		// groupid is the primary key, so each group holds at most one row here. A plain insert of
		// a second row for the same group fails unless the existing row is replaced or updated.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CHATGROUP + // 群消息表
				"(groupid VARCHAR(50) primary key, messageid VARCHAR(50),"
				+ "field1 INTEGER,"
				+ "field2 INTEGER,"
				+ "field3 INTEGER,"
				+ "field4 VARCHAR(200),"
				+ "field5 VARCHAR(200),"
				+ "field6 VARCHAR(50)"
				+")");
		
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CHATGROUP_RECIVE + // 群信息表
				"(groupid VARCHAR(50) primary key, messageid VARCHAR(50),"
				+ "field1 INTEGER,"
				+ "field2 INTEGER,"
				+ "field3 INTEGER,"
				+ "field4 VARCHAR(200),"
				+ "field5 VARCHAR(200),"
				+ "field6 VARCHAR(50)"
				+")");
		db.execSQL("CREATE TABLE IF NOT EXISTS exposure" + // 曝光记录(ExposureDao)
				"(id INTEGER primary key autoincrement, uid VARCHAR(10), image VARCHAR(200), username VARCHAR(50),"
				+ "age INTEGER, sex INTEGER, dis VARCHAR(20), hot VARCHAR(20), lasttime VARCHAR(50),"
				+ "declaration VARCHAR(200), isAuth INTEGER, level INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS nearybys" + // 附近的人离线缓存(NearybysDao)
				"(id INTEGER primary key autoincrement, uid VARCHAR(10), image VARCHAR(200), username VARCHAR(50),"
				+ "type INTEGER, age INTEGER, sex INTEGER, dis VARCHAR(20), hot VARCHAR(20), lasttime VARCHAR(50),"
				+ "declaration VARCHAR(200), isAuth INTEGER, level INTEGER)");
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version steps are separate ifs, not a chain, so one file can pass through several.
		// From version 2, the first block adds three messages_remote columns, the version-6 block
		// is skipped, and the below-11 and below-13 blocks add the rest. Versions 4 and 5 skip the
		// first two blocks.
		Log.v("DBOpenHandler", "数据升级"+oldVersion);
		try{
			if(oldVersion==2||oldVersion==3){
				db.execSQL("ALTER TABLE messages_remote ADD msgModel INTEGER");
				db.execSQL("ALTER TABLE messages_remote ADD vipCode INTEGER");
				db.execSQL("ALTER TABLE messages_remote ADD isAuth INTEGER");
			}
			if(oldVersion==6){
				db.execSQL("ALTER TABLE messages ADD msgModel INTEGER");
				db.execSQL("ALTER TABLE messages ADD vipCode INTEGER");
				db.execSQL("ALTER TABLE messages ADD isAuth INTEGER");
			}
			if(oldVersion<11){
				db.execSQL("ALTER TABLE messages ADD head_decoration INTEGER");
				db.execSQL("ALTER TABLE messages ADD field4 INTEGER");
				db.execSQL("ALTER TABLE messages ADD field5 VARCHAR(200)");
				
				db.execSQL("ALTER TABLE messages_remote ADD head_decoration INTEGER");
				db.execSQL("ALTER TABLE messages_remote ADD field3 INTEGER");
				db.execSQL("ALTER TABLE messages_remote ADD field4 INTEGER");
			}
			if(oldVersion<13){
				db.execSQL("ALTER TABLE userinfo ADD coinContributors VARCHAR(1000)");
			}
		}catch (Exception e) {
			// A single try covers every step, so the first ALTER that throws (for example, on a
			// column that already exists) skips all the statements after it. The stack is printed
			// and the upgrade carries on to onCreate.
			System.out.println("DBOpenHandler"+Commtool.getErrorStack(e, -1));
		}

		// Creates any tables this version defines that the old file lacked. Existing tables are
		// left as they are, so new columns on them come only from the ALTER steps above.
		onCreate(db);
	}
	/**
	 * The base helper throws when the stored version is higher than the requested one. This empty
	 * override opens such a file unchanged instead. The method exists only from Honeycomb on,
	 * which the annotation marks.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
