/*
 * Posts analytics records to the server through AnalysisOperation and ignores every reply and
 * error. getLocation stores the caller's map and context, then starts a BLocation lookup. When
 * getLongLat is called back, it adds "lat" and "long" strings to that same map and posts it with
 * the logs.usersafe command. The other send methods build or take a map and post it at once,
 * without location data.
 */
package os.xiehou360.im.mei.utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.cn.nortenex.andengine.entity.AnalysisOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.util.HashMap;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.location.BLocation;
import os.xiehou360.im.mei.location.IBLocationListener;

public class AnalysisTool implements HttpMsg,IBLocationListener {
    /**
     * Shared between getLocation and the later getLongLat callback. A second getLocation before
     * the callback would overwrite both fields.
     */
    HashMap<String,Object> map;
    Context context;

    /**
     * The caller's map is changed in place, because the coordinates are added to it before
     * sending.
     */
    public  void getLocation(HashMap<String,Object> map,Context context){
        this.map=map;
        this.context=context;
        BLocation location= new BLocation(XiehouApplication.getInstance(), this,-1);
        location.bLocation();
    }
    /**
     * 不需要经纬度信息的数据记录*/
    public void sendData(HashMap<String,Object> map,Context context,String path,int ConnectionInfo ){
        // The caller chooses the endpoint path and the connection code; both are passed straight
        // through.
        AnalysisOperation analysisOperation=new AnalysisOperation(context,this,ConnectionInfo,path);
          analysisOperation.sendData(map);
    }
    /**
     * 聊天室停留时间*/
    public void sendChatRoomTimeData(String chatRoomId,int stayTime,String uid){
        // A stay time of zero or less is not reported. For example, stayTime 0 sends nothing.
        if(stayTime>0){
            HashMap<String,Object> map= new HashMap<String,Object>();
            map.put("chatRoomId",chatRoomId);
            map.put("stayTime",stayTime);
            map.put("uid",uid);
            // Only the chat-room record carries a "type" entry, always 0.
            map.put("type",0);
            AnalysisOperation analysisOperation=new AnalysisOperation(XiehouApplication.getInstance(),this,0,"http://api.example/call.do?cmd=logs.addChatRoomStayTime");
            analysisOperation.sendData(map);
        }
    }
    /**
     * 群聊停留时间*/
    public void sendChatGroupTimeData(String groupId,int stayTime,String uid){
        if(stayTime>0){
            HashMap<String,Object> map= new HashMap<String,Object>();
            map.put("groupId",groupId);
            map.put("stayTime",stayTime);
            map.put("uid",uid);
            AnalysisOperation analysisOperation=new AnalysisOperation(XiehouApplication.getInstance(),this,0,"http://api.example/call.do?cmd=logs.addGroupchatStayTime");
            analysisOperation.sendData(map);
        }
    }

    /**
     * Called only from getLongLat, and it relies on the map and context stored by getLocation.
     */
    private void sendData(){
        AnalysisOperation analysisOperation=new AnalysisOperation(context,this, 0,"http://api.example/call.do?cmd=logs.usersafe");
        analysisOperation.sendData(map);
    }

    @Override
    public void despatch(Object o, Object errorCode, Object object, int Code, int subCode, int ConnectionInfoCode) {

    }

    @Override
    public void handleErrorInfo(String errorInfo, int code, int ConnectionInfoCode) {

    }

    @Override
    public void getLongLat(BDLocation baiduLocation, int type) {
        if(baiduLocation!=null){
            // Double.MIN_VALUE in either coordinate means there is no usable fix. A missing
            // location gets the same treatment: both values become "0".
            if(baiduLocation.getLongitude()!=Double.MIN_VALUE&&baiduLocation.getLatitude()!=Double.MIN_VALUE){
                // Coordinates are sent as strings made by concatenation. For example, latitude
                // 31.2 becomes "31.2".
                map.put("lat",baiduLocation.getLatitude()+"");
                map.put("long",baiduLocation.getLongitude()+"");
            }else {
                map.put("lat","0");
                map.put("long","0");
            }
        }else {
            map.put("lat","0");
            map.put("long","0");
        }
        // The record is sent in every case, even with "0" coordinates.
        sendData();
    }
}
