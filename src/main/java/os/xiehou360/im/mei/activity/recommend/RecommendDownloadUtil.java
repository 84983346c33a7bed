/*
 * Starts RecommendDownloadService through an action intent limited to this app's package, passing
 * the GameInfo as the "gameinfo" extra that the service's onStartCommand reads.
 */
package os.xiehou360.im.mei.activity.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

public class RecommendDownloadUtil{
	
	Context context;
	/**
	 * The same folder the service saves downloaded APKs in.
	 */
	public static  String DOWNLOADPATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "xiehou"+ File.separator+"apk"+File.separator;
	
	public RecommendDownloadUtil(Context context){
		this.context = context;
	}
	
	public void startLoad(GameInfo gameInfo) {
		
		final Intent intent = new Intent();
		intent.setAction("os.xiehou360.im.mei.activity.recommend.RecommendDownloadService");
		intent.setPackage(context.getPackageName());
	    intent.putExtra("gameinfo", gameInfo); 
	    context.startService(intent);
	}
}
