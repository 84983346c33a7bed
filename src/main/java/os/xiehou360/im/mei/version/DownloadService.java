/*
 * Service that downloads an update APK described by a VersionInfo extra, shows progress in a
 * custom notification, and then opens the installer. onStart checks the loading flag, SD card and
 * free space, deletes any earlier copy of the file, posts the notification and starts a FinalHttp
 * download. Its callbacks share the fields notification, manager, versionInfo and loading. On
 * success they switch the notification to "tap to install", launch the installer and stop the
 * service; on failure they clear the flag and delete the partial file.
 */
package os.xiehou360.im.mei.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.cn.nortenex.andengine.model.VersionInfo;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import os.xiehou360.im.mei.R;
import os.xiehou360.im.mei.app.XiehouApplication;
import os.xiehou360.im.mei.utils.Commtool;
import os.xiehou360.im.mei.utils.FileUtil;

public class DownloadService extends Service {

	/**
	 * True from the start of a download until its success or failure callback; while set, further
	 * starts only show a toast.
	 */
	boolean loading;
	/**Notification管理*/
	private Notification notification = null;
	private NotificationManager manager = null;
	VersionInfo versionInfo;
	int NotificationId;
	/**
	 * Ends in a separator, so file names are appended to it directly.
	 */
	String DOWNLOADPATH = Environment.getExternalStorageDirectory().getPath()+File.separator+ "xiehou"+File.separator+"apk"+File.separator;
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			super.onStart(intent, startId);
			if(loading){
				XiehouApplication.getInstance().showToast("正在下载中...");
			}else{
				if(Commtool.getSDcardState()){
					// The download is refused when Commtool reports less than 20 free.
					if(Commtool.freeSpaceOnSd() < 20){
						XiehouApplication.getInstance().showToast("存储空间不足，无法正常下载");
					}else{
						// Without a versionInfo extra nothing happens and no message is shown; a
						// null intent throws here and is caught below.
						if(intent.getExtras() != null && intent.getExtras().getSerializable("versionInfo") != null ){
							versionInfo = (VersionInfo) intent.getExtras().getSerializable("versionInfo");
							File file=new File(DOWNLOADPATH);
							if(!file.exists())
								file.mkdirs();
							// The file name is the hash of the download URL, so the same URL
							// always maps to the same file; an old copy is removed so the download
							// starts fresh.
							File apkfileFile = new File(DOWNLOADPATH+ versionInfo.getDownloadURL().hashCode() + ".apk");
							if(apkfileFile.exists())
								apkfileFile.delete();
							// A fixed id means every later notify call updates this same
							// notification instead of adding a new one.
							NotificationId = -2;
							/*定义notification*/
							notification = new Notification(R.drawable.ic_notification,"下载中", System.currentTimeMillis());
							notification = new Notification();
							notification.icon = R.drawable.ic_notification;
							notification.when = System.currentTimeMillis();
							notification.contentView = new RemoteViews(getApplication().getPackageName(), R.layout.include_view_load_version);
							notification.contentView.setProgressBar(R.id.progress_bar, 100, 0, false);
							notification.contentView.setTextViewText(R.id.progress_tv, 0+"%");  
							notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);  
							manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
							manager.notify(NotificationId, notification);
							// Set before the download starts, so a second start arriving during
							// the download hits the guard above.
							loading = true;
							FinalHttp fh = new FinalHttp();
							fh.download(versionInfo.getDownloadURL(), DOWNLOADPATH+ versionInfo.getDownloadURL().hashCode() + ".apk", new AjaxCallBack<File>() {

								@Override
								public void onLoading(long count, long current) {
									// Percent is computed in long arithmetic: 250 of 1000 bytes
									// gives 250*100/1000 = 25.
									notification.contentView.setProgressBar(R.id.progress_bar, 100,(int) (current*100/count), false);
									notification.contentView.setTextViewText(R.id.progress_tv, current*100/count + "%");
									manager.notify(NotificationId, notification);
								}
								
								@Override
								public void onSuccess(File t) {
									// After success, tapping the notification opens the installer
									// for the downloaded file.
									notification.contentIntent = PendingIntent.getActivity(DownloadService.this, 0, FileUtil.openFileIntent(new File(DOWNLOADPATH+ versionInfo.getDownloadURL().hashCode() + ".apk")), 0);
									notification.contentView.setProgressBar(R.id.progress_bar, 100,100, false);
									notification.contentView.setTextViewText(R.id.progress_tv, "点击安装");
									manager.notify(NotificationId, notification);
									Intent it = FileUtil.openFileIntent(new File(DOWNLOADPATH+ versionInfo.getDownloadURL().hashCode() + ".apk"));
									loading = false;
									// The installer is also opened right away, and the service
									// then stops itself.
									DownloadService.this.startActivity(it);
									DownloadService.this.stopSelf();
								}
								@Override
								public void onFailure(Throwable t, String strMsg) {
									super.onFailure(t, strMsg);
									// Clearing the flag lets a later start retry the download.
									loading = false;
									XiehouApplication.getInstance().showToast("下载失败");
									File apkfileFile = new File(DOWNLOADPATH+ versionInfo.getDownloadURL().hashCode() + ".apk");
									if(apkfileFile.exists())
										apkfileFile.delete();
								}
							});
						}
					}
				}else{
					XiehouApplication.getInstance().showToast("SD卡不存在");
				}
			}
		} catch (Exception e) {
			System.out.println("下载异常");
		}
	}

	/**
	 * Opens the download URL in an external viewer instead of downloading inside the app; any
	 * exception is ignored.
	 */
	public void startLoad(VersionInfo versionInfo) {
		try {
			Uri uri = Uri.parse(versionInfo.getDownloadURL());  
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
			startActivity(intent);
		} catch (Exception e) {
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is used only through startService.
		return null;
	}

}
