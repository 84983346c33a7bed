/*
 * Uploads a local file to Qiniu in two steps. put stores the file and the result callback, then
 * asks the server for an upload token. The token arrives in despatch, which adds x: parameters
 * (login key, uid, file name, token, type code) to the PutExtra and posts message 52101. The
 * handler then calls IO.putFile with the caller's JSONObjectRet. Token errors go to the caller's
 * HttpMsg. mFile and mRet are shared fields, so a second put before the token returns replaces the
 * file and callback the first upload will use.
 */
package os.xiehou360.im.mei.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.UploadMediaToken;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.model.MutilMediaType;
import com.qiniu.auth.JSONObjectRet;
import com.qiniu.io.IO;
import com.qiniu.io.PutExtra;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadMultiMedia implements HttpMsg {

    private HttpMsg mHttpMsg;
    private MutilMediaType mutilMediaType;
    private String uptoken;
    private Context mContext;
    /**
     * The extras build up across setExtra calls unless a reset replaces the whole object.
     */
    private PutExtra mExtra = new PutExtra();
    private File mFile;
    private Handler handler;
    private String uid;
    private String loginKey;

    public UploadMultiMedia(Context context, HttpMsg httpMsg, MutilMediaType type) {
        this.mContext = context;
        this.mHttpMsg = httpMsg;
        uid = SharedPreEditor.getUserInfo(context, "Uid");
        loginKey = SharedPreEditor.getUserInfo(context, "loginCode");
        this.mutilMediaType = type;
        // A Handler made without a Looper binds to the constructing thread, so this object must be
        // built on a thread that has a Looper, and putFile runs on that thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // 52101 is the only message handled; it is the value despatch posts.
                if (msg.what == 52101) {
                    String name = (String) msg.obj;
                    IO.putFile(uptoken, name, mFile, mExtra, mRet);
                }
            }

        };
    }

    public String getUptoken() {
        return uptoken;
    }

    public void setMutilMediaType(MutilMediaType type) {
        this.mutilMediaType = type;
    }

    private JSONObjectRet mRet;

    public void put(File localFile, JSONObjectRet ret) {
        sendData(localFile, ret);
    }
    
    /**
     * Merges into the existing params: matching keys are overwritten and all other keys from
     * earlier calls are kept.
     */
    public void setExtra(HashMap<String,String> params){
    	if(mExtra == null){
    		mExtra = new PutExtra();
    		mExtra.params = params;
    	}else{
    		HashMap<String,String> tempParams = mExtra.params;
    		for (Map.Entry<String, String> entry : params.entrySet()) 
    		{
    			tempParams.put(entry.getKey(), entry.getValue());
    		}
    		mExtra.params = tempParams;
    	}
    }
    
    /**
     * With isReSet true the whole PutExtra is replaced, dropping earlier keys; with false the
     * params are merged as above.
     */
    public void setExtra(HashMap<String,String> params,boolean isReSet){
    	if(isReSet){
    		mExtra = new PutExtra();
    		mExtra.params = params;
    	}else{
    		setExtra(params);
    	}
    }
    
    private void sendData(File data, JSONObjectRet ret) {
        mFile = data;
        mRet = ret;
        // Audio, picture and broadcast types use 7001 and all others 7000. The id comes back as
        // jsonid in despatch, which accepts both values.
        int id = 7000;
        if (mutilMediaType == MutilMediaType.sendAudio
                || mutilMediaType == MutilMediaType.sendPic || mutilMediaType == MutilMediaType.sendbroadcast) {
            id = 7001;
        }
        UploadMediaToken dowload = new UploadMediaToken(mContext, this, id);
        // uid was read once in the constructor, so a later change of login is not seen by this
        // instance.
        dowload.getToken(mutilMediaType, uid);
    }

    @Override
    public void despatch(Object obj, Object tmpName, Object codeError, int jsonid,
            int msgid, int id) {

        // Replies with any other jsonid are ignored.
        if (jsonid == 7000 || jsonid == 7001) {
            uptoken = (String) obj;
            String fileName = (String) tmpName;
            // The storage key is codeError, cast to String, placed before the name, so "p/" and
            // "a.jpg" give "p/a.jpg"; x:fileName below keeps the bare name.
            fileName = (String) codeError + fileName;
            
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("x:loginKey", loginKey);
            params.put("x:uid", uid);
            params.put("x:fileName", (String)tmpName);
            params.put("x:token", uptoken);
            params.put("x:type", getType());
            setExtra(params);

            // Posting through the handler moves putFile onto the handler's thread instead of the
            // thread that delivered despatch.
            Message msg = new Message();
            msg.what = 52101;
            msg.obj = fileName;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void handleErrorInfo(String error, int errorID, int requestId) {
    	// Errors are passed to the caller unchanged, including the request id (7000 or 7001) that
    	// sendData chose.
    	mHttpMsg.handleErrorInfo(error, errorID, requestId);
    }

    /**
     * Returns true only for 7000 and 7001, the request ids sendData uses for token requests.
     */
    public boolean MutilMediaError(int errorId){
    	return errorId == 7000 || errorId==7001;
    }
    /**
     * Maps the media type to the server's numeric code. The codes are not contiguous (loveGuessImg
     * "19", broadcastVoice "25", indentityAuth "51"), and any unlisted type yields an empty
     * string.
     */
    public String getType() {
        String type = "";
        switch (mutilMediaType) {
        case userHead:
            type = "0";
            break;
        case userPic:
            type = "1";
            break;
        case talkPic:
            type = "3";
            break;
        case sendPic:
            type = "4";
            break;
        case sendAudio:
            type = "5";
            break;
        case introduceSelfAudio:
            type = "6";
            break;
        case VideoAuthen:
            type = "7";
            break;
        case selfBackground:
            type = "8";
            break;
        case feedback:
            type = "9";
            break;
        case integralevaluation:
            type = "10";
            break;
        case fslPic:
            type = "11";
            break;
        case sendbroadcast:
            type = "12";
            break;
        case lovediary:
            type = "13";
            break;
        case marryBackground:
            type = "14";
            break;
        case chatBackground:
            type = "15";
            break;
        // 为专题征稿上传的图片
        case topicAwardImg:
            type = "16";
            break;
        // 语音广播
        case broadcastVoice:
            type = "25";
            break;
        case chatRoomVoice:
            type = "26";
            break;
        case chatGroupVoice:
            type = "27";
            break;
        case chatGroupImage:
            type = "28";
            break;
        case chatGroupHead:
            type = "29";
            break;
        case loveGuessImg:
            type = "19";
            break;
        case indentityAuth:
        	type = "51";
        	break;
        case channelCover:
        	type = "52";
        	break;
        default:
            break;
        }
        return type;
    }
}
