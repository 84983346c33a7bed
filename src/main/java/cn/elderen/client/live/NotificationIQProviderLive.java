/*
 * Turns the XML of an incoming notification IQ into a NotificationIQLive, reading events until the
 * closing notification tag and copying each known child element's text into its setter. Numeric
 * fields fall back to 0, and warning bodies are parsed further. Any exception during parsing is
 * swallowed, so the caller gets whatever fields were filled before the failure.
 */
package cn.elderen.client.live;

import android.content.Context;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

import os.xiehou360.im.mei.utils.Commtool;

/**
 * This class is to build Notification IQ from server.
 */
public class NotificationIQProviderLive implements IQProvider {
	
	Context context;
	public NotificationIQProviderLive(Context context){
		this.context=context;
	}

    public IQ parseIQ(XmlPullParser parser) {
        NotificationIQLive notification = new NotificationIQLive();
        boolean done = false;

        try {
            while (!done) {
                int eventType = parser.next();

                if (eventType == XmlPullParser.START_TAG) {

                	// After nextText() the parser rests on the END_TAG of the same element, so the
                	// later name checks in this branch cannot match another name, and the outer
                	// loop then moves on past that END_TAG.
                	if ("id".equals(parser.getName())) {
                    	String id=parser.nextText();
						notification.setId(id);
					}
                    if ("apiKey".equals(parser.getName())) {
                    	String apiKey=parser.nextText();
						notification.setApiKey(apiKey);
					}
                    // 发送者
                    if ("from".equals(parser.getName())) {
                    	String fromUid=parser.nextText();
						notification.setFromUid(fromUid);
					}
                    // 发送者名称
                    if ("fromUserName".equals(parser.getName())) {
                    	String fs=parser.nextText();
						notification.setFromUsername(fs);
					}
                    if ("to".equals(parser.getName())) {
                    	String toUid=parser.nextText();
						notification.setToUid(toUid);
					}
                    // 消息类型
                    if ("type".equals(parser.getName())) {
                    	String temp=parser.nextText();
						// Text that Commtool.isNumeric rejects becomes 0, so a type of "58" yields
						// the warning code, while rejected text yields 0 and matches none of the
						// IQTypeLive codes.
						notification.setMsgType(Commtool.isNumeric(temp)?Integer.valueOf(temp):0);
					}
                    // 内容
                    if ("body".equals(parser.getName())) {
                    	String body=parser.nextText();
						notification.setBody(body);
					}
                    //消息id
                    if("mobileId".equals(parser.getName())){
                    	String m_id=parser.nextText();
                    	notification.setM_id(m_id);
                    }
                    // 状态
                    if ("state".equals(parser.getName())) {
                    	String temp=parser.nextText();
						notification.setState(Commtool.isNumeric(temp)?Integer.valueOf(temp):0);
					}
                    
                    // server地址
                    if( "server".equals(parser.getName())){
                    	String residual=parser.nextText();
						notification.setServer(residual);
                    }
                    
                } else if (eventType == XmlPullParser.END_TAG) {
                    if ("notification".equals(parser.getName())) {
                        done = true;
                    }
                }
            }
        } catch (Exception e) {
			 
		}
        
       // 解析警戒消息
        if (notification.getMsgType() == IQTypeLive.TYPE_MESSAGE_NOTICE_WARNING) {
        	// Runs after the loop, so it also runs when parsing stopped early through the
        	// swallowed exception, using whatever body was read by then.
        	notification.parseCommMessage(notification.getBody());
         
        }
        
        return notification;
    }
    
}
