/*
 * Sends a request to delete some of the user's photos. DeleteImage uses imgDel when it is a valid
 * string; otherwise it joins the imgData entries with ";", so ["a","b","c"] becomes "a;b;c". It
 * calls deletePhotoComm with the stored Uid and loginCode under request code 1334. Both reply
 * callbacks are empty, so the result is never reported.
 */
package os.xiehou360.im.mei.utils;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.UserPhotoOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.util.List;

import os.xiehou360.im.mei.app.XiehouApplication;

public class ImageDelete implements HttpMsg{
	/*************************************
	 * 
	 * 图片删除
	 * 
	 */
	public void DeleteImage(String imgDel,List<String> imgData){
		StringBuffer sb = new StringBuffer();
		if(Commtool.stringValid(imgDel)){
			sb.append(imgDel);
		}else if(imgData!=null&&imgData.size()>0){
			// Stops one item short so the last item gets no trailing ";"; a one-item list yields
			// the item alone.
			for(int i=0;i<imgData.size()-1;i++){
				sb.append(imgData.get(i));
				sb.append(";");
			}
			sb.append(imgData.get(imgData.size()-1));
		}
		// Nothing is sent when stringValid rejects the built string, for example when imgDel is
		// invalid and imgData is null or empty.
		if(Commtool.stringValid(sb.toString())){
			 UserPhotoOperation userPhotoOperation = new UserPhotoOperation(XiehouApplication.getInstance(),this,1334);
			 userPhotoOperation.deletePhotoComm(SharedPreEditor.getUserInfo(XiehouApplication.getInstance(), "Uid"),0,SharedPreEditor.getUserInfo(XiehouApplication.getInstance(), "loginCode"),
					                              sb.toString());
		}
	}
	@Override
	public void despatch(Object info, Object otherMsg, Object other2Msg,
			int statusCode, int statusMsg, int todo) {
	
	}
	@Override
	public void handleErrorInfo(String errorMsg, int errorCode, int todo) {
		
	}
}
