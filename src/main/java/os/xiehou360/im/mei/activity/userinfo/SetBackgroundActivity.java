/*
 * Sets the profile background from a user image. On create it goes straight into ImgHandler's
 * picker, and the "which" extra chooses between its two sources. The picked image is uploaded, and
 * on success the URL goes back to the caller as result 1302 with key "background" and type 5. A
 * result code of 1303 from SetBackgroundGridviewActivity is passed on the same way.
 */
package os.xiehou360.im.mei.activity.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cn.nortenex.andengine.model.MutilMediaType;

import org.json.JSONObject;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.activity.BaseActivity;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.UserconfigShareprefence;
import os.xiehou360.im.mei.image.ImgHandler;

/**
 * 
 * @category 修改个人资料（背景主题）
 * 
 */
public class SetBackgroundActivity extends BaseActivity implements View.OnClickListener{
    private ImgHandler mImgHandler;
    UserconfigShareprefence userconfigShareprefence;
    private int which;
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userconfigShareprefence=new UserconfigShareprefence(getApplicationContext());
        which = getIntent().getIntExtra("which", 0);
        mImgHandler = new ImgHandler(this,MutilMediaType.selfBackground);
        // which is 0 by default, so only a nonzero extra selects chooseFromPic.
        if(which==0){
            mImgHandler.chooseFromPhoto();
        }else{
            mImgHandler.chooseFromPic();
        }
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.title_left_tv:{
            finish();
            break;
        }
        case R.id.pick_picture_ll:{
            Intent it = new Intent(SetBackgroundActivity.this,SetBackgroundGridviewActivity.class);
            startActivityForResult(it, 1303);
            break;
        }
        default:break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 1303 result is handled here alone and never reaches ImgHandler; a null "value" closes
        // nothing and only returns.
        if(resultCode==1303){
            if(data.getStringExtra("value")!=null){
                Intent itIntent = new Intent();
                itIntent.putExtra("key", "background");
                itIntent.putExtra("value", data.getStringExtra("value"));
                itIntent.putExtra("type", 5);
                setResult(1302, itIntent);
                finish();
            }
            return;
        }
        // ImgHandler turns the raw result into a code: 1 means the upload finished, 10 failed, and
        // 2 means the image was too small. Any other code leaves the screen open.
        int rt = mImgHandler.activityResult(requestCode, resultCode, data);
        switch (rt) {
        case 1:{
            try{
                JSONObject jsonObject = mImgHandler.getRtMsg(data);
                // A null JSON reply counts as a failed upload, but the screen stays open.
                if(jsonObject==null){
                    XiehouApplication.getInstance().showToast("上传失败");
                    break;
                }
                boolean state = jsonObject.getBoolean("state");
                if(state){
                    XiehouApplication.getInstance().showToast("上传成功");
                    Intent itIntent = new Intent();
                    itIntent.putExtra("key", "background");
                    itIntent.putExtra("value", jsonObject.optString("url"));
                    itIntent.putExtra("type", 5);
                    setResult(1302, itIntent);
                    finish();
                    break;
                }else{
                	// The server's "msg" is shown when present, with "上传失败" as the fallback,
                	// before closing without a result.
                	XiehouApplication.getInstance().showToast(jsonObject.optString("msg", "上传失败"));
                    finish();
                   break;
                }
            }catch(Exception e){
                finish();
            }
            break;
        }
        case 10:{
            XiehouApplication.getInstance().showToast("上传失败");
            finish();
            break;
        }
        case 2:{
            XiehouApplication.getInstance().showToast("图片太小，无法上传");
            finish();
            break;
        }
        default:
            break;
        }

    }
}
