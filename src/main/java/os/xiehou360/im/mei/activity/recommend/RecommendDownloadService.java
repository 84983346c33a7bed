/*
 * Downloads recommended APKs in the background, one worker thread per request, and shows each
 * download's progress in its own status-bar notification. onStartCommand checks the storage card
 * and free space. startDownload then assigns a notification id, posts the first notification and
 * starts a FinalHttp download whose callbacks post messages to mHandler. The handler, built in
 * onCreate, either updates or finishes the notification (reporting completion to the server and
 * broadcasting it) or cancels it on failure. mDownCnt counts running downloads, and the service
 * stops itself when the count drops back to zero.
 */
package os.xiehou360.im.mei.activity.recommend;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.cn.nortenex.andengine.db.SharedPreEditor;
import com.cn.nortenex.andengine.entity.GameOperation;
import com.cn.nortenex.andengine.factory.HttpMsg;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;

public class RecommendDownloadService extends Service implements HttpMsg {

	private Notification notification = null;  
	private NotificationManager manager = null;
	
	/**
	 * Each download is saved here as the download URL's hashCode plus ".apk". For example, a hash
	 * of -5 gives .../xiehou/apk/-5.apk, so repeated requests for one URL use the same file name.
	 */
	private String DOWNLOADPATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "xiehou" +File.separator+"apk"+File.separator;
	
	private Handler mHandler;
	private GameInfo mGameInfo;
	/**
	 * Number of downloads started and not yet counted down by the handler; reaching zero stops the
	 * service.
	 */
	private int mDownCnt = 0;
	/**
	 * Ids that already have a posted notification; initNotifView checks this list so an id is not
	 * posted twice.
	 */
	private List<Integer> mNotifId = new ArrayList<Integer>();
	/**
	 * Live notification per id, so progress updates can edit its RemoteViews; finishNotif and the
	 * failure branch remove entries.
	 */
	private Map<Integer, Notification> mNotifs = new HashMap<Integer, Notification>();
	/**
	 * Only ever incremented, so each startDownload call gets a distinct notification id.
	 */
	private int mNotifCnt = 0;
	private String TAG="---Download";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "oncreate --- ");
		// Created with the no-argument constructor in onCreate, so it is bound to the main thread;
		// the download threads hand all notification and counter changes to it.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 2012 is posted on success and switches the notification to its finished state.
				if(msg.what==2012){
					finishNotif(msg.arg1,(GameInfo)msg.obj);
				}else if(msg.what==1020){
					int notifid = msg.arg1;
					long current = msg.getData().getLong("current");
					long count = msg.getData().getLong("count");
					Log.i(TAG, notifid+" : "+current+" : "+count);
					updateNotifView(notifid,current,count);
				}else if(msg.what==2013){
					manager.cancel(msg.arg1);
					mNotifs.remove(msg.arg1);
					mNotifId.remove((Integer)msg.arg1);
					mDownCnt--;
					if(mDownCnt==0){
						stopSelf();
					}
				}else{
					if (msg.obj != null) {
						GameInfo i = (GameInfo) msg.obj;
						i.setDownloadfinish(System.currentTimeMillis());
						mDownCnt--;
						if(mDownCnt==0){
							stopSelf();
						}
					}
				}
			}
		};
	}

	/**
	 * Posts a fresh notification for the id with an empty progress bar at 0% and records it in
	 * both mNotifId and mNotifs. It must run before updateNotifView or finishNotif use the id,
	 * since both read mNotifs.
	 */
	private void initNotifView(int notifid) {
		
		for(Integer i :mNotifId){
			if(i==notifid)return;
		}
		
		Log.i(TAG, "initNotifView NotificationId:"+notifid);
		
		mNotifId.add(notifid);
		
		notification = new Notification(R.drawable.ic_notification, "下载中", System.currentTimeMillis());     
	    notification = new Notification();
        notification.icon = R.drawable.ic_notification;
        notification.when = System.currentTimeMillis();
		notification.contentView = new RemoteViews(getApplication().getPackageName(),R.layout.include_view_load_version);
		notification.contentView.setProgressBar(R.id.progress_bar, 100, 0,false);
		notification.contentView.setTextViewText(R.id.progress_tv, "0%");
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		
		// manager is first assigned here, so the handler's branches rely on at least one
		// notification having been initialised.
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 
		mNotifs.put(notifid, notification);
		manager.notify(notifid, notification);   

	}
	
	/**
	 * Scales bytes to a percentage in long arithmetic before casting: current 512 of count 2048
	 * gives 512*100/2048 = 25, shown as 25%.
	 */
	private void updateNotifView(int notifId,long current,long count){
		
		Log.i(TAG, "updateNotifView NotificationId:"+notifId);
		Notification notification = mNotifs.get(notifId);
		notification.contentView.setProgressBar(R.id.progress_bar, 100, (int)(current*100/count),false);
		notification.contentView.setTextViewText(R.id.progress_tv, (current*100/count)+"%");
		manager.notify(notifId, notification); 
		
	}
	
	/**
	 * Removes the id from mNotifs, shows 100% with the install prompt, then cancels the
	 * notification, reports the finished app id to the server and broadcasts it.
	 */
	private void finishNotif(int notifyid,GameInfo info){
		
		Log.i(TAG, "finishNotif finishNotif:"+notifyid);
		Notification notification = mNotifs.remove(notifyid);
		
		notification.contentView.setProgressBar(R.id.progress_bar, 100, 100,false);
		notification.contentView.setTextViewText(R.id.progress_tv, "点击安装");
		manager.notify(notifyid, notification); 
		
		notification.contentIntent = PendingIntent.getActivity(this, 0,FileUtil.openFileIntent(new File(DOWNLOADPATH+info.getDownloadUrl().hashCode()+".apk")), 0);
		manager.cancel(notifyid);
		mNotifId.remove((Integer)notifyid);
		
		//通知服务器下载完毕
		sendDownloadFinish(info.getAppid());
		
		//发送广播
		Intent intent = new Intent("com.xiehou360.recommend.download");
		// Receivers of the broadcast get the app id in the "info" extra.
		intent.putExtra("info", info.getAppid());
		sendBroadcast(intent);
	}
	
	/**
	 * Sends the stored user id and the app id to the server; the reply comes back through despatch
	 * or handleErrorInfo, which do nothing.
	 */
	private void sendDownloadFinish(String appid) {
		Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", SharedPreEditor.getUserInfo(this, "Uid"));
        map.put("appid", appid);
        GameOperation operation = new GameOperation(this, this, "http://mob3.dating-app.example/call.do?cmd=recommend.androidDownload");
        operation.requestActions(5208, map, 1);
	}

	private void startDownload(GameInfo info) {
		// Counted before the thread starts, so the download is included before any of its messages
		// can reach the handler.
		mDownCnt++;
		// Ids are negative and keep decreasing: the first call gives -(2062+1) = -2063, the second
		// gives -2064.
		final int notifid = -(2062+(++mNotifCnt));
		
		initNotifView(notifid);
		
		final GameInfo mInfo = info;
		new Thread() {
			@Override
			public void run() {
				Log.i(TAG,"startDownload");
				File file = new File(DOWNLOADPATH);
				if(!file.exists()){
					file.mkdirs();
				}
				File apkfileFile = new File(DOWNLOADPATH+mInfo.getDownloadUrl().hashCode()+".apk");
				// Any earlier file for this URL is deleted so FinalHttp writes a fresh copy.
				if(apkfileFile.exists()){
					apkfileFile.delete();
				}
				
				// Gives this worker thread its own message queue before FinalHttp is created;
				// Looper.loop below then keeps the thread running to serve it.
				Looper.prepare();
				FinalHttp fh = new FinalHttp(); 
				fh.download(mInfo.getDownloadUrl(),DOWNLOADPATH+ mInfo.getDownloadUrl().hashCode()+".apk",
					new AjaxCallBack<File>() {
						@Override
						public void onLoading(long count, long current) {
							// Runs off the main thread, so progress is forwarded to mHandler
							// instead of touching the notification here.
							Message msg = mHandler.obtainMessage();
							msg.what = 1020;
							msg.arg1 = notifid;
							Bundle bundle = new Bundle();
							bundle.putLong("count", count);
							bundle.putLong("current", current);
							msg.setData(bundle);
							mHandler.sendMessage(msg);
						}

						@Override
						public void onSuccess(File t) {
							// Two messages are posted: this one falls into the handler's default
							// branch, and the next one (2012) finishes the notification.
							Message msg = mHandler.obtainMessage();
							msg.what = mDownCnt+10870;
							msg.obj = mInfo;
							mHandler.sendMessage(msg);
							
							Message msg1 = mHandler.obtainMessage();
							msg1.what=2012;
							msg1.arg1=notifid;
							msg1.obj=mInfo;
							mHandler.sendMessage(msg1);
							
							// Also opens the saved file right away, using the intent from
							// FileUtil.openFileIntent.
							Intent it = FileUtil.openFileIntent(new File(DOWNLOADPATH+ mInfo.getDownloadUrl().hashCode()+ ".apk"));
							startActivity(it);
						}
						
						@Override
						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							XiehouApplication.getInstance().showToast("下载失败");
							// A partial file is removed so no incomplete APK is left under the
							// URL's name.
							File apkfileFile = new File(DOWNLOADPATH+mInfo.getDownloadUrl().hashCode()+".apk");
							if(apkfileFile.exists()){
								apkfileFile.delete();
							}
							Message msg = mHandler.obtainMessage();
							msg.what = 2013;
							msg.arg1 = notifid;
							mHandler.sendMessage(msg);
						}
						
					});
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Opens the download URL in whatever activity handles ACTION_VIEW; any exception, such as no
	 * such activity, is ignored.
	 */
	public void startLoad(GameInfo game) {
		try {
			Uri uri = Uri.parse(game.getDownloadUrl());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.i(TAG,"onStartCommand----");
		
		try {
			// A null intent, as delivered when a sticky service is recreated, throws here and is
			// caught below, so nothing starts.
			if (intent.hasExtra("gameinfo")) {
				mGameInfo = (GameInfo) intent.getExtras().getSerializable("gameinfo");
				if (Commtool.getSDcardState()) {
					if(Commtool.freeSpaceOnSd()<mGameInfo.getPackageSize()){
						XiehouApplication.getInstance().showToast("存储空间不足，无法正常下载");
						// Returns without starting a download; mDownCnt is unchanged, so stopSelf
						// is not reached for this request.
						return Service.START_STICKY;
					}else{
						startDownload(mGameInfo);
					}
				} else {
					XiehouApplication.getInstance().showToast("没有存储卡");
					Log.i("----", "not download");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("下载异常");
		}
		// START_STICKY asks the system to recreate the service if it is killed.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void despatch(Object object, Object object1, Object extra, int type,int arg1, int arg2) {
	}

	@Override
	public void handleErrorInfo(String err, int code, int type) {
	}

}
