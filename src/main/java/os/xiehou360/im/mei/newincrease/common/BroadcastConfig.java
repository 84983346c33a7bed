package os.xiehou360.im.mei.newincrease.common;

/**
 * 广播消息
 */
public interface BroadcastConfig
{
	/**
	 * 页面配置
	 */
	String HOME_CONFIG = "os.xiehou360.im.mei.";

	/**
	 * CRC地图下载完成广播
	 */
	String	CRC_DOWNLOAD_SUCESS_BROADCAST	= "os.xiehou360.im.mei.crc.download.success";
	
	/**
	 * CRC地图下载失败广播
	 */
	String	CRC_DOWNLOAD_ERROR_BROADCAST	= "os.xiehou360.im.mei.crc.download.error";
}
