/*
 * Fills the local face-package database from the server when it is empty. Init checks the database
 * on a background thread and, if it finds no packages, starts a paged download of the main list.
 * Each network reply comes back through despatch as a Message to the Handler, which either
 * requests the next page or passes the collected list to addToLocal. addToLocal registers free or
 * bought packages whose files already exist on storage, and falls back to requesting a default
 * list when it registers none.
 */
package os.xiehou360.im.mei.activity.face;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.FaceOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;
import com.cn.nortenex.andengine.factory.RequestTypeCode;
import com.cn.nortenex.andengine.model.FaceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.FaceInfoDao;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceFileUtil;
import os.xiehou360.im.mei.utils.FileUtil;

public class FaceInit implements HttpMsg,RequestTypeCode{
	/**
	 * Collects main-list entries across pages: page 1 replaces the list and later pages append to
	 * it.
	 */
	private List<FaceInfo> faceInfos = new ArrayList<FaceInfo>();
	private Handler handler;
	private FaceInfoDao faceInfoDao;
	private FaceFileUtil faceFileUtil;
	private Context context;
	
	public FaceInit(Context context) {
		super();
		this.context = context;
		faceInfoDao = new FaceInfoDao(XiehouApplication.getInstance().getSqliteInstance());
		initHandler();
	}

	private void initHandler() {
		// The Handler is built with the no-argument constructor, so it binds to the Looper of the
		// thread that creates FaceInit.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){
					Intent it= new Intent("com.xiehou.face_change");
					it.putExtra("type", 2); 
					context.sendBroadcast(it);
				}else if(msg.what==3){
					getData(1);
				}else if(msg.what==2404){
					List<FaceInfo> myfFaceInfos = (List<FaceInfo>)msg.obj;
					faceInfoDao.insertFacePackageList(myfFaceInfos);
				}else if(msg.what==2400){
					// arg1 carries requestCodeInThread from despatch and is used here as the page
					// number.
					int pageNum = msg.arg1;
					if(pageNum==1){
						faceInfos = (List<FaceInfo>)msg.obj;
						// More than 15 entries means another page is requested. For example, pages
						// of 20, 20 and 5 entries make three requests and collect 45 entries
						// before addToLocal runs.
						if(faceInfos.size()>15){
							getData(pageNum+1);
						}else{
							addToLocal();
						}
					}else{
						List<FaceInfo> moreInfos = (List<FaceInfo>)msg.obj;
						if(moreInfos.size()>15){
							faceInfos.addAll(moreInfos);
							getData(pageNum+1);
						}else{
							// An empty later page adds nothing but still ends the chain.
							if(moreInfos.size()>0){
								faceInfos.addAll(moreInfos);
								addToLocal();
							}else{
								addToLocal();
							}
						}
					}
				}
			}
		};
	}

private void addToLocal() {
	// When the server returned no entries, the default list is requested; its reply arrives under
	// 2404 and is inserted directly.
	if(faceInfos.size()<1){
		FaceOperation faceOperation = new FaceOperation(context, FaceInit.this,2404);
		faceOperation.getDefaultList(SharedPreEditor.getUserInfo(context, "Uid"),SharedPreEditor.getUserInfo(context, "loginCode"));
	}else{
		faceFileUtil = new FaceFileUtil(SharedPreEditor.getUserInfo(context, "Uid"));
		new Thread(){
			@Override
			public void run() {
				super.run();
				// This flag stays true unless at least one package is parsed and inserted, and it
				// decides the default-list fallback below.
				boolean isDefaultList = true;
				for(int i=0; i<faceInfos.size(); i++){
					FaceInfo faceInfo = faceInfos.get(i);
					//免费表情包，或已购买（state为2）的付费表情包
					if(faceInfo.getPrice()==0||(faceInfo.getPrice()>0&&faceInfo.getState()==2)){
						// Only packages whose files are on storage and are not yet in the database
						// are registered; the rest are skipped.
						if(!faceFileUtil.isFacePackageExist(faceInfo.getFacePackageId()+"")){
							continue;
						}
						if(faceInfoDao.isExistFacePackage(faceInfo.getFacePackageId())){
							continue;
						}

						File decFile= new File(faceFileUtil.getFilePath()+File.separator+faceInfo.getFacePackageId()+File.separator+faceFileUtil.DEC_FILE);
						if(decFile.exists()){
							String content=FileUtil.readFileSdcard(faceFileUtil.getFilePath()+File.separator+faceInfo.getFacePackageId()+File.separator+faceFileUtil.DEC_FILE);
							if(Commtool.stringValid(content)){
								try {
									JSONObject jsonObject = new JSONObject(content);
									FaceInfo facePackageInfo = new FaceInfo();
									facePackageInfo.setFacePackageId(faceInfo.getFacePackageId());
									facePackageInfo.setFacePackageIcon(jsonObject.getString("url"));
									facePackageInfo.setFacePackageIconGrey(jsonObject.getString("grayUrl"));
									facePackageInfo.setFacePackageName(jsonObject.getString("name"));
									String list = jsonObject.getString("list");
									JSONArray jsonArray = new JSONArray(list);
									int size = jsonArray.length();
									// This local list shadows the field and holds the faces of one
									// package only.
									List<FaceInfo> faceInfos = new ArrayList<FaceInfo>();
									for(int y=0; y<size; y++){
										JSONObject myjJsonObject = jsonArray.getJSONObject(y);
										FaceInfo faceDetailInfo = new FaceInfo();
										faceDetailInfo.setFacePackageId(faceInfo.getFacePackageId());
										faceDetailInfo.setFaceImageUrl(myjJsonObject.getString("largeUrl"));
										faceDetailInfo.setFaceImageUrlSmall(myjJsonObject.getString("smallUrl"));
										faceDetailInfo.setFaceName(myjJsonObject.getString("name"));
										faceInfos.add(faceDetailInfo);
									}
									faceInfoDao.insertFacePackage(facePackageInfo);
									faceInfoDao.insertList(faceInfos, faceInfo.getFacePackageId());
									// Sends one face_change broadcast per inserted package, and it
									// is sent from the handler's thread.
									handler.sendEmptyMessage(1);
									isDefaultList = false;
								} catch (Exception e) {
									// If the descriptor fails to parse, is empty or is missing,
									// the package is removed from the application map and its
									// files are deleted.
									XiehouApplication.getInstance().map.remove(faceInfo.getFacePackageId());
									faceFileUtil.deleteFacePackage(faceInfo.getFacePackageId()+"");
								}
							}else{
								XiehouApplication.getInstance().map.remove(faceInfo.getFacePackageId());
								faceFileUtil.deleteFacePackage(faceInfo.getFacePackageId()+"");
							}
						}else{
							XiehouApplication.getInstance().map.remove(faceInfo.getFacePackageId());
							faceFileUtil.deleteFacePackage(faceInfo.getFacePackageId()+"");
						}
					}
				}
				
				if(isDefaultList){
					FaceOperation faceOperation = new FaceOperation(context, FaceInit.this,2404);
					faceOperation.getDefaultList(SharedPreEditor.getUserInfo(context, "Uid"),SharedPreEditor.getUserInfo(context, "loginCode"));
				}
			}
		}.start();
	}
}



/**
 * When packages already exist in the database, nothing further happens.
 */
public void Init(){
	new Thread(){
		public void run() {
			super.run();
			List<FaceInfo> faceInfos = faceInfoDao.getFacePackage();
			if(faceInfos.size()==0){
				//无表情
				handler.sendEmptyMessage(3);
			}
		};
	}.start();
}

/**
 * Each call makes one main-list request for the given page, and the reply returns through
 * despatch.
 */
public void getData(int page){
	FaceOperation faceOperation = new FaceOperation(context, FaceInit.this,2400);
	faceOperation.getMainList(SharedPreEditor.getUserInfo(context, "Uid"),page,SharedPreEditor.getUserInfo(context, "loginCode"));
}

	

	@Override
	public void despatch(Object data, Object other, Object obj, int statusCode, int requestCodeInThread, int requestCode) {
		// statusCode becomes what, which selects the handler branch, and data becomes obj.
		Message message = new Message();
		message.what = statusCode;
		message.obj = data;
		message.arg1 = requestCodeInThread;
		message.arg2 = requestCode;
		handler.sendMessage(message);			
	}

	@Override
	public void handleErrorInfo(String msg, int statusCode, int requestCode) {
		// handleMessage has no branch for this value, so any paging chain in progress ends here.
		handler.sendEmptyMessage(100000);
	}
}
