/*
 * Serializable bean for a template's web archive: a long id, an int type flag, a download url and
 * a crc kept as text. Getters and setters store values as given; fields absent from parsed JSON
 * stay 0 or null.
 */
package os.xiehou360.im.mei.newincrease.entity;

import java.io.Serializable;

/**
 * 频道模板的网页包：下载地址与crc校验值
 */
public class ArchiveEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private long archiveId;
	private int type; // 1为本地路径
	private String url;
	private String crc;

	public long getArchiveId() {
		return archiveId;
	}

	public void setArchiveId(long archiveId) {
		this.archiveId = archiveId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCrc() {
		return crc;
	}

	public void setCrc(String crc) {
		this.crc = crc;
	}

}
