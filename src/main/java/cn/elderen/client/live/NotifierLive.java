/*
 * Dispatches a parsed live notification by its type code. Room messages are parsed and handed to
 * the application object, and heartbeat replies flag the HeartBeatThread and broadcast connect
 * success. Registration replies set or retry registration, and warnings are rebroadcast with their
 * body. Other types are only logged.
 */
package cn.elderen.client.live;

import android.content.Context;
import android.content.Intent;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.domain.live.LiveChatInfo;
import os.xiehou360.im.mei.utils.MessageTipUtil;

/**
 * This class notifies the receiver of incoming notifications.
 */
public class NotifierLive {
   
	private Context context;


    public NotifierLive(Context context) {
        this.context =context;
    }

   public void notify(NotificationIQLive notificationIQ) {

    	int type=notificationIQ.getMsgType();
    	System.out.println("酸果收到消息类型----"+type);

       if(IQTypeLive.TYPE_MESSAGE_ROOM==type){
        	// 房间消息
        	 LiveChatInfo chatMessage=new LiveChatInfo();
        	 chatMessage.parseInfo(notificationIQ.getBody());// 解析消息
        	 // The message is parsed even when room messages are not wanted, and is then dropped;
        	 // enter and leave types 6, 7 and 8 go to addMessageEnter, apart from other room
        	 // types.
        	 if (XiehouApplication.getInstance().recive_room_message) {
        		 int liveType=chatMessage.getType();
        		 if (liveType==7||liveType==6||liveType==8) {
        			 // 进入 离开
        			 XiehouApplication.getInstance().addMessageEnter(chatMessage); 
				}else if (MessageTipUtil.isLiveRoomType(chatMessage.getType())) {
					XiehouApplication.getInstance().addMessage(chatMessage); 
				}
				
			}
        	 
         }
         else if(  IQTypeLive.TYPE_MESSAGE_HEART==type){
        	// 收到心跳
            if(XiehouApplication.getInstance().heart_beat_Thread!=null){
            	// With no heart_beat_Thread set, the reply is ignored and no success broadcast is
            	// sent.
            	XiehouApplication.getInstance().heart_beat_Thread.setReceive(true);
            	// 广播 
                Intent itIntent=new Intent(ConstantsLive.ACTION_CONNECT_SUCCESS);
                context.sendBroadcast(itIntent);
            }
        }
        else if(  IQTypeLive.TYPE_MESSAGE_REGIST==type){
        	// 收到注册消息
            if(notificationIQ.getState()==1){
                // State 1 marks registration done. State 0, which the provider also gives for
                // non-numeric text, clears the flag and registers again at once. Any other state
                // leaves the flag unchanged.
                NotificationServiceLive.getXmpp().isregist=true;
            }else if(notificationIQ.getState()==0){
                NotificationServiceLive.getXmpp().isregist=false;
                NotificationServiceLive.getXmpp().regist();
            }
        } else if(  IQTypeLive.TYPE_MESSAGE_NOTICE_WARNING==type){
        	// 收到系统警戒信息,发送广播
        	Intent intent = new Intent("com.xiehou.action.live_system_warning");
        	intent.putExtra("body", notificationIQ.getBody());
        	context.sendBroadcast(intent);
        	
         
        }
       
       
  
    }

}
