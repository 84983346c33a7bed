/*
 * Downloads one sticker package zip, unpacks it, parses its description file and stores the
 * package and its faces in the database. load checks the SD card and free space, deletes any old
 * zip, then starts an asynchronous download. Its callbacks report to a LoadListener by list
 * position and update the progress entry kept under the package id in the application's shared
 * map. Each uncancelled failure removes that map entry and calls loadError, while success calls
 * loadSuccess and broadcasts face_load type 1.
 */
package os.xiehou360.im.mei.activity.face;

import android.content.Context;
import android.content.Intent;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.model.FaceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.db.FaceInfoDao;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FaceFileUtil;
import os.xiehou360.im.mei.utils.FileUtil;

public class LoadFaceUtil {
	/**
	 * When true, the progress, success and failure callbacks do nothing; setting it does not stop
	 * the download itself.
	 */
	private boolean cancel=false;
	
	private FaceFileUtil faceFileUtil;
	private FaceInfoDao faceInfoDao;
	private LoadListener listener;
	/**
	 * Each load call sets this and its callbacks read it, so an instance tracks one download at a
	 * time; a second load before the first finishes makes the first download's callbacks report
	 * the new package and position.
	 */
	private FaceInfo faceInfo;
	private int position;
	private Context context;
	
	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
	public LoadFaceUtil(Context context,LoadListener listener) {
		this.listener=listener;
		faceFileUtil=new FaceFileUtil(SharedPreEditor.getUserInfo(context, "Uid"));
		faceInfoDao=new FaceInfoDao(XiehouApplication.getInstance().getSqliteInstance());
		this.context=context;
	}
	@SuppressWarnings("deprecation")
	public void load(FaceInfo myfaceInfo,int myposition){
		faceInfo=myfaceInfo;
		position=myposition;
		if(Commtool.getSDcardState()){
			// Below 20, in the units Commtool.freeSpaceOnSd returns, the download is refused
			// before any file is touched.
			if(Commtool.freeSpaceOnSd()<20){
				XiehouApplication.getInstance().map.remove(faceInfo.getFacePackageId());
				listener.loadError(position,"存储空间不足，无法正常下载");
			}else{
				//原有zip资源删除
				File file = new File(faceFileUtil.getFilePath() + File.separator + faceInfo.getFacePackageId()+".zip");
				if(file.exists()){
					file.delete();
				}
				FinalHttp fh = new FinalHttp();  
		        fh.download(faceInfo.getFacePackageUrl(),  //这里是下载的路径  
		        		faceFileUtil.getFilePath() + File.separator + faceInfo.getFacePackageId()+".zip",  
	                new AjaxCallBack<File>() {  //这是回调  
	                    @Override  
	                    public void onLoading(long count, long current) {  //这里是表示下载中 会多次执行的  
	                    	if(!cancel){
	                    	if(XiehouApplication.getInstance().map.get(faceInfo.getFacePackageId())!=null){
	                    		// Percent done in integer math: with count 2,000,000 and current
	                    		// 500,000 the value is 25. The map entry is updated only if one
	                    		// exists for this package.
	                    		XiehouApplication.getInstance().map.get(faceInfo.getFacePackageId()).setLoadProgress((int)(current*100/count));
	                    	}
	                    	listener.loadProgress((int)(current*100/count), position);
	                    	}
	                    }  
	  
	                    @Override  
	                    public void onSuccess(File t) { //下载成功时返回的文件  
	                    	if(!cancel){
	                    		
	                    		// The zip path is rebuilt rather than taken from t. A missing file
	                    		// counts as a failed download and, unlike the later failures,
	                    		// deletes no package files.
	                    		File file = new File(faceFileUtil.getFilePath() + File.separator + faceInfo.getFacePackageId()+".zip");
	                    		if(file.exists()){
	                    			// Unpacks into a folder named after the package id, next to
	                    			// the zip.
	                    			boolean success=FileUtil.upZipFile(file, faceFileUtil.getFilePath() + File.separator + faceInfo.getFacePackageId());
	                    			if(success){
	                    				// The description file named by DEC_FILE must exist inside
	                    				// the unpacked folder and must hold JSON.
	                    				File decFile= new File(faceFileUtil.getFilePath() + File.separator + faceInfo.getFacePackageId()+File.separator+faceFileUtil.DEC_FILE);
	                    				if(decFile.exists()){
	                    					String content =FileUtil.readFileSdcard(faceFileUtil.getFilePath() + File.separator + faceInfo.getFacePackageId()+File.separator+faceFileUtil.DEC_FILE);
	                    					if(Commtool.stringValid(content)){
	                    						try {
	                    							// Expected JSON: url, grayUrl and name for the
	                    							// package, plus list, read as a string and parsed as
	                    							// an array whose items give largeUrl, smallUrl and
	                    							// name for each face. A missing key throws and lands
	                    							// in the catch below.
	                    							JSONObject jsonObject = new JSONObject(content);
	                        						FaceInfo facePackageInfo=new FaceInfo();
	                        						facePackageInfo.setFacePackageId(faceInfo.getFacePackageId());
	                        						facePackageInfo.setFacePackageIcon(jsonObject.getString("url"));
	                        						facePackageInfo.setFacePackageIconGrey(jsonObject.getString("grayUrl"));
	                        						facePackageInfo.setFacePackageName(jsonObject.getString("name"));
	                        						
	                        						String list =jsonObject.getString("list");
	                        						JSONArray jsonArray=new JSONArray(list);
	                        						int size=jsonArray.length();
	                        						List<FaceInfo> faceInfos=new ArrayList<FaceInfo>();
	                        						for(int i=0;i<size;i++){
	                        							JSONObject myjJsonObject = jsonArray.getJSONObject(i);
	                        							FaceInfo faceDetailInfo=new FaceInfo();
	                        							faceDetailInfo.setFacePackageId(faceInfo.getFacePackageId());
	                        							faceDetailInfo.setFaceImageUrl(myjJsonObject.getString("largeUrl"));
	                        							faceDetailInfo.setFaceImageUrlSmall(myjJsonObject.getString("smallUrl"));
	                        							faceDetailInfo.setFaceName(myjJsonObject.getString("name"));
	                        							faceInfos.add(faceDetailInfo);
	                        						}
	                        						// Both inserts run only after every face has parsed,
	                        						// so a malformed entry leaves the database
	                        						// untouched.
	                        						faceInfoDao.insertFacePackage(facePackageInfo);
	                        						faceInfoDao.insertList(faceInfos,faceInfo.getFacePackageId());
	                        						listener.loadSuccess(position);
	                        						sendLoadBroadcast(1);
												} catch (Exception e) {
													// An exception while parsing or inserting undoes the
													// download: the map entry is removed, the unpacked
													// files are deleted and an error is reported.
													XiehouApplication.getInstance().map.remove(faceInfo.getFacePackageId());
													faceFileUtil.deleteFacePackage(faceInfo.getFacePackageId()+"");
													listener.loadError(position,"配置文件内容有误1");
												}
	                    					}else{
	                    						XiehouApplication.getInstance().map.remove(faceInfo.getFacePackageId());
	                    						faceFileUtil.deleteFacePackage(faceInfo.getFacePackageId()+"");
	                    						listener.loadError(position,"配置文件内容有误");
	                    					}
	                    				}else{
	                    					XiehouApplication.getInstance().map.remove(faceInfo.getFacePackageId());
                    						faceFileUtil.deleteFacePackage(faceInfo.getFacePackageId()+"");
	                    					listener.loadError(position,"配置文件不存在");
	                    				}
	                    			}else{
	                    				XiehouApplication.getInstance().map.remove(faceInfo.getFacePackageId());
	                    				faceFileUtil.deleteFacePackage(faceInfo.getFacePackageId()+"");
	                    				listener.loadError(position,"解压文件失败");
	                    			}
	                    		}else{
	                    			XiehouApplication.getInstance().map.remove(faceInfo.getFacePackageId());
	                    			listener.loadError(position,"下载失败");
	                    		}
	                    		
	                    	}
	                    }  
	  
	                    @Override  
	                    public void onFailure(Throwable t, String strMsg) {  //下载失败回调  
	                        // When cancelled, neither the error report nor the map removal
	                        // happens.
	                        super.onFailure(t, strMsg);  
	                        if(!cancel){
	                        	XiehouApplication.getInstance().map.remove(faceInfo.getFacePackageId());
	                        	listener.loadError(position,"下载失败");
	                        }
	                    }
	            });
			}
		}else{
			// With no SD card, face_load type 2 is broadcast besides the error; no other path
			// sends type 2.
			XiehouApplication.getInstance().map.remove(faceInfo.getFacePackageId());
        	listener.loadError(position,"SD卡不存在");
        	sendLoadBroadcast(2);
		}
	}
	/**
	 * Exceptions from sending are caught and dropped, so a broadcast problem does not reach the
	 * download callbacks.
	 */
	private void sendLoadBroadcast(int type) {
		// 发送表情下载状态的广播
		try {
			Intent itIntent = new Intent("com.xiehou.face_load");
			itIntent.putExtra("type", type);
			context.sendBroadcast(itIntent);
		} catch (Exception e) {
		}
	}

}
