/*
 * Sends a logout request for uid and loginKey through a LogoutRequest built on the application
 * instance.
 */
package os.xiehou360.im.mei.utils;

import com.cn.nortenex.andengine.entity.LogoutRequest;

import os.xiehou360.im.mei.app.XiehouApplication;

public class LogoutRequestUtils {
    
    public void LogoutRequest(String uid,String loginKey){
        LogoutRequest request = new LogoutRequest(XiehouApplication.getInstance());
        request.requestLoginOut(uid,loginKey);
    }
}
