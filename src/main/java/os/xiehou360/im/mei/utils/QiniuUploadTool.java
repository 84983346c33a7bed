/*
 * Collects one upload log record into a map at construction: user id, app version, network, OS
 * version, a fixed osType of 0, and the caller's token, type and message. sendData passes that map
 * to QiniuUploadLog with the application context. It can be called more than once and sends the
 * same map each time.
 */
package os.xiehou360.im.mei.utils;

import android.content.Context;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.QiniuUploadLog;

import java.util.HashMap;

import os.xiehou360.im.mei.app.XiehouApplication;

public class QiniuUploadTool {
    
    HashMap<String, Object> map = new HashMap<String, Object>();
    
    public QiniuUploadTool(Context context, String token, String type, String msg){
        map.put("uid", SharedPreEditor.getUserInfo(context, "Uid"));
        map.put("version", Commtool.getVersionCode(context));
        map.put("network", Commtool.getNetWork(context));
        map.put("mobileVersion", Commtool.getMobileVersion());
        map.put("osType", 0);
        map.put("token", token);
        map.put("type", type);
        map.put("msg", msg);
    }
    
    public void sendData(){
        QiniuUploadLog qiniuUploadLog = new QiniuUploadLog(XiehouApplication.getInstance());
        qiniuUploadLog.sendData(map);
    }

}
