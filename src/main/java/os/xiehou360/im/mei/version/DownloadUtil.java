/*
 * Starts DownloadService with a VersionInfo so the service can download and install that update.
 */
package os.xiehou360.im.mei.version;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.cn.nortenex.andengine.model.VersionInfo;

import java.io.File;

public class DownloadUtil {

	Context context;
	String DOWNLOADPATH = Environment.getExternalStorageDirectory().getPath()+File.separator+ "xiehou"+File.separator+"apk"+File.separator;

	
	public DownloadUtil(Context context) {
		super();
		this.context=context;
	}

	public void startLoad(VersionInfo versionInfo) {
		Intent intent = new Intent(context, DownloadService.class);
		// The key must be "versionInfo", which is the key DownloadService.onStart reads.
		intent.putExtra("versionInfo", versionInfo);
		context.startService(intent);
	}
}
