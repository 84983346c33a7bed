/*
 * Serializable record of one recommended app to download: app id, package name, download URL and
 * package size, plus two time fields, an insert time and an integer flag. The activity copies
 * appid, packagename, downloadUrl and packageSize from a GameRecommendInfo into a new instance and
 * passes it to RecommendDownloadUtil.startLoad. The activity never sets the time fields or
 * optflag, so they keep their defaults of zero there.
 */
package os.xiehou360.im.mei.activity.recommend;

import java.io.Serializable;

public class GameInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String appid;
	private String packagename;
	private long downloadfinish;
	private long openedtime;
	private int optflag;
	private long insertTime;
	private int packageSize;
	private String downloadUrl;
	public String getAppid() {
		return appid;
	}
	public void setAppid(String appid) {
		this.appid = appid;
	}
	public String getPackagename() {
		return packagename;
	}
	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
	public long getDownloadfinish() {
		return downloadfinish;
	}
	public void setDownloadfinish(long downloadfinish) {
		this.downloadfinish = downloadfinish;
	}
	public long getOpenedtime() {
		return openedtime;
	}
	public void setOpenedtime(long openedtime) {
		this.openedtime = openedtime;
	}
	public int getOptflag() {
		return optflag;
	}
	public void setOptflag(int optflag) {
		this.optflag = optflag;
	}
	public long getInsertTime() {
		return insertTime;
	}
	public void setInsertTime(long insertTime) {
		this.insertTime = insertTime;
	}
	public int getPackageSize() {
		return packageSize;
	}
	public void setPackageSize(int packageSize) {
		this.packageSize = packageSize;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
