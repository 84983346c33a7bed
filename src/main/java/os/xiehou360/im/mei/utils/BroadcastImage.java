/*
 * uploadImage and reuploadImage store the entry and its list position in fields, then upload
 * through the owner's ImgHandler. On success they set the image URLs and copy the local files
 * under URL-hash names. They then publish with code 1702. Every result comes back through
 * despatch, handleErrorInfo or sendErrorInfo, each of which posts a Message to the handler. The
 * handler passes status 0 on success and 2 on failure. Each helper picks the activity or the
 * fragment with the same null check, so the fragment must be set whenever the activity is null.
 */
package os.xiehou360.im.mei.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.BroadcastOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.HttpMsg_Broadcast;
import com.cn.nortenex.andengine.model.FriendDinamic;
import com.cn.nortenex.andengine.model.FriendDinamicInfo;
import com.qiniu.auth.JSONObjectRet;

import org.json.JSONObject;

import os.xiehou360.im.mei.activity.SquareActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.fragement.SquareFragment;
import os.xiehou360.im.mei.image.ImgHandler;

/**
 * Uploads a broadcast image, then publishes the broadcast and reports the result back to
 * SquareActivity (or to the square tab, SquareFragment, when setSquareFragment gave one).
 */
public class BroadcastImage implements HttpMsg, HttpMsg_Broadcast {
    /**
     * Null means the owner is squareFragment. imgHandler, context, row and every branch of the
     * handler decide by this check.
     */
    private SquareActivity squareActivity;
    /**
     * Index of the entry in the owner's list; row() reads from it. Starting a new upload before
     * the last one finishes overwrites it.
     */
    int position;
    FriendDinamicInfo friendDinamicInfo;

    /**
     * Marks publish failures from sendErrorInfo. Upload failures and handleErrorInfo use 100000
     * instead.
     */
    private  final int PUBLISH_ERROR = 100001;

    /**
     * Created in the field initializer, so it runs on the Looper of the thread that constructs
     * BroadcastImage.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==PUBLISH_ERROR||msg.what==100000) {
                // Status 600 or 601 opens the account dialog, or calls onNoticeCode on the
                // fragment, in place of a toast.
                if(msg.arg1==601||msg.arg1==600){
                    if(squareActivity!=null){
                        squareActivity.showAccountDialog(msg.arg1);
                    }else{
                        squareFragment.onNoticeCode(msg.arg1);
                    }
                }else{
                    // Only sendErrorInfo fills the "msg" bundle; 100000 messages put their text in
                    // obj, so the toast takes it from there for them.
                    XiehouApplication.getInstance().showToast(msg.what==100000 ? (String) msg.obj : msg.getData().getString("msg"));
                }
                // Every error, including 600 and 601, updates the entry with status 2.
                if(squareActivity !=null){
                    squareActivity.updateMessageList(friendDinamicInfo,position,2);
                }else{
                    squareFragment.updateStatus((FriendDinamic) friendDinamicInfo,position,2);
                }
            }else if(msg.what==1702){
                if(squareActivity !=null){
                    squareActivity.updateMessageList(friendDinamicInfo,position,0);
                }else{
                    squareFragment.updateStatus((FriendDinamic) friendDinamicInfo,position,0);
                }
            }
        }
    };

    public void uploadImage(FriendDinamicInfo friendDinamicInfo, SquareActivity squareActivity,
                            int position) {
        this.position = position;
        this.friendDinamicInfo=friendDinamicInfo;
        this.squareActivity = squareActivity;
        // The activity, or this object when there is none, is passed as the first argument. Unlike
        // reuploadImage, no local path is passed here.
        imgHandler().uploadCompressImg(squareActivity != null ? this.squareActivity : this,
                new JSONObjectRet() {

                    public void onSuccess(JSONObject response) {
                        // A missing key yields the text "null" before it goes through urlFormat.
                        String url1 = Commtool.urlFormat(response.optString("url1", "null"));
                        String origin = Commtool.urlFormat(response.optString("url", "null"));
                        BroadcastImage.this.friendDinamicInfo.setImage(url1);
                        BroadcastImage.this.friendDinamicInfo.setImageBig(origin);
                        // Only the activity is told about the new image here. The fragment's entry
                        // changes only when the publish result arrives.
                        if (BroadcastImage.this.squareActivity != null) {
                            BroadcastImage.this.squareActivity
                                    .updateMessageImage(BroadcastImage.this.friendDinamicInfo, BroadcastImage.this.position);
                        }
                        if(Commtool.stringValid(url1)){
                            // The cache name is the decimal String.hashCode of the URL, which can
                            // be negative, for example "-12345".
                            FileUtil.copyBroadcastFile1(context(),BroadcastImage.this.friendDinamicInfo.getImageLocalsmall(),""+url1.hashCode());
                        }
                        if(Commtool.stringValid(origin)){
                            FileUtil.copyBroadcastFile1(context(),BroadcastImage.this.friendDinamicInfo.getImageLocalBig(),""+origin.hashCode());
                        }
                        //发送图片
                        BroadcastOperation broadcastOperation= new BroadcastOperation(context(),
                                BroadcastImage.this, 1702);
                        // Uid and loginCode come from the saved user info, and -1 is passed as the
                        // last argument.
                        broadcastOperation.publishBroadcast(SharedPreEditor.getUserInfo(context(),"Uid"),
                                SharedPreEditor.getUserInfo(context(), "loginCode"), BroadcastImage.this.friendDinamicInfo,
                                BroadcastImage.this.position, -1);
                    }

                    public void onFailure(Exception ex) {
                        // An upload failure posts 100000 with fixed text, which leads to a toast
                        // and status 2.
                        final Message message = new Message();
                        message.what = 100000;
                        message.obj = "图片上传失败";
                        handler.sendMessage(message);
                              // The failure is reported through QiniuUploadTool only when the
                              // exception message and the upload's type and uptoken are all valid
                              // strings.
                              if(Commtool.stringValid(ex.getMessage())){
                                  if(imgHandler().getUploadMultiMedia()!=null&&Commtool.stringValid(imgHandler().getUploadMultiMedia().getType())&&Commtool.stringValid(imgHandler().getUploadMultiMedia().getUptoken())){
                                      QiniuUploadTool qiniuUploadTool= new QiniuUploadTool(context(),imgHandler().getUploadMultiMedia().getUptoken(),imgHandler().getUploadMultiMedia().getType(),ex.getMessage());
                                      qiniuUploadTool.sendData();
                                  }
                              }
                    }
                });
    }

    public void reuploadImage(FriendDinamicInfo friendDinamicInfo, SquareActivity squareActivity,
                            int position) {
        this.position = position;
        this.friendDinamicInfo=friendDinamicInfo;
        this.squareActivity = squareActivity;
        // Uploads again from the entry's own getImageLocalBig path.
        imgHandler().uploadCompressImg(squareActivity != null ? this.squareActivity : this, friendDinamicInfo.getImageLocalBig(),
                new JSONObjectRet() {

                    public void onSuccess(JSONObject response) {
                        // Unlike uploadImage, these URLs are not passed through urlFormat.
                        String url1 = response.optString("url1", "null");
                        String origin = response.optString("url", "null");
                        // Writes the URLs into the entry at position in the owner's list, then
                        // refreshes its adapter so the new images show before publishing.
                        row().setImage(url1);
                        row().setImageBig(origin);
                        // The object that gets published gets the thumbnail and original-size
                        // URLs.
                        BroadcastImage.this.friendDinamicInfo.setImage(url1);
                        BroadcastImage.this.friendDinamicInfo.setImageBig(origin);
                        (squareActivity != null ? squareActivity.broadcastAdapter : squareFragment.chatAdapter).notifyDataSetChanged();
                        if(Commtool.stringValid(url1)){
                            FileUtil.copyBroadcastFile1(context(),BroadcastImage.this.friendDinamicInfo.getImageLocalsmall(),""+url1.hashCode());
                        }
                        if(Commtool.stringValid(origin)){
                            FileUtil.copyBroadcastFile1(context(),BroadcastImage.this.friendDinamicInfo.getImageLocalBig(),""+origin.hashCode());
                        }
                        //发送图片
                        BroadcastOperation broadcastOperation= new BroadcastOperation(context(),
                                BroadcastImage.this, 1702);
                        broadcastOperation.publishBroadcast(SharedPreEditor.getUserInfo(context(),"Uid"),
                                SharedPreEditor.getUserInfo(context(), "loginCode"), BroadcastImage.this.friendDinamicInfo,
                                BroadcastImage.this.position, -1);
                    }

                    public void onFailure(Exception ex) {
                        final Message message = new Message();
                        message.what = 100000;
                        message.obj = "图片上传失败";
                        handler.sendMessage(message);
                        if(Commtool.stringValid(ex.getMessage())){
                            if(imgHandler().getUploadMultiMedia()!=null&&Commtool.stringValid(imgHandler().getUploadMultiMedia().getType())&&Commtool.stringValid(imgHandler().getUploadMultiMedia().getUptoken())){
                                QiniuUploadTool qiniuUploadTool= new QiniuUploadTool(context(),imgHandler().getUploadMultiMedia().getUptoken(),imgHandler().getUploadMultiMedia().getType(),ex.getMessage());
                                qiniuUploadTool.sendData();
                            }
                        }
                    }
                });
    }

    /**
     * Read only when squareActivity is null. It must be set before any upload in that case, or
     * every helper would dereference null.
     */
    private SquareFragment squareFragment;

    /** 广场标签页（SquareFragment，squareActivity 为 null）发的图片广播：用它的取图器上传，结果记到它的列表 */
    public void setSquareFragment(SquareFragment squareFragment) {
        this.squareFragment = squareFragment;
    }

    private ImgHandler imgHandler() {
        return squareActivity != null ? squareActivity.mImgHandler : squareFragment.photoPicker;
    }

    private Context context() {
        return squareActivity != null ? squareActivity : squareFragment.getActivity();
    }

    private FriendDinamicInfo row() {
        // position must be within the owner's list. The fragment's list is cast to
        // FriendDinamicInfo.
        return squareActivity != null ? squareActivity.friendDinamicInfos.get(position)
                : (FriendDinamicInfo) squareFragment.broadcastList.get(position);
    }

    @Override
    public void despatchCount(int count, int arg1, Object obj, Object obj1) {

    }

    @Override
    public void despatch(Object object, Object object1, Object extra, int type, int arg1, int arg2) {
        // The server result type becomes msg.what. Only 1702 and 100000 are acted on, and 100000
        // expects obj to be a String.
        Message msg=new Message();
        msg.obj=object;
        msg.what=type;
        handler.sendMessage(msg);
    }

    @Override
    public void handleErrorInfo(String errorinfo, int code, int ConnectionInfo) {
        // arg1 stays 0 here, so these errors always show errorinfo as a toast, never the account
        // dialog.
        final Message message = new Message();
        message.what = 100000;
        message.obj = errorinfo;
        handler.sendMessage(message);
    }

    @Override
    public void sendErrorInfo(FriendDinamicInfo message, int statusCode, String errorInfo,
                                int code, int ConnectionInfo, int subId) {
        // arg1 carries the status code that picks the account dialog. arg2 and obj are not read by
        // the handler.
        final Message handleMsg = new Message();
        handleMsg.what = PUBLISH_ERROR;
        handleMsg.obj = message;
        handleMsg.getData().putString("msg", errorInfo);
        handleMsg.arg1 = statusCode;
        handleMsg.arg2 = code;
        handler.sendMessage(handleMsg);
    }
}
