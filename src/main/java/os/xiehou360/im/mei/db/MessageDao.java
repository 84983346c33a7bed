/*
 * Reads and writes chat and notice rows in one SQLite table named messages, through a database
 * handle passed in by the caller. Rows are picked by numeric type codes stored as strings, by
 * sender or receiver uid, and by id or m_id, and most read methods turn their cursor into
 * NotificationIQ objects through cursorToMessage. insertMessage is the main write path: it can
 * first add a type "10" time row through ChecnInsertTime and can update or delete earlier type 30
 * or 31 rows before it inserts the new row. Many methods catch exceptions and return an empty
 * list, 0 or -1, while several update methods, deleteOneMessage, updateContent and getMessages let
 * errors reach the caller. The ascending k_id column serves as arrival order throughout.
 */
package os.xiehou360.im.mei.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.elderen.client.NotificationIQ;
import cn.elderen.client.FamilyNewsMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import os.xiehou360.im.mei.utils.Commtool;

public class MessageDao {
	
	/**
	 * The only state in the class; every method runs its SQL straight on this handle, with no
	 * transaction around multi-statement updates.
	 */
	private SQLiteDatabase db;
	
	/**
	 * Stores the caller's handle as given; nothing in this class opens or closes it, so the caller
	 * must keep it open while the DAO is used.
	 */
	public MessageDao(SQLiteDatabase db){
		this.db=db;
	}
	
	/** 图片聊天记录 */
	public List<NotificationIQ>  getImageMessageByUid(String uid){
		Cursor cursor=null;
		List<NotificationIQ> list = new ArrayList<NotificationIQ>();
		 // The inner select keeps type 2 or 22 rows, the outer one keeps rows where uid is the
		 // sender or the receiver, and k_id ascending gives oldest first. An empty result or an
		 // error gives an empty list.
		 String sql="select  * from (" +
	                    "select * from messages where  type in(?,?) ) where fromUid=? or toUid=? order by k_id";
  	   try{
  	    	  // Bind values follow placeholder order: the two type codes first, then uid for
  	    	  // fromUid and again for toUid.
  	    	  cursor=db.rawQuery(sql, new String[]{"2","22",uid,uid});
  	    	  // The count check skips conversion for an empty cursor, so the caller gets the empty
  	    	  // list made above.
  	    	  if(cursor!=null && cursor.getCount()!=0){
  	    		  list=cursorToMessage(cursor);
  	    	  }
  	   }catch(Exception e){
  		   // The error is printed and dropped; the caller cannot tell a failed query from an empty
  		   // one.
  		   System.out.println(Commtool.getErrorStack(e, -1));
  	   }finally{
  		   // Closed in finally so the cursor is released whether the query succeeded, was empty or
  		   // threw.
  		   if(cursor!=null){
  			   cursor.close();
  		   }
  	   }
  	   return list;
	}
	
	
	/**
	 * 按uid 分页查询（每页20条）
	 * @param uid
	 * @param skiplimit  跳过的条数
	 * @return
	 */
	public List<NotificationIQ> getMessagePageByUid(String uid,int skiplimit){
		Cursor cursor=null;
		List<NotificationIQ> list = new ArrayList<NotificationIQ>();
		
		 // Paging works in two steps: the inner query sorts newest first, skips skiplimit rows and
		 // takes 20, and the outer query sorts those 20 oldest first. With rows k_id 1 to 50 and
		 // skiplimit 20, the inner query takes k_id 30 down to 11 and the method returns 11 up to
		 // 30. skiplimit is an int joined into the SQL text, not bound.
		 String sql=" select * from (select  * from (select * from messages where  type in(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ) where fromUid=? or toUid=? order by k_id DESC   LIMIT 20 Offset "+skiplimit+") order by k_id";
 		   try{
 		    	  // Twenty-one type codes fill the IN list, then uid twice; adding a code means
 		    	  // adding both a placeholder and a value.
 		    	  cursor=db.rawQuery(sql, new String[]{"1","2","3","4","16","28","51","52","53","54","55","9","18","111","5","8","7","155","80","50","10",uid,uid});
 		    	  if(cursor!=null && cursor.getCount()!=0){
 		    		  list=cursorToMessage(cursor);
 		    	  }
 		   }catch(Exception e){
 			   System.out.println(os.xiehou360.im.mei.utils.Commtool.getErrorStack(e, -1));
 		   }finally{
 			   if(cursor!=null){
 				   cursor.close();
 			   }
 		   }
		return list;
	}
	
	
    /**游标转为聊天消息列表*/
     public List<NotificationIQ> cursorToMessage(Cursor cursor){
    	 // Walks count rows from the first one and builds one NotificationIQ per row. It moves the
    	 // cursor but does not close it; every caller closes it. It expects the full column set
    	 // that select * over messages returns.
    	 int count= cursor.getCount();
    	 cursor.moveToFirst();
    	 List<NotificationIQ> messageList = new ArrayList<NotificationIQ>();
		 for(int i=0;i<count;i++){
			 NotificationIQ item=new NotificationIQ();
			item.setId(cursor.getString(cursor.getColumnIndex("id")));
		    item.setM_id(cursor.getString(cursor.getColumnIndex("m_id")));
		    item.setSound_time(cursor.getInt(cursor.getColumnIndex("sound_time")));
			item.setBody(cursor.getString(cursor.getColumnIndex("body")));
			int dec=cursor.getInt(cursor.getColumnIndex("dection"));
			item.setDection(dec);
			item.setDis(cursor.getString(cursor.getColumnIndex("dis")));
			item.setFromUid(cursor.getString(cursor.getColumnIndex("fromUid")));
			// my_read is kept as text, so it is parsed only when Commtool.isNumeric accepts it;
			// otherwise the item keeps its default. For example, "10" becomes 10.
			String my_read = cursor.getString(cursor.getColumnIndex("my_read"));
            if(Commtool.isNumeric(my_read)){
	    	  item.setMy_read(Integer.valueOf(my_read));
			}
			item.setFromUsername(cursor.getString(cursor.getColumnIndex("fromUsername")));
			// The image column holds the large image, while the small one lives in field3 below,
			// matching the columns insertMessage writes.
			item.setImage_large(cursor.getString(cursor.getColumnIndex("image")));
			item.setLatit(cursor.getDouble(cursor.getColumnIndex("lat")));
			item.setLongit(cursor.getDouble(cursor.getColumnIndex("lon")));
			item.setMsgType(cursor.getString(cursor.getColumnIndex("type")));
			// sendtime is stored as a long; dateLongtoS turns it back into the string form that
			// insertMessage converted with dateStringtoLong.
			item.setSendTime(Commtool.dateLongtoS(cursor.getLong(cursor.getColumnIndex("sendtime"))));
			item.setToUid(cursor.getString(cursor.getColumnIndex("toUid")));
			String head=cursor.getString(cursor.getColumnIndex("head"));
			item.setHead(head);
			item.setSound(cursor.getString(cursor.getColumnIndex("sound")));
			item.setState(cursor.getString(cursor.getColumnIndex("state")));
			item.setImageSmall(cursor.getString(cursor.getColumnIndex("field3")));
			/**field1  存放  discoverTag*/
			String field1=cursor.getString(cursor.getColumnIndex("field1"));
			// field1 is written as String.valueOf(discoverTag) by insertMessage, so a numeric
			// check guards the parse when the value is not a number.
			if(Commtool.isNumeric(field1)){
				item.setDiscoverTag(Integer.valueOf(field1));
			}
			/**field2  语音播放状态*/
			String field2=cursor.getString(cursor.getColumnIndex("field2"));
			if(Commtool.isNumeric(field2)){
				item.setHasPlay(Integer.valueOf(field2));
			}
			// vipCode also serves as the game code for type 81 rows in the game methods further
			// down.
			item.setVipCode(cursor.getInt(cursor.getColumnIndex("vipCode")));
			item.setHeadDecoration(cursor.getInt(cursor.getColumnIndex("head_decoration")));
			messageList.add(item);
			// Advances at the end of each pass so the first pass reads the row that moveToFirst
			// selected.
			cursor.moveToNext();
		 }
    	 return messageList;
     }
	
	
	
	public void updateHead(NotificationIQ notice){	//更新头像
		 
		// The message type must not be null, because the equals chain runs before the try. Types
		// outside the ten listed codes return without any write.
		String message_type=notice.getMsgType();
		if (!(message_type.equals("2")||message_type.equals("3")||message_type.equals("4")||message_type.equals("1")
				||message_type.equals("16")||message_type.equals("28")||message_type.equals("5")||message_type.equals("8")||message_type.equals("7")||message_type.equals("50"))) {
			
			return;
	     }
		try{
			// The peer uid depends on dection: 0 takes fromUid, any other value takes toUid. The
			// same uid is bound to both placeholders, so each row with that peer on either side
			// gets the new head. Errors are ignored.
			db.execSQL("update messages set head=? where fromUid=? or toUid=?",new Object[]{notice.getHead(),notice.getDection()==0?notice.getFromUid():notice.getToUid(),notice.getDection()==0?notice.getFromUid():notice.getToUid()});
		}catch(Exception e){}
	 }
	
	
	
	
	/**删除某个uid的聊天记录*/
	public int DeleteMessageByUid(String uid){  		//删除好友的所有IM聊天记录
		// Stays -1 only when the delete throws; otherwise it holds the number of deleted rows,
		// which can be 0.
		int num = -1;
   	    String whereclause="(fromUid=? or toUid=?)"+" and  " +
                "type in(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
   	    // Two uid values, then 23 type codes for 23 placeholders. The list includes "10", so the
   	    // uid's time rows are removed with the chat rows.
   	    String[] whereargs=new String[]{uid,uid,"1","2","3","4","16","28","51","52","53","54","55","9","18","111","5","8","7","10","155","34","33","80","50"};
   	    try{
   	       num=db.delete("messages", whereclause, whereargs);
   	    }catch(Exception e){
		   System.out.println(Commtool.getErrorStack(e, -1));
   	    }
   	    return num;
	}
	
	/***检查数据库是否有此记录
	 * 如果有则删除
	 */
	public void checkInsertOrUpdateMaster(NotificationIQ message){
	    // Finds earlier rows with the same type, body and sender and deletes each one by id
	    // through deleteOneMasterMessage, which removes only type 30 rows. insertMessage calls
	    // this for type 30 bodies "1" and "2", so the new row replaces its older copies.
	    try{
	   	   String sql="select  * from messages where type=? and body=? and fromUid=?";
	  	   Cursor cursor=db.rawQuery(sql, new String[]{message.getMsgType(),message.getBody(),message.getFromUid()});
	  	   if(cursor!=null && cursor.getCount()>0){
	  		   cursor.moveToFirst();
	  		   // Reads the id before moving on, so each matching row is visited once.
	  		   for(int i=0;i<cursor.getCount();i++)
	    	    {
	    		   String id = cursor.getString(cursor.getColumnIndex("id"));
	    		   deleteOneMasterMessage(id); 
	    		   cursor.moveToNext();
	    	    }
	  	   }
	    }catch(Exception e){
	   	   
	    }
	}
	public  void checkInsertOrUpdateMarry(NotificationIQ message,String msgstate){
		// Looks for type 31 rows from the same sender with the same body and sets state "10" on
		// each one with a usable id and an empty state. insertMessage calls this for bodies "5"
		// and "9".
		try{
			String	sql="select * from messages where type=? and fromUid=? and body=?";
			Cursor cursor=db.rawQuery(sql, new String[]{"31",message.getFromUid(),message.getBody()});
				  
			if(cursor!=null && cursor.getCount()>0){
				List<NotificationIQ> tempList = this.cursorToMessage(cursor);
				
				for (NotificationIQ temp : tempList) {
				
					String id = temp.getId();
					String state = temp.getState();
					
					// Only rows whose state Commtool.stringValid rejects are changed, so a state
					// that is already set is kept.
					if (Commtool.stringValid(id)&&!Commtool.stringValid(state)) {
						db.execSQL("update messages set state=? where id=?",
								new Object[]{"10",id});
					}
					
				}
			}
		}catch(Exception e){}
	}
	public  void checkInsertOrUpdateMarry(NotificationIQ message){
		// For type 31 rows from the sender whose body is "4" or "8", sets state "3" where the
		// state is still empty. insertMessage calls this overload for incoming bodies "7" and
		// "11".
		try{
			String	sql="select * from messages where type=? and fromUid=? and  body in(?,?)";
			Cursor cursor=db.rawQuery(sql, new String[]{"31",message.getFromUid(),"4","8"});
				  
			if(cursor!=null && cursor.getCount()>0){
				List<NotificationIQ> tempList = this.cursorToMessage(cursor);
				
				for (NotificationIQ temp : tempList) {
				
					String id = temp.getId();
					String state = temp.getState();
					
					if (Commtool.stringValid(id)&&!Commtool.stringValid(state)) {
						db.execSQL("update messages set state=? where id=?",
								new Object[]{"3",id});
					}
					
				}
			 }
			}catch(Exception e){}
	}
	public  void checkInsertOrUpdateMarry2(NotificationIQ message){
		// Scans all type 31 rows from the sender and sets state "4" only on those whose body
		// starts with "1@#" and whose state is empty. insertMessage calls this for body "2".
		try{
			String	sql="select * from messages where type=? and fromUid=?";
			Cursor cursor=db.rawQuery(sql, new String[]{"31",message.getFromUid()});
				  
			if(cursor!=null && cursor.getCount()>0){
				List<NotificationIQ> tempList = this.cursorToMessage(cursor);
				
				for (NotificationIQ temp : tempList) {
				
					String id = temp.getId();
					String state = temp.getState();
					
					if (Commtool.stringValid(id)&&!Commtool.stringValid(state)&&
							Commtool.stringValid(temp.getBody())&&temp.getBody().startsWith("1@#")) {
						db.execSQL("update messages set state=? where id=?",
								new Object[]{"4",id});
					}
					
				}
			 }
			}catch(Exception e){}
	}

	/**
	 * Steps run in a fixed order: the optional time row, then the type 30 or 31 cleanup, then the
	 * insert. The time row therefore gets a lower k_id and shows just above the message in
	 * ascending lists. Returns the new row id, or -1.
	 */
	public long insertMessage(NotificationIQ message,boolean calculate)
    {
		//判断是否需要插入时间记录
		if (calculate) {
		   // ChecnInsertTime reads the sender's newest row before this message exists, so the gap
		   // is measured against the previous message.
		   ChecnInsertTime(message);
		}
		// For type 30 only numeric bodies are checked further; the message type itself must not be
		// null here.
		if(message.getMsgType().equals("30")&&os.xiehou360.im.mei.utils.Commtool.isNumeric(message.getBody())){
			if (message.getBody().equals("1")||message.getBody().equals("2")) {
				checkInsertOrUpdateMaster(message);
			}
		}
		// For type 31 the body must not be null, because equals is called on it to pick one of the
		// three update paths.
		if (message.getMsgType().equals("31")) {
			if (message.getBody().equals("5")||message.getBody().equals("9")) {
				checkInsertOrUpdateMarry(message, message.getBody());
				
			}else if (message.getBody().equals("7")||message.getBody().equals("11")) {
				checkInsertOrUpdateMarry(message);
			}else if (message.getBody().equals("2")) {
				checkInsertOrUpdateMarry2(message);
			}
		}
		
		
		ContentValues cv=new ContentValues();  
       	//初始化ContentValues对象
       	cv.put("id", message.getId()==null?"":message.getId());
        cv.put("body", message.getBody());
        cv.put("dection", message.getDection());
        cv.put("dis", message.getDis());
        cv.put("fromUid", message.getFromUid());
        cv.put("fromUsername", message.getFromUsername());
        cv.put("image", message.getImage_large());
        cv.put("lat", message.getLatit());
        cv.put("lon", message.getLongit());
        // my_read is stored as text, and any value of 0 or below becomes "0". For example, -1 is
        // stored as "0" and 1 as "1", so the unread queries that filter on "0" find new rows.
        cv.put("my_read", message.getMy_read()>0?message.getMy_read()+"":"0");
        cv.put("type", message.getMsgType());
        // A null send time falls back to the current date string before it is turned into the
        // stored long.
        cv.put("sendtime", Commtool.dateStringtoLong(message.getSendTime()==null?Commtool.getCurrentdate():message.getSendTime()));
        cv.put("toUid", message.getToUid());
        cv.put("head", message.getHead());
        cv.put("sound", message.getSound());
        cv.put("state",message.getState());
        cv.put("vipCode", message.getVipCode());
        cv.put("head_decoration", message.getHeadDecoration());
        cv.put("m_id", message.getM_id()==null?"":message.getM_id());
        cv.put("sound_time", message.getSound_time());
        
        cv.put("field3", message.getImageSmall());//存放小 图
        // field1 and field2 are stored as text, and cursorToMessage parses them back only when
        // they are numeric.
        cv.put("field1", String.valueOf(message.getDiscoverTag()));//存放discoverTag
        cv.put("field2", String.valueOf(message.getHasPlay()));//存 语音播放状态
        
        long num=-1;
        try{
        // SQLiteDatabase.insert returns -1 on failure, and a thrown exception also leaves -1, so
        // callers test a single value.
        num = db.insert("messages", null, cv);//执行插入操作
        }catch(Exception e){
        	System.out.println(Commtool.getErrorStack(e, -1));
        }
        return num;
    }
	
	public void  UpdateMessageState(String state,String messageid,String m_id){//更改发送状态
		
		try{
		// Matches either key. An SQL NULL bound for one key never equals anything, so the row is
		// then found by the other key alone.
		db.execSQL("update messages set state=? where id=? or m_id=?",
				new Object[]{state,messageid,m_id});
		}catch(Exception e){}
	}
	public void  UpdateMessageStateByMid(String state,String m_id){//更改发送状态
		
		// Runs only when Commtool.stringValid accepts m_id; otherwise nothing is written.
		if(Commtool.stringValid(m_id)){
		try{
		db.execSQL("update messages set state=? where m_id=?",
				new Object[]{state,m_id});
		}catch(Exception e){}
		}
	}
	public void  UpdateSoundMessageState(String messageid,String m_id){//更新语音播放状态
		
		try{
		// Writes "0" into field2, the column that cursorToMessage reads back as hasPlay.
		db.execSQL("update messages set field2=? where id=? or m_id=?",
				new Object[]{"0",messageid,m_id});
		}catch(Exception e){}
	}
	
	public void  updateMessageLocation(double lat,double lon,String m_id){//更新gps位置	
	      ContentValues v = new ContentValues();
	      v.put("lat", lat);
	      v.put("lon", lon);
	      String[] whereArgs=new String[]{m_id};
	      try{
	         // Updates every row with this m_id; failures are ignored.
	         db.update("messages", v, "m_id=?", whereArgs);
	      }catch(Exception e){}
	}
	
	 public List<NotificationIQ> getUnreadMessage(String uid)  // 我的未读文字聊天
	    {
		   
		   List<NotificationIQ> messageList = new ArrayList<NotificationIQ>();
		   Cursor cursor=null;
		   // Keeps only rows sent by uid, of twelve type codes, whose my_read is exactly "0",
		   // oldest first. Rows marked "1" or "10" are left out.
		   String sql="select  * from (" +
                   "select * from messages where  type in(?,?,?,?,?,?,?,?,?,?,?,?) ) where fromUid=? and my_read=? order by k_id";
	       try{
	    	  cursor=db.rawQuery(sql, new String[]{"1","2","3","4","51","52","53","54","9","8","7","5",uid,"0"});
	    	  if(cursor!=null && cursor.getCount()!=0){
	    		  messageList=cursorToMessage(cursor);
	    	  }
    	   }catch(Exception e){
    		   System.out.println(Commtool.getErrorStack(e, -1));
    	   }finally{
    		   if(cursor!=null){
    			   cursor.close();
    		   }
    	   }
         return messageList;
	    }
	 
	 /**
	  * Marks rows by either id or m_id. This method has no try, so SQL errors reach the caller.
	  */
	 public void updateMessageReceived(String mid,String id){   //更新你我聊天消息   还有  用户关注消息 打招呼消息  
		    // This sets my_read to "1", as does updateMessageReadedById, while
		    // updateTruthMessageState writes "10". Each is only matched by filters on that exact
		    // string.
		    db.execSQL("update messages set my_read=? where id=? or m_id=? ",
		    		new Object[]{"1",id,mid});
	 }
	 
	 public void updateMessageReadedById(String id){
		 // Matches on id only; rows found only by m_id are left unchanged.
		 db.execSQL("update messages set my_read=? where id=? ",
		    		new Object[]{"1",id});
	 }
	 
	public void updateTruthMessageState(String mid, String id) {
		// Prefers m_id and falls back to id only when m_id is rejected; when both are rejected
		// nothing is written.
		if (Commtool.stringValid(mid)) {
			db.execSQL("update messages set my_read=? where m_id=? ",
					new Object[] { "10", mid });
		} else {
			if (Commtool.stringValid(id)) {
				db.execSQL("update messages set my_read=? where id=? ",
						new Object[] { "10", id });
			}
		}
	}
	
	 //*************************大咖专区数据库操作********************//
	 
	 public List<NotificationIQ> getMasterMessageList() // 获取大咖消息列表
     {
		  // Returns all type 30 rows, newest first; errors are dropped silently and give an empty
		  // or partial result.
		  List<NotificationIQ> messageList = new ArrayList<NotificationIQ>();
		  Cursor cursor=null;
          String  sql="select * from messages"
                       +" where type=?"
                       +" order by k_id DESC";
	      
	      try{
	    	   cursor=db.rawQuery(sql, new String[]{"30"});
	    	   if(cursor!=null && cursor.getCount()!=0){
	    		   messageList=cursorToMessage(cursor);
	    	   }
    	   }catch(Exception e){}
    	   finally{
    		   if(cursor!=null){
    			   cursor.close();
    		   }
    	   }
         return messageList;
     }
	 public List<NotificationIQ> getMarryMessageList(){  //获取终身大事消息列表
		 List<NotificationIQ> messageList = new ArrayList<NotificationIQ>();
		 Cursor cursor=null;
		 // Same pattern as the type 30 list, for type 31 rows.
		 String sql="select * from messages where type=? order by k_id DESC";
	      try{
	   	   cursor = db.rawQuery(sql, new String[]{"31"});
	   	   if(cursor!=null && cursor.getCount()!=0){
	   		   messageList=cursorToMessage(cursor);
	   	   }
	      }catch(Exception e){}
	      finally{
	    	   if(cursor!=null){
	    		   cursor.close();
	    	   }
	       }
	       return messageList;
	 }
	 
    
    public void updateMasterMessageState(String id,String state){   //更新大咖消息状态
    	// The type filter keeps rows of other types that share this id unchanged; there is no try,
    	// so errors reach the caller.
    	db.execSQL("update messages set state=? where id=? and type=?",
    			new Object[]{state,id,"30"});
    }
    
    public int deleteOneMasterMessage(String messageid){            //按messageid清除大咖某一条消息
    	// Returns the number of deleted rows, or 0 when none matched or the delete threw.
    	int num=0;
    	try{
    		String whereclause="id=? and type=?";
    		String[] whereargs=new String[]{messageid,"30"};
    		num=db.delete("messages", whereclause, whereargs);
    	}catch(Exception e){}
    	return num;
    }
    
    public void updateLoveloveMessageState(String id,String state){   //更新超级爱心消息状态
    	// Unlike the neighbouring state updates this one has no type filter, so each row with this
    	// id is changed.
    	db.execSQL("update messages set state=? where id=? ",new Object[]{state,id});
    }
  //*************************终身大事数据库操作********************//
    public void updateMarryMessageState(String id,String state){     //更新终身大事消息状态
    	db.execSQL("update messages set state=? where id=? and type=?",
    			new Object[]{state,id,"31"});
    }
    
    public void updateMarryMessageStateByUid(String id,String state,String uid)
    {
    	// Adds a sender check, so the row changes only when it is type 31, has this id and came
    	// from uid.
    	db.execSQL("update messages set state=? where id=? and type=? and fromUid=?",
    			new Object[]{state,id,"31",uid});
    }
    
    public int deleteOneMarryMessage(String messageid){         //按messageid删除某一条终身大事消息
    	int num=0;
    	try{
    		String whereclause="id=? and type=?";
    		String[] whereargs=new String[]{messageid,"31"};
    		num=db.delete("messages", whereclause, whereargs);
    	}catch(Exception e){}
    	return num;
    }
  //*************************真情40秒数据库操作********************//
    public void updateMoraMessageState(String id,String state){     //更新真情40秒消息状态
    	// Covers both types 33 and 34 by id; the next method does the same by m_id.
    	db.execSQL("update messages set state=? where id=? and type in (?,?)",
    			new Object[]{state,id,"33","34"});
    }
    
    
    public void updateMoraMessageStateByMid(String mid,String state){     //更新真情40秒消息状态
    	db.execSQL("update messages set state=? where m_id=? and type in (?,?)",
    			new Object[]{state,mid,"33","34"});
    }
    
    public int deleteMasterMessage()         //删除大咖消息列表
    {
    	int num=0;
    	try{
    		String whereclause="type=?";
    		String[] whereargs=new String[]{"30"};
    		// Removes the whole type 30 category and returns the count, or 0 on error.
    		num=db.delete("messages", whereclause, whereargs);
    	}catch(Exception e){}
    	return num;
    }
    
    public int deleteMarryMessage()        //删除终身大事消息列表
    {
    	int num=0;
    	try{
    		String whereclause="type=?";
    		String[] whereargs=new String[]{"31"};
    		// Removes all type 31 rows and returns the count.
    		num=db.delete("messages", whereclause, whereargs);
    	}catch(Exception e){}
    	return num;
    }
    
    public int deleteMoraMessage()          //删除真情40秒消息列表
    {
    	int num=0;
    	try{
    		String whereclause="type=?";
    		// Removes only type 33 rows; type 34 rows stay.
    		String[] whereargs=new String[]{"33"};
    		num=db.delete("messages", whereclause, whereargs);
    	}catch(Exception e){}
    	return num;
    }
    
    public void deleteOneMessage(String messageid,String m_id,String time_mid){	//删除消息
    	
    	// A usable m_id wins over messageid. The string "null" counts as missing, as do null and
    	// the empty string. For example, with m_id "" and messageid "42", only the row with id 42
    	// is deleted in this step.
    	if (m_id!=null&&!m_id.equals("")&&!m_id.equals("null")) {
        		String whereclause="m_id=? ";
        		String[] whereargs=new String[]{m_id};
        		db.delete("messages", whereclause, whereargs);
		}else if(messageid != null && !messageid.equals("") && !messageid.equals("null")) {
	    		String whereclause="id=?";
	    		String[] whereargs=new String[]{messageid};
	    		db.delete("messages", whereclause, whereargs);
		}
    	
    	// Runs on its own after the first delete, removing a second row by its m_id. It has no
    	// try, so errors reach the caller.
    	if (time_mid!=null&&!time_mid.equals("")&&!time_mid.equals("null")) {
	    		String whereclause="m_id=?";
	    		String[] whereargs=new String[]{time_mid};
	    		db.delete("messages", whereclause, whereargs);
		}
    }
    
    public void ChecnInsertTime(NotificationIQ notice){
		String message_type =notice.getMsgType();
		// Acts only on incoming messages (dection 0) of eight chat types. Outgoing messages and
		// other types never get a time row.
		if(notice.getDection()==0){
			if((message_type.equals("3")||message_type.equals("1")||message_type.equals("4")||message_type.equals("2")
					||message_type.equals("5")||message_type.equals("8")||message_type.equals("80")||message_type.equals("7")
					)){
			// The subquery finds the sender's highest k_id among the same eight types, and the
			// outer query reads that row's sendtime. Both code lists are bound in full, giving 18
			// values.
			String sql="select sendtime from messages where type in (?,?,?,?,?,?,?,?) and fromUid=? and k_id=(select max(k_id) from messages where type in (?,?,?,?,?,?,?,?) and fromUid=?) ";
		    Cursor cursor =db.rawQuery(sql,new String[]{"1","2","3","4","5","8","80","7",notice.getFromUid(),"1","2","3","4","5","80","8","7",notice.getFromUid()});
	        // With no earlier message from this sender a time row is added at once, so the first
	        // message in a conversation always gets one.
	        if (cursor==null || cursor.getCount()==0) {
	        	// Closed here because this branch is outside the try and finally below.
	        	if(cursor!=null)
				cursor.close();
				NotificationIQ message=new NotificationIQ();
				// Type "10" is not among the eight queried codes, so time rows never count as the
				// newest message in later checks.
				message.setMsgType("10");
				StringBuffer bodystr=new StringBuffer();
				String message_time =Commtool.formatChatTime(notice.getSendTime());
				bodystr.append(""+message_time);
				message.setBody(bodystr.toString());
				message.setDis(notice.getDis());
				message.setFromUid(notice.getFromUid());
				message.setHead(notice.getHead());
				message.setDection(2);
				message.setM_id(Commtool.getRanUUID());
				// An empty or null send time falls back to the current date, the same as the
				// stored sendtime conversion does.
				message.setSendTime(notice.getSendTime()==null||notice.getSendTime().equals("")?Commtool.getCurrentdate():notice.getSendTime());
				message.setState("0");
			    insertTime(message);
			}else{
				try {
					cursor.moveToFirst();
					// Turns the stored long back into the string form that Commtool.checkSendTime
					// takes; a time row is added only when it returns true.
					long long_message_time  = cursor.getLong(cursor.getColumnIndex("sendtime"));
					String string_inser_time = Commtool.dateLongtoS(long_message_time);
					boolean calculate =false;
					calculate = Commtool.checkSendTime(string_inser_time);
					if(calculate){
						NotificationIQ message=new NotificationIQ();
						message.setMsgType("10");
						StringBuffer bodystr=new StringBuffer();
						String message_time =Commtool.formatChatTime(notice.getSendTime());
						bodystr.append(""+message_time);
						message.setBody(bodystr.toString());
						message.setDis(notice.getDis());
						message.setFromUid(notice.getFromUid());
						message.setHead(notice.getHead());
						message.setDection(2);
						message.setM_id(Commtool.getRanUUID());
						message.setSendTime(notice.getSendTime()==null||notice.getSendTime().equals("")? Commtool.getCurrentdate():notice.getSendTime());
						message.setState("0");
					    insertTime(message);
					}
				} catch (Exception e) {
				} finally{
					if(cursor!=null)cursor.close();
				}
			}
		}
       }
	}
    public void insertTime(NotificationIQ message)
    {
       	// Writes a smaller column set than insertMessage: my_read is fixed at "0", and toUid,
       	// image, sound and the field columns are left for the table to fill.
       	ContentValues cv=new ContentValues();  
       	//初始化ContentValues对象
       	cv.put("id", message.getId()==null?"":message.getId());
        cv.put("body", message.getBody());
        cv.put("dection", message.getDection());
        cv.put("dis", message.getDis());
        cv.put("fromUid", message.getFromUid());
        cv.put("my_read", "0");
        cv.put("type", message.getMsgType());
        cv.put("sendtime", Commtool.dateStringtoLong(message.getSendTime()==null?Commtool.getCurrentdate():message.getSendTime()));
        cv.put("head", message.getHead());
        cv.put("state",message.getState());
        cv.put("m_id", message.getM_id()==null?"":message.getM_id());
        try{
        	db.insert("messages", null, cv);//执行插入操作
        }catch(Exception e){
        	System.out.println(Commtool.getErrorStack(e, -1));
        }
    }
    
    public List<NotificationIQ> getChattingRecord(String uid)  // 获取聊天界面聊天列表
    {
	   Cursor cursor=null;
	   List<NotificationIQ> messageList = new ArrayList<NotificationIQ>();
       // Takes the 30 newest type 1 or 51 rows that involve uid on either side, then sorts them
       // oldest first for display.
       String sql=" select * from (select  * from (" +
                   "select * from messages where  type in(?,?) ) where fromUid=? or toUid=? order by k_id DESC  LIMIT 30) order by k_id";
       try{
    	   
   	     cursor=db.rawQuery(sql, new String[]{"1","51",uid,uid});
   	     if(cursor!=null && cursor.getCount()!=0){
   	    	 messageList=cursorToMessage(cursor);
   	     }
       }catch(Exception e){
   	   
       }finally{
    	   if(cursor!=null){
    		   cursor.close();
    	   }
       }
       return messageList;
    }
    
    public boolean isHasSayhiByuid(String uid){//是否打过招呼
    	// True as soon as any row of the five say-hi codes came from uid; errors leave it false.
    	boolean isHassayhi =false;
    	Cursor cursor =null;
    	String sql = "select * from messages where type in(?,?,?,?,?) and fromUid=?";
    	try {
			cursor =db.rawQuery(sql, new String[]{"51","54","53","52","55",uid});
		    if(cursor!=null&&cursor.getCount()>0){
		    	isHassayhi  = true;
		    }
		} catch (Exception e) {
			
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return isHassayhi;
	}
    
    public boolean isHasSayhi(){//是否已经打过招呼
    	boolean isHasSayhi =false;
    	Cursor cursor =null;
    	// Same check as above, across all senders.
    	String sql = "select * from messages where type in(?,?,?,?,?)";
    	try {
			cursor=db.rawQuery(sql, new String[]{"51","54","53","52","55"});
			if(cursor!=null&&cursor.getCount()>0){
				isHasSayhi =true;
			}
		} catch (Exception e) {
			System.out.println(Commtool.getErrorStack(e, -1));
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return isHasSayhi;
	}
    	
   public int  getSayHiCount(){//获取打招呼会话数量，查询不到时为1
	   int count =1;
	   Cursor cursor=null;
 		           
	   // The subquery keeps one row per sender (its highest k_id), so the count is the number of
	   // distinct senders. It defaults to 1: three senders give 3, while no senders or an error
	   // give 1.
	   String sql="select * from messages  where k_id in(select max(k_id) from "
                   +" messages where type in(?,?,?,?,?)  group by fromUid) order by k_id DESC";
       try{
    	   cursor=db.rawQuery(sql, new String[]{"51","52","53","54","55"});
      	   if(cursor !=null&&cursor.getCount()>0){
      		  count =cursor.getCount();
      	   }
       }catch(Exception e){
       }finally{
    	   if(cursor!=null){
    		   cursor.close();
    	   }
       }
	   return count;
   }
    
    public HashMap<String,Integer> getSayhiCount(){
    	HashMap<String,Integer> countMap=new HashMap<String, Integer>();
    	// Groups unread ("0") say-hi rows by sender. For example, two unread rows from A and one
    	// from B give {A=2, B=1}. The HashMap does not keep the SQL order.
    	String sql="select count(1) cnt,max(k_id) k_id,fromUid from messages where type in(?,?,?,?,?) and my_read=? group by fromUid order by k_id desc";
 		Cursor cursor=null;
 		try{
 			cursor=db.rawQuery(sql, new String[]{"51","54","53","52","55","0"});
 			if(cursor!=null&&cursor.getCount()!=0){
 				cursor.moveToFirst();
 				int count=cursor.getCount();
 				cursor.moveToFirst();
 				String uid =null;
 				for(int i=0;i<count;i++){
 					uid=cursor.getString(cursor.getColumnIndex("fromUid"));
 					countMap.put(uid, cursor.getInt(cursor.getColumnIndex("cnt")));
 					cursor.moveToNext();
 				}
 			}
 			
 		}catch(Exception e){
 		   System.out.println("error"+(e.getMessage()==null?"null":e.getMessage()));
 		}finally{
 			if(cursor!=null){
 				cursor.close();
 			}
 		}
 		return countMap;
    }
   
    public List<NotificationIQ> getSayHiMessages() //获取打招呼 详情
    {
	   List<NotificationIQ> messageList = new ArrayList<NotificationIQ>();
       // One latest row per say-hi sender, newest sender first. This rawQuery is outside the try,
       // so a query error reaches the caller.
       String sql="select * from messages  where k_id in(select max(k_id) from "
                   +" messages where type in(?,?,?,?,?)  group by fromUid) order by k_id DESC";
       Cursor cursor=db.rawQuery(sql, new String[]{"51","52","53","54","55"});
       if(cursor!=null && cursor.getCount()!=0){
    	   try{
    		   messageList=cursorToMessage(cursor);
    	   }catch(Exception e){
    		   
    	   }finally{
    		   if(cursor!=null){
    			   cursor.close();
    		   }
    	   }
       }
       return messageList;
    }
	
    public int  DeleteSayHiMessage(){      //删除打招呼消息
		int num=0;
		// Removes type 34 as well as the five say-hi codes.
		String whereclause="type in(?,?,?,?,?,?)";
		String[] whereargs=new String[]{"51","52","53","54","55","34"};
		try{
		   num=db.delete("messages", whereclause, whereargs);
		}catch(Exception e){}
		return num;
    }  
    
    public int  DeleteSayHiMessageByUid(String uid){      //删除打招呼消息
		int num=0;
		// The same six codes as above, limited to one sender.
		String whereclause="type in(?,?,?,?,?,?) and fromUid=?";
		String[] whereargs=new String[]{"51","52","53","54","55","34",uid};
		try{
		   num=db.delete("messages", whereclause, whereargs);
		}catch(Exception e){
			e.printStackTrace();
		}
		return num;
    }  
    
    public void updateSayhi(String uid) {//打招呼消息转为普通消息
    	// Turns say-hi codes into plain codes: 51 and 55 become 1, 52 becomes 3, 53 becomes 16, 54
    	// becomes 28. No target code is also a source, so the order of the five statements does
    	// not change the result.
    	db.execSQL("update messages set type=? where fromUid=? and type=?",
    			new Object[]{"1",uid,"51"});
       	 db.execSQL("update messages set type=? where fromUid=? and type=?",
    			new Object[]{"3",uid,"52"});
    	 db.execSQL("update messages set type=? where fromUid=? and type=?",
     			new Object[]{"16",uid,"53"});
    	 db.execSQL("update messages set type=? where fromUid=? and type=?",
    			 new Object[]{"28",uid,"54"});
    	 db.execSQL("update messages set type=? where fromUid=? and type=?",
    			 new Object[]{"1",uid,"55"});
    	}
     
    public void updateSayhiUnreadCount(String uid){  //将该用户的打招呼消息标记为已读
    	try{
   		 db.execSQL("update messages set my_read=? where fromUid=? and type in(?,?,?,?,?,?)",
  				new Object[]{"1",uid,"51","53","52","55","54"});
    	}catch(Exception e){}
    }
    
    public List<NotificationIQ> getDynamicMessage() //获取动态消息
    {
	   List<NotificationIQ> messageList = new ArrayList<NotificationIQ>();
       // Returns the seven dynamic-message codes 67 to 72 and 77, newest first.
       String sql="select  * from messages where  type in"
                   +" (?,?,?,?,?,?,?)  order by k_id DESC";
       Cursor cursor = db.rawQuery(sql, new String[]{"67","68","69","70","71","72","77"});
       if(cursor!=null && cursor.getCount()!=0){
    	   try{
    		   messageList=cursorToMessage(cursor);
    	   }catch(Exception e){}
    	   finally{
    		   if(cursor!=null){
    			   cursor.close();
    		   }
    	   }
       }
       return messageList;
    }
    
    public int deleteOneDynamicMessage(String messageid){    //按messageid删除某一条动态消息
    	int num=0;
    	try{
    		// Also checks the type, so a row of another kind with this id is not deleted.
    		String whereclause="id=? and type in (?,?,?,?,?,?,?)";
    		String[] whereargs=new String[]{messageid,"67","68","69","70","71","72","77"};
    		num=db.delete("messages", whereclause, whereargs);
    	}catch(Exception e){}
    	return num;
    }
    
    public int deleteAllTalkMessage()  //删除所有动态消息
    {
    	int num=0;
    	// Uses the same seven codes as getDynamicMessage, so it clears that whole list.
    	String whereclause="type in(?,?,?,?,?,?,?)";

		String[] whereargs=new String[]{"67","68","69","70","71","72","77"};
    	try{
    		 num =db.delete("messages", whereclause, whereargs);
    	}catch(Exception e){}
    	return num;
    }
    /**
     * key 游戏类型  value 未读数量
     */
    @SuppressLint("UseSparseArrays")
	public HashMap<Integer,Integer> getGameSystemMessageUnreadCount(){
    	// Counts unread type 81 rows per vipCode and skips codes of 0 or below. The SQL already
    	// gives one row per code, so the merge branch only runs once per key. For example, rows
    	// (cnt 3, code 5) and (cnt 2, code 0) give {5=3}.
    	HashMap<Integer,Integer> map=new HashMap<Integer,Integer>();
		String sql="select count(1) cnt , vipCode from messages where type=? and my_read=? group by vipCode";
		Cursor cursor=null;
		try{
			cursor=db.rawQuery(sql, new String[]{"81","0"});
			if(cursor!=null && cursor.getCount()!=0){
				int count=cursor.getCount();
				cursor.moveToFirst();
				for(int i=0;i<count;i++){
					try {
						//游戏条数
				        int cnt = cursor.getInt(cursor.getColumnIndex("cnt"));
				        //游戏类型
				        int code = cursor.getInt(cursor.getColumnIndex("vipCode"));
				        if(code>0){
				        	if(map.get(code)!=null){
								map.put(code, map.get(code)+cnt);
							}else{
								map.put(code, cnt);
							}
							  
						   }
					} catch (Exception e) {}
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
			System.out.println(Commtool.getErrorStack(e, -1));
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
    	return map;
    }
    
    /**
     * Counts every unread type 81 row, including those with vipCode 0 or below. With the example
     * above it returns 5, while the map above sums to 3.
     */
    @SuppressLint("UseSparseArrays")
	public int getGameMessageUnreadCount(){// 统计 所有游戏未读条数
    	int cnt=0;
		String sql="select  vipCode from messages where type=? and my_read=?";
		Cursor cursor=null;
		try{
			cursor=db.rawQuery(sql, new String[]{"81","0"});
			if(cursor!=null && cursor.getCount()!=0){
				cnt=cursor.getCount();
			}
		}catch(Exception e){
			System.out.println(Commtool.getErrorStack(e, -1));
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
    	return cnt;
    }
    
    public NotificationIQ getLastOneGameMessageByCode(int gameCode){
    	// Always returns a new object. When no unread row exists it keeps its defaults; otherwise
    	// it gets the head of the first row the cursor yields (the query has no order) and the
    	// unread count.
    	NotificationIQ notify=new NotificationIQ();
		String sql="select * from messages where type=? and my_read=? and vipCode=? ";
		Cursor cursor=null;
		try{
			cursor=db.rawQuery(sql, new String[]{"81","0",gameCode+""});
			if(cursor!=null && cursor.getCount()!=0){
				int count=cursor.getCount();
				cursor.moveToFirst();
				notify.setHead(cursor.getString(cursor.getColumnIndex("head")));
				notify.setUnreadCount(count);
			}
		}catch(Exception e){
			System.out.println(Commtool.getErrorStack(e, -1));
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
    	return notify;
    }
    
    
    /**
     * 删除一场游戏消息
     * @param gameCode
     */
    public void deleteGameMsgByGameCode(int gameCode){
    	// Deletes all type 81 rows for the game code, read or not; errors are ignored.
    	String whereclause="vipCode = ? and type=?";
		String[] whereargs=new String[]{gameCode+"","81"};
		try{
			db.delete("messages", whereclause, whereargs);
		}catch(Exception e){}
    }
    /**
     * 获取某场游戏消息记录
     * @param gameCode
     * @return
     */
    public List<NotificationIQ> getGameMessageByCode(int gameCode){
		List<NotificationIQ> messageList = new ArrayList<NotificationIQ>();
		Cursor cursor=null;
        // Returns every type 81 row for the code, newest first, read and unread.
        String sql="select * from messages where type=? and vipCode=? order by k_id DESC";
        try{
     	     cursor=db.rawQuery(sql, new String[]{"81",gameCode+""});
     	     if(cursor!=null && cursor.getCount()!=0){
     	    	 messageList=cursorToMessage(cursor);
     	     }
         }catch(Exception e){
          System.out.println(Commtool.getErrorStack(e, -1));
          }finally{
         	   if(cursor!=null){
         		   cursor.close();
         	   }
          }
       return messageList;
     }
    
    public void updateGameMessageReceived(int gameCode,String msgid){
    	// Needs all four values to match, so the id alone is not enough if the type or game code
    	// differ.
    	db.execSQL("update messages set my_read=? where type=? and vipCode=? and id=?",
	    		new Object[]{"1","81",gameCode+"",msgid});
    }

	/** 存一条消息，同 insertMessage */
	/** 聊吧存下的一条（cn.elderen.client.PushMessage） */
	public long insert(cn.elderen.client.PushMessage message, boolean calculate) {
		// Converts the PushMessage and then takes the same path as insertMessage; the insert and
		// save overloads all end up there.
		return insert(message.toNotificationIQ(), calculate);
	}

	public long insert(NotificationIQ message, boolean calculate) {
		return insertMessage(message, calculate);
	}

	public long save(cn.elderen.client.PushMessage message, boolean calculate) {
		return save(message.toNotificationIQ(), calculate);
	}

	public long save(NotificationIQ message, boolean calculate) {
		return insertMessage(message, calculate);
	}

	/** 按 m_id 改消息内容 */
	public int updateContent(String m_id, String body) {
		ContentValues values = new ContentValues();
		values.put("body", body);
		// Returns the number of rows whose m_id matched, possibly 0; it has no try, so errors
		// reach the caller.
		return db.update(DBOpenHandler.TABLE_NAME_MESSAGE, values, "m_id=?", new String[] { m_id });
	}

	/** 系统消息列表（9、51、52） */
	public List<NotificationIQ> getSystemMessageList() {
		// The three codes go into one IN list, and the rows come back newest first.
		return getMessagesByTypes("9", "51", "52");
	}

	/** 魅通知列表（8） */
	public List<NotificationIQ> getMeiNoticeList() {
		return getMessagesByTypes("8");
	}

	/** 未读的魅通知 */
	public List<NotificationIQ> getUnreadMeiMessage() {
		List<NotificationIQ> messageList = new ArrayList<NotificationIQ>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from messages where type=? and my_read=? order by k_id DESC", new String[] { "8", "0" });
			if (cursor != null && cursor.getCount() != 0) {
				messageList = cursorToMessage(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messageList;
	}

	/** 魅通知全部标为已读 */
	public void updateMeiMessageReceived() {
		db.execSQL("update messages set my_read=? where type=?", new Object[] { "1", "8" });
	}

	/** 邂逅消息列表（7） */
	public List<NotificationIQ> getXiehouList() {
		return getMessagesByTypes("7");
	}

	/** 评论消息列表（15） */
	public List<NotificationIQ> getCommentMessages() {
		return getMessagesByTypes("15");
	}

	/** 某类消息标为已读；系统消息 9 含 51、52 */
	public void updateMessageNew(String type) {
		// Codes 9, 51 and 52 form one group: passing any of them marks all three read. For
		// example, "51" also clears unread type 9 rows. Any other code marks only its own rows.
		if ("9".equals(type) || "51".equals(type) || "52".equals(type)) {
			db.execSQL("update messages set my_read=? where type in(?,?,?)", new Object[] { "1", "9", "51", "52" });
		} else {
			db.execSQL("update messages set my_read=? where type=?", new Object[] { "1", type });
		}
	}

	/** 删除全部本地消息 */
	public int DeleteAllMessage() {
		int num = 0;
		try {
			// A null where clause deletes every row; the method returns the count, or 0 on error.
			num = db.delete("messages", null, null);
		} catch (Exception e) {
		}
		return num;
	}

	/** 某类消息（家族动态页用），新的在前 */
	public List<FamilyNewsMessage> getMessages(int type) {
		List<FamilyNewsMessage> messageList = new ArrayList<FamilyNewsMessage>();
		Cursor cursor = null;
		try {
			// The cursor starts before the first row, so moveToNext both advances and ends the
			// loop. There is no catch, so errors reach the caller after finally closes the cursor.
			cursor = db.rawQuery("select * from messages where type=? order by k_id DESC", new String[] { String.valueOf(type) });
			while (cursor != null && cursor.moveToNext()) {
				messageList.add(new FamilyNewsMessage(cursor.getString(cursor.getColumnIndex("m_id")),
						cursor.getString(cursor.getColumnIndex("fromUsername")),
						cursor.getString(cursor.getColumnIndex("body")),
						Commtool.dateLongtoS(cursor.getLong(cursor.getColumnIndex("sendtime")))));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messageList;
	}

	/**
	 * Builds one placeholder per type, so ("9", "51", "52") gives "?,?,?", and the same array
	 * serves as the bind values. Rows come back newest first; errors give an empty list.
	 */
	private List<NotificationIQ> getMessagesByTypes(String... types) {
		List<NotificationIQ> messageList = new ArrayList<NotificationIQ>();
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < types.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from messages where type in(" + marks + ") order by k_id DESC", types);
			if (cursor != null && cursor.getCount() != 0) {
				messageList = cursorToMessage(cursor);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return messageList;
	}
}
