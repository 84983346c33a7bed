/*
 * Callback through which a download reports its size as it progresses.
 */
package os.xiehou360.im.mei.version;

// 下载进度监听
public interface DownloadProgressListener { 
	public void onDownloadSize(int size);
}
