/*
 * Reports click counts kept in UserconfigShareprefence with the logs.pageAccess command. Analysis
 * stamps the update time, reads a count for every key in ClickAnalysisConfigs.CLICK_CONFIG and
 * sends only positive counts, as a JSON array of {type, num} together with the uid. When the
 * server replies, despatch clears the stored counts.
 */
package os.xiehou360.im.mei.utils;

import com.cn.nortenex.andengine.entity.AnalysisOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;

public class ClickAnalysis implements HttpMsg {
    String uid;
    private  UserconfigShareprefence userconfigShareprefence;

    public ClickAnalysis(String uid){
        this.uid=uid;
        userconfigShareprefence= new UserconfigShareprefence(XiehouApplication.getInstance());
    }

    public void Analysis(){
        // The time is stamped before sending, even when nothing is sent or the request fails.
        userconfigShareprefence.setConfig(ClickAnalysisConfigs.UPDATE_CLICK_TIME, Commtool.getCurrentdate());
        JSONArray jsonArray= new JSONArray();
        boolean ifSend=false;
        for (int i=0;i<ClickAnalysisConfigs.CLICK_CONFIG.length;i++){
            try{
                // A key with no count reads 0 and is skipped. For example, counts {A:3, B:0} send
                // [{"type":A,"num":3}].
                int  num=userconfigShareprefence.getClickValue(ClickAnalysisConfigs.CLICK_CONFIG[i],0);
                if(num>0){
                    JSONObject jsonObject= new JSONObject();
                    jsonObject.put("type",ClickAnalysisConfigs.CLICK_CONFIG[i]);
                    jsonObject.put("num",num);
                    jsonArray.put(jsonObject);
                    ifSend=true;
                }
            }catch (JSONException e){
                e.printStackTrace();
            }
        }
        // When every count is zero, nothing is sent, so the counts are not cleared.
        if(ifSend){
            System.out.println(jsonArray.toString());
            AnalysisOperation analysisOperation= new AnalysisOperation(XiehouApplication.getInstance(), this,1,"http://api.example/call.do?cmd=logs.pageAccess");
            analysisOperation.sendData(jsonArray,uid);
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    @Override
    public void despatch(Object o, Object errorCode, Object object, int Code, int subCode, int ConnectionInfoCode) {
        // Any reply clears the counts. An error leaves them in place to be sent on the next call.
        userconfigShareprefence.clearClickData();
    }

    @Override
    public void handleErrorInfo(String errorInfo, int code, int ConnectionInfoCode) {

    }
}
